// Stand-in for Minecraft's integrated server: single-player's server, which only ticks paused while the game is paused.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.MixinCallbacks;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class IntegratedServer extends MinecraftServer {
    /** Set while the pause menu is open. */
    public boolean paused;

    public IntegratedServer(Path worldDir) {
        super(worldDir);
    }

    @Override
    public void tickServer() {
        if (paused) tickPaused();
        else super.tickServer();
    }

    private void tickPaused() {
        MixinCallbacks.inject(IntegratedServer.class, "tickPaused", "HEAD", this, new CallbackInfo("tickPaused", false));
    }
}
