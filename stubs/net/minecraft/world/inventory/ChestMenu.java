// Stand-in for Minecraft's ChestMenu: the menu of a chest, or of a player's Ender Chest, over its container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public final class ChestMenu extends AbstractContainerMenu {
    private final Container container;

    public ChestMenu(Container container) {
        this(null, container);
    }

    public ChestMenu(MenuType<?> type, Container container) {
        super(type);
        this.container = container;
    }

    public Container getContainer() { return container; }
}
