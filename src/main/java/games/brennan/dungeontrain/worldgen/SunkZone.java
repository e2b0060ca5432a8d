package games.brennan.dungeontrain.worldgen;

/** Plain version of the mod's world generation: the stretches of X where the terrain is sunk. */
public final class SunkZone {

    private SunkZone() {}

    public static boolean contains(WorldGenCycle cycle, int blockX) {
        return Math.floorMod(blockX, cycle.period()) < cycle.sunkLength();
    }
}
