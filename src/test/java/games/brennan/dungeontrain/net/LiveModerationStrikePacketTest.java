/*
 * Tests that a client-reported book strike counts on the server only while the sender is live or
 * wears a TV. The strike packet is first sent bare and must produce no message. Then, with a TV on
 * the head and stream 2 chosen, the same packet is recorded on desk() with its source and text and
 * answered with a warning. The TV is taken off the head again in finally.
 */
package games.brennan.dungeontrain.net;

import static games.brennan.dungeontrain.LiveTestPlayers.awaitWordList;
import static games.brennan.dungeontrain.LiveTestPlayers.desk;
import static games.brennan.dungeontrain.LiveTestPlayers.lines;
import static games.brennan.dungeontrain.LiveTestPlayers.until;
import static org.junit.jupiter.api.Assertions.*;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.vista.TvItems;
import java.util.List;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class LiveModerationStrikePacketTest {

    @Test
    void clientStrikesCountOnlyWhileLiveOrWearingATv() {
        ServerPlayer dev = TestGame.get().player();
        awaitWordList();
        LiveModerationStrikePacket strike =
                new LiveModerationStrikePacket(LiveModerationStrikePacket.Source.BOOK, "my heck book", List.of("heck"));
        // Strikes are counted from this point because earlier tests may already have added some
        // for this player.
        int before = desk().strikes(dev.getUUID()).size();
        dev.receivedMessages().clear();
        DungeonTrainNet.sendToServer(strike);
        // Two ticks give the packet time to be handled, and no reply means it was not counted.
        TestGame.get().tick(2);
        assertTrue(lines(dev).isEmpty());

        dev.setItemSlot(EquipmentSlot.HEAD, new ItemStack(TVBlock.TELEVISION_ITEM));
        try {
            // The TV packet shares the channel: it reaches its handler the same way.
            DungeonTrainNet.sendToServer(new TvStreamChoicePacket(2));
            DungeonTrainNet.sendToServer(strike);
            until(() -> desk().strikes(dev.getUUID()).size() == before + 1);
            // The stream choice went through, so the worn TV now shows stream 2.
            assertEquals(2, TvItems.stream(dev.getItemBySlot(EquipmentSlot.HEAD)));
            // The BOOK source is stored as book_client.
            assertEquals("book_client", desk().strikes(dev.getUUID()).get(before).source());
            assertEquals("my heck book", desk().strikes(dev.getUUID()).get(before).text());
            assertEquals(List.of("That book has words that aren't allowed while someone is live: warning 1 of 1."), lines(dev));
        } finally {
            dev.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
    }
}
