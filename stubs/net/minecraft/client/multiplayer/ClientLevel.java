// Stand-in for Minecraft's ClientLevel: the level the client shows (the overworld, the only one here).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
