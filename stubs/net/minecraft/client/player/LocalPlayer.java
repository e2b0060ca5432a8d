// Stand-in for Minecraft's LocalPlayer: the client's own player, a copy of the server's kept in step each tick.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public final ClientPacketListener connection;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Level level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        this.connection = new ClientPacketListener(serverPlayer);
        syncFromServer();
    }

    public boolean isSpectator() { return false; }

    @Override public void sendSystemMessage(Component message) { serverPlayer.sendSystemMessage(message); }

    /** Asks to respawn: the server restores the player, and the client gets its new player (NeoForge's clone event). */
    public void respawn() {
        serverPlayer.getServer().execute(() -> serverPlayer.setHealth(20.0F));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone());
    }

    /** The server's view of the player reaches the client, as the game's equipment sync does. */
    public void syncFromServer() {
        for (EquipmentSlot slot : EquipmentSlot.values()) setItemSlot(slot, serverPlayer.getItemBySlot(slot));
        setHealth(serverPlayer.getHealth());
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }
}
