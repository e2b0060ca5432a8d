package games.brennan.dungeontrain.train;

import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.sublevel.SubLevel;

import games.brennan.dungeontrain.ship.ManagedShip;
import games.brennan.dungeontrain.ship.sable.SableEntityCarry;
import games.brennan.dungeontrain.world.PendingPets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBdc;
import org.slf4j.Logger;

/**
 * Handles the owned pets riding a carriage when it unloads or is removed: they drift with it,
 * are sent to their owner, or are left in place.
 */
public final class CarriagePets {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** A pet's owner comes back under this key both on a live entity and in the NBT of a stored one. */
    private static final String NBT_OWNER = "Owner";

    private static final String NBT_SITTING = "Sitting";

    /** How far below the owner a standable block is searched for. */
    static final int LANDING_SCAN_BLOCKS = 96;

    private CarriagePets() {}

    /**
     * What happens to a pet riding a carriage that is going away.
     *
     * <ul>
     *   <li>{@link #DRIFTS} — a sitting pet that leaves with its carriage.</li>
     *   <li>{@link #SENT_HOME} — the owner is online and receives the pet.</li>
     *   <li>{@link #LEFT} — the owner is offline.</li>
     * </ul>
     */
    enum Fate {DRIFTS, SENT_HOME, LEFT}

    static Fate fate(boolean leftWithCarriage, boolean ownerOnline) {
        if (leftWithCarriage) return Fate.DRIFTS;
        return ownerOnline ? Fate.SENT_HOME : Fate.LEFT;
    }

    /** Whether an entity may be uploaded onto a plot: anything unowned, or an owned pet that sits. */
    static boolean mayUpload(boolean owned, boolean sitting) {
        return !owned || sitting;
    }

    public static @Nullable UUID ownerOf(Entity entity) {
        return entity instanceof OwnableEntity pet ? pet.getOwnerUUID() : null;
    }

    /** A command-sit. */
    public static boolean isSitting(Entity entity) {
        return entity instanceof TamableAnimal tamable && tamable.isOrderedToSit();
    }

    /** An owned pet that was ordered to sit. */
    public static boolean isSittingPet(Entity entity) {
        return ownerOf(entity) != null && isSitting(entity);
    }

    /** Whether the entity or any of its passengers is an owned pet that is not sitting. */
    public static boolean isStandingPet(Entity entity) {
        for (Entity part : entity.getSelfAndPassengers().toList()) {
            if (!mayUpload(ownerOf(part) != null, isSitting(part))) return true;
        }
        return false;
    }

    // ---- drifting: the tracked carriage left with them -------------------------------------

