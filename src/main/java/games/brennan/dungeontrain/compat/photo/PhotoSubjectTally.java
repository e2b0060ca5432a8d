package games.brennan.dungeontrain.compat.photo;

import com.google.gson.JsonObject;

import games.brennan.pigmanvillagers.api.PigmanVillagersApi;
import games.brennan.playermob.entity.PlayerMobEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

/**
 * Short-lived in-memory ledger of what each exposure captured: the subject
 * categories in frame and the advancements unlocked, keyed by exposure id and
 * taken once.
 *
 * <p>Classification is a handful of type checks: player-like subjects (players,
 * player mobs, villagers, pigmen and piglin travelers) are
 * {@link Subjects#passengers()}, {@code Enemy}s that aren't passenger mobs are
 * {@link Subjects#hostile()}, and remaining {@code Mob}s are
 * {@link Subjects#animals()}.</p>
 */
public final class PhotoSubjectTally {

    /** How long a pending id waits before self-sweeping. */
    static final long TTL_MS = 10L * 60L * 1000L;

    /** Drop-old cap on the pending map. */
    static final int MAX_ENTRIES = 256;

    /** Cap on advancement unlocks carried per pending shot. */
    static final int MAX_ADVANCEMENTS = 20;

    /** One photo's verdict: which subject categories the frame held. */
    public record Subjects(boolean passengers, boolean hostile, boolean animals) {
        public static final Subjects NONE = new Subjects(false, false, false);

        /** True when the shot earned any subject category. */
        public boolean any() {
            return passengers || hostile || animals;
        }

        /** Field-wise OR. */
        Subjects or(Subjects other) {
            return new Subjects(passengers || other.passengers,
                hostile || other.hostile, animals || other.animals);
        }

        /** The JSON form of the verdict. Only {@code true} flags are written; absence reads as false. */
        public JsonObject toJson() {
            JsonObject out = new JsonObject();
            if (passengers) out.addProperty("passengers", true);
            if (hostile) out.addProperty("hostile", true);
            if (animals) out.addProperty("animals", true);
            return out;
        }
    }

    /** A one-shot read of a pending shot: its subjects and the advancements unlocked for it. */
    public record Shot(Subjects subjects, List<String> advancements) {
        public static final Shot NONE = new Shot(Subjects.NONE, List.of());
    }

    /** One pending shot: its subjects, its advancement unlocks, and when it was last touched (for the TTL sweep). */
    private record Entry(Subjects subjects, List<String> advancements, long ts) {}

    private static final Map<String, Entry> PENDING = new LinkedHashMap<>();

    private PhotoSubjectTally() {
    }

    /** Pure classification from the entity type's facts. A mob only lands in animals when it is neither hostile nor a passenger. */
    static Subjects classify(boolean player, boolean playerMob, boolean villager, boolean enemy, boolean creature) {
        boolean passenger = player || playerMob || villager;
        boolean animals = creature && !enemy && !passenger;
        return new Subjects(passenger, enemy, animals);
    }

    /** Classification on the entity class. {@code passengerMob} ({@link #isPassengerMob}) puts a mob on the passenger path and off the hostile one. */
    static Subjects classifyType(Class<?> type, boolean passengerMob) {
        return classify(
                Player.class.isAssignableFrom(type),
                PlayerMobEntity.class.isAssignableFrom(type),
                AbstractVillager.class.isAssignableFrom(type) || passengerMob,
                Enemy.class.isAssignableFrom(type) && !passengerMob,
                Mob.class.isAssignableFrom(type));
    }

    /** The piglin-proliferation traveler type, compared by registry id. */
    static final ResourceLocation PIGLIN_TRAVELER = ResourceLocation.fromNamespaceAndPath(
            "piglinproliferation", "piglin_traveler");

