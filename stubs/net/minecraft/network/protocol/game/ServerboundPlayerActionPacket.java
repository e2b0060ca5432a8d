// Stand-in for Minecraft's ServerboundPlayerActionPacket: a player action the client reports to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Has only the offhand swap action, unlike Minecraft's many actions; handle swaps the two hand
 * items directly.
 */
public record ServerboundPlayerActionPacket(Action action, BlockPos pos, Direction direction) implements Packet {
    @Override public void handle(ServerPlayer player) {
        if (action == Action.SWAP_ITEM_WITH_OFFHAND) {
            ItemStack main = player.getMainHandItem();
            player.setItemInHand(InteractionHand.MAIN_HAND, player.getOffhandItem());
            player.setItemInHand(InteractionHand.OFF_HAND, main);
        }
    }

    public enum Action { SWAP_ITEM_WITH_OFFHAND }
}
