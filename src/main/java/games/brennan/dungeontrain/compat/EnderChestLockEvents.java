package games.brennan.dungeontrain.compat;

import games.brennan.dungeontrain.cheat.RunIntegrity;
import games.brennan.dungeontrain.registry.ModMenuTypes;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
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
        // Release needs only the UUID, so no ServerPlayer check is needed here.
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

    /** A Free Play player opening an Ender Chest gets the Free Play chest's menu, titled with its partition. */
    @SubscribeEvent
    public static void onOpenEnderChest(PlayerInteractEvent.RightClickBlock event) {
        // Only cheated players are redirected; everyone else falls through to normal handling.
        if (!(event.getEntity() instanceof ServerPlayer player) || !RunIntegrity.isCheated(player)) return;
        if (!player.level().getBlockState(event.getPos()).is(Blocks.ENDER_CHEST)) return;
        Component base = Component.translatable("container.enderchest");
        // Three rows gives 27 slots, the size of the player's ender chest inventory. The custom
        // menu type sets this apart from the vanilla chest menu. The title falls back to the plain
        // translated name when titleFor returns nothing.
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new ChestMenu(ModMenuTypes.FREE_PLAY_ENDER_CHEST.get(),
            id, inventory, player.getEnderChestInventory(), 3), EnderChestLockBridge.titleFor(player, base).orElse(base)));
        // Cancelling stops the vanilla Ender Chest handler from also opening its own menu over
        // this one.
        event.setCanceled(true);
    }
}
