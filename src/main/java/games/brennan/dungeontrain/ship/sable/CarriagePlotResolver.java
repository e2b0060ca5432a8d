/*
 * Finds which carriage's sub-level owns a chunk. It scans the level's carriages in order and
 * returns the first whose plot contains the chunk.
 */
package games.brennan.dungeontrain.ship.sable;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import games.brennan.dungeontrain.train.Trains;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/** Plain version of the mod's train: the carriage sub-level whose plot holds a chunk. */
public final class CarriagePlotResolver {

    private CarriagePlotResolver() {}

    public static @Nullable ServerSubLevel subLevelAt(ServerLevel level, ChunkPos chunk) {
        for (Trains.Carriage c : Trains.allCarriages(level)) {
            // A removed sub-level reads as null and is skipped, so only carriages still in the
            // level can match. The method returns null when none does.
            ServerSubLevel sub = ((SableManagedShip) c.ship()).subLevel();
            if (sub != null && sub.getPlot().contains(chunk)) return sub;
        }
        return null;
    }
}
