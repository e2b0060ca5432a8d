package games.brennan.dungeontrain.train;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Plain version of the mod's train: the carriages of each sub-level, as instances whose build
 * edits are queued for syncing to every copy of that carriage. Each carriage is handed its relay
 * id here: its train and carriage index.
 */
public final class SharedCarriageRegistry {

    private static final Map<UUID, List<Instance>> BY_SUB_LEVEL = new ConcurrentHashMap<>();

    private SharedCarriageRegistry() {}

    /** One carriage of a sub-level: its footprint in the plot and its edit queue. */
    public static final class Instance {
        public final BlockPos shipyardOrigin;
        public final CarriageDims dims;
        private final @Nullable String relayId;
        private boolean culled;
        private boolean blockEditedThisSession;
        private final Set<BlockPos> queued = new LinkedHashSet<>();
        private final Set<BlockPos> heldMobBreaks = new LinkedHashSet<>();

        Instance(BlockPos shipyardOrigin, CarriageDims dims, @Nullable String relayId) {
            this.shipyardOrigin = shipyardOrigin;
            this.dims = dims;
            this.relayId = relayId;
        }

        public @Nullable String relayId() {
            return relayId;
        }

        public boolean isOnRelay() {
            return relayId != null;
        }

        /** A culled instance is hidden and takes no edits. */
        public boolean isCulled() {
            return culled;
        }

        public boolean isBlockEditedThisSession() {
            return blockEditedThisSession;
        }

        public void markBlockEdited() {
            blockEditedThisSession = true;
        }

        /** Queues a changed cell for syncing. */
        public void enqueue(BlockPos pos) {
            queued.add(pos.immutable());
        }

        /** Parks a mob's break until a player edits this carriage. */
        public void holdMobBreak(BlockPos pos) {
            heldMobBreaks.add(pos.immutable());
        }

        /** The cells waiting to be synced. */
        public Set<BlockPos> queued() {
            return Set.copyOf(queued);
        }

        public Set<BlockPos> heldMobBreaks() {
            return Set.copyOf(heldMobBreaks);
        }

        boolean contains(int x, int y, int z) {
            return x >= shipyardOrigin.getX() && x < shipyardOrigin.getX() + dims.length()
                    && y >= shipyardOrigin.getY() && y <= shipyardOrigin.getY() + dims.height()
                    && z >= shipyardOrigin.getZ() && z < shipyardOrigin.getZ() + dims.width();
        }
    }

    /** Registers the carriages of a group that was placed. */
    static void register(Trains.Carriage group) {
        TrainTransformProvider p = group.provider();
        List<Instance> instances = new ArrayList<>();
        for (int slot = 0; slot < p.getGroupSize(); slot++) {
            instances.add(new Instance(p.getShipyardOrigin().offset(
                    CarriagePlacer.halfPadLen(p.dims()) + slot * p.dims().length(), 0, 0), p.dims(),
                    group.trainId() + "/" + (p.getPIdx() + slot)));
        }
        BY_SUB_LEVEL.put(group.subLevelId(), instances);
    }

    static void unregister(UUID subLevelId) {
        BY_SUB_LEVEL.remove(subLevelId);
    }

    public static boolean hasSubLevel(UUID subLevelId) {
        return BY_SUB_LEVEL.containsKey(subLevelId);
    }

    public static Iterable<Instance> bySubLevel(UUID subLevelId) {
        return BY_SUB_LEVEL.getOrDefault(subLevelId, List.of());
    }

    /** The instance whose carriage holds the plot cell, or {@code null} (a pad, or outside). */
    public static @Nullable Instance resolve(UUID subLevelId, int x, int y, int z) {
        for (Instance inst : bySubLevel(subLevelId)) {
            if (inst.contains(x, y, z)) return inst;
        }
        return null;
    }
}
