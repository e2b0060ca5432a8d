// Stand-in for Minecraft's toasts: each made advancement's toast shows at the screen's top right for five seconds,
// the newer below the older.
package net.minecraft.client.gui.components.toasts;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ToastComponent {
    /** A toast's size in GUI units, and how long it shows. */
    public static final int WIDTH = 160, HEIGHT = 32;
    private static final long SHOWN_MS = 5000L;

    private record Toast(Component title, long since) {}

    private final List<Toast> shown = new CopyOnWriteArrayList<>();

    /** The toast of an advancement made, with its title. */
    public void addAdvancement(Component title) {
        // No limit here; the game shows only as many toasts as fit and queues the rest.
        shown.add(new Toast(title, System.currentTimeMillis()));
    }

    /** Draws the toasts still showing at the top right. */
    public void render(GuiGraphics g) {
        shown.removeIf(t -> System.currentTimeMillis() - t.since() > SHOWN_MS);
        Font font = new Font();
        int x = g.guiWidth() - WIDTH, y = 0;
        for (Toast t : shown) {
            g.fill(x, y, x + WIDTH, y + HEIGHT, 0xFF3C2A5A);
            g.fill(x + 2, y + 2, x + WIDTH - 2, y + HEIGHT - 2, 0xFF1A1A1A);
            g.drawString(font, "Advancement Made!", x + 8, y + 7, 0xFFFFFF00);
            g.drawString(font, t.title(), x + 8, y + 18, 0xFFFFFFFF);
            y += HEIGHT;
        }
    }
}
