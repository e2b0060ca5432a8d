/*
 * Covers how entities in a shot are sorted into passengers, hostiles and animals, and the
 * short-lived store of shots keyed by id. The store is static and shared, so the second test
 * clears it first and passes explicit millisecond timestamps, which make expiry and size-bound
 * eviction deterministic.
 */
package games.brennan.dungeontrain.compat.photo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.photo.PhotoSubjectTally.Subjects;
import games.brennan.playermob.entity.PlayerMobEntity;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class PhotoSubjectTallyTest {
    /**
     * Held statically and set under a class lock, so the pigman type is registered only once
     * however many times the test runs in one JVM.
     */
    private static EntityType<Mob> pigman;

    @Test
    void classifiesPassengersHostilesAndAnimalsIgnoringThePhotographer() {
        ServerLevel level = TestGame.get().server().overworld();
        synchronized (PhotoSubjectTallyTest.class) {
            if (pigman == null) {
                pigman = EntityType.register(ResourceLocation.parse("pigmanvillagers:pigman"), Mob::new);
            }
        }
        LivingEntity me = TestGame.get().player();
        // The photographer is skipped, so a shot holding only themselves has no subject at all.
        assertEquals(new Subjects(false, false, false), PhotoSubjectTally.of(me, List.of(me)));
        assertEquals(new Subjects(true, false, false), PhotoSubjectTally.of(me, List.of(EntityType.VILLAGER.create(level))));
        assertEquals(new Subjects(true, false, false), PhotoSubjectTally.of(me, List.of(PlayerMobEntity.TYPE.create(level))));
        // The pigman is a plain Mob registered under the pigmanvillagers:pigman id, yet it counts
        // as a passenger like a villager or a player mob, so the match goes by type id.
        assertEquals(new Subjects(true, false, false), PhotoSubjectTally.of(me, List.of(pigman.create(level))));
        // A brute and a cow in one shot set both the hostile and the animal flag, so flags from
        // several entities combine.
        assertEquals(new Subjects(false, true, true),
            PhotoSubjectTally.of(me, List.of(EntityType.PIGLIN_BRUTE.create(level), EntityType.COW.create(level))));
        // Only true flags are written to JSON, which is why the merge test got only the true
        // categories as keys.
        assertEquals("{\"hostile\":true}", new Subjects(false, true, false).toJson().toString());
    }

    @Test
    void shotsAreTakenOnceAndExpire() {
        PhotoSubjectTally.clear();
        Subjects hostile = new Subjects(false, true, false);
        PhotoSubjectTally.record("a", hostile, 0);
        PhotoSubjectTally.recordAdvancement("a", "dungeontrain:snap", 1);
        // The same advancement recorded twice is kept once, as the list asserted below shows.
        PhotoSubjectTally.recordAdvancement("a", "dungeontrain:snap", 2);
        PhotoSubjectTally.record("none", Subjects.NONE, 0);
        // After recording Subjects.NONE under "none" the size is still 1, so the empty shot was
        // not stored.
        assertEquals(1, PhotoSubjectTally.size(), "a shot with no subject is not kept");
        PhotoSubjectTally.Shot shot = PhotoSubjectTally.takeShot("a", 3);
        assertEquals(hostile, shot.subjects());
        assertEquals(List.of("dungeontrain:snap"), shot.advancements());
        assertEquals(Subjects.NONE, PhotoSubjectTally.take("a", 4), "taken once");

        PhotoSubjectTally.record("old", hostile, 0);
        // The shot was recorded at 0 and taken at TTL_MS + 1, one past its lifetime, so it reads
        // as NONE.
        assertEquals(Subjects.NONE, PhotoSubjectTally.take("old", PhotoSubjectTally.TTL_MS + 1));
        // Recording MAX_ENTRIES + 1 ids, s0 up to sMAX_ENTRIES, overflows the bound by one; the
        // size stays at MAX_ENTRIES and s0, the first recorded, is the one dropped.
        for (int i = 0; i <= PhotoSubjectTally.MAX_ENTRIES; i++) PhotoSubjectTally.record("s" + i, hostile, 10);
        assertEquals(PhotoSubjectTally.MAX_ENTRIES, PhotoSubjectTally.size());
        assertEquals(Subjects.NONE, PhotoSubjectTally.take("s0", 11), "the oldest went first");
    }
}
