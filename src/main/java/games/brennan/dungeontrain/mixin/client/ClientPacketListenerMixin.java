/*
 * Runs after the client's own handling of a combat-kill packet and passes the packet's player id
 * and death message to LiveDeathAnnounce.
 */
package games.brennan.dungeontrain.mixin.client;

import games.brennan.dungeontrain.client.live.LiveDeathAnnounce;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands the player's death, as the client hears it, to {@link LiveDeathAnnounce}. */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {

    /**
     * The hook is at TAIL, so the vanilla handling of the packet has already run when the
     * announcer is called.
     */
    @Inject(method = "handlePlayerCombatKill", at = @At("TAIL"))
    private void dungeontrain$announceDeath(ClientboundPlayerCombatKillPacket packet, CallbackInfo ci) {
        LiveDeathAnnounce.onCombatKill(packet.playerId(), packet.message());
    }
}
