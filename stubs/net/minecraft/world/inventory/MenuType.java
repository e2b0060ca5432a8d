// Stand-in for Minecraft's MenuType: a registered kind of menu, which picks the screen a client opens for it.
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
}
