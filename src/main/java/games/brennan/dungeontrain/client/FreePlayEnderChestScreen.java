/*
 * Draws a Free Play player's Ender Chest as a flat grey panel with one darker cell per container
 * slot, nine to a row, and paints each slot's item inside its cell; the menu, inventory and title
 * pass unchanged to the container screen.
 */
package games.brennan.dungeontrain.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/** A Free Play player's Ender Chest: the chest's rows of slots with their items, under the labelled title. */
public final class FreePlayEnderChestScreen extends AbstractContainerScreen<ChestMenu> {

    private static final int COLUMNS = 9;

    public FreePlayEnderChestScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        int slots = menu.getContainer().getContainerSize();
        for (int i = 0; i < slots; i++) {
            // Slot i sits in column i % 9 and row i / 9 on an 18-pixel grid; slot 10, for example,
            // lands in column 1, row 1, at leftPos + 25 and topPos + 35.
            int x = leftPos + 7 + i % COLUMNS * 18;
            int y = topPos + 17 + i / COLUMNS * 18;
            // The 16-pixel cell is inset one pixel from the slot's corner, and the item is drawn
            // at that same inset.
            g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
            g.renderItem(menu.getContainer().getItem(i), x + 1, y + 1);
        }
    }
}
