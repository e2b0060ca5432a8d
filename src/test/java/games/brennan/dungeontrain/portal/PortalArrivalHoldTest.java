/*
 * Checks that noting a portal arrival stops the train for a window of ticks, and that the hold
 * ends early once the player is carried or logs out. A helper measures the train's movement as the
 * change in the smallest world min X over all carriages. The pure keep rule is then checked on its
 * own.
 */
package games.brennan.dungeontrain.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.ship.sable.SableEntityCarry;
import games.brennan.dungeontrain.ship.sable.SableManagedShip;
import games.brennan.dungeontrain.train.Trains;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A portal delivery holds its train, and each reason the hold ends early. */
class PortalArrivalHoldTest {

    private static double trainX(MinecraftServer server) {
        // Takes the smallest min X over all carriages, so it throws if the overworld has none.
        return Trains.allCarriages(server.overworld()).stream().mapToDouble(c -> c.ship().worldAABB().minX()).min().orElseThrow();
    }

    private static void tick(MinecraftServer server, int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** Delivers {@code player} onto the train and returns how far the train went in {@code ticks}. */
    private static double arriveAndRun(MinecraftServer server, ServerPlayer player, int ticks, Runnable meanwhile) {
        Trains.Carriage c = Trains.allCarriages(server.overworld()).get(0);
        // The carried case leaves the player carried, so each run sheds the carry first and the
        // hold starts with an uncarried player.
        SableEntityCarry.shed(player);
        PortalArrivalHold.noteArrival(player, c.trainId(), server.overworld().getGameTime());
        double before = trainX(server);
        // The first tick runs before meanwhile, so every case spends one held tick; a 10-tick run
        // that is released after it moves over 9 ticks.
        tick(server, 1);
        meanwhile.run();
        tick(server, ticks - 1);
        return trainX(server) - before;
    }

    @Test
    void theTrainWaitsFiveSecondsAfterADeliveryUnlessThePlayerIsCarriedOrGone(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Arrival"));
            server.login(new GameProfile(UUID.randomUUID(), "Watcher"));
            tick(server, 1);
            // 99 ticks stay inside the window, as keep is still true at 99 of 100.
            assertEquals(0, arriveAndRun(server, player, 99, () -> {}), 1e-9, "held for the whole window");
            // The next tick moves the train by 0.25, its motion per tick.
            assertEquals(0.25, moved(server), 1e-9, "then it leaves");
            SableManagedShip other = (SableManagedShip) Trains.allCarriages(server.overworld()).get(1).ship();
            assertEquals(0.25 * 9, arriveAndRun(server, player, 10, () -> SableEntityCarry.carry(player, other.subLevel())),
                1e-9, "carried: released the next tick");
            assertEquals(0.25 * 9, arriveAndRun(server, player, 10, () -> server.logout(player)), 1e-9, "gone: released");
        });
    }

    private static double moved(MinecraftServer server) {
        double before = trainX(server);
        tick(server, 1);
        return trainX(server) - before;
    }

    @Test
    void aHoldLastsWhileThePlayerIsThereUncarriedAndTheWindowIsOpen() {
        // As read from the messages, the arguments are carried, still there, ticks elapsed and
        // window; 100 ticks is five seconds at 20 ticks a second.
        assertTrue(PortalArrivalHold.keep(false, true, 99, 100));
        assertFalse(PortalArrivalHold.keep(false, true, 100, 100), "the window has closed");
        assertFalse(PortalArrivalHold.keep(true, true, 0, 100), "carried");
        assertFalse(PortalArrivalHold.keep(false, false, 0, 100), "dead");
    }
}
