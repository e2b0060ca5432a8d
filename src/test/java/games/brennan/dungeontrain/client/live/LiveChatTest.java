package games.brennan.dungeontrain.client.live;

import static games.brennan.dungeontrain.LiveTestPlayers.until;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.client.live.life.LiveDeathStory;
import games.brennan.dungeontrain.client.live.life.LiveLifeStats;
import games.brennan.dungeontrain.client.live.life.LiveRewards;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.mixin.client.ChatComponentAccessor;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.GuiMessage;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import relay.LiveDesk;

/** Live Chat through the relay stand-in: the player wears a TV and reads stream 1's room. */
class LiveChatTest {
    private final Main game = TestGame.get();
    private final LiveDesk desk = game.relay().live();
    private final Minecraft mc = Minecraft.getInstance();

    @AfterEach
    void leave() {
        game.run("wear minecraft:air");
        mc.options.languageCode = "en_us";
        ClientDisplayConfig.KID_MODE.set(false);
        LiveFeedClientConfig.LIVE_CHAT.set(true);
        LiveFeedClientConfig.LIVESTREAM.set(false);
        game.tick(1);
    }

    /** Wears a TV and waits until the room's lines arrive. */
    private void joinRoom() {
        game.run("wear vista:television");
        String ping = "ping " + UUID.randomUUID();
        until(() -> {
            desk.say(1, "Relay", null, "other", "tv", ping, new JsonObject());
            for (int i = 0; i < 25; i++) game.tick(1);
            return lines().stream().anyMatch(l -> l.contains(ping));
        });
    }

    private List<String> lines() {
        return messages().stream().map(m -> m.content().getString()).toList();
    }

    private List<GuiMessage> messages() {
        return ((ChatComponentAccessor) mc.gui.getChat()).dungeontrain$getAllMessages();
    }