    /**
     * Sends standing pets aboard an unloading carriage to their online owners; for sitting pets,
     * enqueues every shared carriage instance on this sub-level whose footprint holds one.
     */
    public static void onCarriageUnloading(ServerLevel level, ManagedShip ship) {
        List<Entity> pets = petsAboard(level, ship);
        if (pets.isEmpty()) return;

        boolean anySitting = false;
        for (Entity pet : pets) {
            if (isSitting(pet)) {
                anySitting = true;
                continue;
            }
            ServerPlayer owner = onlineOwner(level, ownerOf(pet));
            if (owner != null) sendHome(pet, owner, "an unloading carriage");
        }

        if (anySitting && SharedCarriageRegistry.hasSubLevel(ship.subLevelId())) {
            for (SharedCarriageRegistry.Instance inst
                    : SharedCarriageRegistry.bySubLevel(ship.subLevelId())) {
                for (Entity pet : pets) {
                    if (isSitting(pet) && CarriageEntitySnapshot.inFootprint(
                            ship, inst.shipyardOrigin, inst.dims, pet)) {
                        inst.enqueue(inst.shipyardOrigin);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The sitting pets aboard {@code ship} inside the footprint of {@code inst}; enqueues the
     * instance when there are any. Empty when the instance has no relay.
     */
    public static List<Entity> sittingDrifters(ServerLevel level, ManagedShip ship,
                                               SharedCarriageRegistry.Instance inst) {
        List<Entity> out = new ArrayList<>();
        if (inst.relayId() == null) {
            return out;
        }
        for (Entity pet : petsAboard(level, ship)) {
            if (isSitting(pet) && CarriageEntitySnapshot.inFootprint(
                    ship, inst.shipyardOrigin, inst.dims, pet)) {
                out.add(pet);
            }
        }
        if (!out.isEmpty()) inst.enqueue(inst.shipyardOrigin);
        return out;
    }

    /** The plot cells a drifting carriage occupied, or {@code null} when the instance has no relay. */
    public record DriftFootprint(BlockPos origin, CarriageDims dims) {
        public static DriftFootprint of(SharedCarriageRegistry.Instance inst) {
            return inst.relayId() == null ? null : new DriftFootprint(inst.shipyardOrigin, inst.dims);
        }

        boolean contains(double x, double y, double z) {
            return CarriageEntitySnapshot.inFootprint(origin, dims,
                    x - origin.getX(), y - origin.getY(), z - origin.getZ());
        }
    }

    // ---- removal: no carrier will ever be waiting -----------------------------------------

    /**
     * Settle the pets aboard a carriage that is about to be removed.
     *
     * @param drifted pets that leave with their drifting carriage; they are discarded here
     */
    public static void settleBeforeRemoval(ServerLevel level, ManagedShip ship, Set<Entity> drifted) {
        for (Entity pet : petsAboard(level, ship)) {
            try {
                ServerPlayer owner = onlineOwner(level, ownerOf(pet));
                switch (fate(drifted.contains(pet), owner != null)) {
                    case DRIFTS -> {
                        pet.discard();
                        LOGGER.info("[DungeonTrain] Sitting pet {} left with its drifting carriage",
                                typeId(pet));
                    }
                    case SENT_HOME -> sendHome(pet, owner, "a removed carriage");
                    case LEFT -> LOGGER.info(
                            "[DungeonTrain] Pet {} on a removed carriage left in place: owner offline",
                            typeId(pet));
                }
            } catch (Throwable t) {
                // One pet must not stop the others from being settled.
                LOGGER.warn("[DungeonTrain] Pet {} on a removed carriage could not be settled: {}",
                        typeId(pet), t.toString());
            }
        }
    }

    /**
     * Hand back the pets stored in a removed carriage's contents snapshot: sitting pets inside a
     * drifting footprint stay with it, the rest are respawned beside an online owner or queued for
     * an offline one.
     *
     * @param drifting the drifting carriages' footprints
     */
    public static void rescueFromSnapshot(ServerLevel level, UUID subLevelId,
                                          List<DriftFootprint> drifting) {
        ContentsEntitySnapshot snapshot = ContentsSnapshotStore.read(level, subLevelId);
        if (snapshot == null) return;
        for (CompoundTag stored : snapshot.entities()) {
            if (!stored.hasUUID(NBT_OWNER)) continue; // not a pet
            String id = stored.getString("id");
            try {
                boolean leftWithCarriage = stored.getBoolean(NBT_SITTING) && inAny(drifting, stored);
                ServerPlayer owner = onlineOwner(level, stored.getUUID(NBT_OWNER));
                switch (fate(leftWithCarriage, owner != null)) {
                    case DRIFTS -> LOGGER.info(
                            "[DungeonTrain] Sitting pet {} left with its drifting carriage", id);
                    case SENT_HOME -> respawnBeside(stored, owner);
                    case LEFT -> {
                        PendingPets.get(level).add(stored.getUUID(NBT_OWNER), stored);
                        LOGGER.info(
                                "[DungeonTrain] Pet {} from a removed carriage is waiting for its offline owner",
                                id);
                    }
                }
            } catch (Throwable t) {
                LOGGER.warn("[DungeonTrain] Pet {} in a removed carriage's snapshot could not be handed back: {}",
                        id, t.toString());
            }
        }
    }

    private static boolean inAny(List<DriftFootprint> drifting, CompoundTag stored) {
        ListTag pos = stored.getList("DtDespawnShipPos", Tag.TAG_DOUBLE);
        if (pos.size() != 3) return false;
        for (DriftFootprint f : drifting) {
            if (f.contains(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2))) return true;
        }
        return false;
    }

    // ---- shared ----------------------------------------------------------------------------

    private static void sendHome(Entity pet, ServerPlayer owner, String from) {
        // Detach the pet from its carrier before moving it.
        SableEntityCarry.shed(pet);
        pet.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        pet.resetFallDistance();
        if (pet instanceof net.minecraft.world.entity.Mob mob) mob.getNavigation().stop();

        net.minecraft.world.phys.Vec3 before = pet.position();
        if (pet instanceof TamableAnimal tamable
                && pet.level() == owner.level() && owner.onGround()) {
            // Try the vanilla teleport-to-owner first; it counts only if the pet actually moved.
            tamable.tryToTeleportToOwner();
            if (!pet.position().equals(before)) {
                logSentHome(typeId(pet), owner, from);
                return;
            }
        }
        net.minecraft.world.phys.Vec3 at = landingNear(owner);
        if (pet.teleportTo(owner.serverLevel(), at.x, at.y, at.z,
                java.util.Set.of(), pet.getYRot(), pet.getXRot())) {
            logSentHome(typeId(pet), owner, from);
        } else {
            LOGGER.warn("[DungeonTrain] Pet {} could not be sent to owner {} from {}",
                    typeId(pet), owner.getGameProfile().getName(), from);
        }
    }

    private static void logSentHome(String type, ServerPlayer owner, String from) {
        LOGGER.info("[DungeonTrain] Pet {} sent to owner {} from {}",
                type, owner.getGameProfile().getName(), from);
    }

    /**
     * The spot nearest {@code owner} where a teleported pet may reappear: the owner's own position
     * when grounded or carried, otherwise the first standable block found scanning down from the
     * owner, falling back to the owner's position.
     */
    static net.minecraft.world.phys.Vec3 landingNear(ServerPlayer owner) {
        if (owner.onGround() && !owner.isSpectator()) return owner.position();
        // A carried player stands on a moving ship, so their position is taken as it is.
        if (!owner.isSpectator() && games.brennan.dungeontrain.ship.sable.SableEntityCarry
                .carrier(owner) != null) return owner.position();
        ServerLevel level = owner.serverLevel();
        BlockPos.MutableBlockPos p = owner.blockPosition().mutable();
        int floor = Math.max(level.getMinBuildHeight(), p.getY() - LANDING_SCAN_BLOCKS);
        while (p.getY() > floor) {
            BlockPos below = p.below();
            if (level.getBlockState(below).isFaceSturdy(level, below, net.minecraft.core.Direction.UP)
                    && level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()) {
                return net.minecraft.world.phys.Vec3.atBottomCenterOf(p);
            }
            p.move(0, -1, 0);
        }
        return owner.position();
    }

    /** Respawn a pet from a removed carriage's stored contents next to its online owner. */
    public static void respawnBeside(CompoundTag stored, ServerPlayer owner) {
        ServerLevel to = owner.serverLevel();
        CompoundTag nbt = stored.copy();
        nbt.remove("DtDespawnShipPos");
        nbt.remove("DtDespawnShipYRot");

        net.minecraft.world.phys.Vec3 at = landingNear(owner);
        // The stored position is replaced by the landing spot.
        net.minecraft.nbt.ListTag pos = new net.minecraft.nbt.ListTag();
        pos.add(net.minecraft.nbt.DoubleTag.valueOf(at.x));
        pos.add(net.minecraft.nbt.DoubleTag.valueOf(at.y));
        pos.add(net.minecraft.nbt.DoubleTag.valueOf(at.z));
        nbt.put("Pos", pos);

        net.minecraft.world.entity.Entity pet
                = net.minecraft.world.entity.EntityType.loadEntityRecursive(nbt, to, e -> e);
        if (pet == null) {
            LOGGER.warn("[DungeonTrain] Pet {} from a removed carriage could not be loaded", nbt.getString("id"));
            return;
        }
        pet.moveTo(at.x, at.y, at.z, owner.getYRot(), 0f);
        pet.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        pet.resetFallDistance();

        if (!to.tryAddFreshEntityWithPassengers(pet)) {
            // Retry with fresh UUIDs in case the stored ones are already taken.
            pet.getSelfAndPassengers()
                    .forEach(e -> e.setUUID(java.util.UUID.randomUUID()));
            if (!to.tryAddFreshEntityWithPassengers(pet)) {
                LOGGER.warn("[DungeonTrain] Pet {} from a removed carriage was rejected by the level",
                        typeId(pet));
                return;
            }
        }
        LOGGER.info("[DungeonTrain] Pet {} sent to owner {} from a removed carriage's snapshot",
                typeId(pet), owner.getGameProfile().getName());
    }

    /** The owner when online on the server, else {@code null}. */
    private static @Nullable ServerPlayer onlineOwner(ServerLevel level, @Nullable UUID ownerId) {
        return ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
    }

    private static List<Entity> petsAboard(ServerLevel level, ManagedShip ship) {
        if (!ship.isResident()) return List.of();
        AABBdc b = ship.worldAABB();
        AABB box = new AABB(
                b.minX() - 1, b.minY() - 1, b.minZ() - 1,
                b.maxX() + 1, b.maxY() + 2, b.maxZ() + 1);
        UUID subLevelId = ship.subLevelId();
        return level.getEntities((Entity) null, box, e -> e.isAlive() && !e.isPassenger()
                && ownerOf(e) != null
                && ContentsDespawnController.isAboard(
                isCarriedBy(e, subLevelId), e.getX(), e.getY(), e.getZ(),
                b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()));
    }

    /** Whether the entity is carried by the live sub-level with this id. */
    private static boolean isCarriedBy(Entity entity, UUID subLevelId) {
        SubLevel carrier = SableEntityCarry.carrier(entity);
        return carrier != null && !carrier.isRemoved() && carrier.getUniqueId().equals(subLevelId);
    }

    private static String typeId(Entity entity) {
        return net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                .getKey(entity.getType()).toString();
    }
}
