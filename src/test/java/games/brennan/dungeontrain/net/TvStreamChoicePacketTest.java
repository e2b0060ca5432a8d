/*
 * Checks that a stream choice sent through DungeonTrainNet re-stamps a television worn in the
 * player's head slot, and that any other head item is left as it is.
 */
package games.brennan.dungeontrain.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.vista.TvItems;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class TvStreamChoicePacketTest {
    private static void receive(ServerPlayer player, int stream) {
        // Sends the packet as a client would, then ticks once so the server has handled it before
        // the caller reads the slot.
        DungeonTrainNet.sendToServer(new TvStreamChoicePacket(stream));
        TestGame.get().tick(1);
    }

    @Test
    void restampsOnlyATvWornOnTheHeadWithTheClampedStream() {
        ServerPlayer player = TestGame.get().player();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(TVBlock.TELEVISION_ITEM));
        receive(player, 2);
        assertEquals(2, TvItems.stream(player.getItemBySlot(EquipmentSlot.HEAD)));
        receive(player, 7);
        // A chosen stream of 7 reads back as 0, not 7.
        assertEquals(0, TvItems.stream(player.getItemBySlot(EquipmentSlot.HEAD)));

        ItemStack helmet = new ItemStack(Items.DIAMOND);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        receive(player, 1);
        assertEquals(helmet, player.getItemBySlot(EquipmentSlot.HEAD));
        // Empties the head slot so the game's player is not left wearing the diamond.
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
    }
}
