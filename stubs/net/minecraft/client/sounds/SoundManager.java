// Stand-in for Minecraft's SoundManager: no audio here; it keeps the sounds playing and ticks the tickable ones until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public final class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    /** Told of each sound that starts (the launcher prints it). */
    public java.util.function.Consumer<SoundInstance> listener = s -> {};

    public void play(SoundInstance sound) {
        listener.accept(sound);
        if (sound instanceof AbstractTickableSoundInstance) playing.add(sound);
    }

    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }

    /** The sounds playing now. */
    public List<SoundInstance> playing() { return List.copyOf(playing); }

    public void tick() {
        for (SoundInstance s : List.copyOf(playing)) if (s instanceof AbstractTickableSoundInstance t) t.tick();
        playing.removeIf(s -> s instanceof AbstractTickableSoundInstance t && t.isStopped());
    }
}
