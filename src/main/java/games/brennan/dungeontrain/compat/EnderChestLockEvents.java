package games.brennan.dungeontrain.compat;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Drive the Ender Chest slot handshake from the player lifecycle: settle on login,
 * release on logout, and forget everyone when the server stops.
 * See {@link EnderChestLockBridge}.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class EnderChestLockEvents {

    private EnderChestLockEvents() {}

    /** Settle the player and engage the slot swap, after other login handlers. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        EnderChestLockBridge.settle(player);
    }

    /** Release the player from the settled set before other logout handlers run. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        EnderChestLockBridge.release(event.getEntity().getUUID());
    }

    /**
     * Drop every tracked player on server shutdown so the set cannot carry a stale
     * entry into an in-process restart.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        EnderChestLockBridge.releaseAll();
    }
}
