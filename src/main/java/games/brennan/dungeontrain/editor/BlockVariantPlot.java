package games.brennan.dungeontrain.editor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import games.brennan.dungeontrain.compat.vista.LiveTvWeighting;
import games.brennan.dungeontrain.track.variant.TrackKind;
import games.brennan.dungeontrain.train.CarriageDims;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * An editable plot of variant cells: for each local position its weighted rows, lock group and copy settings,
 * saved to a file in the world folder ({@code data/dungeontrain_variants/<key>.dat}).
 *
 * <p>The world has one plot, the carriage template's ({@link #CARRIAGE_KEY}): a box of the world's carriage
 * dims (length along +X, height, width along +Z) standing beside the train at spawn, from
 * {@link #CARRIAGE_OFFSET} above the spawn point. An op builds in it and edits its cells.</p>
 */
public class BlockVariantPlot implements VariantGroupResolver {
    public static final String CARRIAGE_KEY = "carriage";
    static final Vec3i CARRIAGE_OFFSET = new Vec3i(0, 0, 8);
    private static final Map<ServerLevel, BlockVariantPlot> PLOTS = new WeakHashMap<>();
    private static final Comparator<BlockPos> ORDER =
            Comparator.comparingInt(BlockPos::getY).thenComparingInt(BlockPos::getZ).thenComparingInt(BlockPos::getX);

    private final String key;
    private final BlockPos origin;
    private final Vec3i footprint;
    private final Path file;
    private final Map<BlockPos, List<VariantState>> cells = new TreeMap<>(ORDER);
    private final Map<BlockPos, Integer> lockIds = new HashMap<>();
    private final Map<BlockPos, VariantCopyRoll> copyRolls = new HashMap<>();
    private final Map<BlockPos, VariantCopyScope> copyScopes = new HashMap<>();
    private final Map<BlockPos, VariantSpan> spans = new HashMap<>();

    protected BlockVariantPlot(String key, BlockPos origin, Vec3i footprint, Path file) {
        this.key = key;
        this.origin = origin;
        this.footprint = footprint;
        this.file = file;
        load();
    }

    /** The file a plot of {@code key} keeps in the world of {@code level}. */
    protected static Path fileFor(ServerLevel level, String key) {
        return level.getServer().getWorldPath(LevelResource.ROOT)
                .resolve("data/dungeontrain_variants/" + key.replace('/', '_').replace(':', '_') + ".dat");
    }

    private static BlockVariantPlot carriage(ServerLevel level, CarriageDims dims) {
        synchronized (PLOTS) {
            return PLOTS.computeIfAbsent(level, l -> new BlockVariantPlot(CARRIAGE_KEY,
                    l.getSharedSpawnPos().offset(CARRIAGE_OFFSET), new Vec3i(dims.length(), dims.height(), dims.width()),
                    fileFor(l, CARRIAGE_KEY)));
        }
    }

    /** The plot holding world position {@code world} (or touching it), or null. */
    @Nullable
    public static BlockVariantPlot resolveAtPos(ServerLevel level, BlockPos world, CarriageDims dims) {
        BlockVariantPlot plot = carriage(level, dims);
        return plot.inBoundsTolerant(world.subtract(plot.origin)) ? plot : null;
    }

    /** The plot the player stands in, or null. */
    @Nullable
    public static BlockVariantPlot resolveAt(ServerPlayer player, CarriageDims dims) {
        return resolveAtPos(player.serverLevel(), player.blockPosition(), dims);
    }

    /** The plot of {@code key}; the carriage plot is also the portal room of its name, whose copies plot stands on it. */
    @Nullable
    public static BlockVariantPlot resolveByKey(ServerLevel level, String key, CarriageDims dims) {
        return CARRIAGE_KEY.equals(key) || ContainerContentsStore.trackPlotKey(TrackKind.PORTAL_ROOM, CARRIAGE_KEY).equals(key)
                ? carriage(level, dims) : null;
    }

    public String key() {
        return key;
    }

    public BlockPos origin() {
        return origin;
    }

    public Vec3i footprint() {
        return footprint;
    }

    public boolean inBounds(BlockPos local) {
        return local.getX() >= 0 && local.getY() >= 0 && local.getZ() >= 0
                && local.getX() < footprint.getX() && local.getY() < footprint.getY() && local.getZ() < footprint.getZ();
    }

    /** In bounds, or one block beyond them (a block just outside the plot's walls). */
    public boolean inBoundsTolerant(BlockPos local) {
        return local.getX() >= -1 && local.getY() >= -1 && local.getZ() >= -1
                && local.getX() <= footprint.getX() && local.getY() <= footprint.getY() && local.getZ() <= footprint.getZ();
    }

    /** The positions of the variant cells, in resolve order. */
    public Set<BlockPos> cells() {
        return cells.keySet();
    }

    @Override
    @Nullable
    public List<VariantState> statesAt(BlockPos local) {
        return cells.get(local);
    }

    public void put(BlockPos local, List<VariantState> states) {
        cells.put(local, List.copyOf(states));
    }

    public void remove(BlockPos local) {
        cells.remove(local);
        lockIds.remove(local);
        copyRolls.remove(local);
        copyScopes.remove(local);
        spans.remove(local);
    }

    @Override
    public int lockIdAt(BlockPos local) {
        return lockIds.getOrDefault(local, 0);
    }

    public void setLockId(BlockPos local, int lockId) {
        if (lockId > 0) lockIds.put(local, lockId);
        else lockIds.remove(local);
    }

    public int nextFreeLockId() {
        int next = 1;
        while (lockIds.containsValue(next)) next++;
        return next;
    }

    public Set<BlockPos> positionsWithLockId(int lockId) {
        return lockIds.entrySet().stream().filter(e -> e.getValue() == lockId).map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    public VariantGroupRefs groupRefs() {
        return new VariantGroupRefs(this);
    }

    public VariantCopyRoll copyRollAt(BlockPos local) {
        return copyRolls.getOrDefault(local, VariantCopyRoll.DEFAULT);
    }

    public void setCopyRoll(BlockPos local, VariantCopyRoll roll) {
        copyRolls.put(local, roll);
    }

    public VariantCopyScope copyScopeAt(BlockPos local) {
        return copyScopes.getOrDefault(local, VariantCopyScope.BOTH);
    }

    public void setCopyScope(BlockPos local, VariantCopyScope scope) {
        copyScopes.put(local, scope);
    }

    public VariantSpan spanAt(BlockPos local) {
        return spans.getOrDefault(local, VariantSpan.DEFAULT);
    }

    public void setSpan(BlockPos local, VariantSpan span) {
        spans.put(local, span);
    }

    /** Copy settings matter only where a room is copied: a portal room's plots. */
    public boolean supportsCopySettings() {
        return false;
    }

    public boolean supportsConnectMode() {
        return true;
    }

    public boolean supportsGrowth() {
        return true;
    }

    @Override
    @Nullable
    public BlockPos anchorOf(int groupId) {
        return positionsWithLockId(groupId).stream().min(ORDER).orElse(null);
    }

    @Override
    public boolean hasCell(BlockPos pos) {
        return cells.containsKey(pos);
    }

    @Override
    public int rankOf(BlockPos pos) {
        int rank = 0;
        for (BlockPos p : cells.keySet()) {
            if (p.equals(pos)) return rank;
            rank++;
        }
        return rank;
    }

    /**
     * The variant roll: a cell (or a whole lock group, which rolls as one) picks one of its eligible rows by
     * weight, references followed, from the world seed and the carriage index.
     */
    @Override
    @Nullable
    public VariantState resolve(BlockPos pos, int lockId, List<VariantState> states, long worldSeed, int index) {
        long salt = lockId > 0 ? lockId * 0x9E3779B97F4A7C15L : key.hashCode() + pos.hashCode();
        VariantState picked = roll(VariantConditions.eligible(states, pos, this, worldSeed, index),
                new Random(worldSeed ^ salt ^ index * 0xC2B2AE3D27D4EB4FL), index);
        return picked == null || !picked.isGroupRef() ? picked
                : VariantGroupRefs.follow(picked, groupRefs(), groupRefs().graph(), worldSeed, index);
    }

    /** A weighted pick, televisions weighed by who is live for carriage {@code index}. */
    @Nullable
    static VariantState roll(List<VariantState> options, Random random, int index) {
        int total = 0;
        for (VariantState s : options) total += LiveTvWeighting.variantWeight(s, index);
        if (total <= 0) return null;
        int pick = random.nextInt(total);
        for (VariantState s : options) {
            pick -= LiveTvWeighting.variantWeight(s, index);
            if (pick < 0) return s;
        }
        return null;
    }

    public void save() throws IOException {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, List<VariantState>> e : cells.entrySet()) {
            BlockPos p = e.getKey();
            CompoundTag cell = new CompoundTag();
            cell.putIntArray("pos", new int[] {p.getX(), p.getY(), p.getZ()});
            cell.putInt("lock", lockIdAt(p));
            cell.putInt("roll", copyRollAt(p).ordinal());
            cell.putInt("scope", copyScopeAt(p).ordinal());
            cell.putInt("span", spanAt(p).toByte());
            ListTag rows = new ListTag();
            for (VariantState s : e.getValue()) rows.add(s.save());
            cell.put("rows", rows);
            list.add(cell);
        }
        tag.put("cells", list);
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(tag, file);
    }

    private void load() {
        if (!Files.exists(file)) return;
        try {
            ListTag list = NbtIo.readCompressed(file).getList("cells", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag cell = list.getCompound(i);
                int[] p = cell.getIntArray("pos");
                BlockPos pos = new BlockPos(p[0], p[1], p[2]);
                List<VariantState> rows = new ArrayList<>();
                ListTag saved = cell.getList("rows", Tag.TAG_COMPOUND);
                for (int r = 0; r < saved.size(); r++) rows.add(VariantState.load(saved.getCompound(r)));
                put(pos, rows);
                setLockId(pos, cell.getInt("lock"));
                setCopyRoll(pos, VariantCopyRoll.values()[cell.getInt("roll")]);
                setCopyScope(pos, VariantCopyScope.values()[cell.getInt("scope")]);
                setSpan(pos, VariantSpan.fromByte(cell.getInt("span")));
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
