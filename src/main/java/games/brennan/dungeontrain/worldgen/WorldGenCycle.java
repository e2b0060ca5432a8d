package games.brennan.dungeontrain.worldgen;

/**
 * Plain version of the mod's world generation: the terrain repeats along X every {@code period} blocks, the
 * first {@code sunkLength} of each period being the sunk zone. The mod's worldgen config is not part of this
 * source, so the cycle is the default one.
 */
public record WorldGenCycle(int period, int sunkLength) {

    public static final WorldGenCycle DEFAULT = new WorldGenCycle(4096, 1024);

    public static WorldGenCycle fromConfig() {
        return DEFAULT;
    }
}
