package games.brennan.dungeontrain.wind;

import net.minecraft.client.player.LocalPlayer;

/** The wind's push on the player: an acceleration along the wind, added to their motion. */
public final class WindPush {

    private WindPush() {}

    /** Pushes the player one tick and returns the acceleration applied. */
    public static double apply(LocalPlayer player, WindSample wind, WindProfile profile, double sneakFactor) {
        double a = accel(player, wind, profile, sneakFactor);
        if (a > 0.0) player.setDeltaMovement(player.getDeltaMovement().add(wind.dirX() * a, 0.0, wind.dirZ() * a));
        return a;
    }

    /** The acceleration the wind would apply this tick: its push, braced by sneaking, weaker in the air. */
    public static double accel(LocalPlayer player, WindSample wind, WindProfile profile, double sneakFactor) {
        if (wind.isCalm()) return 0.0;
        return wind.strength() * sneakFactor * (player.onGround() ? 1.0 : profile.airFactor());
    }
}
