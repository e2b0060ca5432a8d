package games.brennan.dungeontrain.block;

import games.brennan.dungeontrain.block.entity.PhotographFrameBlockEntity;

import io.github.mortuusars.exposure.Exposure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A frame that shows a photograph; its block entity (the master) holds the photo. A photograph
 * used on an empty frame goes into it.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class PhotographFrameBlock extends Block implements EntityBlock {

    @Override
    public PhotographFrameBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PhotographFrameBlockEntity(pos, state);
    }

    /** The block entity that holds the frame's photo, or null when {@code pos} holds no frame. */
    public static PhotographFrameBlockEntity masterEntity(Level level, BlockPos pos, BlockState state) {
        return state.getBlock() instanceof PhotographFrameBlock
            && level.getBlockEntity(pos) instanceof PhotographFrameBlockEntity frame ? frame : null;
    }

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        PhotographFrameBlockEntity frame = masterEntity(level, event.getPos(), level.getBlockState(event.getPos()));
        ItemStack held = event.getEntity().getItemInHand(event.getHand());
        if (frame == null || frame.hasPhoto() || !held.has(Exposure.DataComponents.PHOTOGRAPH_FRAME)) return;
        frame.setPhoto(held.copy(), false);
        event.getEntity().setItemInHand(event.getHand(), ItemStack.EMPTY);
        event.setCanceled(true);
    }
}
