// Stand-in for NeoForge's PacketDistributor: sends mod payloads between the client and the integrated server.
package net.neoforged.neoforge.network;

import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * From this client to the server. In single-player the client is the world's owner, the first player to
     * join the integrated server; the handler's work runs on the server thread at its next tick.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<ServerPlayer> players = server == null ? List.of() : server.getPlayerList().getPlayers();
        if (players.isEmpty()) throw new IllegalStateException("Not connected to a server");
        ServerPlayer sender = players.get(0);
        NetworkRegistry.deliver(payload, true, sender, server::execute);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(p, true, sender, server::execute);
    }

    /** From the server to one player's client; the client handles it at once, as its main thread. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.receivePacket(NetworkRegistry.deliver(payload, false, player, Runnable::run));
        for (CustomPacketPayload p : payloads) player.receivePacket(NetworkRegistry.deliver(p, false, player, Runnable::run));
    }
}
