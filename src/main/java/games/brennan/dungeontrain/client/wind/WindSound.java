package games.brennan.dungeontrain.client.wind;

import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.wind.TrainExposure;
import games.brennan.dungeontrain.wind.WindSample;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The wind loops: a {@code breeze} bed, a {@code gust} overlay that swells with the sample's
 * gust share, and a {@code buffet} layer while the player is being pushed. Scaled by:
 *
 * <ul>
 *   <li>the wind strength (quiet breeze → roaring gale),</li>
 *   <li>a muffling factor for the player's exposure, so cover and tunnels go quiet,</li>
 *   <li>a <em>boost</em> while the player is actually being pushed.</li>
 * </ul>
 */
final class WindSound {

    private WindSound() {}

    /** Wind strength at which the loops reach full level. */
    private static final double FULL_PUSH = 0.03;

    // Breeze (the always-on bed) — it swells with gusts too.
    private static final float BREEZE_MAX_VOLUME = 0.6F;
    private static final float BREEZE_GUST_BOOST = 0.35F;   // extra breeze weight in full gust

    // Gust (the swell).
    private static final float GUST_MAX_VOLUME = 1.0F;

    // Smoothing: calm ease (exponential per tick), a faster rise while pushed, and the pushed
    // breeze floor and span.
    private static final float EASE = 0.12F;
    private static final float EASE_PUSHED = 0.35F;
    private static final float PUSHED_FLOOR = 0.2F;
    private static final float PUSHED_SPAN = 0.6F;

    // Buffet (while pushed) — fixed low pitch with a volume tremolo.
    private static final float BUFFET_MAX_VOLUME = 0.7F;
    private static final float BUFFET_PITCH = 0.5F;
    private static final float BUFFET_TREMOLO_HZ = 4.0F;
    private static final float BUFFET_TREMOLO_DEPTH = 0.6F;

    private static Loop breeze;
    private static Loop gust;
    private static Loop buffet;

    /** Called every client tick with the current and look-ahead wind samples, the local exposure,
     *  and whether the player is under terrain. */
    static void update(LocalPlayer player, WindSample now, WindSample ahead,
                       TrainExposure.Result exposure, boolean underTerrain) {
        double muffle = muffle(exposure, underTerrain);
        double level = Math.min(1.0, ahead.strength() / FULL_PUSH);
        double gustShare = ahead.gust01();
        double volume = ClientDisplayConfig.getWindVolume();

        // One pitch for both loops so they never shear against each other; lowered when muffled.
        float pitch = (float) ((0.55 + 0.60 * level) * (muffle < 1.0 ? 0.8 : 1.0));
        breeze = ensure(breeze, pitch);
        gust = ensure(gust, pitch);
        double loud = Math.sqrt(level) * muffle * volume;
        double breezeVol = loud * (BREEZE_MAX_VOLUME + BREEZE_GUST_BOOST * gustShare);
        double gustVol = loud * GUST_MAX_VOLUME * gustShare;
        // While pushed, the breeze gets a floor from the push and the gust also follows `now`.
        double target = WindFeel.target();
        boolean pushed = target > 0.0;
        if (pushed) {
            breezeVol = Math.max(breezeVol,
                    (PUSHED_FLOOR + PUSHED_SPAN * target) * muffle * volume);
            double loudNow = Math.sqrt(Math.min(1.0,
                    now.strength() / FULL_PUSH)) * muffle * volume;
            gustVol = Math.max(gustVol, loudNow * GUST_MAX_VOLUME * now.gust01());
        }
        // Rise faster while pushed; falls always use the calm ease.
        float rise = pushed ? EASE_PUSHED : EASE;
        breeze.target((float) breezeVol, pitch, rise);
        gust.target((float) gustVol, pitch, rise);

        // The buffet layer: loudness follows the push, pitch is fixed. Once started it keeps
        // being updated so it can fade out after the push ends.
        if (pushed || buffet != null) {
            if (pushed) buffet = ensure(buffet, BUFFET_PITCH);
            if (buffet != null) {
                buffet.tremolo(BUFFET_TREMOLO_HZ, BUFFET_TREMOLO_DEPTH);
                buffet.target(pushed
                        ? (float) (BUFFET_MAX_VOLUME * Math.sqrt(target) * muffle * volume)
                        : 0.0F,
                        BUFFET_PITCH, EASE_PUSHED);
            }
        }
    }

