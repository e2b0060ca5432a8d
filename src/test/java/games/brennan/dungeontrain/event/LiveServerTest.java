/*
 * Drives close calls, train handouts and live-stream advancements on real servers. The first test
 * builds its own world with TestGame.onWorld and advances it with the local until helper; the
 * other server tests tick the shared game and log their players out in finally blocks. rider
 * places a newly logged-in player beside the train's first group so handouts and close calls can
 * reach them. Replacing packetListener with a list's add captures what the server sends. The
 * routing rules of LiveCloseCallEvents are checked directly with boolean inputs.
 */
package games.brennan.dungeontrain.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.event.LiveCloseCallEvents.Route;
import games.brennan.dungeontrain.item.LiveHeadpiecePendingTag;
import games.brennan.dungeontrain.net.LiveClaimResultPacket;
import games.brennan.dungeontrain.net.LiveCloseCallPacket;
import games.brennan.dungeontrain.net.LiveMomentPacket;
import games.brennan.dungeontrain.net.TvHeldTogglePacket;
import games.brennan.dungeontrain.registry.ModDataAttachments;
import games.brennan.dungeontrain.registry.ModItems;
import games.brennan.dungeontrain.train.Trains;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.concurrent.locks.LockSupport;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Close calls and the train's handout, TV and stream advancements, and live moments. */
class LiveServerTest {

    /** Ticks {@code server} until {@code done} holds; close calls sample the pace by the wall clock. */
    private static void until(MinecraftServer server, BooleanSupplier done) {
        // Parking 5 ms between ticks lets wall-clock time pass as the server runs, and the test
        // fails once 15 s of wall-clock time are spent.
        for (long end = System.currentTimeMillis() + 15_000L; !done.getAsBoolean(); LockSupport.parkNanos(5_000_000L)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            server.tickServer();
        }
    }

