package games.brennan.dungeontrain.train;

import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.sublevel.SubLevel;

import games.brennan.dungeontrain.editor.VariantState;
import games.brennan.dungeontrain.ship.ManagedShip;
import games.brennan.dungeontrain.ship.sable.SableEntityCarry;
import games.brennan.dungeontrain.ship.sable.WorldgenForceGuard;
import games.brennan.dungeontrain.worldgen.SilentBlockOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.slf4j.Logger;

/**
 * Plain version of the mod's train: the contents of carriage groups that left the level, by
 * sub-level id, kept on the overworld ({@code data/dungeontrain_carriage_contents.dat}). A group
 * that unloads takes the entities aboard with it; they come back aboard when it is placed again,
 * and so do the blocks players built or broke on it.
 */
public final class ContentsSnapshotStore extends SavedData {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Marks a stored pet that drifted with its carriage, to come back aboard with it. */
    private static final String NBT_DRIFTED = "DtDrifted";

    /**
     * Entity snapshots by sub-level id. An entry is added only when at least one entity was saved,
     * and restore removes it.
     */
    private final Map<UUID, ContentsEntitySnapshot> bySubLevel = new HashMap<>();

    /** The cells players changed on each group, by plot position: each one's block and block-entity data. */
    private final Map<UUID, Map<BlockPos, CompoundTag>> builtBySubLevel = new HashMap<>();

    private ContentsSnapshotStore() {}

