/*
 * Sums Live Eye counts over either a vanilla Container or a NeoForge ItemStackHandler, with both
 * loops passing each slot's stack to one shared test.
 */
package games.brennan.dungeontrain.event;

import games.brennan.dungeontrain.item.LiveHeadpiecePendingTag;
import games.brennan.dungeontrain.registry.ModItems;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Counts real Live Eyes: Live Eye stacks that are not a pending placeholder. */
public final class LiveEyeHoldings {

    private LiveEyeHoldings() {}

    public static int count(Container container) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) n += real(container.getItem(i));
        return n;
    }

    public static int count(ItemStackHandler handler) {
        int n = 0;
        for (int i = 0; i < handler.getSlots(); i++) n += real(handler.getStackInSlot(i));
        return n;
    }

    /**
     * A stack adds its full count only when it is the Live Eye item and its custom data does not
     * mark it pending; any other stack, empty or not, adds 0.
     */
    private static int real(ItemStack stack) {
        return stack.is(ModItems.LIVE_HEADPIECE.get()) && !LiveHeadpiecePendingTag.isPending(stack) ? stack.getCount() : 0;
    }
}
