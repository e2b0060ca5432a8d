/*
 * Tests the live-claim result packet: that claims sent from the client and direct takeover results
 * make streamers, that logging out or a rejection ends them, and how the codec handles an
 * over-long name and an unknown result. The first test runs on the shared server, starts from
 * nobody live and ends with nobody live.
 */
package games.brennan.dungeontrain.net;

import static games.brennan.dungeontrain.LiveTestPlayers.join;
import static games.brennan.dungeontrain.LiveTestPlayers.until;
import static org.junit.jupiter.api.Assertions.*;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.event.LiveFeedEvents;
import games.brennan.dungeontrain.player.LiveStreamers;
import games.brennan.dungeontrain.player.ServerLiveStatus;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class LiveClaimResultPacketTest {
    private static final MinecraftServer SERVER = TestGame.get().server();

    @Test
    void liveClaimsMakeStreamersAndLeavingOrRefusalEndsThem() {
        ServerPlayer dev = TestGame.get().player();
        ServerPlayer mia = join("Mia", 0);
        assertTrue(ServerLiveStatus.isNobodyLive(SERVER));
        DungeonTrainNet.sendToServer(new LiveClaimResultPacket(LiveClaimResultPacket.Result.LIVE));
        // The packet is handled asynchronously, so poll until the launcher's player is a streamer.
        until(() -> LiveStreamers.isStreamer(SERVER, dev.getUUID()));
        assertTrue(ServerLiveStatus.isAnyoneLive(SERVER) && ServerLiveStatus.isLiveForEyes(SERVER));
        // isSomeoneElseLive depends on who asks: it is false for the streamer and true for anyone
        // else.
        assertFalse(ServerLiveStatus.isSomeoneElseLive(SERVER, dev));
        assertTrue(ServerLiveStatus.isSomeoneElseLive(SERVER, mia));
        // One streamer still leaves the second channel free.
        assertTrue(ServerLiveStatus.isSecondChannelFree(SERVER));

        LiveFeedEvents.onTakeoverResult(mia, LiveClaimResultPacket.Result.LIVE, "");
        // A second live player takes the second channel.
        assertTrue(ServerLiveStatus.isSecondStreamLive(SERVER) && !ServerLiveStatus.isSecondChannelFree(SERVER));
        // Logging out ends that stream at once and frees the channel again.
        SERVER.logout(mia);
        assertFalse(LiveStreamers.isStreamer(SERVER, mia.getUUID()));
        assertTrue(ServerLiveStatus.isSecondChannelFree(SERVER));

        // A rejection naming another player ends the launcher's player's stream.
        DungeonTrainNet.sendToServer(new LiveClaimResultPacket(LiveClaimResultPacket.Result.REJECTED, "Mia"));
        until(() -> ServerLiveStatus.isNobodyLive(SERVER));
        assertFalse(ServerLiveStatus.isLiveForEyes(SERVER));
    }

    @Test
    void codecSendsLongNamesEmptyAndReadsUnknownResultsAsStayedViewer() {
        FriendlyByteBuf out = new FriendlyByteBuf();
        LiveClaimResultPacket.STREAM_CODEC.encode(out,
                new LiveClaimResultPacket(LiveClaimResultPacket.Result.REJECTED, "x".repeat(65)));
        assertEquals(new LiveClaimResultPacket(LiveClaimResultPacket.Result.REJECTED, ""),
                LiveClaimResultPacket.STREAM_CODEC.decode(new FriendlyByteBuf(out.toByteArray())));

        FriendlyByteBuf odd = new FriendlyByteBuf();
        // 7 is an unknown result value; it decodes as STAYED_VIEWER, and the name is still read.
        odd.writeVarInt(7);
        odd.writeUtf("Vista");
        FriendlyByteBuf in = new FriendlyByteBuf(odd.toByteArray());
        assertEquals(new LiveClaimResultPacket(LiveClaimResultPacket.Result.STAYED_VIEWER, "Vista"),
                LiveClaimResultPacket.STREAM_CODEC.decode(in));
        // The whole payload was consumed, so the name was read despite the unknown result.
        assertEquals(0, in.readableBytes());
    }
}