    static void silence() {
        if (breeze != null) breeze.target(0.0F, breeze.pitchTarget);
        if (gust != null) gust.target(0.0F, gust.pitchTarget);
        if (buffet != null) buffet.target(0.0F, buffet.pitchTarget);
    }

    /** 0 under cover / in a tunnel / under terrain; 0.7 in a lee; 1 out in the open. */
    private static double muffle(TrainExposure.Result exposure, boolean underTerrain) {
        if (underTerrain) return 0.0;
        return switch (exposure) {
            case UNDER_COVER, IN_TUNNEL -> 0.0;
            case IN_LEE -> 0.7;
            default -> 1.0;
        };
    }

    private static final double SABLE_BYPASS_Z = -1.0e7;

    private static Loop ensure(Loop loop, float basePitch) {
        Minecraft mc = Minecraft.getInstance();
        if (loop == null || loop.isStopped() || !mc.getSoundManager().isActive(loop)) {
            Loop fresh = new Loop(SoundEvents.ELYTRA_FLYING, basePitch);
            mc.getSoundManager().play(fresh);
            loop = fresh;
        }
        return loop;
    }

    /** A relative, looping sound whose volume eases toward a target each tick. */
    private static final class Loop extends AbstractTickableSoundInstance {
        private float volumeTarget = 0.0F;
        private float pitchTarget;
        private float rise = EASE;   // ease used while the volume rises
        private float level = 0.001F;
        // Optional volume tremolo — off by default; tremoloHz = cycles per second.
        private float tremoloHz = 0.0F;
        private float tremoloDepth = 0.0F;
        private float phase = 0.0F;

        Loop(SoundEvent event, float pitch) {
            super(event, SoundSource.AMBIENT,
                    RandomSource.create());
            this.looping = true;
            this.delay = 0;
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.relative = true;
            this.volume = 0.001F;
            this.pitch = pitch;
            this.pitchTarget = pitch;
            // Positional coordinates parked far away; the sound plays relative to the listener
            // without attenuation.
            this.x = 0.0;
            this.y = 0.0;
            this.z = SABLE_BYPASS_Z;
        }

        /** Sets what {@link #level} should ease toward (plus its pitch), rising at the calm ease. */
        void target(float volume, float pitch) {
            target(volume, pitch, EASE);
        }

        /** As above, but rises converge at {@code rise} instead of the calm ease. Falls always
         *  use the calm ease. */
        void target(float volume, float pitch, float rise) {
            this.volumeTarget = Math.max(0.0F, volume);
            this.pitchTarget = Math.max(0.5F, Math.min(2.0F, pitch));
            this.rise = rise;
        }

        /** Sets the volume tremolo (0 hz = off). */
        void tremolo(float hz, float depth) {
            this.tremoloHz = hz;
            this.tremoloDepth = depth;
        }

        /** Allowed to start while silent. */
        @Override public boolean canStartSilent() { return true; }

        @Override
        public void tick() {
            if (Minecraft.getInstance().level == null) {
                this.stop();
                return;
            }
            // Rise at this call's rate, fall at the calm ease, pitch always calm.
            float ease = volumeTarget > level ? rise : EASE;
            level = Math.max(0.001F, level + (volumeTarget - level) * ease);
            // Volume tremolo: a sine dip of up to `depth` below the eased level.
            float flutter = 1.0F;
            if (tremoloHz > 0.0F) {
                phase = (phase + tremoloHz / 20.0F) % 1.0F;
                flutter = 1.0F - tremoloDepth * (0.5F + 0.5F * (float) Math.sin(phase * 2.0 * Math.PI));
            }
            this.volume = Math.max(0.001F, level * flutter);
            this.pitch += (pitchTarget - pitch) * EASE;
        }
    }
}
