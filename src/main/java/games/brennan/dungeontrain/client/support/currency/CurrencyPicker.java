/*
 * A dropdown for the display currency. layout must run before the other methods: it builds the
 * toggle button, places the menu under it and works out how many rows fit. The owning screen
 * forwards render, clicks, Escape and scrolling while the picker lives. While the menu is open, a
 * click picks a row or closes it, Escape closes it, and the wheel moves a window of rows over
 * every currency. Picking a row stores the currency in CurrencyFormat, logs it for analytics and
 * runs onChange.
 */
package games.brennan.dungeontrain.client.support.currency;

import games.brennan.dungeontrain.client.analytics.UiAnalytics;

import java.util.Locale;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The display-currency selector: a button naming the currency that opens a
 * menu of the others, scrollable when the screen is short.
 */
public final class CurrencyPicker {

    private static final int W = 44;
    private static final int H = 14;
    private static final int ROW = 12;
    private static final int KEY_ESCAPE = 256;
    /**
     * The menu lists every currency, the selected one included, in declaration order.
     */
    private static final CurrencyFormat.Currency[] ALL = CurrencyFormat.Currency.values();

    private final String surface;
    private final Runnable onChange;
    @Nullable private Button button;
    private boolean open;
    private int menuX;
    private int menuY;
    /**
     * Visible rows, between 1 and the number of currencies.
     */
    private int rows;
    /**
     * Index of the first visible currency, from 0 up to the count minus rows, so the window never
     * runs past the end.
     */
    private int scroll;

    public CurrencyPicker(String surface, Runnable onChange) {
        this.surface = surface;
        this.onChange = onChange;
    }

    /** The button, right-aligned to {@code rightX}; the menu drops below it as far as the screen allows. */
    public void layout(Font font, int rightX, int y, int screenHeight, Consumer<Button> add) {
        // The label is rebuilt on each layout, so it names the currency selected by then.
        button = Button.builder(Component.literal(CurrencyFormat.selected().name() + " ▾"), b -> open = !open)
                .bounds(rightX - W, y, W, H).build();
        add.accept(button);
        menuX = rightX - W;
        menuY = y + H;
        // The rows that fit below the button, keeping 4 px spare. With screenHeight 100 and menuY
        // 80, (100 - 80 - 4) / 12 gives 1 row; a tall screen caps at all six.
        rows = Mth.clamp((screenHeight - menuY - 4) / ROW, 1, ALL.length);
        // The scroll is kept across layouts but clamped again: with all six rows shown it becomes
        // 0.
        scroll = Mth.clamp(scroll, 0, ALL.length - rows);
    }

    @Nullable
    public Button button() { return button; }

    public void render(GuiGraphics g, Font font, int mx, int my) {
        if (!open) return;
        g.fill(menuX, menuY, menuX + W, menuY + rows * ROW, 0xF0101010);
        for (int i = 0; i < rows; i++) {
            CurrencyFormat.Currency c = ALL[scroll + i];
            int y = menuY + i * ROW;
            // The selected and the hovered row share one highlight.
            if (c == CurrencyFormat.selected() || overRow(mx, my) == i) g.fill(menuX, y, menuX + W, y + ROW, 0xFF3A3A5A);
            g.drawString(font, c.name(), menuX + 4, y + 2, 0xFFFFFF, false);
        }
        g.renderOutline(menuX, menuY, W, rows * ROW, 0xFF8A8A8A);
    }

    private int overRow(double mx, double my) {
        // Gives -1 outside the menu, else the row within the visible window; callers add scroll to
        // reach the currency.
        if (mx < menuX || mx >= menuX + W || my < menuY || my >= menuY + rows * ROW) return -1;
        return (int) ((my - menuY) / ROW);
    }

    /** While the menu is open it takes every click: a row picks its currency, anywhere else closes it. */
    public boolean mouseClicked(double mx, double my, int button) {
        if (!open) return false;
        // A click on the toggle button is left to the button, whose handler flips open back to
        // false.
        if (this.button != null && this.button.isMouseOver(mx, my)) return false;
        // Closing comes before the row lookup, which depends only on position, so the picked row
        // still counts.
        open = false;
        int row = overRow(mx, my);
        if (row >= 0) {
            CurrencyFormat.Currency c = ALL[scroll + row];
            UiAnalytics.click(surface, "currency_" + c.name().toLowerCase(Locale.ROOT));
            CurrencyFormat.select(c);
            onChange.run();
        }
        // Clicks outside the menu are consumed too, so they close it without reaching the widgets
        // beneath.
        return true;
    }

    public boolean keyPressed(int keyCode) {
        // Escape is consumed only while the menu is open; otherwise the screen handles it.
        if (!open || keyCode != KEY_ESCAPE) return false;
        open = false;
        return true;
    }

    public boolean mouseScrolled(double mx, double my, double dy) {
        if (overRow(mx, my) < 0 || !open) return false;
        // One row per wheel step whatever its size; a positive dy moves toward the first currency,
        // so scroll 2 becomes 1.
        scroll = Mth.clamp(scroll - (int) Math.signum(dy), 0, ALL.length - rows);
        return true;
    }
}
