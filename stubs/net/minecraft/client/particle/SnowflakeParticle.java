// Stand-in for Minecraft's snowflake particle: a particle that mixins may tick after it moves, and drift with the wind.
package net.minecraft.client.particle;

import games.brennan.dungeontrain.client.wind.WindDriftParticle;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.fml.loading.MixinCallbacks;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class SnowflakeParticle extends Particle implements WindDriftParticle {
    public SnowflakeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    @Override
    public void tick() {
        // Minecraft's snowflake tick also animates its sprite and slows its motion; this one does
        // neither.
        super.tick();
        MixinCallbacks.inject(SnowflakeParticle.class, "tick", "TAIL", this, new CallbackInfo("tick", false));
    }

    @Override
    public void dungeontrain$primeDrift() {
        MixinCallbacks.call(SnowflakeParticle.class, "dungeontrain$primeDrift", this);
    }
}
