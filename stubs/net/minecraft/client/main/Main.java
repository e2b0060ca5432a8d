// Stand-in for Minecraft's client launcher: single-player with the mod loaded, driven by lines on standard input.
// Verbs: /<command>, say <text>, tick [n], shot <file.png>, claim <result> [cut-off], join <name>, quit.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.net.LiveClaimResultPacket;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import relay.RelayServer;

public final class Main {
    private final RelayServer relay;
    private final MinecraftServer server;
    private final ServerPlayer player;

    private Main(RelayServer relay, MinecraftServer server, ServerPlayer player) {
        this.relay = relay;
        this.server = server;
        this.player = player;
    }

    public static void main(String[] args) throws IOException {
        Main game = start(Path.of(args.length > 0 ? args[0] : "run/world"));
        game.player.chatListener = line -> System.out.println("[chat] " + line.getString());
        game.player.packetListener = packet -> System.out.println("[packet] " + packet);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) game.run(line.trim());
        }
        game.stop();
    }

    /** Starts the relay stand-in, loads the mod, starts the world in {@code worldDir} and logs the player in. */
    public static Main start(Path worldDir) {
        RelayServer relay = RelayServer.start();
        FMLPaths.loadAbsolutePaths(worldDir.toAbsolutePath().getParent());
        FMLLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(worldDir);
        server.start();
        ServerPlayer player = server.login(new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
        return new Main(relay, server, player);
    }

    public MinecraftServer server() { return server; }

    public ServerPlayer player() { return player; }

    public RelayServer relay() { return relay; }

    /** One line of input, as the player would do it. */
    public void run(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(player), line);
        } else if (words[0].equals("say")) {
            server.chat(player, rest);
        } else if (words[0].equals("tick")) {
            tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
        } else if (words[0].equals("claim")) {
            // The client's take-over claim ended (live, rejected, stayed_viewer), with what cut it off.
            String[] claim = rest.split(" ", 2);
            DungeonTrainNet.sendToServer(new LiveClaimResultPacket(
                LiveClaimResultPacket.Result.valueOf(claim[0].toUpperCase(Locale.ROOT)), claim.length > 1 ? claim[1] : ""));
        } else if (words[0].equals("join")) {
            join(rest);
        } else if (words[0].equals("shot")) {
            shot(Path.of(rest.isEmpty() ? "shot.png" : rest));
        } else {
            System.out.println("Unknown verb: " + words[0]);
        }
    }

    /** Another player joins the world; their chat lines are printed with their name. */
    public ServerPlayer join(String name) {
        ServerPlayer other = server.login(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        other.chatListener = line -> System.out.println("[chat " + name + "] " + line.getString());
        return other;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** Saves the HUD as it stands: the hands' items in the hotbar and the last chat lines. */
    public void shot(Path file) {
        BufferedImage image = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(image);
        Font font = new Font();
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0xFF6A8FC8);
        int x = g.guiWidth() / 2 - 91, y = g.guiHeight() - 22;
        g.fill(x, y, x + 182, y + 22, 0xCC000000);
        g.renderItem(player.getItemBySlot(EquipmentSlot.MAINHAND), x + 3, y + 3);
        g.renderItem(player.getItemBySlot(EquipmentSlot.OFFHAND), x - 26, y + 3);
        List<Component> chat = player.receivedMessages();
        int first = Math.max(0, chat.size() - 10);
        for (int i = first; i < chat.size(); i++) {
            int line = y - 10 - (chat.size() - i) * font.lineHeight;
            g.fill(2, line, 2 + 320, line + font.lineHeight, 0x80000000);
            g.drawString(font, chat.get(i), 4, line, 0xFFFFFF);
        }
        try {
            Path parent = file.toAbsolutePath().getParent();
            Files.createDirectories(parent);
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("Saved " + file);
    }

    public void stop() {
        server.stop();
        relay.stop();
    }
}
