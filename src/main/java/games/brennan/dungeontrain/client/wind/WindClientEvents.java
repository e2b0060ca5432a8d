package games.brennan.dungeontrain.client.wind;

import dev.ryanhcode.sable.sublevel.SubLevel;

import games.brennan.dungeontrain.client.ClientUpsideDownBand;
import games.brennan.dungeontrain.client.GraphicsCapabilities;
import games.brennan.dungeontrain.wind.GroundExposure;
import games.brennan.dungeontrain.wind.TrainExposure;
import games.brennan.dungeontrain.wind.WindDistance;
import games.brennan.dungeontrain.wind.WindProfile;
import games.brennan.dungeontrain.wind.WindPush;
import games.brennan.dungeontrain.wind.WindSample;
import games.brennan.dungeontrain.wind.WindZones;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3dc;

/**
 * Client loop for the wind: steers the visual drift, pushes the exposed
 * player, feeds the sound and overlay, and does the streaks fallback.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class WindClientEvents {

    /** Fallback streaks per tick per unit of wind strength. */
    private static final double FALLBACK_RATE = 60.0;
    /** Fallback streaks per tick, at most. */
    private static final int FALLBACK_MAX_PER_TICK = 3;
    /** Streak spawn distance upwind of the player, in blocks. */
    private static final double FALLBACK_UPWIND_MIN = 6.0;
    private static final double FALLBACK_UPWIND_MAX = 18.0;
    /** Streak spawn width, ± blocks from the wind line. */
    private static final double FALLBACK_SPREAD = 10.0;

    /** Largest believable carriage step per tick; anything beyond is a jump, not real speed. */
    private static final double MAX_CARRIAGE_STEP = 4.0;
    /** Smoothing factor for the carriage velocity. */
    private static final double VELOCITY_SMOOTHING = 0.3;

    /** Last tick's carriage and its position, to difference against. */
    private static SubLevel lastSub = null;
    private static double lastX = 0.0, lastZ = 0.0;
    /** Smoothed carriage velocity, so the drift does not twitch on the tick-quantised speed. */
    private static double smoothVx = 0.0, smoothVz = 0.0;

    private WindClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // While paused the whole loop is skipped, so no push, smoothing or particles advance.
        if (player == null || level == null || mc.isPaused()) return;

        // Outside the Overworld or with the wind off: calm the drift and release
        // the overlay, feel and sound.
        if (level.dimension() != Level.OVERWORLD || !ClientWind.active()) {
            stillWindy(level);
            AmbientWind.release();
            WindFeel.calm();
            WindSound.silence();
            WindDebugState.clear(level.dimension() == Level.OVERWORLD ? "wind off" : "not in the Overworld");
            return;
        }

        // Inside a dimensional carriage there is no wind: hold the drift calm
        // and release the rest.
        if (ClientUpsideDownBand.isInPortalTwinSpace(
                (int) Math.floor(player.getX()), (int) Math.floor(player.getY()))) {
            stillWindy(level);
            AmbientWind.release();
            WindFeel.calm();
            WindSound.silence();
            WindDebugState.clear("in a dimensional carriage: no wind");
            return;
        }

        long tick = level.getGameTime();
        WindProfile profile = ClientWind.profile();
        // The sub-level under the player counts only past the start of the journey.
        boolean pastStart = ClientWind.pastStart(player.getX());
        SubLevel sub = pastStart ? TrainExposure.subLevelUnder(level, player) : null;
        // Deep Dark muting: scale the wind down where WindZones says so.
        double deepDark = WindZones.deepDarkFactor(level, player.blockPosition());
        WindSample now = ClientWind.sampleAt(player.getX(), tick).scaled(deepDark);
        TrainExposure.Result exposure = classify(sub, player, now);
        String skip = skipReason(player, sub);

        // Sneaking braces against the wind; in the air the profile's air factor applies.
        double sneakFactor = player.isShiftKeyDown() ? profile.sneakFactor() : 1.0;
        double appliedAccel = 0.0;

        // Push only an exposed player who is not skipped.
        if (skip == null && exposure.exposed()) {
            appliedAccel = WindPush.apply(player, now, profile, sneakFactor);
        }

        // The wind felt by the player, for the on-screen feedback.
        double factor = player.onGround() ? 1.0 : profile.airFactor();
        // The readout is zero exactly when the push above was not applied, so the feedback never
        // shows wind the player is not taking.
        double windOnYou = skip != null || !exposure.exposed() ? 0.0
            : now.strength() * sneakFactor * factor;
        WindFeel.update(windOnYou, now);

        // The visual front: a sample the profile's lead ticks ahead, so visuals
        // arrive before the wind does. The push above stays on the real `now`.
        var vLeadTicks = profile.visualLeadTicks();
        // The same Deep Dark factor scales the lead sample, so the visuals and the push mute
        // together.
        WindSample ahead = ClientWind.sampleAt(player.getX(), tick + vLeadTicks).scaled(deepDark);

        WindSound.update(player, now, ahead, exposure, TrainExposure.underTerrain(player));

        // Visuals read the stronger of now and ahead.
        WindSample visual = visualSample(now, ahead);

        // Carriage velocity, so the drift and the streaks ride with the train.
        double[] loopVel = carriageVelocity(sub);

        WindyDrive.set(visual.strength(), visual.gust01(), visual.headingRad(), loopVel[0], loopVel[1]);
        // The whole-screen overlay.
        AmbientWind.set(visual, GraphicsCapabilities.shaderPackActive());
        // Foreground snowflakes from the visual wind.
        WindSnowflakes.tick(mc, level, visual);

        boolean directional = WindyPresence.directional();
        // Fallback streaks appear only on a train, with directional visuals absent and wind not
        // calm.
        if (!directional && sub != null && !visual.isCalm()) {
            fallbackStreaks(level, player, visual, loopVel);
        }

        // The debug-screen tap: everything above in one record.
        double windD = WindDistance.at(profile, player.getX(), ClientWind.startX());
        WindDebugState.record(new WindDebugState.Frame(
                tick, windD, ClientWind.startX(), profile.stageAt(windD),
                now, ahead, vLeadTicks,
                sub != null, exposure, skip,
                player.onGround(), player.isShiftKeyDown(),
                appliedAccel, WindPush.accel(player, now, profile, sneakFactor),
                player.getDeltaMovement().x, player.getDeltaMovement().z,
                directional, WindyDrive.strength()));
    }

    /**
     * Calms the drift while the wind is still known in the Overworld;
     * otherwise releases it.
     */
    private static void stillWindy(ClientLevel level) {
        // Calming keeps the drift driven toward still air; releasing hands it back entirely once
        // the wind is not known or the level is not the Overworld.
        if (level.dimension() == Level.OVERWORLD && ClientWind.known()) {
            WindyDrive.calm();
        } else {
            WindyDrive.release();
        }
    }

    /** Smoothed per-tick carriage velocity (x, z), zero when not on a sub-level. */
    private static double[] carriageVelocity(SubLevel sub) {
        if (sub == null) {
            // Forgetting the carriage off a sub-level keeps a later return to it from differencing
            // against a stale position.
            lastSub = null;
            return new double[] { 0.0, 0.0 };
        }
        Vector3dc p = sub.logicalPose().position();
        double vx = 0.0, vz = 0.0;
        // The first tick on a carriage has no earlier position on that same carriage, so the step
        // stays zero rather than differencing two sub-levels.
        if (sub == lastSub) {
            vx = p.x() - lastX;
            vz = p.z() - lastZ;
            // A relocation teleports the carriage; that is not a speed, so zero it.
            if (vx * vx + vz * vz > MAX_CARRIAGE_STEP * MAX_CARRIAGE_STEP) {
                vx = 0.0;
                vz = 0.0;
            }
        }
        // Remember this carriage and its position for the next tick.
        lastSub = sub;
        lastX = p.x();
        lastZ = p.z();
        // Exponential smoothing of the per-tick step.
        smoothVx += (vx - smoothVx) * VELOCITY_SMOOTHING;
        smoothVz += (vz - smoothVz) * VELOCITY_SMOOTHING;
        return new double[] { smoothVx, smoothVz };
    }

    /** The wind the visuals act on: the stronger of now and ahead. */
    static WindSample visualSample(WindSample now, WindSample ahead) {
        // On a tie, the lead sample wins.
        return now.strength() > ahead.strength() ? now : ahead;
    }

    /** No exposure in calm; otherwise train exposure on a sub-level, open-ground exposure off it. */
    private static TrainExposure.Result classify(SubLevel sub, LocalPlayer player, WindSample now) {
        // Calm counts as not exposed even on a train, so no push and no felt wind follow.
        if (now.isCalm()) return TrainExposure.Result.NOT_ON_TRAIN;
        if (sub != null) return TrainExposure.classify(sub, player, now.dirX(), now.dirZ());
        // Open ground.
        return GroundExposure.classify(player, now.dirX(), now.dirZ());
    }

    /** Why this player takes no push and no readout this tick, or null if they do. */
    private static String skipReason(LocalPlayer player, SubLevel sub) {
        if (player.isSpectator()) return "spectator";
        if (player.getAbilities().flying) return "flying";
        if (player.isPassenger()) return "riding";
        if (player.isFallFlying()) return "elytra";
        // Water skips the push only off a sub-level.
        if (sub == null && player.isInWater()) return "in water";
        return null;
    }

    /** Cloud streaks upwind of the player, used when no directional wind visuals are present. */
    private static void fallbackStreaks(ClientLevel level, LocalPlayer player, WindSample w, double[] loopVel) {
        RandomSource r = level.random;
        // Near calm the streaks fade out with everything else.
        double expected = Math.min(FALLBACK_MAX_PER_TICK, w.strength() * FALLBACK_RATE)
                * WindFeelMath.calmFade(w.strength());
        // Stochastic rounding keeps the average rate fractional: an expected 2.4 gives 2 streaks
        // always, plus a third with probability 0.4.
        int n = (int) expected + (r.nextDouble() < expected - Math.floor(expected) ? 1 : 0);
        double dx = w.dirX(), dz = w.dirZ();
        // Streak speed grows with strength: strength 0.05 gives 0.1 + 0.5 = 0.6 blocks per tick
        // along the wind, before the carriage velocity is added.
        double speed = 0.1 + w.strength() * 10.0;
        for (int i = 0; i < n; i++) {
            double back = FALLBACK_UPWIND_MIN + r.nextDouble() * (FALLBACK_UPWIND_MAX - FALLBACK_UPWIND_MIN);
            double side = (r.nextDouble() * 2.0 - 1.0) * FALLBACK_SPREAD;
            // Moving back along the wind direction puts the spawn upwind, and (-dz, dx) is the
            // direction turned a right angle, so `side` spreads the streaks across the wind line.
            double x = player.getX() - dx * back - dz * side;
            double z = player.getZ() - dz * back + dx * side;
            // Spawn height runs from half a block below the feet to 3.5 blocks above.
            double y = player.getY() + r.nextDouble() * 4.0 - 0.5;
            // No streaks in sheltered spots.
            if (WindVisualShelter.sheltered(level, x, y, z)) continue;
            // Adding the carriage velocity makes the streaks ride with the train instead of
            // falling behind it.
            level.addParticle(ParticleTypes.CLOUD, x, y, z, dx * speed + loopVel[0], 0.0, dz * speed + loopVel[1]);
        }
    }

    /** Reset all wind state on logout. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Every wind piece is cleared so the next world starts from calm.
        ClientWind.reset();
        WindyDrive.release();
        AmbientWind.reset();
        WindFeel.reset();
        WindSound.silence();
    }
}