    /** The chat's pixels as the HUD draws them. */
    private int[] chatShown() {
        BufferedImage image = new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB);
        mc.gui.getChat().render(new GuiGraphics(image), 0, 0, 0, false);
        return image.getRGB(0, 0, 854, 480, null, 0, 854);
    }

    private void awaitLine(String text) {
        until(() -> lines().stream().anyMatch(l -> l.contains(text)));
    }

    @Test
    void relayLinesShowByTheChatRules() {
        joinRoom();
        String heard = "twitch says " + UUID.randomUUID();
        desk.say(1, "brennan_fan", "00000000000000000000000000000001", "game", "eye", "hi brennan", new JsonObject());
        desk.say(1, game.player().getGameProfile().getName(), LiveChatRules.undashed(game.player().getUUID()), "game", "tv", "my own line", new JsonObject());
        desk.say(1, "Yuki", null, "youtube", "tv", "from youtube", new JsonObject());
        desk.say(1, "Tess", null, "twitch", "tv", heard, new JsonObject());
        awaitLine(heard);
        assertTrue(lines().contains("[Live] Yuki: from youtube"), "an unknown source reads as other");
        assertEquals("[Live] \uE004 Tess: " + heard, messages().get(0).content().getString());
        assertFalse(lines().stream().anyMatch(l -> l.contains("hi brennan") || l.contains("my own line")),
            "dev mentions and the player's own game lines stay out");

        ClientDisplayConfig.KID_MODE.set(true);
        assertFalse(LiveChatBridge.connected(), "Kid Mode closes the room");
        ClientDisplayConfig.KID_MODE.set(false);
        LiveFeedClientConfig.LIVE_CHAT.set(false);
        assertFalse(LiveChatBridge.connected(), "Live Chat off closes the room");
    }

    @Test
    void linesShowInTheReadersLanguageWithTheOriginalOnHover() {
        joinRoom();
        mc.options.languageCode = "fr_CA";
        JsonObject tr = new JsonObject();
        tr.addProperty("fr_fr", "bonjour le train");
        desk.say(1, "Ann", null, "web", "tv", "hello train", tr);
        awaitLine("bonjour le train");
        Component line = messages().get(0).content();
        Component content = line.getSiblings().get(line.getSiblings().size() - 1);
        assertEquals("Original: hello train",
            content.getStyle().hoverEvent().getValue(HoverEvent.Action.SHOW_TEXT).getString());
    }

    @Test
    void aViewersDeathIsPostedToTheLiveRoomAndOthersDeathsShow() {
        String token = ((JsonObject) desk.start("Streamer")[1]).get("token").getAsString();
        try {
            joinRoom();
            game.die(Component.literal("Dev fell off the train"));
            UUID other = UUID.randomUUID();
            LiveFeedClient.chatDied(LiveChatBridge.base(false), other, "Zed", "Zed was blown up", null, 1).join();
            awaitLine("A viewer died: Zed was blown up");
            assertFalse(lines().stream().anyMatch(l -> l.contains("Dev fell")), "the player's own death is not echoed");
            until(() -> LiveFeedClient.chat(LiveChatBridge.base(false), 1, 0, "").join().body().toString()
                .contains("Dev fell off the train while watching the stream"));
        } finally {
            desk.stop(token);
            mc.player.respawn();
            mc.setScreen(null);
        }
    }

    @Test
    void aStreamerChatsFromTheDeathScreen() {
        LiveFeedClientConfig.LIVESTREAM.set(true);
        game.run("wear dungeontrain:live_headpiece");
        until(() -> LiveStreamController.get().streaming());
        try {
            game.die(Component.literal("Dev fell off the train"));
            assertTrue(LiveStreamController.get().postMortem());
            game.run("key t");
            game.run("type hi from beyond");
            game.run("key enter");
            game.tick(1);
            assertTrue(game.player().receivedMessages().stream().anyMatch(m -> m.getString().equals("<Dev> hi from beyond")));
            game.run("key slash");
            game.run("type streamer");
            game.run("key enter");
            awaitLine("Dev is streaming on stream");
            game.run("shot target/death-chat.png");
            assertEquals("Relay: Dev is streaming", LiveDeathChat.tickerText("[Live] \uE001 Relay: Dev is streaming", "[Live]"));
        } finally {
            mc.player.respawn();
            mc.setScreen(null);
        }
    }

    @Test
    void aStreamersSignedBookIsPostedToTheirRoomAsAMoment() {
        LiveFeedClientConfig.LIVESTREAM.set(true);
        game.run("wear dungeontrain:live_headpiece");
        game.run("claim live");
        until(() -> LiveStreamController.get().streaming());
        try {
            game.run("hold minecraft:stone");
            game.run("sign Stone Book|not a book");
            game.run("hold minecraft:writable_book");
            game.run("sign Train Diary|Day one on the train.|Day two.");
            until(() -> LiveFeedClient.parsePage(LiveFeedClient.chat(LiveChatBridge.base(false), 1, 0, "").join()).lines().stream()
                .anyMatch(l -> "book".equals(l.moment()) && l.content().equals("Train Diary: Day one on the train\u2026")));
            assertFalse(LiveFeedClient.parsePage(LiveFeedClient.chat(LiveChatBridge.base(false), 1, 0, "").join()).lines().stream()
                .anyMatch(l -> l.content().startsWith("Stone Book")), "no writable book in the hand: nothing was signed");
        } finally {
            desk.stop(LiveStreamController.get().streamToken());
            game.run("claim rejected");
            game.run("hold minecraft:air");
        }
    }

    @Test
    void streamerCommandAsksTheRoom() {
        String token = ((JsonObject) desk.start("Streamer")[1]).get("token").getAsString();
        try {
            joinRoom();
            game.run("/streamer");
            awaitLine("Streamer is streaming on stream 1");
            game.run("/streamer -more");
            awaitLine("watching");
        } finally {
            desk.stop(token);
        }
        game.run("wear minecraft:air");
        assertFalse(LiveChatBridge.sendCommand("/streamer"), "not connected without a TV");
    }

    @Test
    void roomButtonsShowWhileTwoStreamsAreLiveAndChooseTheRoom() {
        String one = ((JsonObject) desk.start("Ann")[1]).get("token").getAsString();
        String two = ((JsonObject) desk.start("Bo")[1]).get("token").getAsString();
        try {
            joinRoom();
            until(() -> LiveStatusPoller.current().secondLive());
            game.run("chat");
            game.run("shot target/room-toggle.png");
            assertTrue(mc.screen.children().stream().anyMatch(c -> c instanceof Button b && b.visible
                && b.getMessage().getString().equals("Stream 2")));
            game.run("tap 85 213");
            assertEquals(2, LiveChatRoom.chosen());
            assertEquals(2, LiveChatBridge.room());
        } finally {
            desk.stop(one);
            desk.stop(two);
            LiveChatRoom.choose(1);
            mc.setScreen(null);
        }
    }

    @Test
    void discordEmojiSwapInAndReactionsShowOnTheLine() throws Exception {
        joinRoom();
        long seq = desk.say(1, "Ann", null, "discord", "tv", "look <:train:4242> :fire:", new JsonObject());
        awaitLine("\uE100 \uD83D\uDD25");
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(LiveChatBridge.base(false) + "/live/chat/react"))
            .POST(HttpRequest.BodyPublishers.ofString("{\"room\":1,\"seq\":" + seq + ",\"name\":\"fire\",\"id\":\"\",\"user\":\"Bo\"}"))
            .build(), HttpResponse.BodyHandlers.ofString());
        awaitLine("look \uE100 \uD83D\uDD25 [\uD83D\uDD25 1]");
        int[] shown = chatShown();
        ((ChatComponentAccessor) mc.gui.getChat()).dungeontrain$refreshTrimmedMessages();
        assertArrayEquals(chatShown(), shown, "the chat shows the redrawn line");
        assertTrue(messages().stream().anyMatch(m -> m.content().getString().endsWith("[\uD83D\uDD25 1]")
            && LiveChatBridge.SIGNATURES.isNewest(seq, m.signature())), "the redrawn line keeps its signature");

        game.run("say hello there");
        awaitLine("Dev: hello there");
        long mine = LiveFeedClient.parsePage(LiveFeedClient.chat(LiveChatBridge.base(false), 1, seq, "").join())
            .lines().stream().filter(l -> l.content().equals("hello there")).findFirst().orElseThrow().seq();
        game.tick(200);
        desk.react(1, mine, "heart", "", "Bo", true);
        awaitLine("Bo reacted \u2764 to \"hello there\"");
    }

    @Test
    void deathStoryPitch() {
        LiveRewards none = LiveRewards.NONE;
        assertEquals(LiveDeathStory.Pitch.NOBODY, LiveDeathStory.pitch(new LiveLifeStats("", false, 0, true), none, 0L, false));
        assertEquals(LiveDeathStory.Pitch.REPLAYS_ASK, LiveDeathStory.pitch(new LiveLifeStats("", false, 3, false), none, 0L, false));
        assertEquals(LiveDeathStory.Pitch.QUICKER_ASK, LiveDeathStory.pitch(new LiveLifeStats("", false, 3, true), none, 0L, false));
        assertEquals(LiveDeathStory.Pitch.TWO_STREAMS_ASK, LiveDeathStory.pitch(new LiveLifeStats("Zed", true, 0, false), none, 0L, true));
        assertEquals(LiveDeathStory.Story.NOBODY, LiveDeathStory.story(new LiveLifeStats("Zed", false, 0, false)),
            "taken after death is no taking");
        assertEquals(31, LiveDeathStory.delaySeconds(0, false));
    }

    @Test
    void roomButtonsShowOnlyForAViewerOfBothStreams() {
        var both = new LiveStatusPoller.Status(true, true);
        assertTrue(LiveChatRoom.showToggle(true, both, LiveChatBridge.Role.VIEWER, HeadViewerPanes.Choice.BOTH));
        assertFalse(LiveChatRoom.showToggle(false, both, LiveChatBridge.Role.VIEWER, HeadViewerPanes.Choice.BOTH));
        assertFalse(LiveChatRoom.showToggle(true, new LiveStatusPoller.Status(true, false), LiveChatBridge.Role.VIEWER,
            HeadViewerPanes.Choice.BOTH), "one stream, one room");
        assertFalse(LiveChatRoom.showToggle(true, both, LiveChatBridge.Role.STREAMER, HeadViewerPanes.Choice.BOTH));
        assertFalse(LiveChatRoom.showToggle(true, both, LiveChatBridge.Role.VIEWER, HeadViewerPanes.Choice.MAIN_ONLY));
    }

    @Test
    void chatRules() {
        assertTrue(LiveChatRules.granted(true, false, false, true));
        assertFalse(LiveChatRules.granted(true, false, false, false), "neither streaming nor wearing a TV");
        assertNull(LiveChatRules.outbound("/gamemode creative"));
        assertNull(LiveChatRules.outbound("  ping @Dev  "));
        assertEquals("hi", LiveChatRules.outbound("  hi "));
        assertEquals("a".repeat(LiveChatRules.MAX_CONTENT), LiveChatRules.outbound("a".repeat(600)));
        assertEquals("Ann", LiveChatRules.clean("\u00A7cAn\u0007n", 32));
        assertEquals(5, LiveChatRules.nextCursor(-1, 5));
        assertEquals(3, LiveChatRules.nextCursor(9, 3), "a relay restart resets the cursor");
        assertEquals(9, LiveChatRules.nextCursor(9, -1), "an empty page keeps it");
        assertEquals("Zed fell", LiveChatRules.deathFallback("Zed fell while watching the stream"));
        assertEquals("fr_ca", LiveChatTranslations.readerLang("fr-CA"));
        assertNull(LiveChatTranslations.readerLang("french"));
        assertNull(LiveChatTranslations.pick(java.util.Map.of("de_de", "hallo", "fr_fr", " "), "fr_ca"), "blank counts as missing");
    }
}
