// Stand-in for Minecraft's AbstractTickableSoundInstance: a sound whose volume and pitch its own tick changes, until it stops.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * The random argument is ignored here; Minecraft keeps it to pick the sound's variant.
 */
public abstract class AbstractTickableSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected boolean looping;
    protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR;
    protected boolean relative;
    protected float volume = 1.0F, pitch = 1.0F;
    protected double x, y, z;
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
    }

    public abstract void tick();

    public boolean isStopped() { return stopped; }

    protected final void stop() { stopped = true; }

    public boolean canStartSilent() { return false; }

    public SoundEvent getSound() { return sound; }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }
}
