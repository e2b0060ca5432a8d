// Stand-in for Minecraft's SoundManager: there is no audio here, so a sound played is dropped.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public final class SoundManager {
    public void play(SimpleSoundInstance sound) {}
}
