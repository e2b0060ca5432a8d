package games.brennan.dungeontrain.mixin.vista;

import games.brennan.dungeontrain.compat.vista.TvBlocks;

import net.mehvahdjukaar.vista.common.cassette.ITvCassette;
import net.mehvahdjukaar.vista.common.tv.PowerState;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.mehvahdjukaar.vista.common.tv.TVBlockEntity;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts the vista TV's item I/O so its slot only holds cassettes:
 *
 * <ul>
 *   <li><b>Lock the live cassette.</b> Our live broadcaster ({@link TvBlocks#isLiveCassette})
 *       can't be taken out through a face; any other item is left to vista.</li>
 *   <li><b>Cassettes only on load.</b> A non-cassette found in the slot after loading is removed,
 *       and the live broadcaster is put back if the TV's {@code POWER_STATE} is on.</li>
 * </ul>
 */
@Mixin(value = TVBlockEntity.class, remap = false)
public abstract class TVBlockEntityMixin {

    @Inject(method = "canTakeItemThroughFace", at = @At("HEAD"), cancellable = true)
    private void dungeontrain$keepLiveCassette(int slot, ItemStack stack, Direction side,
                                               CallbackInfoReturnable<Boolean> cir) {
        // Only our own live broadcaster is refused; other items keep vista's behaviour.
        if (TvBlocks.isLiveCassette(stack)) cir.setReturnValue(false);
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void dungeontrain$onlyCassettes(CompoundTag tag, HolderLookup.Provider lookup, CallbackInfo ci) {
        TVBlockEntity self = (TVBlockEntity) (Object) this;
        ItemStack inSlot = self.getItem(0);
        if (inSlot.isEmpty() || inSlot.getItem() instanceof ITvCassette) return;

        // A non-cassette is in the slot: remove it and restore the live broadcaster while powered.
        self.removeItemNoUpdate(0);
        BlockState state = self.getBlockState();
        if (state.hasProperty(TVBlock.POWER_STATE) && state.getValue(TVBlock.POWER_STATE).isOn()) {
            self.setItem(0, TvBlocks.liveCassette(false));
        }
    }
}
