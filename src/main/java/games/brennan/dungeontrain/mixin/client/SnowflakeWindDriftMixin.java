package games.brennan.dungeontrain.mixin.client;

import games.brennan.dungeontrain.client.wind.AmbientWind;
import games.brennan.dungeontrain.client.wind.WindDriftParticle;
import games.brennan.dungeontrain.mixin.client.windy.WindyParticleAccessor;

import net.minecraft.client.particle.SnowflakeParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Snowflakes drift with the ambient wind the screen shows ({@link AmbientWind#driftX()}): each tick a flake eases its
 * sideways velocity toward the wind's, and a primed flake takes it at once.
 */
@Mixin(SnowflakeParticle.class)
public abstract class SnowflakeWindDriftMixin implements WindDriftParticle {

    /** Share of the gap to the wind's drift a flake closes each tick. */
    private static final double EASE = 0.15;

    @Inject(method = "tick", at = @At("TAIL"))
    private void dungeontrain$drift(CallbackInfo ci) {
        WindyParticleAccessor flake = (WindyParticleAccessor) (Object) this;
        flake.dungeontrain$setXd(flake.dungeontrain$getXd() + (AmbientWind.driftX() - flake.dungeontrain$getXd()) * EASE);
        flake.dungeontrain$setZd(flake.dungeontrain$getZd() + (AmbientWind.driftZ() - flake.dungeontrain$getZd()) * EASE);
    }

    @Override
    public void dungeontrain$primeDrift() {
        WindyParticleAccessor flake = (WindyParticleAccessor) (Object) this;
        flake.dungeontrain$setXd(AmbientWind.driftX());
        flake.dungeontrain$setZd(AmbientWind.driftZ());
    }
}
