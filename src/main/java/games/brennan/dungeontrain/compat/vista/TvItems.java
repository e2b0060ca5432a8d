package games.brennan.dungeontrain.compat.vista;

import games.brennan.dungeontrain.registry.ModDataComponents;

import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The Vista <em>television</em>'s hand-held identity.
 *
 * <p>A Vista TV is a {@link BlockItem} whose block is a {@link TVBlock}.
 * {@link #isTv} is that identity check; the data-component accessors read
 * and write the {@code ModDataComponents#TV_ON / TV_STREAM} properties. The
 * setters return a <em>copy</em> (never mutating the given stack), and
 * {@link #toggleHand} is the two-hand rule the right-click toggle acts on.
 */
public final class TvItems {

    private TvItems() {}

    /** {@code true} when {@code stack} is a Vista Television item (any screen). */
    public static boolean isTv(ItemStack stack) {
        return !stack.isEmpty()
            && stack.getItem() instanceof BlockItem bi
            && bi.getBlock() instanceof TVBlock;
    }

    /**
     * The item's ON flag. Defaults OFF for any stack without the {@code TV_ON}
     * component.
     */
    public static boolean isOn(ItemStack stack) {
        return isTv(stack) && Boolean.TRUE.equals(stack.get(ModDataComponents.TV_ON.get()));
    }

    /**
     * The item's stream selector: the stored {@code TV_STREAM} value, or
     * {@code 0} for a non-TV stack or one without the component.
     */
    public static int stream(ItemStack stack) {
        Integer v = isTv(stack) ? stack.get(ModDataComponents.TV_STREAM.get()) : null;
        return v == null ? 0 : v;
    }

    /**
     * Return a copy of {@code stack} with {@code TV_STREAM} set to {@code stream}
     * (clearing it for anything other than 1 or 2). Pure — never mutates
     * {@code stack}.
     */
    public static ItemStack withStream(ItemStack stack, int stream) {
        ItemStack copy = stack.copy();
        if (stream == 1 || stream == 2) {
            copy.set(ModDataComponents.TV_STREAM.get(), stream);
        } else {
            copy.remove(ModDataComponents.TV_STREAM.get());
        }
        return copy;
    }

    /**
     * Return a copy of {@code stack} with {@code TV_ON} set to {@code on}.
     * Pure — never mutates {@code stack}.
     */
    public static ItemStack withOn(ItemStack stack, boolean on) {
        ItemStack copy = stack.copy();
        if (on) {
            copy.set(ModDataComponents.TV_ON.get(), Boolean.TRUE);
        } else {
            copy.remove(ModDataComponents.TV_ON.get());
        }
        return copy;
    }

    /**
     * The hand a right-click toggle acts on: the <em>main</em> hand if it holds
     * a TV, else the <em>off</em> hand — but <em>only</em> when the main hand is
     * empty and the off hand holds a TV. Returns {@code null} when no hand
     * should toggle.
     */
    @Nullable
    public static InteractionHand toggleHand(ItemStack main, ItemStack off) {
        return toggleHand(isTv(main), main.isEmpty(), isTv(off));
    }

    /** Pure two-hand rule over booleans — the testable core of {@link #toggleHand}. */
    @Nullable
    static InteractionHand toggleHand(boolean mainIsTv, boolean mainEmpty, boolean offIsTv) {
        if (mainIsTv) {
            return InteractionHand.MAIN_HAND;
        }
        if (mainEmpty && offIsTv) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }
}
