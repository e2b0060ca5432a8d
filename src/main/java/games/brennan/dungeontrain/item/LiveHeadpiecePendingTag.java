package games.brennan.dungeontrain.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The Live Eye's state in a stack's custom data: {@code unclaimed} marks a fresh eye from loot or the
 * train, {@code pending} a placeholder in a filled container that is still to become an eye or a TV.
 */
public final class LiveHeadpiecePendingTag {

    static final String KEY = "dungeontrain:live_eye";

    private LiveHeadpiecePendingTag() {}

    public static void markUnclaimed(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(KEY, "unclaimed");
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static boolean isUnclaimed(ItemStack stack) {
        return "unclaimed".equals(state(stack));
    }

    public static boolean isPending(ItemStack stack) {
        return "pending".equals(state(stack));
    }

    private static String state(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(KEY);
    }
}
