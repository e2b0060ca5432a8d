// Stand-in for Minecraft's ClientPacketListener: the client's connection; in single-player its packets
// reach the integrated server's player on the server thread.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.neoforged.fml.loading.MixinCallbacks;
import net.neoforged.neoforge.client.ClientCommandHandler;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The player's death reached the client; the mod's mixins hear it after the game has. */
    public void handlePlayerCombatKill(ClientboundPlayerCombatKillPacket packet) {
        Minecraft.getInstance().setScreen(new DeathScreen(packet.message(), false));
        MixinCallbacks.inject(ClientPacketListener.class, "handlePlayerCombatKill", "TAIL", this, new CallbackInfo("handlePlayerCombatKill", false), packet);
    }

    /** A chat line typed by the player, as the server hears it. */
    public void sendChat(String message) {
        serverPlayer.getServer().execute(() -> serverPlayer.getServer().chat(serverPlayer, message));
    }

    /** A command typed by the player (without its slash): a client command runs here, any other on the server. */
    public void sendCommand(String command) {
        if (ClientCommandHandler.runCommand(command)) return;
        MinecraftServer server = serverPlayer.getServer();
        server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(serverPlayer), command));
    }

    /** The server this connection leads to. */
    public MinecraftServer server() { return serverPlayer.getServer(); }

    /** The command tree the server sent this player: the server's commands that they may use. */
    public com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> getCommands() {
        MinecraftServer server = serverPlayer.getServer();
        var source = server.createCommandSourceStack(serverPlayer);
        var sent = new com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack>();
        for (var node : server.getCommands().getDispatcher().getRoot().getChildren()) {
            if (node.canUse(source)) sent.getRoot().addChild(node);
        }
        return sent;
    }

    public void send(Packet packet) {
        serverPlayer.getServer().execute(() -> packet.handle(serverPlayer));
    }
}
