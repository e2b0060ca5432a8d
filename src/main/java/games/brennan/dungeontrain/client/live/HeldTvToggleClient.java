package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.net.TvHeldTogglePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Client side of toggling a held TV on and off with the use key: the held stack is updated
 * locally right away and a {@link TvHeldTogglePacket} tells the server. Also handles the
 * offhand-swap key while a TV is held.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class HeldTvToggleClient {
    /** Whether the use key was already handled for the current press, so a toggle happens once per press. */
    private static boolean useHeld;

    private HeldTvToggleClient() {}

    /**
     * Toggles a held TV when the use key is pressed while aiming at nothing. The press is
     * canceled without a swing; held repeats of the key do not toggle again.
     */
    @SubscribeEvent
    public static void onUseInput(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || player.isSpectator()) return;
        InteractionHand hand = TvItems.toggleHand(player.getMainHandItem(), player.getOffhandItem());
        if (hand == null || aimingAtSomething(mc)) return;
        event.setCanceled(true);
        event.setSwingHand(false);
        if (useHeld) return; // still the same press
        useHeld = true;
        ItemStack held = player.getItemInHand(hand);
        player.setItemInHand(hand, TvItems.withOn(held, !TvItems.isOn(held)));
        DungeonTrainNet.sendToServer(new TvHeldTogglePacket(hand));
    }

    /** Whether the crosshair is on a block or entity rather than on nothing. */
    private static boolean aimingAtSomething(Minecraft mc) {
        HitResult hit = mc.hitResult;
        return hit != null && hit.getType() != HitResult.Type.MISS;
    }

    /**
     * While a TV is in either hand and no screen is open, handles the offhand-swap key itself:
     * swaps the hands locally and sends the swap action to the server.
     */
    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null || mc.player.isSpectator()) return;
        if (!TvItems.isTv(mc.player.getMainHandItem()) && !TvItems.isTv(mc.player.getOffhandItem())) return;
        boolean pressed = false;
        while (mc.options.keySwapOffhand.consumeClick()) pressed = true;
        if (!pressed) return;
        ItemStack main = mc.player.getMainHandItem();
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, mc.player.getOffhandItem());
        mc.player.setItemInHand(InteractionHand.OFF_HAND, main);
        mc.player.connection.send(new ServerboundPlayerActionPacket(
            ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND,
            BlockPos.ZERO, Direction.DOWN));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Released use key ends the press, allowing the next toggle.
        useHeld = mc.options.keyUse.isDown();
    }
}
