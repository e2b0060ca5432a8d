/*
 * Checks that a player placed high in one area holds a small chunk ticket instead of loading their
 * view, and that moving lower or far along x drops the hold. Loaded chunks are read from the chunk
 * map's holders through a mixin invoker.
 */
package games.brennan.dungeontrain.portal;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.mixin.ChunkMapChunksInvoker;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A player in the twin space loads only their room's chunks, and their view again once out of it. */
class PortalTwinChunkHoldTest {

    private static Set<ChunkPos> loaded(MinecraftServer server) {
        Set<ChunkPos> out = new HashSet<>();
        // The cast goes through Object because ChunkMap implements the mixin interface only once
        // the mixin is applied.
        for (ChunkHolder h : ((ChunkMapChunksInvoker) (Object) server.overworld().getChunkSource().chunkMap).dungeontrain$getChunks()) {
            out.add(h.getPos());
        }
        return out;
    }

    @Test
    void aPlayerInTheTwinSpaceHoldsARoomTicketInsteadOfTheirView(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Twin"));
            // x 500.5 lies in chunk 31, since 500 / 16 is 31.25, so 31 + n is the chunk n steps
            // east of the player.
            player.setPos(500.5, 300, 0.5);
            server.tickServer();
            assertTrue(PortalTwinChunkHold.isHeld(player));
            // Chunk 33 is loaded and 34 is not, so only two chunks out are loaded while held.
            assertTrue(loaded(server).contains(new ChunkPos(31 + 2, 0)), "the room ticket's radius");
            assertFalse(loaded(server).contains(new ChunkPos(31 + 3, 0)), "no view-distance chunks");
            player.setPos(500.5, 200, 0.5);
            server.tickServer();
            assertFalse(PortalTwinChunkHold.isHeld(player), "below the attic band");
            assertTrue(loaded(server).contains(new ChunkPos(31 + 8, 0)), "the view loads again");
            player.setPos(2000.5, 300, 0.5);
            server.tickServer();
            assertFalse(PortalTwinChunkHold.isHeld(player), "the attic outside the sunk zone is no twin space");
        });
    }
}
