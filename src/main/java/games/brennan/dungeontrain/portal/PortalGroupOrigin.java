package games.brennan.dungeontrain.portal;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.ship.ManagedShip;
import games.brennan.dungeontrain.train.TrainTransformProvider;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.slf4j.Logger;

/**
 * The <b>world-space corner</b> of a carriage group: the shipyard origin of the train's
 * plot mapped to world space, or the box's minimum corner when there is no plot origin or
 * the mapped corner sits too far below the box.
 */
public final class PortalGroupOrigin {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** How far below the box's minimum corner, per axis, the shell corner may sit and still be trusted. */
    static final double MAX_BELOW_BOX = 0.75;

    /** Ships whose origin has already been logged, so each is logged once. */
    private static final Set<Long> LOGGED = ConcurrentHashMap.newKeySet();

    private PortalGroupOrigin() {}

    public static Vector3d of(ManagedShip ship, AABBdc box) {
        Vector3d boxMin = new Vector3d(box.minX(), box.minY(), box.minZ());
        BlockPos domain = ship.getKinematicDriver() instanceof TrainTransformProvider p
            ? p.getShipyardOrigin() : null;
        if (domain == null) {
            return boxMin;
        }
        Vector3d shell = ship.shipToWorld(new Vector3d(domain.getX(), domain.getY(), domain.getZ()));
        boolean trusted = trusted(shell, boxMin);
        if (LOGGED.add(ship.id())) {
            LOGGER.info("[DungeonTrain] Portal group origin for ship {}: "
                    + "shell ({}, {}, {}) box ({}, {}, {}){}",
                ship.id(), fmt(shell.x), fmt(shell.y), fmt(shell.z),
                fmt(boxMin.x), fmt(boxMin.y), fmt(boxMin.z),
                trusted ? "" : " \u2014 shell corner is below the box, using the box");
        }
        return trusted ? shell : boxMin;
    }

    /**
     * Whether the shell corner sits no more than {@link #MAX_BELOW_BOX} below the box's
     * minimum corner on every axis.
     */
    static boolean trusted(Vector3d shell, Vector3d boxMin) {
        return shell.x >= boxMin.x - MAX_BELOW_BOX
            && shell.y >= boxMin.y - MAX_BELOW_BOX
            && shell.z >= boxMin.z - MAX_BELOW_BOX;
    }

    private static String fmt(double v) {
        return String.format("%.2f", v);
    }
}
