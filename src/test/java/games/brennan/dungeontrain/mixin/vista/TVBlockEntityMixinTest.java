/*
 * Tests the Vista TV block entity as the mod's mixin changes it: what may be taken out through a
 * face, and what the single slot holds after loading. loaded builds a detached TV at the origin
 * with the given power state, writes the stack into its saved data under "Item", and loads it, so
 * the load-time slot rules run as they do when a world loads.
 */
package games.brennan.dungeontrain.mixin.vista;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.vista.TvBlocks;
import net.mehvahdjukaar.vista.common.tv.PowerState;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.mehvahdjukaar.vista.common.tv.TVBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class TVBlockEntityMixinTest {
    private static TVBlockEntity loaded(PowerState power, ItemStack inSlot) {
        // Called for its side effect of starting the shared game before any blocks or items are
        // used.
        TestGame.get();
        TVBlockEntity tv = new TVBlockEntity(BlockPos.ZERO,
            TVBlock.TELEVISION.defaultBlockState().setValue(TVBlock.POWER_STATE, power));
        CompoundTag tag = new CompoundTag();
        tag.put("Item", inSlot.save(HolderLookup.Provider.BUILT_IN, new CompoundTag()));
        // The slot rules apply during this load with components.
        tv.loadWithComponents(tag, HolderLookup.Provider.BUILT_IN);
        return tv;
    }

    @Test
    void liveCassetteCannotBeTakenThroughAFace() {
        TVBlockEntity tv = loaded(PowerState.ON, TvBlocks.liveCassette(false));
        // The live cassette is refused at slot 0, while an ordinary item would be allowed out.
        assertFalse(tv.canTakeItemThroughFace(0, TvBlocks.liveCassette(true), Direction.DOWN));
        assertTrue(tv.canTakeItemThroughFace(0, new ItemStack(Items.DIAMOND), Direction.DOWN));
    }

    @Test
    void aNonCassetteIsRemovedOnLoadAndAPoweredTvGetsTheLiveCassetteBack() {
        // A diamond in a powered TV is replaced by the live cassette; in an unpowered TV it is
        // simply removed.
        assertTrue(TvBlocks.isLiveCassette(loaded(PowerState.ON, new ItemStack(Items.DIAMOND)).getItem(0)));
        assertTrue(loaded(PowerState.OFF, new ItemStack(Items.DIAMOND)).getItem(0).isEmpty());
        // liveCassette(true) reads back as the second cassette and is kept even when the TV is
        // unpowered.
        assertTrue(TvBlocks.isSecondCassette(loaded(PowerState.OFF, TvBlocks.liveCassette(true)).getItem(0)),
            "a cassette stays");
    }
}
