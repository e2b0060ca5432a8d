// Stand-in for Minecraft's ClientLevel: the client's view of the level the player is in (the overworld, the only one
// here), finding entities by network id.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    private final Level level;
    private final Entity self;

    public ClientLevel(Level level, Entity self) {
        super(true);
        this.level = level;
        this.self = self;
    }

    public Entity getEntity(int id) {
        if (self.getId() == id) return self;
        return level.getEntities().stream().filter(e -> e.getId() == id).findFirst().orElse(null);
    }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
}
