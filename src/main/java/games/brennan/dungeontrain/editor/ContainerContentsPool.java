/*
 * Immutable loot pool value. Each with-method returns a new pool, and empty() gives the default
 * fill range of 1 to 3 with the trial key as vault key.
 */
package games.brennan.dungeontrain.editor;

import java.util.List;

/** A weighted loot pool: its entries, how many fill rolls it makes, and (for a vault) the key that opens it. */
public record ContainerContentsPool(List<ContainerContentsEntry> entries, int fillMin, int fillMax, String vaultKey) {
    public static final int DEFAULT_FILL_MIN = 1;
    public static final int DEFAULT_FILL_MAX = 3;

    public static ContainerContentsPool empty() {
        return new ContainerContentsPool(List.of(), DEFAULT_FILL_MIN, DEFAULT_FILL_MAX, "minecraft:trial_key");
    }

    public ContainerContentsPool withVaultKey(String key) {
        return new ContainerContentsPool(entries, fillMin, fillMax, key);
    }

    /**
     * fillMax is raised to at least the new min, so the range never inverts: 1..3 with min 5
     * becomes 5..5, while min 2 gives 2..3.
     */
    public ContainerContentsPool withFillMin(int min) {
        return new ContainerContentsPool(entries, min, Math.max(min, fillMax), vaultKey);
    }

    /**
     * Sum of the entry weights; the roller treats zero or less as nothing to roll.
     */
    public int totalWeight() {
        return entries.stream().mapToInt(ContainerContentsEntry::weight).sum();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public boolean isDefaultRange() {
        return fillMin == DEFAULT_FILL_MIN && fillMax == DEFAULT_FILL_MAX;
    }

    public int size() {
        return entries.size();
    }
}
