// Stand-in for the Vista mod's TVBlockEntity: a television's one cassette slot (slot 0), loaded from its saved
// tag; its item I/O methods call the mixin handlers aimed at them.
package net.mehvahdjukaar.vista.common.tv;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.MixinCallbacks;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class TVBlockEntity extends BlockEntity {
    /** The smallest screen, in pixels. */
    public static final org.joml.Vector2i MIN_SCREEN_PIXEL_SIZE_VEC = new org.joml.Vector2i(12, 12);
    private ItemStack cassette = ItemStack.EMPTY;

    public TVBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public ItemStack getItem(int slot) { return slot == 0 ? cassette : ItemStack.EMPTY; }

    public void setItem(int slot, ItemStack stack) {
        if (slot != 0) return;
        cassette = stack;
        setChanged();
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack out = getItem(slot);
        if (slot == 0) cassette = ItemStack.EMPTY;
        return out;
    }

    /** Whether a hopper or pipe on {@code side} may pull {@code stack} out of {@code slot}. */
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("canTakeItemThroughFace", true);
        MixinCallbacks.inject(TVBlockEntity.class, "canTakeItemThroughFace", "HEAD", this, cir, slot, stack, side);
        if (cir.isCancelled()) return cir.getReturnValue();
        return true;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        cassette = tag.contains("Item", Tag.TAG_COMPOUND) ? ItemStack.parseOptional(lookup, tag.getCompound("Item")) : ItemStack.EMPTY;
        MixinCallbacks.inject(TVBlockEntity.class, "loadAdditional", "TAIL", this, new CallbackInfo("loadAdditional", false), tag, lookup);
    }

    @Override public String toString() { return "TVBlockEntity{cassette=" + cassette + "}"; }
}
