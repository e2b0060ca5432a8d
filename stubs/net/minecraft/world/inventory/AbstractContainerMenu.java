// Stand-in for Minecraft's AbstractContainerMenu: a screen's menu open on a player, of a menu type.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;

    protected AbstractContainerMenu() { this(null); }

    protected AbstractContainerMenu(MenuType<?> menuType) { this.menuType = menuType; }

    public MenuType<?> getType() { return menuType; }
}
