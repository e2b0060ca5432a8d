// Stand-in for Minecraft's ChestMenu: the menu of a chest, or of a player's Ender Chest, over its container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public final class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(Container container) {
        this(null, 0, null, container, container.getContainerSize() / 9);
    }

    /** The menu of {@code rows} rows of nine slots over {@code container}, opened as {@code containerId}. */
    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type);
        this.container = container;
    }

    public Container getContainer() { return container; }
}
