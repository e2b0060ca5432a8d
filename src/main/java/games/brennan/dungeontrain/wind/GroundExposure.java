package games.brennan.dungeontrain.wind;

import net.minecraft.client.player.LocalPlayer;

/** How open a player off the train is to the wind: terrain overhead, cover, a wall upwind. */
public final class GroundExposure {

    private GroundExposure() {}

    /** Exposure on open ground to a wind toward {@code (dirX, dirZ)}. */
    public static TrainExposure.Result classify(LocalPlayer player, double dirX, double dirZ) {
        TrainExposure.Result r = TrainExposure.shelter(player.level(), player.getX(), player.getY(), player.getZ(), dirX, dirZ);
        return r == TrainExposure.Result.EXPOSED && TrainExposure.underTerrain(player) ? TrainExposure.Result.IN_TUNNEL : r;
    }
}
