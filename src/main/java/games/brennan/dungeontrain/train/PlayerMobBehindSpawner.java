package games.brennan.dungeontrain.train;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.primitives.AABBdc;

/** Plain version of the mod's train: finds the carriage group a point is in. */
public final class PlayerMobBehindSpawner {

    private PlayerMobBehindSpawner() {}

    /** The group whose world box holds the point, or {@code null}. */
    public static @Nullable Trains.Carriage groupContaining(List<Trains.Carriage> carriages, double x, double y, double z) {
        for (Trains.Carriage c : carriages) {
            AABBdc b = c.ship().worldAABB();
            if (x >= b.minX() && x <= b.maxX() && y >= b.minY() && y <= b.maxY() + 2 && z >= b.minZ() && z <= b.maxZ()) {
                return c;
            }
        }
        return null;
    }
}
