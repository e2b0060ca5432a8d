// Stand-in for Minecraft's ChatComponent: the client's chat lines (newest first) with the lines shown from them,
// sent-message history and scroll.
package net.minecraft.client.gui.components;

import games.brennan.dungeontrain.mixin.client.ChatComponentAccessor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import org.jetbrains.annotations.Nullable;

public final class ChatComponent implements ChatComponentAccessor {
    private final Gui gui;
    private final List<GuiMessage> allMessages = new ArrayList<>();
    /** The lines shown, newest first: each received line as it came, until they are refreshed. */
    private final List<Component> trimmedMessages = new ArrayList<>();
    private final List<String> recentChat = new ArrayList<>();
    private int scroll;
    /** Where each added line goes on its way to the screen; the launcher prints them. */
    public Consumer<Component> listener = line -> {};

    public ChatComponent(Gui gui) {
        this.gui = gui;
    }

    public void addMessage(Component message) {
        addMessage(message, null, null);
    }

    /** A line that carries a signature (to be found again by it) and a tag. */
    public void addMessage(Component message, @Nullable MessageSignature signature, @Nullable GuiMessageTag tag) {
        // Never trimmed here; the game keeps only the newest 100 lines.
        allMessages.add(0, new GuiMessage(gui.getGuiTicks(), message, signature, tag));
        trimmedMessages.add(0, message);
        listener.accept(message);
    }

    @Override public List<GuiMessage> dungeontrain$getAllMessages() { return allMessages; }

    @Override public void dungeontrain$refreshTrimmedMessages() {
        trimmedMessages.clear();
        allMessages.forEach(m -> trimmedMessages.add(m.content()));
    }

    public List<String> getRecentChat() { return recentChat; }

    /**
     * Every line is kept here, repeats too; the game skips a repeat of the last one.
     */
    public void addRecentChat(String message) { recentChat.add(message); }

    public int getLinesPerPage() { return 10; }

    public void scrollChat(int lines) { scroll = Math.max(0, Math.min(scroll + lines, allMessages.size())); }

    public void resetChatScroll() { scroll = 0; }

    /** Draws a page of lines, from the scroll position, above the bottom of the screen. */
    public void render(GuiGraphics g, int tick, int mouseX, int mouseY, boolean focused) {
        Font font = new Font();
        int y = g.guiHeight() - 40;
        for (int i = scroll; i < Math.min(trimmedMessages.size(), scroll + getLinesPerPage()); i++, y -= font.lineHeight) {
            g.fill(2, y, 322, y + font.lineHeight, 0x80000000);
            g.drawString(font, trimmedMessages.get(i), 4, y, 0xFFFFFF);
        }
    }
}
