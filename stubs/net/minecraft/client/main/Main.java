// Stand-in for Minecraft's client launcher: single-player with the mod loaded, driven by lines on standard input.
// Verbs: /<command>, say <text>, tick [n], shot <file.png>, claim <result> [cut-off], join <name>,
// hold <item> [offhand], use [ticks], swap, hover, click <x> <y> <z>, f3, spawn <entity> [x y z], quit.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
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
        ServerPlayer player = server.login(offlineProfile("Dev"));
        Minecraft.getInstance().player = new LocalPlayer(server.overworld(), player);
        return new Main(relay, server, player);
    }

    /** The profile of a player signed in offline, as single-player makes it: a UUID from the name. */
    private static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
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
        } else if (words[0].equals("hold")) {
            String[] hold = rest.split(" ");
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(hold[0]));
            player.setItemInHand(hold.length > 1 && hold[1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND,
                item == null ? ItemStack.EMPTY : new ItemStack(item));
            Minecraft.getInstance().player.syncFromServer();
        } else if (words[0].equals("use")) {
            use(rest.isEmpty() ? 1 : Integer.parseInt(rest));
        } else if (words[0].equals("swap")) {
            Minecraft.getInstance().options.keySwapOffhand.setDown(true);
            tick(1);
            Minecraft.getInstance().options.keySwapOffhand.setDown(false);
        } else if (words[0].equals("hover")) {
            System.out.println("[tooltip] " + String.join(" | ", hover()));
        } else if (words[0].equals("click")) {
            String[] xyz = rest.split(" ");
            click(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])));
        } else if (words[0].equals("spawn")) {
            spawn(rest);
        } else if (words[0].equals("f3")) {
            // The debug screen's position line.
            System.out.printf(Locale.ROOT, "XYZ: %.3f / %.3f / %.3f%n", player.getX(), player.getY(), player.getZ());
        } else if (words[0].equals("shot")) {
            shot(Path.of(rest.isEmpty() ? "shot.png" : rest));
        } else {
            System.out.println("Unknown verb: " + words[0]);
        }
    }

    /** Another player joins the world; their chat lines are printed with their name. */
    public ServerPlayer join(String name) {
        ServerPlayer other = server.login(offlineProfile(name));
        other.chatListener = line -> System.out.println("[chat " + name + "] " + line.getString());
        return other;
    }

    /** n game ticks: the client's (its tick events and the keys it handles itself) around the server's. */
    public void tick(int n) {
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            while (mc.options.keySwapOffhand.consumeClick()) {
                mc.player.connection.send(new ServerboundPlayerActionPacket(
                    ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND, BlockPos.ZERO, Direction.DOWN));
            }
            server.tickServer();
            mc.player.syncFromServer();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** The use key held for {@code ticks} ticks, with nothing under the crosshair; it triggers every 4 ticks while down. */
    public void use(int ticks) {
        KeyMapping key = Minecraft.getInstance().options.keyUse;
        key.setDown(true);
        for (int i = 0; i < ticks; i++) {
            if (i % 4 == 0) NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true, InteractionHand.MAIN_HAND));
            tick(1);
        }
        key.setDown(false);
        tick(1);
    }

    /** The tooltip of the item in the main hand, one line each. */
    public List<String> hover() {
        LocalPlayer me = Minecraft.getInstance().player;
        ItemStack stack = me.getMainHandItem();
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, me, lines));
        return lines.stream().map(Component::getString).toList();
    }

    /**
     * A right-click on the block at {@code pos}: the server fires the event and, when nothing takes the click,
     * a held block is placed there (or on top, when the spot is taken).
     */
    public void click(BlockPos pos) {
        server.execute(() -> {
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos)).isCanceled()) return;
            if (!(player.getMainHandItem().getItem() instanceof BlockItem item)) return;
            BlockPos at = player.level().getBlockState(pos).isAir() ? pos : pos.offset(0, 1, 0);
            if (player.level().getBlockState(at).isAir()) player.level().setBlock(at, item.getBlock().defaultBlockState(), 3);
        });
        tick(1);
        for (BlockPos at : List.of(pos, pos.offset(0, 1, 0))) {
            if (!player.level().getBlockState(at).isAir()) {
                System.out.println("[block] " + at + " " + player.level().getBlockState(at).values() + " " + player.level().getBlockEntity(at));
            }
        }
    }

    /** A spawn egg used: the entity appears on the block at {@code x y z}, or where the player stands. */
    public Entity spawn(String args) {
        String[] a = args.split(" ");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(a[0]));
        Entity entity = type == null ? null : type.create(player.level());
        if (entity == null) {
            System.out.println("Unknown entity: " + a[0]);
            return null;
        }
        if (a.length >= 4) entity.setPos(Integer.parseInt(a[1]) + 0.5, Integer.parseInt(a[2]), Integer.parseInt(a[3]) + 0.5);
        else entity.setPos(player.getX(), player.getY(), player.getZ());
        server.execute(() -> {
            if (!(entity instanceof Mob mob) || !NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, MobSpawnType.SPAWN_EGG)).isCanceled()) {
                player.level().addFreshEntity(entity);
            }
        });
        tick(1);
        System.out.println("[spawn] " + type + " at " + entity.position() + (entity.level().getEntities().contains(entity) ? "" : " (cancelled)"));
        return entity;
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
