package games.brennan.dungeontrain.ship.sable;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * Plain version of the mod's train: which sub-level carries each entity standing on a carriage.
 * The train's tick records it as it carries them.
 */
public final class SableEntityCarry {

    private static final Map<Entity, SubLevel> CARRIED = new WeakHashMap<>();

    private SableEntityCarry() {}

    /** The sub-level carrying {@code entity}, or {@code null}. */
    public static synchronized @Nullable SubLevel carrier(Entity entity) {
        SubLevel sub = CARRIED.get(entity);
        return sub == null || sub.isRemoved() ? null : sub;
    }

    /** Records that {@code sub} carried {@code entity} this tick; {@code null} lets it go. */
    public static synchronized void carry(Entity entity, @Nullable SubLevel sub) {
        if (sub == null) CARRIED.remove(entity);
        else CARRIED.put(entity, sub);
    }

    /** Detaches {@code entity} from the ship carrying it. */
    public static void shed(Entity entity) {
        carry(entity, null);
    }
}
