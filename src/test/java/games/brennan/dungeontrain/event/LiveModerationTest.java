/*
 * Exercises live-chat moderation end to end on the shared test server: verdicts fetched when a
 * player joins, relay answers to fresh strikes, chat censoring that runs only while someone is
 * live, the block on a muted player's chat, and the mapping of appeal replies and ban lengths to
 * message keys. Players come from join with a starting count, and strikes are read back from
 * desk(). until polls because verdicts and strike records arrive asynchronously. Each test logs
 * out the players it made, and the censor test returns the launcher's player to viewer in a
 * finally block.
 */
package games.brennan.dungeontrain.event;

import static games.brennan.dungeontrain.LiveTestPlayers.desk;
import static games.brennan.dungeontrain.LiveTestPlayers.join;
import static games.brennan.dungeontrain.LiveTestPlayers.lines;
import static games.brennan.dungeontrain.LiveTestPlayers.until;
import static org.junit.jupiter.api.Assertions.*;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.moderation.LiveModerationLadder;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.net.LiveClaimResultPacket;
import games.brennan.dungeontrain.player.LiveStreamers;
import games.brennan.dungeontrain.player.ServerLiveStatus;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class LiveModerationTest {
    /**
     * Shared by every test; TestGame.get() starts or reuses the one running game.
     */
    private static final MinecraftServer SERVER = TestGame.get().server();

    @Test
    void verdictFetchedAtLoginAnswersMuteBanAndEvidence() {
        // With a starting count of 3, the verdict read at login is a mute, not a ban, and carries
        // three evidence lines.
        ServerPlayer p = join("Mo", 3);
        assertTrue(LiveModeration.isMuted(p.getUUID()));
        assertFalse(LiveModeration.isBanned(p.getUUID()));
        assertTrue(LiveModeration.isPenalised(p.getUUID()));
        long left = LiveModeration.muteRemainingSec(p.getUUID());
        // A one-hour mute is 3600 s, and the lower bound leaves up to 100 s between the verdict
        // fetch and this check.
        assertTrue(left > 3500 && left <= 3600, "mute left " + left);
        assertEquals(List.of("oh heck 1", "oh heck 2", "oh heck 3"),
                LiveModeration.evidenceFor(p.getUUID()).stream().map(LiveModerationLadder.Evidence::text).toList());

        // A further strike on desk() only shows after a new verdict fetch, which the logout and
        // login below trigger.
        desk().strike(p.getUUID(), "Mo", "chat_server", List.of("heck"), "heck again");
        SERVER.logout(p);
        ServerPlayer back = SERVER.login(p.getGameProfile());
        // The fresh login fetches asynchronously, so poll rather than assert at once.
        until(() -> LiveModeration.isBanned(back.getUUID()));
        // A day is 86 400 s, so anything above 86 000 shows the ban is the day-long rung.
        assertTrue(LiveModeration.banRemainingSec(back.getUUID()) > 86_000);
        SERVER.logout(back);
    }

    @Test
    void relayAnswersToStrikesRemoveMuteAndBan() {
        ServerPlayer removed = join("Rae", 1), muted = join("Mel", 2), banned = join("Bo", 3);
        // Each player goes live first so the check at the end can show that none of them stays a
        // streamer.
        for (ServerPlayer p : List.of(removed, muted, banned)) LiveFeedEvents.onTakeoverResult(p, LiveClaimResultPacket.Result.LIVE, "");
        for (ServerPlayer p : List.of(removed, muted, banned)) {
            p.receivedMessages().clear(); // going live announced its advancement
            LiveModeration.strike(p, "chat_server", List.of("heck"), "heck");
        }
        // The banned player gets two lines, the ban and then the mute, so wait for both.
        until(() -> !lines(removed).isEmpty() && !lines(muted).isEmpty() && lines(banned).size() >= 2);

        assertEquals(List.of("You were taken off the live stream for breaking the chat rules."), lines(removed));
        // The lowest rung only takes the player off the stream and sets no mute.
        assertFalse(LiveModeration.isMuted(removed.getUUID()));

        String mute = lines(muted).get(0);
        // Evidence is listed with its terms masked, and each entry carries an appeal link.
        assertTrue(mute.startsWith("You are muted in chat for 1 hour.\nMuted for:\n1. oh **** 1 [appeal]"), mute);
        assertTrue(mute.endsWith("\n3. **** [appeal]\nThink this is a mistake? Type /liveappeal to see your record and appeal."), mute);

        assertTrue(LiveModeration.isBanned(banned.getUUID()));
        assertTrue(lines(banned).get(0).startsWith("You are banned from live streams for 1 day.\nBanned for:\n1. oh **** 1"));
        // A ban also mutes, and the mute is sent as a second, shorter line.
        assertEquals("You are muted in chat for 1 hour.", lines(banned).get(1));

        for (ServerPlayer p : List.of(removed, muted, banned)) {
            assertFalse(LiveStreamers.isStreamer(SERVER, p.getUUID()));
            SERVER.logout(p);
        }
    }

    @Test
    void chatIsCensoredOnlyWhileSomeoneIsLiveAndHitsBecomeStrikes() {
        ServerPlayer p = join("Pip", 0);
        // Nobody is live yet, so the word passes uncensored and no strike is recorded.
        SERVER.chat(p, "oh heck");
        assertEquals(List.of("<Pip> oh heck"), lines(p));
        assertTrue(desk().strikes(p.getUUID()).isEmpty());

        ServerPlayer dev = TestGame.get().player();
        // The launcher's client claims the live slot through the real packet path.
        DungeonTrainNet.sendToServer(new LiveClaimResultPacket(LiveClaimResultPacket.Result.LIVE));
        until(() -> ServerLiveStatus.isAnyoneLive(SERVER));
        try {
            p.receivedMessages().clear();
            SERVER.chat(p, "oh heck, HECK!");
            // The warning comes before the masked echo, and the matched word is masked in both
            // cases.
            assertEquals(List.of("Mind your words while someone is live: warning 1 of 1.", "<Pip> oh ****, ****!"), lines(p));
            // The strike stores the original unmasked text and the lower-cased term.
            until(() -> desk().strikes(p.getUUID()).size() == 1);
            assertEquals("oh heck, HECK!", desk().strikes(p.getUUID()).get(0).text());
            assertEquals(List.of("heck"), desk().strikes(p.getUUID()).get(0).terms());

            p.receivedMessages().clear();
            SERVER.chat(p, "come to www.example.com");
            assertEquals(List.of("Links are hidden while someone is live.", "<Pip> come to ***************"), lines(p));
            // Links are masked but do not count as a strike, so the count stays at 1.
            assertEquals(1, desk().strikes(p.getUUID()).size());
        } finally {
            // Hand the live slot back so the shared server is left with nobody live.
            DungeonTrainNet.sendToServer(new LiveClaimResultPacket(LiveClaimResultPacket.Result.STAYED_VIEWER));
            until(() -> !LiveStreamers.isStreamer(SERVER, dev.getUUID()));
            SERVER.logout(p);
        }
    }

    @Test
    void mutedPlayersChatIsCancelledWithOneReminder() {
        ServerPlayer p = join("Quin", 3);
        // Two messages are sent to show that the reminder comes once, not once per message.
        SERVER.chat(p, "hello");
        SERVER.chat(p, "hello?");
        assertEquals(List.of("You are muted for 1 hour more; your message was not sent."), lines(p));
        // Cancelled messages reach no one else, as checked here on the launcher's player.
        assertTrue(lines(TestGame.get().player()).stream().noneMatch(l -> l.startsWith("<Quin>")));
        SERVER.logout(p);
    }

    @Test
    void appealAnswersAndBanLengthsPickTheirLines() {
        String k = "command.dungeontrain.live_appeal.";
        // 202 means received; a 409 is told apart by the error field in its JSON body.
        assertEquals(k + "received", LiveModeration.appealLineKey(202, ""));
        assertEquals(k + "not_penalised", LiveModeration.appealLineKey(409, "{\"error\":\"not_banned\"}"));
        assertEquals(k + "denied", LiveModeration.appealLineKey(409, "{\"error\":\"appeal_denied\"}"));
        // Any other status, or a body that is not JSON or is null, falls back to failed.
        assertEquals(k + "failed", LiveModeration.appealLineKey(500, "<html>"));
        assertEquals(k + "failed", LiveModeration.appealLineKey(404, null));
        // 0 reads as an unknown length, Long.MAX_VALUE as permanent, and 60 s as an ordinary timed
        // ban.
        assertTrue(LiveModeration.bannedBurnKey(0L).endsWith("burns_banned_unknown"));
        assertTrue(LiveModeration.bannedBurnKey(Long.MAX_VALUE).endsWith("burns_banned_permanent"));
        assertTrue(LiveModeration.bannedBurnKey(60L).endsWith("burns_banned"));
    }
}
