/*
 * Tests that pet tags queued for an owner survive a server restart on the same world folder. The
 * test adds two tags over the per-owner cap, then opens the folder with a new server. It expects
 * exactly the cap to come back, oldest first, with the two oldest gone. It also checks that take
 * empties the queue and that another call to take gives an empty list.
 */
package games.brennan.dungeontrain.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PendingPetsTest {
    /**
     * Each tag holds only its index "n", so the test can tell which tags were kept.
     */
    private static CompoundTag pet(int n) {
        CompoundTag t = new CompoundTag();
        t.putInt("n", n);
        return t;
    }

    @Test
    void petsWaitForTheirOwnerAcrossARestartKeepingTheNewest(@TempDir Path world) {
        TestGame.get();
        UUID owner = UUID.randomUUID();
        MinecraftServer first = new MinecraftServer(world);
        PendingPets pets = PendingPets.get(first.overworld());
        // Adds tags numbered 0 to MAX_PER_OWNER + 1, two more than an owner may hold.
        for (int i = 0; i < PendingPets.MAX_PER_OWNER + 2; i++) pets.add(owner, pet(i));
        // The first server is stopped before the second opens the same @TempDir folder; that is
        // the restart under test.
        first.stop();

        MinecraftServer second = new MinecraftServer(world);
        PendingPets loaded = PendingPets.get(second.overworld());
        assertTrue(loaded.has(owner));
        assertFalse(loaded.has(UUID.randomUUID()));
        List<CompoundTag> back = loaded.take(owner);
        assertEquals(PendingPets.MAX_PER_OWNER, back.size());
        // The oldest tag that remains is number 2, so tags 0 and 1 were dropped and the order runs
        // oldest first.
        assertEquals(2, back.get(0).getInt("n"), "the two oldest were dropped");
        assertFalse(loaded.has(owner));
        // After the queue is taken, a second take gives an empty list, not null.
        assertEquals(List.of(), loaded.take(owner));
    }
}
