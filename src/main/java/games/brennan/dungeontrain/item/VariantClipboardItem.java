/*
 * Stores a copied variant cell as a CompoundTag inside the stack's custom data and rebuilds it
 * from there. encodeStates builds the clip from the states and a lock id, and the longer overload
 * adds the pool text and the roll and scope ordinals. withSpan returns a copy tagged with a span.
 * writeClipboardTag stores the result under one key, and readClipboardTag, decodeStates and
 * decodeLockId read it back.
 */
package games.brennan.dungeontrain.item;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import games.brennan.dungeontrain.editor.ContainerContentsPool;
import games.brennan.dungeontrain.editor.LootPrefabStore;
import games.brennan.dungeontrain.editor.VariantCopyRoll;
import games.brennan.dungeontrain.editor.VariantCopyScope;
import games.brennan.dungeontrain.editor.VariantSpan;
import games.brennan.dungeontrain.editor.VariantState;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The Variant Clipboard: holds a copied variant cell (its rows, lock group, contents pool and copy settings)
 * in the stack's custom data, under {@code dt_variant_clipboard}.
 */
public class VariantClipboardItem extends Item {
    private static final String TAG = "dt_variant_clipboard";

    public static CompoundTag readClipboardTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data, or with no compound under the key, yields an empty tag, so
        // the decoders then see no rows and a lock of 0.
        return data == null ? new CompoundTag() : data.copyTag().getCompound(TAG);
    }

    public static void writeClipboardTag(ItemStack stack, CompoundTag clip) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Other custom data on the stack is kept, because the existing tag is copied and only the
        // clipboard key is replaced.
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        tag.put(TAG, clip);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** The copied cell's lock group; 0 or less when it was unlocked. */
    public static int decodeLockId(CompoundTag clip) {
        return clip.getInt("lock");
    }

    public static List<VariantState> decodeStates(CompoundTag clip) {
        List<VariantState> out = new ArrayList<>();
        ListTag rows = clip.getList("rows", Tag.TAG_COMPOUND);
        for (int i = 0; i < rows.size(); i++) out.add(VariantState.load(rows.getCompound(i)));
        return out;
    }

    public static CompoundTag encodeStates(List<VariantState> states, int lockId) {
        CompoundTag clip = new CompoundTag();
        ListTag rows = new ListTag();
        for (VariantState s : states) rows.add(s.save());
        clip.put("rows", rows);
        clip.putInt("lock", lockId);
        return clip;
    }

    public static CompoundTag encodeStates(List<VariantState> states, int lockId, @Nullable ContainerContentsPool pool,
                                           VariantCopyRoll roll, VariantCopyScope scope) {
        CompoundTag clip = encodeStates(states, lockId);
        if (pool != null) clip.putString("pool", LootPrefabStore.poolText(pool, ResourceLocation.withDefaultNamespace("chest")));
        // Roll and scope are stored by ordinal, so reordering either enum changes what clips that
        // were already saved decode to.
        clip.putInt("roll", roll.ordinal());
        clip.putInt("scope", scope.ordinal());
        return clip;
    }

    public static CompoundTag withSpan(CompoundTag clip, VariantSpan span) {
        // Works on a copy, so the caller's clip stays without a span.
        CompoundTag out = clip.copy();
        out.putInt("span", span.toByte());
        return out;
    }
}