    /** A rider on the last carriage of the train's first group, next to flatbed 3. */
    private static ServerPlayer rider(MinecraftServer server, String name) {
        ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), name));
        // Takes the first carriage whose provider index is 0, and orElseThrow fails the test if
        // there is none.
        Trains.Carriage first = Trains.allCarriages(server.overworld()).stream().filter(c -> c.provider().getPIdx() == 0).findFirst().orElseThrow();
        // The x offset is 4 + 2 * 9 + 4 = 26 blocks past the carriage's minimum x, at y 64 and z
        // 0.5.
        player.setPos(first.ship().worldAABB().minX() + 4 + 2 * 9 + 4, 64, 0.5);
        return player;
    }

    @Test
    void aChallengeCloseCallGoesToTheTrainWithNobodyLiveAndToTheStreamWithBothStreamsTaken(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            ServerPlayer racer = rider(server, "Racer");
            // An unclaimed headpiece item in the world shows the handout happened, and the close
            // call behind it is recorded on the racer.
            until(server, () -> server.overworld().getEntities().stream()
                .anyMatch(e -> e instanceof ItemEntity i && LiveHeadpiecePendingTag.isUnclaimed(i.getItem())));
            assertEquals(List.of("dungeontrain:the_challenge"), racer.getData(ModDataAttachments.CLOSE_CALLS_SENT_THIS_LIFE.get()));

            // Filling both streams changes where the next close call is routed.
            for (String name : List.of("Streamer1", "Streamer2")) {
                LiveFeedEvents.onTakeoverResult(server.login(new GameProfile(UUID.randomUUID(), name)), LiveClaimResultPacket.Result.LIVE, "");
            }
            ServerPlayer other = rider(server, "Other");
            List<Object> got = new ArrayList<>();
            // Capture every packet the server sends this rider.
            other.packetListener = got::add;
            until(server, () -> got.contains(new LiveCloseCallPacket(600)));
            // The relay's live feed also records the close call under the rider's name.
            assertTrue(TestGame.get().relay().liveFeed().closeCalls().stream().anyMatch(c -> c.get("name").getAsString().equals("Other")));
        });
    }

    @Test
    void whoAnswersACloseCall() {
        // With every input true, no route is returned.
        assertNull(LiveCloseCallEvents.route(true, true, true, true), "AFK, streaming or refused a gift");
        assertEquals(Route.STREAMER, LiveCloseCallEvents.route(false, true, false, false));
        // Only the last input differs from the streamer case, and it turns the route to the
        // train's challenge.
        assertEquals(Route.TRAIN_FOR_CHALLENGE, LiveCloseCallEvents.route(false, true, false, true));
        assertEquals(Route.TRAIN, LiveCloseCallEvents.route(false, false, true, false));
        // takes accepts the train route only when its second flag is true, and the streamer route
        // only when that flag is false.
        assertTrue(LiveCloseCallEvents.takes(Route.TRAIN, false, true) && !LiveCloseCallEvents.takes(Route.TRAIN, false, false));
        assertTrue(LiveCloseCallEvents.takes(Route.STREAMER, true, false) && !LiveCloseCallEvents.takes(Route.STREAMER, true, true));
    }

    /**
     * Whether the player has completed the advancement dungeontrain:enchiridion/<path>.
     */
    private static boolean done(ServerPlayer player, String path) {
        return player.getAdvancements().getOrStartProgress(
            player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("dungeontrain", "enchiridion/" + path))).isDone();
    }

    @Test
    void wearingATvAndStreamingEarnTheirAdvancementsAndCreditTheRun() {
        MinecraftServer server = TestGame.get().server();
        // The launcher's player looks around, wherever earlier tests left them: not AFK.
        ServerPlayer dev = TestGame.get().player();
        // Turning by one degree and ticking once makes the server register the movement before
        // anything is checked.
        dev.setYRot(dev.getYRot() + 1);
        TestGame.get().tick(1);
        ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Anchor"));
        try {
            // Putting the TV on the head is enough to earn tv_head.
            player.setItemSlot(EquipmentSlot.HEAD, LiveEyeLootResolver.tv());
            assertTrue(done(player, "tv_head"));
            // Two hours at 20 ticks a second is 144 000 ticks; 900 s less gives 126 000, so
            // fifteen more minutes of streaming reach the two-hour mark.
            player.setData(ModDataAttachments.LIVESTREAM_TICKS.get(), 2L * 60 * 60 * 20 - 20 * 900);
            LiveFeedEvents.onTakeoverResult(player, LiveClaimResultPacket.Result.LIVE, "");
            // Going live grants these two advancements at once.
            assertTrue(done(player, "on_air") && done(player, "from_the_couch"));
            // The launcher's player switches a held TV on.
            dev.setItemInHand(InteractionHand.MAIN_HAND, LiveEyeLootResolver.tv());
            // The real toggle packet is sent, and one tick lets the server handle it.
            PacketDistributor.sendToServer(new TvHeldTogglePacket(InteractionHand.MAIN_HAND));
            TestGame.get().tick(1);
            // Switching the TV on earns channel_surfer but not watching_yourself.
            assertTrue(TvItems.isOn(dev.getMainHandItem()) && done(dev, "channel_surfer") && !done(dev, "watching_yourself"));
            dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

            for (int minute = 0; minute < 15; minute++) {
                player.setYRot(minute); // looking around: not AFK
                // 60 * 20 = 1200 ticks is one minute.
                TestGame.get().tick(60 * 20);
            }
            TestGame.get().tick(20); // to the next once-a-second check
            assertTrue(done(player, "couch_potato") && done(player, "prime_time") && done(player, "for_the_fans"));
            // Fifteen minutes plus the extra second gives 901 s of credited streaming, and the
            // delta allows one second either way.
            assertEquals(901L, player.getData(ModDataAttachments.PLAYER_RUN_STATE.get()).serializeNBT(null).getLong("liveStreamSeconds"), 1L);
        } finally {
            server.logout(player);
        }
    }

    @Test
    void aStreamersEarnedAdvancementGoesToTheirClientAsAMoment() {
        MinecraftServer server = TestGame.get().server();
        ServerPlayer streamer = server.login(new GameProfile(UUID.randomUUID(), "Caster"));
        ServerPlayer quiet = server.login(new GameProfile(UUID.randomUUID(), "Quiet"));
        try {
            List<Object> caster = new ArrayList<>(), other = new ArrayList<>();
            streamer.packetListener = caster::add;
            quiet.packetListener = other::add;
            // Only the caster goes live.
            LiveFeedEvents.onTakeoverResult(streamer, LiveClaimResultPacket.Result.LIVE, "");
            for (String name : List.of("Caster", "Quiet")) {
                // Both earn the same advancement through the vanilla command, so being live is the
                // only difference between them.
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(TestGame.get().player()),
                    "/advancement grant " + name + " only dungeontrain:the_challenge");
            }
            assertTrue(caster.stream().anyMatch(p -> p instanceof LiveMomentPacket m && m.title().equals("The Challenge")), caster.toString());
            // The player who is not live gets no moment packet of any kind.
            assertFalse(other.stream().anyMatch(p -> p instanceof LiveMomentPacket));
        } finally {
            server.logout(streamer);
            server.logout(quiet);
        }
    }
}
