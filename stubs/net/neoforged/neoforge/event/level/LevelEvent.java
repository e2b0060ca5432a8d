// Stand-in for NeoForge's LevelEvent: a game event about a level, with Load fired as the server loads each level and Unload as it stops.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() { return level; }

    public static final class Load extends LevelEvent {
        public Load(Level level) { super(level); }
    }

    public static final class Unload extends LevelEvent {
        public Unload(Level level) { super(level); }
    }
}
