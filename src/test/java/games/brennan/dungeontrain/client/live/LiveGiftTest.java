/*
 * Exercises Live Eye gifting in both directions against the running game and its relay. The
 * streamer side turns Livestream on, lets a viewer join, and drives /offereye through listing,
 * offering and a refused repeat. The viewer side wears a TV, receives an offer, clicks its Accept
 * link and must end up wearing the headpiece. giftRefusals checks LiveGiftClient's pure decision
 * helpers with no game state. The live tests undo settings, room and head slot in finally, since
 * the game instance is shared.
 */
package games.brennan.dungeontrain.client.live;

import static games.brennan.dungeontrain.LiveTestPlayers.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.mixin.client.ChatComponentAccessor;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;
import games.brennan.dungeontrain.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.EquipmentSlot;
import org.junit.jupiter.api.Test;

/** Live Eye gifting on the client: the streamer's /offereye, and a viewer's offer accepted through its link. */
class LiveGiftTest {
    /**
     * TestGame.get() hands every test the same game, so anything left worn or switched on here
     * carries into the next test.
     */
    private final Main game = TestGame.get();

    /**
     * Reads every message the chat holds through the accessor mixin, not only the lines currently
     * visible.
     */
    private boolean chatHas(String text) {
        return ((ChatComponentAccessor) Minecraft.getInstance().gui.getChat()).dungeontrain$getAllMessages().stream()
            .anyMatch(m -> m.content().getString().contains(text));
    }

    @Test
    void offerEyeListsTheViewersAndOffersOnce() {
        LiveFeedClientConfig.LIVESTREAM.set(true);
        game.run("wear dungeontrain:live_headpiece");
        until(() -> LiveStreamController.get().streaming());
        try {
            // Reads the streamer's room under the viewer name "Vic"; the wait below then expects
            // the streamer's chat to announce that viewer and offer a Gift link.
            LiveFeedClient.chat(LiveChatBridge.base(false), LiveStreamController.get().stream(), -1, "Vic").join();
            until(() -> chatHas("Vic joined your stream. Gift them a Live Eye? [Gift]"));
            // Given no name, /offereye answers with a list of viewers, each with an [Offer] link.
            game.run("/offereye");
            until(() -> chatHas(" Vic [Offer]"));
            game.run("/offereye Vic");
            until(() -> chatHas("Live Eye offered to Vic."));
            // A second offer to the same viewer is turned down while the first is still open.
            game.run("/offereye Vic");
            until(() -> chatHas("Vic already has an open offer."));
        } finally {
            LiveFeedClientConfig.LIVESTREAM.set(false);
            game.run("wear minecraft:air");
            game.tick(1);
        }
    }

    @Test
    void anOfferedEyeIsAcceptedThroughItsLinkAndWorn() {
        // The second element of start's result holds the new stream's number and its token.
        JsonObject stream = (JsonObject) game.relay().live().start("Streamer")[1];
        String token = stream.get("token").getAsString();
        // Selects the new stream's room so the worn TV and the offer meet in the same room.
        LiveChatRoom.choose(stream.get("stream").getAsInt());
        LiveFeedClientConfig.LIVESTREAM.set(true);
        try {
            game.run("wear vista:television");
            // The offer is retried until the relay answers ok.
            until(() -> LiveFeedClient.giftOffer(LiveChatBridge.base(false), token, "Dev").join().ok());
            until(() -> chatHas("offers you a Live Eye! [Accept] [Decline]"));
            LiveGiftClient.registerClicks(); // as the client's setup does
            game.run("link Accept");
            until(() -> game.player().getItemBySlot(EquipmentSlot.HEAD).is(ModItems.LIVE_HEADPIECE.get()));
            assertTrue(game.player().receivedMessages().stream().anyMatch(m -> m.getString().equals("Streamer gifted you a Live Eye!")));
        } finally {
            game.relay().live().stop(token);
            LiveFeedClientConfig.LIVESTREAM.set(false);
            // Puts the room choice back to stream 1, the room the other live tests use.
            LiveChatRoom.choose(1);
            game.run("wear minecraft:air");
            game.tick(1);
        }
    }

    @Test
    void giftRefusals() {
        // Only one flag combination passes; each later line changes a single flag and names the
        // refusal it causes.
        assertTrue(LiveGiftClient.canReceive(false, true, false, false, true));
        assertFalse(LiveGiftClient.canReceive(true, true, false, false, true), "Kid Mode");
        assertFalse(LiveGiftClient.canReceive(false, false, false, false, true), "Livestream off");
        assertFalse(LiveGiftClient.canReceive(false, true, true, false, true), "holds one");
        assertFalse(LiveGiftClient.canReceive(false, true, false, true, true), "Free Play");
        assertFalse(LiveGiftClient.canReceive(false, true, false, false, false), "no ffmpeg");
        String key = "command.dungeontrain.offer_eye.";
        // A 409 keeps the relay's reason as the key suffix, a 404 maps to unavailable whatever its
        // reason, and status 0 with an empty reason falls back to the generic give_failed chat
        // key.
        assertEquals(key + "already_given", LiveGiftClient.offerFailureKey(409, "already_given"));
        assertEquals(key + "unavailable", LiveGiftClient.offerFailureKey(404, "gone"));
        assertEquals("chat.dungeontrain.live_gift.give_failed", LiveGiftClient.offerFailureKey(0, ""));
        // The list request has its own keys: a 404 with not_watching reads as none, a 500 as
        // list_failed.
        assertEquals(key + "none", LiveGiftClient.offerAllFailureKey(404, "not_watching"));
        assertEquals(key + "list_failed", LiveGiftClient.offerAllFailureKey(500, ""));
        assertTrue(LiveGiftClient.shouldPrompt(-1, 0) && LiveGiftClient.shouldPrompt(10, 5));
        // A pair that differs by PROMPT_GAP_MS - 1, one millisecond short of the gap, must not
        // prompt.
        assertFalse(LiveGiftClient.shouldPrompt(0, LiveGiftClient.PROMPT_GAP_MS - 1));
    }
}
