package games.brennan.dungeontrain.compat.vista;

import games.brennan.dungeontrain.player.ServerLiveStatus;
import net.mehvahdjukaar.vista.common.connection.IConnectedBlock;
import net.mehvahdjukaar.vista.common.tv.PowerState;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.mehvahdjukaar.vista.common.tv.TVBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Power for Vista TV screens: {@link #toggle} flips a screen's {@code POWER_STATE}, and a
 * right-click on a screen steps it one {@link TvChannelCycle} step — on (tuned to the live
 * stream), over to the second stream while it is live, then off.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class TvPowerToggle {

    private TvPowerToggle() {}

    /** Flips the power of the screen whose master cell is {@code master}. */
    public static void toggle(ServerLevel level, BlockPos master) {
        BlockState state = level.getBlockState(master);
        if (!state.hasProperty(TVBlock.POWER_STATE)) return;
        PowerState next = state.getValue(TVBlock.POWER_STATE).isOn() ? PowerState.OFF : PowerState.ON;
        level.setBlock(master, state.setValue(TVBlock.POWER_STATE, next), 3);
    }

    /** One right-click on a TV: the channel-cycle step for its screen. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockState clicked = level.getBlockState(event.getPos());
        if (!TvBlocks.isTelevision(clicked) || !(clicked.getBlock() instanceof IConnectedBlock screen)) return;
        BlockEntity master = screen.findMasterBlockEntity(level, event.getPos(), clicked);
        if (!(master instanceof TVBlockEntity tv)) return;
        event.setCanceled(true);
        BlockPos pos = tv.getBlockPos();
        ItemStack slot = tv.getItem(0);
        switch (TvChannelCycle.next(level.getBlockState(pos).getValue(TVBlock.POWER_STATE).isOn(),
                TvBlocks.isLiveCassette(slot), TvBlocks.isSecondCassette(slot),
                ServerLiveStatus.isSecondStreamLive(level.getServer()))) {
            case TURN_ON -> {
                if (slot.isEmpty()) tv.setItem(0, TvBlocks.liveCassette(false));
                toggle(level, pos);
            }
            case TO_SECOND -> tv.setItem(0, TvBlocks.liveCassette(true));
            case TURN_OFF -> {
                if (TvBlocks.isLiveCassette(slot)) tv.removeItemNoUpdate(0);
                toggle(level, pos);
            }
        }
        tv.setChanged();
    }
}
