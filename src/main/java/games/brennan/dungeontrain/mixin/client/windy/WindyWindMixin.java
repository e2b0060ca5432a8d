/*
 * Intercepts Windy's static wind queries at their start. While WindyDrive.owns() is true, each
 * query returns WindyDrive's value instead of Windy's own; otherwise Windy computes it as usual.
 * Every streak Windy adds is passed to WindyDrive.adopt, whether or not WindyDrive owns the wind.
 */
package games.brennan.dungeontrain.mixin.client.windy;

import games.brennan.dungeontrain.client.wind.WindyDrive;
import games.brennan.dungeontrain.client.wind.WindyPresence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.bonfiremc.windy.Windy;
import xyz.bonfiremc.windy.particle.WindParticle;

/**
 * Windy's wind, driven by Dungeon Train's while {@link WindyDrive} owns it: its strength, spawn
 * rate and streak velocity, and each new streak adopted.
 */
@Mixin(Windy.class)
public abstract class WindyWindMixin {

    @Inject(method = "strength", at = @At("HEAD"), cancellable = true)
    private static void dungeontrain$strength(CallbackInfoReturnable<Float> cir) {
        // This call comes before the ownership check, so each strength query reports to
        // WindyPresence that the hook is live, even while Windy keeps its own wind.
        WindyPresence.hooked();
        if (WindyDrive.owns()) cir.setReturnValue(WindyDrive.strength());
    }

    @Inject(method = "spawnRate", at = @At("HEAD"), cancellable = true)
    private static void dungeontrain$spawnRate(CallbackInfoReturnable<Double> cir) {
        if (WindyDrive.owns()) cir.setReturnValue(WindyDrive.spawnRate());
    }

    @Inject(method = "velocityX", at = @At("HEAD"), cancellable = true)
    private static void dungeontrain$velocityX(boolean strong, CallbackInfoReturnable<Double> cir) {
        // The strong flag is passed through, so WindyDrive can give strong and normal streaks
        // different velocities.
        if (WindyDrive.owns()) cir.setReturnValue(WindyDrive.velocityX(strong));
    }

    @Inject(method = "velocityZ", at = @At("HEAD"), cancellable = true)
    private static void dungeontrain$velocityZ(boolean strong, CallbackInfoReturnable<Double> cir) {
        if (WindyDrive.owns()) cir.setReturnValue(WindyDrive.velocityZ(strong));
    }

    @Inject(method = "addStreak", at = @At("HEAD"))
    private static void dungeontrain$adopt(WindParticle streak, CallbackInfo ci) {
        // The hook is not cancellable, so Windy still adds the streak after WindyDrive has seen
        // it.
        WindyDrive.adopt(streak);
    }
}
