package games.brennan.dungeontrain.compat.vista;

import games.brennan.dungeontrain.editor.CarriageContentsStore;
import games.brennan.dungeontrain.editor.VariantState;
import games.brennan.dungeontrain.player.ServerLiveStatus;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Weights for Vista's televisions depending on live streaming: twice as
 * likely while someone is live, half as likely otherwise. Applies to
 * variant placements that are a {@code vista:television} and to baked
 * carriage contents whose palette contains one, only while a server is
 * running ({@link #active()}).
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class LiveTvWeighting {

    /** Vista's television block id. */
    static final ResourceLocation TV_ID =
        ResourceLocation.fromNamespaceAndPath("vista", "television");
    private static final String TV_NAME = TV_ID.toString();

    /** Maximum number of per-carriage snapshots kept; the least recently
     *  used one is evicted beyond this. */
    private static final int SNAPSHOT_CAPACITY = 512;

    private static volatile MinecraftServer server;

    /**
     * Per-carriage snapshot cache: the first query for a carriage fixes its
     * live state until the snapshot is evicted or the server stops. Ordered
     * by access, so the least recently used snapshot is evicted first.
     */
    private static final Map<Integer, Snapshot> SNAPSHOTS =
        new LinkedHashMap<Integer, Snapshot>(64, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Snapshot> eldest) {
                return size() > SNAPSHOT_CAPACITY;
            }
        };

    /** Whether the baked contents of a content id contain a television,
     *  cached per id. Cleared on server stop and by {@link #clearCache()}. */
    private static final Map<String, Boolean> TV_TEMPLATES =
        new ConcurrentHashMap<>();

    private LiveTvWeighting() {}

    /**
     * One carriage's live state: whether anyone is live, and the
     * {@link ServerLiveStatus#isLiveForEyes} signal. All false with no server.
     */
    record Snapshot(boolean anyoneLive, boolean liveForEyes) {}

    /** {@code weight * 2} while live, {@code weight / 2} otherwise;
     *  non-positive weights give 0. */
    public static int scale(int weight, boolean live) {
        if (weight <= 0) return 0;
        return live ? weight * 2 : weight / 2;
    }

    /** Whether the weighting applies at all: only while a server runs. */
    public static boolean active() {
        return server != null;
    }

    /** The carriage's snapshot, created on its first query. */
    private static Snapshot snapshotFor(int carriageIndex) {
        // Read the volatile field once so a concurrent stop cannot null it
        // between the check and the use.
        MinecraftServer s = server;
        if (s == null) return new Snapshot(false, false);
        synchronized (SNAPSHOTS) {
            return SNAPSHOTS.computeIfAbsent(carriageIndex,
                k -> new Snapshot(ServerLiveStatus.isAnyoneLive(s),
                                  ServerLiveStatus.isLiveForEyes(s)));
        }
    }

    /** Whether anyone is live, as this carriage's snapshot records it. */
    public static boolean liveFor(int carriageIndex) {
        return snapshotFor(carriageIndex).anyoneLive();
    }

    /**
     * Effective weight of a variant: scaled for a placed television while
     * active, otherwise the variant's own weight.
     */
    public static int variantWeight(VariantState state, int carriageIndex) {
        if (!active() || !isTv(state)) return state.weight();
        return scale(state.weight(), liveFor(carriageIndex));
    }

    /**
     * Effective weight of baked carriage contents: scaled by the
     * {@code liveForEyes} snapshot when the contents contain a television
     * while active, otherwise {@code weight} unchanged.
     */
    public static int contentsWeight(String contentsId, int weight, int carriageIndex) {
        if (!active() || !hasBakedTv(contentsId)) return weight;
        return scale(weight, snapshotFor(carriageIndex).liveForEyes());
    }

    /** Whether a variant is a television block: a block state of the
     *  Vista id, not a mob or group reference. */
    public static boolean isTv(VariantState state) {
        if (state == null || state.isMob() || state.isGroupRef()
                || state.state() == null) return false;
        return TV_ID.equals(BuiltInRegistries.BLOCK.getKey(state.state().getBlock()));
    }

    /** Whether baked contents contain a television in their palette, cached
     *  per content id; missing contents read as false. */
    public static boolean hasBakedTv(String contentsId) {
        if (contentsId == null) return false;
        return TV_TEMPLATES.computeIfAbsent(contentsId, id ->
            CarriageContentsStore.rawTag(id)
                .map(LiveTvWeighting::paletteHasTv)
                .orElse(false)).booleanValue();
    }

    /** Checks the template's {@code palette} list and each list in its
     *  {@code palettes} list. */
    static boolean paletteHasTv(CompoundTag template) {
        if (paletteHasTv(template.getList("palette", Tag.TAG_COMPOUND))) return true;
        ListTag palettes = template.getList("palettes", Tag.TAG_LIST);
        for (int i = 0; i < palettes.size(); i++) {
            if (paletteHasTv(palettes.getList(i))) return true;
        }
        return false;
    }

    private static boolean paletteHasTv(ListTag palette) {
        for (int i = 0; i < palette.size(); i++) {
            if (TV_NAME.equals(palette.getCompound(i).getString("Name"))) return true;
        }
        return false;
    }

    /** Forget the cached baked-television results so they are re-read on
     *  the next query. */
    public static void clearCache() {
        TV_TEMPLATES.clear();
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        server = event.getServer();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Drop the caches with the server so the next one starts fresh.
        server = null;
        synchronized (SNAPSHOTS) {
            SNAPSHOTS.clear();
        }
        TV_TEMPLATES.clear();
    }
}
