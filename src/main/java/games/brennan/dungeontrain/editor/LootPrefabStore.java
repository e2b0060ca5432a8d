package games.brennan.dungeontrain.editor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Named loot pools ("prefabs") shipped with the mod in {@code data/dungeontrain/loot_prefab/<id>.txt}, and
 * the pool's text form: a {@code fill <min> <max>} line, a {@code key <item>} line and one
 * {@code <weight> <item> [count]} line per entry.
 */
public final class LootPrefabStore {
    private LootPrefabStore() {}

    public record Data(String id, ContainerContentsPool pool) {}

    public static Optional<Data> load(String prefabId) {
        try (InputStream in = LootPrefabStore.class.getResourceAsStream("/data/dungeontrain/loot_prefab/" + prefabId + ".txt")) {
            if (in == null) return Optional.empty();
            return poolFromText(new String(in.readAllBytes(), StandardCharsets.UTF_8)).map(p -> new Data(prefabId, p));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /** The pool as text; {@code blockId} names the block it fills, as a comment. */
    public static String poolText(ContainerContentsPool pool, ResourceLocation blockId) {
        StringBuilder sb = new StringBuilder("# ").append(blockId).append('\n');
        sb.append("fill ").append(pool.fillMin()).append(' ').append(pool.fillMax()).append('\n');
        sb.append("key ").append(pool.vaultKey()).append('\n');
        for (ContainerContentsEntry e : pool.entries()) {
            sb.append(e.weight()).append(' ').append(e.itemId()).append(' ').append(e.count()).append('\n');
        }
        return sb.toString();
    }

    /** A pool read from text; empty when a line can't be read. */
    public static Optional<ContainerContentsPool> poolFromText(String text) {
        ContainerContentsPool pool = ContainerContentsPool.empty();
        List<ContainerContentsEntry> entries = new ArrayList<>();
        try {
            for (String line : text.split("\n")) {
                String[] w = line.trim().split("\\s+");
                if (w[0].isEmpty() || w[0].startsWith("#")) continue;
                if (w[0].equals("fill")) {
                    pool = new ContainerContentsPool(pool.entries(), Integer.parseInt(w[1]), Integer.parseInt(w[2]), pool.vaultKey());
                } else if (w[0].equals("key")) {
                    pool = pool.withVaultKey(w[1]);
                } else {
                    entries.add(new ContainerContentsEntry(w[1], Integer.parseInt(w[0]), w.length > 2 ? Integer.parseInt(w[2]) : 1));
                }
            }
        } catch (RuntimeException e) {
            return Optional.empty();
        }
        return Optional.of(new ContainerContentsPool(List.copyOf(entries), pool.fillMin(), pool.fillMax(), pool.vaultKey()));
    }
}
