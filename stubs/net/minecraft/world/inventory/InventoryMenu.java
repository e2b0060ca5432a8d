// Stand-in for Minecraft's InventoryMenu: the player's own inventory menu, whose changes go to the client.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
    /** The client's copy of the player is kept in step each tick, so there is nothing left to send. */
    public void broadcastChanges() {}
}
