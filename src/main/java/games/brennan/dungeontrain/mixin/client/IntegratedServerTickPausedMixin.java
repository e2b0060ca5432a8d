package games.brennan.dungeontrain.mixin.client;

import games.brennan.dungeontrain.event.ResumeWatchdog;

import net.minecraft.client.server.IntegratedServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports every paused tick of the single-player integrated server to
 * {@link games.brennan.dungeontrain.event.ResumeWatchdog}.
 *
 * <p>Lives in the client package because {@link IntegratedServer} exists only on the client.
 */
@Mixin(IntegratedServer.class)
public abstract class IntegratedServerTickPausedMixin {

    @Inject(method = "tickPaused", at = @At("HEAD"))
    private void dungeontrain$notePausedTick(final CallbackInfo ci) {
        ResumeWatchdog.notePausedTick();
    }
}
