package games.brennan.dungeontrain.train;

import dev.ryanhcode.sable.sublevel.SubLevel;

import games.brennan.dungeontrain.ship.ManagedShip;
import games.brennan.dungeontrain.ship.sable.SableEntityCarry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.primitives.AABBdc;

/**
 * Plain version of the mod's train: the contents of carriage groups that left the level, by
 * sub-level id, kept on the overworld ({@code data/dungeontrain_carriage_contents.dat}). A group
 * that unloads takes the entities aboard with it; they come back aboard when it is placed again.
 */
public final class ContentsSnapshotStore extends SavedData {

    private final Map<UUID, ContentsEntitySnapshot> bySubLevel = new HashMap<>();

    private ContentsSnapshotStore() {}

    private static ContentsSnapshotStore get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new Factory<>(ContentsSnapshotStore::new, ContentsSnapshotStore::load), "dungeontrain_carriage_contents");
    }

    /** The stored contents of the group with this sub-level, or {@code null}. */
    public static @Nullable ContentsEntitySnapshot read(ServerLevel level, UUID subLevelId) {
        return get(level).bySubLevel.get(subLevelId);
    }

    /** Saves every entity aboard the leaving group but players, in ship space, and takes it out of the level. */
    public static void write(ServerLevel level, ManagedShip ship) {
        AABBdc b = ship.worldAABB();
        AABB box = new AABB(b.minX() - 1, b.minY() - 1, b.minZ() - 1, b.maxX() + 1, b.maxY() + 2, b.maxZ() + 1);
        List<CompoundTag> saved = new ArrayList<>();
        for (Entity e : level.getEntities((Entity) null, box, e -> e.isAlive() && !e.isPassenger()
                && !(e instanceof Player) && ContentsDespawnController.isAboard(isCarriedBy(e, ship.subLevelId()),
                e.getX(), e.getY(), e.getZ(), b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()))) {
            CompoundTag tag = new CompoundTag();
            if (!e.save(tag)) continue;
            Vector3d at = ship.worldToShip(new Vector3d(e.getX(), e.getY(), e.getZ()));
            ListTag pos = new ListTag();
            pos.add(DoubleTag.valueOf(at.x));
            pos.add(DoubleTag.valueOf(at.y));
            pos.add(DoubleTag.valueOf(at.z));
            tag.put("DtDespawnShipPos", pos);
            tag.putDouble("DtDespawnShipYRot", e.getYRot());
            saved.add(tag);
            e.discard();
        }
        if (saved.isEmpty()) return;
        ContentsSnapshotStore store = get(level);
        store.bySubLevel.put(ship.subLevelId(), new ContentsEntitySnapshot(saved));
        store.setDirty();
    }

    /** Puts the stored entities back aboard the placed group; owned pets were handed back when it left. */
    public static void restore(ServerLevel level, ManagedShip ship) {
        ContentsSnapshotStore store = get(level);
        ContentsEntitySnapshot snapshot = store.bySubLevel.remove(ship.subLevelId());
        if (snapshot == null) return;
        store.setDirty();
        for (CompoundTag tag : snapshot.entities()) {
            ListTag pos = tag.getList("DtDespawnShipPos", Tag.TAG_DOUBLE);
            if (tag.hasUUID("Owner") || pos.size() != 3) continue;
            Entity e = EntityType.loadEntityRecursive(tag, level, x -> x);
            if (e == null) continue;
            Vector3d at = ship.shipToWorld(new Vector3d(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2)));
            e.moveTo(at.x, at.y, at.z, (float) tag.getDouble("DtDespawnShipYRot"), 0f);
            level.tryAddFreshEntityWithPassengers(e);
        }
    }

    private static boolean isCarriedBy(Entity entity, UUID subLevelId) {
        SubLevel carrier = SableEntityCarry.carrier(entity);
        return carrier != null && carrier.getUniqueId().equals(subLevelId);
    }

    private static ContentsSnapshotStore load(CompoundTag tag, HolderLookup.Provider registries) {
        ContentsSnapshotStore store = new ContentsSnapshotStore();
        ListTag groups = tag.getList("groups", Tag.TAG_COMPOUND);
        for (int i = 0; i < groups.size(); i++) {
            ListTag list = groups.getCompound(i).getList("entities", Tag.TAG_COMPOUND);
            List<CompoundTag> entities = new ArrayList<>();
            for (int j = 0; j < list.size(); j++) entities.add(list.getCompound(j));
            store.bySubLevel.put(groups.getCompound(i).getUUID("subLevel"), new ContentsEntitySnapshot(entities));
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
        return tag;
    }
}
