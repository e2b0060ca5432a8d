/*
 * Tests per-player photo progress that is kept outside any single world. The first test merges a
 * tally built from a recorded shot with a second tally, flushes, and expects counts combined by
 * per-category maximum and biomes by union, then corrupts the file and expects an empty tally
 * after eviction. The second photographs a real cow, opens a second world, and reads the file from
 * disk to see the photo and animal counts each rise by one.
 */
package games.brennan.dungeontrain.compat.photo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlobalPhotoProgressTest {
    @Test
    void tallyOfAShotOutlivesTheWorldAndMergesByMaximum() throws Exception {
        TestGame.get();
        UUID player = UUID.randomUUID();
        // Taking the recorded shot turns its Subjects into JSON whose keys are the true categories
        // only, here passengers and animals, and each key is given a count of 3.
        PhotoSubjectTally.record("Dev_1", new PhotoSubjectTally.Subjects(true, false, true));
        Map<String, Integer> counts = new LinkedHashMap<>();
        PhotoSubjectTally.take("Dev_1").toJson().keySet().forEach(category -> counts.put(category, 3));
        GlobalPhotoProgress.merge(player, new GlobalPhotoProgress.Tally(counts, Set.of("minecraft:plains")));
        // Worked merge: animals is max(3, 1) = 3, hostile appears only in this tally so it is 2,
        // passengers stays 3, and the biome sets join into plains and desert.
        GlobalPhotoProgress.merge(player, new GlobalPhotoProgress.Tally(Map.of("animals", 1, "hostile", 2), Set.of("minecraft:desert")));

        GlobalPhotoProgress.flushAndClearAll();
        assertEquals(new GlobalPhotoProgress.Tally(Map.of("passengers", 3, "animals", 3, "hostile", 2),
            Set.of("minecraft:plains", "minecraft:desert")), GlobalPhotoProgress.read(player));

        // Overwriting the file with text that is not JSON and then evicting the cached entry
        // forces the next read to go to disk, where the unreadable file must give Tally.EMPTY
        // rather than an exception.
        Files.writeString(GlobalPhotoProgress.file(player), "{not json");
        GlobalPhotoProgress.evict(player);
        assertEquals(GlobalPhotoProgress.Tally.EMPTY, GlobalPhotoProgress.read(player));
    }

    @Test
    void aPhotoWithACowInFrameCountsInASecondWorld(@TempDir Path second) {
        Main game = TestGame.get();
        UUID me = game.player().getUUID();
        // The counts are read before the shot because the file persists across tests, so the
        // checks below compare against this baseline rather than absolute numbers.
        Map<String, Integer> before = GlobalPhotoProgress.read(me).counts();
        // The point three blocks along the look vector puts the cow in front of the camera.
        BlockPos ahead = BlockPos.containing(game.player().position().add(game.player().getLookAngle().scale(3)));
        Entity cow = game.spawn("minecraft:cow " + ahead.getX() + " " + ahead.getY() + " " + ahead.getZ());
        game.photo();
        cow.discard();
        game.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Opening a second world with an empty body is enough; the file is then read with readFile
        // straight from disk, so no cached tally hides what was written.
        TestGame.onWorld(second, server -> { });

        GlobalPhotoProgress.Tally read = GlobalPhotoProgress.readFile(GlobalPhotoProgress.file(me));
        assertEquals(before.getOrDefault("photos", 0) + 1, read.counts().get("photos"));
        assertEquals(before.getOrDefault("animals", 0) + 1, read.counts().get("animals"));
        // Hostile must be unchanged, or still absent on both sides, since only a cow was in frame.
        assertEquals(before.get("hostile"), read.counts().get("hostile"));
        assertTrue(read.biomes().contains("minecraft:snowy_plains"));
    }
}
