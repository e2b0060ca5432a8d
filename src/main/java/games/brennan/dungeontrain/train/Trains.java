package games.brennan.dungeontrain.train;

import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import games.brennan.dungeontrain.event.DifficultyWorldLootEvents;
import games.brennan.dungeontrain.event.LiveCloseCallEvents;
import games.brennan.dungeontrain.event.LiveEyeTrainHandout;
import games.brennan.dungeontrain.portal.PortalArrivalHold;
import games.brennan.dungeontrain.portal.PortalTwinChunkHold;
import games.brennan.dungeontrain.registry.ModDataAttachments;
import games.brennan.dungeontrain.ship.ManagedShip;
import games.brennan.dungeontrain.ship.sable.SableEntityCarry;
import games.brennan.dungeontrain.ship.sable.SableManagedShip;
import games.brennan.dungeontrain.world.DungeonTrainWorldData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.primitives.AABBdc;
import org.slf4j.Logger;

/**
 * Plain version of the mod's train: the real spawner, carriage templates and track are not
 * part of this source. A world that starts with a train gets one at its spawn: a row of
 * carriage groups along +X, each group a Sable sub-level with a plain floor (see
 * {@link CarriagePlacer}). Each server tick the train moves {@link #STEP} blocks along +X and
 * carries what stands on it; groups away from every player leave the level and come back when
 * a player nears them. The train is saved with the world.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class Trains {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Carriages in one group. */
    static final int GROUP_SIZE = 3;

    /** Groups in a new train. */
    static final int GROUPS = 6;

    /** Blocks the train moves along +X each tick. */
    static final double STEP = 0.25;

    /** A group stays in the level while a player is this close to it, across the ground. */
    static final double RESIDENT_RANGE = 96;

    static final int RESIDENT_CHECK_TICKS = 20;

    /** A player this close to a carriage is on or by the train. */
    static final double NEAR_TRAIN = 8;

    /** Where the plots of the groups start in the shipyard, one {@link #PLOT_STRIDE} apart. */
    static final int PLOT_BASE = 16_000_000;
    static final int PLOT_STRIDE = 1024;

    /** The live trains, by id. */
    private static final Map<UUID, Train> TRAINS = new ConcurrentHashMap<>();

    private Trains() {}

    /** One carriage group of a train: its ship and the driver that places it. */
    public record Carriage(UUID trainId, ManagedShip ship, TrainTransformProvider provider) {
        public UUID subLevelId() {
            return ship.subLevelId();
        }
    }

    /** One train: where it started, how far it went, and its groups by the pIdx of their first carriage. */
    static final class Train {
        final UUID id;
        final BlockPos start;
        final CarriageDims dims;
        final int groupSize;
        double travelled;
        final Map<Integer, UUID> groupIds = new TreeMap<>();
        final Map<Integer, Carriage> known = new TreeMap<>();
        ServerLevel level;
        Saved saved;

        Train(UUID id, BlockPos start, CarriageDims dims, int groupSize) {
            this.id = id;
            this.start = start;
            this.dims = dims;
            this.groupSize = groupSize;
        }

        int groupLength() {
            return CarriagePlacer.groupLength(dims, groupSize);
        }

        /** The world X where group {@code pIdx} starts now. */
        double groupWorldX(int pIdx) {
            return start.getX() + (double) (pIdx / groupSize) * groupLength() + travelled;
        }

        List<Carriage> resident() {
            List<Carriage> out = new ArrayList<>();
            for (Carriage c : known.values()) {
                if (c.ship().isResident()) out.add(c);
            }
            return out;
        }
    }

    // ---- the calls the mod makes -----------------------------------------------------------

    /** Every carriage group in the level now. */
    public static List<Carriage> allCarriages(ServerLevel level) {
        List<Carriage> out = new ArrayList<>();
        for (Train train : TRAINS.values()) {
            if (train.level == level) out.addAll(train.resident());
        }
        return out;
    }

    public static Set<UUID> registeredTrainIds() {
        return Set.copyOf(TRAINS.keySet());
    }

    /** Every group the train has had in the level, by pIdx, resident or not. */
    public static Map<Integer, Carriage> knownGroups(UUID trainId) {
        Train train = TRAINS.get(trainId);
        return train == null ? Map.of() : Map.copyOf(train.known);
    }

    // ---- start, tick, stop -----------------------------------------------------------------

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !level.dimension().equals(Level.OVERWORLD)) return;
        Saved saved = Saved.get(level);
        DungeonTrainWorldData world = DungeonTrainWorldData.get(level);
        if (saved.trains.isEmpty() && world.startsWithTrain()) {
            CarriageDims dims = world.dims();
            BlockPos spawn = level.getSharedSpawnPos();
            Train train = new Train(UUID.randomUUID(), spawn.offset(0, -1, -dims.width() / 2), dims, GROUP_SIZE);
            for (int g = 0; g < GROUPS; g++) train.groupIds.put(g * GROUP_SIZE, UUID.randomUUID());
            saved.trains.add(train);
            saved.setDirty();
            LOGGER.info("[DungeonTrain] New train {} at {}: {} groups of {} carriages", train.id, train.start, GROUPS, GROUP_SIZE);
        }
        for (Train train : saved.trains) {
            train.level = level;
            train.saved = saved;
            TRAINS.put(train.id, train);
            for (int pIdx : train.groupIds.keySet()) place(train, pIdx);
        }
    }

    /** The level goes away with the server: the pets aboard each carriage in it are settled. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        for (Carriage c : allCarriages(level)) CarriagePets.onCarriageUnloading(level, c.ship());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        TRAINS.values().removeIf(t -> t.level.getServer() == event.getServer());
        PortalArrivalHold.clear();
        PortalTwinChunkHold.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Map<ServerLevel, Set<UUID>> held = new HashMap<>();
        for (Train train : TRAINS.values()) {
            if (train.level.getServer() != event.getServer()) continue;
            if (!held.containsKey(train.level)) {
                List<ServerPlayer> players = train.level.players();
                held.put(train.level, PortalArrivalHold.heldTrains(train.level, players, train.level.getGameTime()));
                PortalTwinChunkHold.tick(train.level, train.dims, players, Map.of(), List.of(), List.of());
            }
            if (!held.get(train.level).contains(train.id)) move(train);
            if (event.getServer().getTickCount() % RESIDENT_CHECK_TICKS == 0) updateResidency(train);
            List<Carriage> carriages = train.resident();
            for (ServerPlayer player : train.level.players()) {
                if (nearAny(carriages, player, NEAR_TRAIN)) {
                    ChallengeMelonSpawner.tick(train.level, carriages, player);
                    LiveEyeTrainHandout.tick(train.level, carriages, player);
                    LiveCloseCallEvents.onProgress(player, player.getData(ModDataAttachments.PLAYER_RUN_STATE.get()).travelled());
                }
            }
        }
    }

    /** One step along +X, carrying whatever stands on a carriage. */
    private static void move(Train train) {
        List<Carriage> carriages = train.resident();
        List<Entity> entities = train.level.getEntities();
        for (Carriage c : carriages) {
            ServerSubLevel sub = ((SableManagedShip) c.ship()).subLevel();
            AABBdc box = c.ship().worldAABB();
            double floorTop = c.ship().shipToWorld(new org.joml.Vector3d(0, c.provider().getShipyardOrigin().getY() + 1, 0)).y;
            for (Entity e : entities) {
                boolean aboard = !e.isRemoved() && e.getX() >= box.minX() && e.getX() <= box.maxX()
                        && e.getZ() >= box.minZ() && e.getZ() <= box.maxZ()
                        && e.getY() >= floorTop - 0.5 && e.getY() <= box.maxY();
                if (aboard) {
                    e.setPos(e.getX() + STEP, e.getY(), e.getZ());
                    e.setOnGround(true);
                    if (e instanceof ServerPlayer player) {
                        player.getData(ModDataAttachments.PLAYER_RUN_STATE.get()).addTravelled(STEP);
                    }
                    SableEntityCarry.carry(e, sub);
                } else if (SableEntityCarry.carrier(e) == sub) {
                    SableEntityCarry.carry(e, null);
                }
            }
            sub.position().add(STEP, 0, 0);
        }
        train.travelled += STEP;
        train.saved.setDirty();
    }

    private static void updateResidency(Train train) {
        List<? extends Player> players = train.level.players();
        for (int pIdx : train.groupIds.keySet()) {
            double minX = train.groupWorldX(pIdx);
            boolean near = false;
            for (Player p : players) {
                double dx = Math.max(0, Math.max(minX - p.getX(), p.getX() - (minX + train.groupLength())));
                double dz = Math.max(0, Math.max(train.start.getZ() - p.getZ(), p.getZ() - (train.start.getZ() + train.dims.width())));
                near |= Math.sqrt(dx * dx + dz * dz) <= RESIDENT_RANGE;
            }
            Carriage c = train.known.get(pIdx);
            boolean resident = c != null && c.ship().isResident();
            if (resident && !near) {
                unload(train, c);
            } else if (!resident && near) {
                place(train, pIdx);
            }
        }
    }

    /** Stamps group {@code pIdx} into its plot and puts it where the train is now. */
    private static void place(Train train, int pIdx) {
        int g = pIdx / train.groupSize;
        BlockPos origin = new BlockPos(PLOT_BASE + g * PLOT_STRIDE, train.start.getY(), PLOT_BASE);
        BlockPos max = origin.offset(train.groupLength() - 1, train.dims.height(), train.dims.width() - 1);
        BlockPos worldMin = BlockPos.containing(train.groupWorldX(pIdx), train.start.getY(), train.start.getZ());
        ServerSubLevel sub = ServerSubLevel.allocate(train.level, train.groupIds.get(pIdx), origin, max, worldMin);
        sub.position().x = train.groupWorldX(pIdx);
        TrainTransformProvider provider = new TrainTransformProvider(pIdx, train.groupSize, train.dims, origin);
        Carriage carriage = new Carriage(train.id, new SableManagedShip(sub, provider), provider);
        CarriagePlacer.placeGroup(train.level, origin, train.dims, train.groupSize, pIdx);
        DifficultyWorldLootEvents.fingerprintCarriage(train.level, carriage.ship());
        SharedCarriageRegistry.register(carriage);
        train.known.put(pIdx, carriage);
        ContentsSnapshotStore.restore(train.level, carriage.ship());
    }

    /**
     * Takes a group out of the level: its pets are settled (sitting ones drift with it), the rest
     * aboard and the cells players changed go into its contents snapshot, and the pets stored
     * there are handed back to their owners.
     */
    private static void unload(Train train, Carriage carriage) {
        ServerSubLevel sub = ((SableManagedShip) carriage.ship()).subLevel();
        CarriagePets.onCarriageUnloading(train.level, carriage.ship());
        Set<Entity> drifted = new HashSet<>();
        List<CarriagePets.DriftFootprint> drifting = new ArrayList<>();
        for (SharedCarriageRegistry.Instance inst : SharedCarriageRegistry.bySubLevel(carriage.subLevelId())) {
            drifted.addAll(CarriagePets.sittingDrifters(train.level, carriage.ship(), inst));
            CarriagePets.DriftFootprint footprint = CarriagePets.DriftFootprint.of(inst);
            if (footprint != null) drifting.add(footprint);
        }
        List<CompoundTag> drifters = ContentsSnapshotStore.drifting(drifted, carriage.ship());
        CarriagePets.settleBeforeRemoval(train.level, carriage.ship(), drifted);
        ContentsSnapshotStore.write(train.level, carriage.ship(), drifters);
        SharedCarriageRegistry.unregister(carriage.subLevelId());
        if (sub != null) sub.remove();
        CarriagePets.rescueFromSnapshot(train.level, carriage.subLevelId(), drifting);
    }

    private static boolean nearAny(List<Carriage> carriages, Entity e, double pad) {
        for (Carriage c : carriages) {
            AABBdc b = c.ship().worldAABB();
            if (e.getX() >= b.minX() - pad && e.getX() <= b.maxX() + pad && e.getY() >= b.minY() - pad
                    && e.getY() <= b.maxY() + pad && e.getZ() >= b.minZ() - pad && e.getZ() <= b.maxZ() + pad) {
                return true;
            }
        }
        return false;
    }

    // ---- saving ----------------------------------------------------------------------------

    /** The trains of a world, kept on the overworld ({@code data/dungeontrain_trains.dat}). */
    static final class Saved extends SavedData {

        final List<Train> trains = new ArrayList<>();

        static Saved get(ServerLevel level) {
            return level.getServer().overworld().getDataStorage()
                    .computeIfAbsent(new Factory<>(Saved::new, Saved::load), "dungeontrain_trains");
        }

        private static Saved load(CompoundTag tag, HolderLookup.Provider registries) {
            Saved saved = new Saved();
            ListTag list = tag.getList("trains", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                Train train = new Train(t.getUUID("id"), new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z")),
                        new CarriageDims(t.getInt("length"), t.getInt("width"), t.getInt("height")), t.getInt("groupSize"));
                train.travelled = t.getDouble("travelled");
                ListTag groups = t.getList("groups", Tag.TAG_COMPOUND);
                for (int j = 0; j < groups.size(); j++) {
                    train.groupIds.put(groups.getCompound(j).getInt("pIdx"), groups.getCompound(j).getUUID("subLevel"));
                }
                saved.trains.add(train);
            }
            return saved;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Train train : trains) {
                CompoundTag t = new CompoundTag();
                t.putUUID("id", train.id);
                t.putInt("x", train.start.getX());
                t.putInt("y", train.start.getY());
                t.putInt("z", train.start.getZ());
                t.putInt("length", train.dims.length());
                t.putInt("width", train.dims.width());
                t.putInt("height", train.dims.height());
                t.putInt("groupSize", train.groupSize);
                t.putDouble("travelled", train.travelled);
                ListTag groups = new ListTag();
                train.groupIds.forEach((pIdx, id) -> {
                    CompoundTag g = new CompoundTag();
                    g.putInt("pIdx", pIdx);
                    g.putUUID("subLevel", id);
                    groups.add(g);
                });
                t.put("groups", groups);
                list.add(t);
            }
            tag.put("trains", list);
            return tag;
        }
    }
}
