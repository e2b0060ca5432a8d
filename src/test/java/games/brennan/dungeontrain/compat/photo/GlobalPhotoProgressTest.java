package games.brennan.dungeontrain.compat.photo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class GlobalPhotoProgressTest {
    @Test
    void tallyOfAShotOutlivesTheWorldAndMergesByMaximum() throws Exception {
        TestGame.get();
        UUID player = UUID.randomUUID();
        PhotoSubjectTally.record("Dev_1", new PhotoSubjectTally.Subjects(true, false, true));
        Map<String, Integer> counts = new LinkedHashMap<>();
        PhotoSubjectTally.take("Dev_1").toJson().keySet().forEach(category -> counts.put(category, 3));
        GlobalPhotoProgress.merge(player, new GlobalPhotoProgress.Tally(counts, Set.of("minecraft:plains")));
        GlobalPhotoProgress.merge(player, new GlobalPhotoProgress.Tally(Map.of("animals", 1, "hostile", 2), Set.of("minecraft:desert")));

        GlobalPhotoProgress.flushAndClearAll();
        assertEquals(new GlobalPhotoProgress.Tally(Map.of("passengers", 3, "animals", 3, "hostile", 2),
            Set.of("minecraft:plains", "minecraft:desert")), GlobalPhotoProgress.read(player));

        Files.writeString(GlobalPhotoProgress.file(player), "{not json");
        GlobalPhotoProgress.evict(player);
        assertEquals(GlobalPhotoProgress.Tally.EMPTY, GlobalPhotoProgress.read(player));
    }
}
