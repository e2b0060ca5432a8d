/*
 * Keeps, for each cell of one plot, a link to a shipped loot prefab and an optional pool of the
 * cell's own. loadFor reads the whole file into a fresh store on every call, and setLink changes
 * only that instance. save writes the store back, so edits take effect only when saved from the
 * store they were made on. poolAt picks the pool a cell uses.
 */
package games.brennan.dungeontrain.editor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import games.brennan.dungeontrain.track.variant.TrackKind;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * A plot's container contents: per cell, the loot prefab it is linked to and its own pool, saved in the running
 * world's folder ({@code data/dungeontrain_contents/<plot key>.dat}).
 */
public final class ContainerContentsStore {
    private final Path file;
    private final Map<BlockPos, String> links = new HashMap<>();
    private final Map<BlockPos, ContainerContentsPool> pools = new HashMap<>();

    private ContainerContentsStore(Path file) {
        this.file = file;
    }

    /** The plot key of a track piece's plot, such as a portal room's. */
    public static String trackPlotKey(TrackKind kind, String name) {
        // For example, PORTAL_ROOM and "carriage" give "portal_room/carriage", which
        // BlockVariantPlot also resolves to the carriage plot.
        return kind.name().toLowerCase(Locale.ROOT) + "/" + name;
    }

    public static ContainerContentsStore loadFor(String plotKey) {
        // Slashes and colons in the key become underscores, so "portal_room/carriage" is stored as
        // portal_room_carriage.dat; this needs a running server.
        Path file = ServerLifecycleHooks.getCurrentServer().getWorldPath(LevelResource.ROOT)
                .resolve("data/dungeontrain_contents/" + plotKey.replace('/', '_').replace(':', '_') + ".dat");
        ContainerContentsStore store = new ContainerContentsStore(file);
        // With no file yet, the store is empty and every cell falls back to the empty pool.
        if (Files.exists(file)) {
            try {
                CompoundTag tag = NbtIo.readCompressed(file);
                for (String k : tag.getAllKeys()) {
                    // Each top-level key is a cell position, written by save as "x,y,z".
                    String[] p = k.split(",");
                    BlockPos pos = new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                    CompoundTag cell = tag.getCompound(k);
                    if (cell.contains("link")) store.links.put(pos, cell.getString("link"));
                    // Reading a missing "pool" string gives empty text, which parses as an empty
                    // pool. The filter drops that pool, so a cell that only has a link is not
                    // shadowed by an empty own pool, which poolAt would prefer over the link.
                    LootPrefabStore.poolFromText(cell.getString("pool")).filter(pool -> cell.contains("pool"))
                            .ifPresent(pool -> store.pools.put(pos, pool));
                }
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return store;
    }

    public String linkAt(BlockPos pos) {
        return links.get(pos);
    }

    public void setLink(BlockPos pos, String prefabId) {
        links.put(pos, prefabId);
    }

    /** The cell's own pool, else its linked prefab's, else an empty one. */
    public ContainerContentsPool poolAt(BlockPos pos) {
        ContainerContentsPool own = pools.get(pos);
        if (own != null) return own;
        String link = links.get(pos);
        // A link whose prefab cannot be loaded or parsed also falls back to the empty pool.
        return link == null ? ContainerContentsPool.empty()
                : LootPrefabStore.load(link).map(LootPrefabStore.Data::pool).orElse(ContainerContentsPool.empty());
    }

    public void save() throws IOException {
        CompoundTag tag = new CompoundTag();
        // A cell is written if it has a link, an own pool or both, each under its "x,y,z" key.
        java.util.Set<BlockPos> all = new java.util.HashSet<>(links.keySet());
        all.addAll(pools.keySet());
        // The chest's id only heads each pool's text as a comment line, which poolFromText skips
        // when reading.
        ResourceLocation chest = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(Blocks.CHEST);
        for (BlockPos pos : all) {
            CompoundTag cell = new CompoundTag();
            if (links.containsKey(pos)) cell.putString("link", links.get(pos));
            if (pools.containsKey(pos)) cell.putString("pool", LootPrefabStore.poolText(pools.get(pos), chest));
            tag.put(pos.getX() + "," + pos.getY() + "," + pos.getZ(), cell);
        }
        // Creates data/dungeontrain_contents if it is missing. The whole file is rewritten from
        // this store, so cells not held here are dropped.
        Files.createDirectories(file.getParent());
        NbtIo.writeCompressed(tag, file);
    }
}
