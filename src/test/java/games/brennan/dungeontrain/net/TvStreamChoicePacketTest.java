package games.brennan.dungeontrain.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.vista.TvItems;
import java.util.concurrent.CompletableFuture;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.junit.jupiter.api.Test;

class TvStreamChoicePacketTest {
    private static void receive(ServerPlayer player, int stream) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        TvStreamChoicePacket.STREAM_CODEC.encode(buf, new TvStreamChoicePacket(stream));
        TvStreamChoicePacket packet = TvStreamChoicePacket.STREAM_CODEC.decode(new FriendlyByteBuf(buf.toByteArray()));
        TvStreamChoicePacket.handle(packet, new IPayloadContext() {
            public Player player() { return player; }
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                player.getServer().execute(task);
                return CompletableFuture.completedFuture(null);
            }
        });
        TestGame.get().tick(1);
    }

    @Test
    void restampsOnlyATvWornOnTheHeadWithTheClampedStream() {
        ServerPlayer player = TestGame.get().player();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(TVBlock.TELEVISION_ITEM));
        receive(player, 2);
        assertEquals(2, TvItems.stream(player.getItemBySlot(EquipmentSlot.HEAD)));
        receive(player, 7);
        assertEquals(0, TvItems.stream(player.getItemBySlot(EquipmentSlot.HEAD)));

        ItemStack helmet = new ItemStack(Items.DIAMOND);
        player.setItemSlot(EquipmentSlot.HEAD, helmet);
        receive(player, 1);
        assertEquals(helmet, player.getItemBySlot(EquipmentSlot.HEAD));
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
    }
}