    /** True for a PigmanVillagers pigman or a Piglin Proliferation traveler. */
    private static boolean isPassengerMob(LivingEntity mob) {
        return PigmanVillagersApi.isPigman(mob)
                || PIGLIN_TRAVELER.equals(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()));
    }

    /** Every subject flag the entities in frame earned. The photographer is skipped. */
    public static Subjects of(LivingEntity photographer, List<LivingEntity> inFrame) {
        Subjects out = Subjects.NONE;
        for (LivingEntity e : inFrame) {
            if (e == photographer) continue;
            out = out.or(classifyType(e.getClass(), isPassengerMob(e)));
        }
        return out;
    }

    /** Notes that {@code exposureId} earned {@code subjects}. Ignores a null/blank id or a shot with no subject. Prunes expired entries opportunistically so the map stays bounded without a scheduler. */
    public static void record(String exposureId, Subjects subjects) {
        record(exposureId, subjects, System.currentTimeMillis());
    }

    /** Clock-injectable core of {@link #record}. */
    static synchronized void record(String exposureId, Subjects subjects, long now) {
        if (exposureId == null || exposureId.isBlank() || subjects == null || !subjects.any()) return;
        prune(now);
        Entry held = PENDING.remove(exposureId);                                 // re-insert at the tail so the TTL/cap drop-old evicts genuinely-oldest
        put(exposureId, new Entry(subjects, held == null ? List.of() : held.advancements(), now));
    }

    /** Notes that {@code exposureId}'s shot unlocked {@code advancement}. Each advancement is kept once, up to {@link #MAX_ADVANCEMENTS}. Ignores a null/blank id or advancement, and requires no prior subject vote. */
    public static void recordAdvancement(String exposureId, String advancement) {
        recordAdvancement(exposureId, advancement, System.currentTimeMillis());
    }

    /** Clock-injectable core of {@link #recordAdvancement}. Preserves any subject vote already held for the id. */
    static synchronized void recordAdvancement(String exposureId, String advancement, long now) {
        if (exposureId == null || exposureId.isBlank() || advancement == null || advancement.isBlank()) return;
        prune(now);
        Entry held = PENDING.remove(exposureId);
        List<String> earned = held == null ? List.of() : held.advancements();
        if (!earned.contains(advancement) && earned.size() < MAX_ADVANCEMENTS) {
            List<String> next = new ArrayList<>(earned);
            next.add(advancement);
            earned = List.copyOf(next);
        }
        put(exposureId, new Entry(held == null ? Subjects.NONE : held.subjects(), earned, now));
    }

    /** Inserts at the tail, then drops the oldest entries beyond {@link #MAX_ENTRIES}. */
    private static void put(String exposureId, Entry entry) {
        PENDING.put(exposureId, entry);
        while (PENDING.size() > MAX_ENTRIES) {
            Iterator<String> it = PENDING.keySet().iterator();
            it.next();
            it.remove();
        }
    }

    /** Returns the shot's subjects (empty when the id is unknown, already taken, blank, or expired) and forgets it — a second take of the same id finds nothing. */
    public static Subjects take(String exposureId) {
        return take(exposureId, System.currentTimeMillis());
    }

    /** Clock-injectable core of {@link #take}. */
    static synchronized Subjects take(String exposureId, long now) {
        return takeShot(exposureId, now).subjects();
    }

    /** Returns the whole shot (subjects + advancements; {@link Shot#NONE} when unknown/taken) and forgets it. */
    public static Shot takeShot(String exposureId) {
        return takeShot(exposureId, System.currentTimeMillis());
    }

    /** Clock-injectable core of {@link #takeShot}. */
    static synchronized Shot takeShot(String exposureId, long now) {
        prune(now);
        Entry e = exposureId == null ? null : PENDING.remove(exposureId);
        return e == null ? Shot.NONE : new Shot(e.subjects(), e.advancements());
    }

    private static void prune(long now) {
        PENDING.values().removeIf(e -> now - e.ts() > TTL_MS);
    }

    /** Drops every pending entry. */
    static synchronized void clear() {
        PENDING.clear();
    }

    /** Number of pending entries. */
    static synchronized int size() {
        return PENDING.size();
    }
}
