package games.brennan.dungeontrain.worldgen.legacy.preset;

import games.brennan.dungeontrain.world.DungeonTrainWorldData;

import net.minecraft.server.level.ServerLevel;

/**
 * Plain version of the mod's world generation: how far the sunk zone's Amplified terrain is dropped, leaving
 * an attic above it. A Dungeon Train world (one that starts with a train) is generated with the drop.
 */
public record AmplifiedDrop(int depth) {

    /** Blocks the sunk zone's terrain is dropped. */
    static final int DEPTH = 64;

    public static AmplifiedDrop of(ServerLevel level) {
        return new AmplifiedDrop(DungeonTrainWorldData.get(level).startsWithTrain() ? DEPTH : 0);
    }

    public boolean active() {
        return depth > 0;
    }
}