    /**
     * Always kept on the overworld's data storage, whatever level is passed, so every dimension
     * shares one store. It is loaded or created on first use.
     */
    private static ContentsSnapshotStore get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(ContentsSnapshotStore::new, ContentsSnapshotStore::load), "dungeontrain_carriage_contents");
    }

    /** The stored contents of the group with this sub-level, or {@code null}. */
    public static @Nullable ContentsEntitySnapshot read(ServerLevel level, UUID subLevelId) {
        // Reading does not remove the entry. The result is null when nothing was saved for the
        // group, or after restore took it.
        return get(level).bySubLevel.get(subLevelId);
    }

    /** The drifting pets as the leaving group keeps them, saved before they leave the level with it. */
    public static List<CompoundTag> drifting(Collection<Entity> pets, ManagedShip ship) {
        // A pet whose save writes nothing is skipped. The drifted mark lets restore bring the pet
        // back even though it has an Owner.
        List<CompoundTag> saved = new ArrayList<>();
        for (Entity pet : pets) {
            CompoundTag tag = saved(pet, ship);
            if (tag == null) continue;
            tag.putBoolean(NBT_DRIFTED, true);
            saved.add(tag);
        }
        return saved;
    }

    /**
     * Saves every entity aboard the leaving group but players, in ship space, with the drifting
     * pets, and takes them out of the level; and keeps the cells players changed on it as they are.
     */
    public static void write(ServerLevel level, ManagedShip ship, List<CompoundTag> drifters) {
        ContentsSnapshotStore store = get(level);
        // Marked dirty up front because the built cells below are rewritten even when no entity is
        // saved.
        store.setDirty();
        // Each edited position is saved again on every write, so the newest state of a cell
        // replaces the stored one.
        for (BlockPos pos : PlayerPlacedTrainBlocks.edited(ship.subLevelId())) {
            BlockEntity be = level.getBlockEntity(pos);
            store.builtBySubLevel.computeIfAbsent(ship.subLevelId(), id -> new HashMap<>()).put(pos, VariantState.of(level.getBlockState(pos))
                    .withState(level.getBlockState(pos), be == null ? null : be.saveWithoutMetadata(level.registryAccess())).save());
        }
        AABBdc b = ship.worldAABB();
        // The ship box grows by one block on every side and two upward. For example, ship Y 64..68
        // is searched over 63..70; isAboard then decides who counts.
        AABB box = new AABB(b.minX() - 1, b.minY() - 1, b.minZ() - 1, b.maxX() + 1, b.maxY() + 2, b.maxZ() + 1);
        List<CompoundTag> saved = new ArrayList<>(drifters);
        // Passengers are skipped here because their vehicle's tag carries them. Players are never
        // saved.
        for (Entity e : level.getEntities((Entity) null, box, e -> e.isAlive() && !e.isPassenger()
                && !(e instanceof Player) && ContentsDespawnController.isAboard(isCarriedBy(e, ship.subLevelId()),
                e.getX(), e.getY(), e.getZ(), b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()))) {
            CompoundTag tag = saved(e, ship);
            if (tag == null) continue;
            saved.add(tag);
            // Its riders are saved with it, and go with it (players are not saved as riders).
            e.getSelfAndPassengers().filter(rider -> !(rider instanceof Player)).forEach(Entity::discard);
        }
        // Only a non-empty list is stored. With nothing aboard, an earlier snapshot for this group
        // is left in place.
        if (!saved.isEmpty()) store.bySubLevel.put(ship.subLevelId(), new ContentsEntitySnapshot(saved));
    }

    /** The entity's data with where it stands in ship space, or {@code null} when it saves nothing. */
    private static @Nullable CompoundTag saved(Entity e, ManagedShip ship) {
        CompoundTag tag = new CompoundTag();
        // An entity whose save writes nothing is not stored, and write leaves it in the level.
        if (!e.save(tag)) return null;
        // Ship space lets the entity be put back relative to the group wherever it is placed next.
        Vector3d at = ship.worldToShip(new Vector3d(e.getX(), e.getY(), e.getZ()));
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(at.x));
        pos.add(DoubleTag.valueOf(at.y));
        pos.add(DoubleTag.valueOf(at.z));
        tag.put("DtDespawnShipPos", pos);
        // Only yaw is kept; restore puts pitch at 0.
        tag.putDouble("DtDespawnShipYRot", e.getYRot());
        return tag;
    }

    /**
     * Puts the cells players changed back on the stamped group, then the stored entities aboard;
     * owned pets were handed back when it left, but for those that drifted with it.
     */
    public static void restore(ServerLevel level, ManagedShip ship) {
        ContentsSnapshotStore store = get(level);
        // Blocks go back before any entity is added.
        WorldgenForceGuard.run(() -> store.builtBySubLevel.getOrDefault(ship.subLevelId(), Map.of()).forEach((pos, cell) -> {
            VariantState kept = VariantState.load(cell);
            SilentBlockOps.setBlockSilentNoCascade(level, pos, kept.state(), kept.blockEntityNbt());
        }));
        // Removing the snapshot means the entities come back only once, and a second restore finds
        // none.
        ContentsEntitySnapshot snapshot = store.bySubLevel.remove(ship.subLevelId());
        if (snapshot == null) return;
        store.setDirty();
        for (CompoundTag tag : snapshot.entities()) {
            ListTag pos = tag.getList("DtDespawnShipPos", Tag.TAG_DOUBLE);
            // Owned entities are skipped unless they drifted with the group. A tag without exactly
            // three position numbers is skipped too.
            if ((tag.hasUUID("Owner") && !tag.getBoolean(NBT_DRIFTED)) || pos.size() != 3) continue;
            // Riders are rebuilt with their vehicle. An unknown type gives null, and that entity
            // is dropped, since the snapshot is already removed.
            Entity e = EntityType.loadEntityRecursive(tag, level, x -> x);
            if (e == null) continue;
            Vector3d at = ship.shipToWorld(new Vector3d(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2)));
            e.moveTo(at.x, at.y, at.z, (float) tag.getDouble("DtDespawnShipYRot"), 0f);
            // The log line is written only when the level accepts the entity.
            if (level.tryAddFreshEntityWithPassengers(e)) LOGGER.info("[DungeonTrain] {} came back aboard group {}", tag.getString("id"), ship.subLevelId());
        }
    }

    /**
     * True only when the entity's carrier is exactly this sub-level.
     */
    private static boolean isCarriedBy(Entity entity, UUID subLevelId) {
        SubLevel carrier = SableEntityCarry.carrier(entity);
        return carrier != null && carrier.getUniqueId().equals(subLevelId);
    }

    /**
     * Reads the layout save writes: "groups" holds {subLevel, entities}, and "built" holds one
     * {subLevel, pos, cell} per cell.
     */
    private static ContentsSnapshotStore load(CompoundTag tag, HolderLookup.Provider registries) {
        ContentsSnapshotStore store = new ContentsSnapshotStore();
        ListTag groups = tag.getList("groups", Tag.TAG_COMPOUND);
        for (int i = 0; i < groups.size(); i++) {
            ListTag list = groups.getCompound(i).getList("entities", Tag.TAG_COMPOUND);
            List<CompoundTag> entities = new ArrayList<>();
            for (int j = 0; j < list.size(); j++) entities.add(list.getCompound(j));
            store.bySubLevel.put(groups.getCompound(i).getUUID("subLevel"), new ContentsEntitySnapshot(entities));
        }
        ListTag built = tag.getList("built", Tag.TAG_COMPOUND);
        for (int i = 0; i < built.size(); i++) {
            CompoundTag cell = built.getCompound(i);
            // Save always writes three ints here: x, y, z.
            int[] p = cell.getIntArray("pos");
            store.builtBySubLevel.computeIfAbsent(cell.getUUID("subLevel"), id -> new HashMap<>())
                    .put(new BlockPos(p[0], p[1], p[2]), cell.getCompound("cell"));
        }
        return store;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag groups = new ListTag();
        bySubLevel.forEach((id, snapshot) -> {
            CompoundTag g = new CompoundTag();
            g.putUUID("subLevel", id);
            ListTag list = new ListTag();
            list.addAll(snapshot.entities());
            g.put("entities", list);
            groups.add(g);
        });
        tag.put("groups", groups);
        ListTag built = new ListTag();
        builtBySubLevel.forEach((id, cells) -> cells.forEach((pos, cell) -> {
            CompoundTag c = new CompoundTag();
            c.putUUID("subLevel", id);
            c.putIntArray("pos", new int[] {pos.getX(), pos.getY(), pos.getZ()});
            c.put("cell", cell);
            built.add(c);
        }));
        tag.put("built", built);
        return tag;
    }
}
