// Stand-in for Minecraft's client launcher: single-player with the mod loaded, driven by lines on standard input.
// Verbs: /<command>, say <text>, tick [n], shot <file.png>, claim <result> [cut-off], join <name>,
// hold <item> [offhand|head] [key=value], use [ticks], swap, hover, click <x> <y> <z>, break <x> <y> <z>, walk <dx> <dz>, f3,
// die [message], tap <x> <y>, scroll <x> <y> <notches>, wear <item>, chat [text],
// key <t|slash|enter|escape|up|down|backspace|pageup|pagedown|key binding name>, type <text>, tame <entity> [sit],
// leave <name>, attack <entity>, drop, photo, particles <type>, chest <x> <y> <z>, enderchest, look <x> <y> <z>, preview, arrive,
// pause <ticks>, spawn <entity> [x y z], link <text>, config, survey <entry> <score>, keys <key>[+<key>...], quit.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import games.brennan.dungeontrain.client.live.StreamPreviewWidget;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.net.LiveClaimResultPacket;
import games.brennan.dungeontrain.portal.PortalArrivalHold;
import games.brennan.dungeontrain.ship.sable.SableEntityCarry;
import games.brennan.dungeontrain.train.Trains;
import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureServer;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.level.storage.ExposureData;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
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
import net.minecraft.client.GuiMessage;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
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
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.ClientCommandHandler;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.joml.Vector3f;
import org.joml.primitives.AABBdc;
import org.lwjgl.glfw.GLFW;
import relay.RelayServer;
import snownee.jade.Jade;

public final class Main {
    /** The HUD's layers, as the mods placed them when the client started. */
    private static RegisterGuiLayersEvent hud;
    private final RelayServer relay;
    private final MinecraftServer server;
    private final ServerPlayer player;
    /** Where the mouse last clicked. */
    private int mouseX;
    private int mouseY;
    private StreamPreviewWidget preview;
    /** The block the crosshair rests on since the last {@code look}, or null. */
    private BlockPos targeted;
    /** Ticks take their real 50 ms, as in the game, so that relay answers arrive between them. */
    private boolean realTime;

    private Main(RelayServer relay, MinecraftServer server, ServerPlayer player) {
        this.relay = relay;
        this.server = server;
        this.player = player;
    }

    public static void main(String[] args) throws IOException {
        // The first argument is a world folder here; the game's launcher takes named options such
        // as --username.
        Main game = start(Path.of(args.length > 0 ? args[0] : "run/world"));
        game.player.chatListener = line -> System.out.println("[chat] " + line.getString());
        game.player.packetListener = packet -> System.out.println("[packet] " + packet);
        Minecraft.getInstance().screenListener = screen -> System.out.println("[screen] " + screen.getNarrationMessage().getString());
        Minecraft.getInstance().gui.getChat().listener = line -> System.out.println("[client chat] " + line.getString());
        Minecraft.getInstance().getSoundManager().listener = sound -> System.out.println("[sound] " + (sound instanceof
            net.minecraft.client.resources.sounds.AbstractTickableSoundInstance t ? t.getSound().location() + " (loop)" : sound));
        game.realTime = true;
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
        net.neoforged.bus.api.IEventBus modBus = FMLLoader.load(Dist.CLIENT);
        if (hud == null) hud = modBus.post(new RegisterGuiLayersEvent());
        MinecraftServer server = new IntegratedServer(worldDir);
        server.start();
        ServerPlayer player = server.login(offlineProfile("Dev"));
        LocalPlayer local = new LocalPlayer(server.overworld(), player);
        Minecraft.getInstance().login(local, new ClientLevel(server.overworld(), local));
        Minecraft.getInstance().setUser(new User(player.getGameProfile().getName(), player.getUUID()));
        ClientCommandHandler.init();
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
            if (ClientCommandHandler.runCommand(line.substring(1))) return;
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(player), line);
        } else if (words[0].equals("say")) {
            if (!NeoForge.EVENT_BUS.post(new ClientChatEvent(rest)).isCanceled()) server.chat(player, rest);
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
            ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
            if (hold[hold.length - 1].contains("=")) {
                // Custom (or entity_data:) data on the stack, as a creative pick-block or /give with components carries it.
                net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
                String[] kv = hold[hold.length - 1].replaceFirst("^entity_data:", "").split("=", 2);
                data.putString(kv[0], kv[1]);
                stack.set(hold[hold.length - 1].startsWith("entity_data:") ? net.minecraft.core.component.DataComponents.ENTITY_DATA
                        : net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(data));
            }
            if (hold.length > 1 && hold[1].equals("head")) player.setItemSlot(EquipmentSlot.HEAD, stack);
            else player.setItemInHand(hold.length > 1 && hold[1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, stack);
            Minecraft.getInstance().player.syncFromServer();
        } else if (words[0].equals("key")) {
            key(rest);
        } else if (words[0].equals("type")) {
            for (char c : rest.toCharArray()) typed(c);
        } else if (words[0].equals("chat")) {
            Minecraft.getInstance().setScreen(new ChatScreen(rest));
        } else if (words[0].equals("wear")) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(rest));
            player.setItemSlot(EquipmentSlot.HEAD, item == null ? ItemStack.EMPTY : new ItemStack(item));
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
        } else if (words[0].equals("break")) {
            String[] xyz = rest.split(" ");
            mine(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])));
        } else if (words[0].equals("walk")) {
            // The player walks dx, dz blocks.
            String[] d = rest.split(" ");
            // The player is moved straight there, with no collision or fall; the game's movement
            // stops at blocks.
            player.setPos(player.getX() + Double.parseDouble(d[0]), player.getY(), player.getZ() + Double.parseDouble(d[1]));
        } else if (words[0].equals("tame")) {
            // A spawn egg used beside the player, then the mob tamed (and told to sit).
            String[] tame = rest.split(" ");
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tame[0]));
            if (type != null && type.create(player.level()) instanceof TamableAnimal pet) {
                pet.setOwnerUUID(player.getUUID());
                pet.setOrderedToSit(tame.length > 1 && tame[1].equals("sit"));
                pet.moveTo(player.getX(), player.getY(), player.getZ() + 1, player.getYRot(), 0f);
                player.level().addFreshEntity(pet);
                System.out.printf(Locale.ROOT, "[tame] %s at %.3f / %.3f / %.3f%n", tame[0], pet.getX(), pet.getY(), pet.getZ());
            }
        } else if (words[0].equals("leave")) {
            server.getPlayerList().getPlayers().stream().filter(p -> p.getScoreboardName().equals(rest))
                .findFirst().ifPresent(server::logout);
        } else if (words[0].equals("spawn")) {
            spawn(rest);
        } else if (words[0].equals("f3")) {
            // The debug screen's position line.
            System.out.printf(Locale.ROOT, "XYZ: %.3f / %.3f / %.3f%n", player.getX(), player.getY(), player.getZ());
            if (targeted != null) System.out.println("Targeted Block: " + targeted + " " + player.level().getBlockState(targeted).getBlock()
                + " " + player.level().getBlockState(targeted).values());
        } else if (words[0].equals("die")) {
            die(Component.literal(rest.isEmpty() ? player.getGameProfile().getName() + " died" : rest));
        } else if (words[0].equals("tap")) {
            String[] xy = rest.split(" ");
            tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
        } else if (words[0].equals("scroll")) {
            String[] xyn = rest.split(" ");
            Screen screen = Minecraft.getInstance().screen;
            if (screen != null) screen.mouseScrolled(Integer.parseInt(xyn[0]), Integer.parseInt(xyn[1]), 0, Double.parseDouble(xyn[2]));
        } else if (words[0].equals("photo")) {
            photo();
        } else if (words[0].equals("particles")) {
            List<net.minecraft.client.particle.Particle> matching = Minecraft.getInstance().particleEngine.particles().stream()
                .filter(p -> p.options instanceof net.minecraft.core.particles.SimpleParticleType t && t.name().equals(rest)).toList();
            matching.subList(Math.max(0, matching.size() - 3), matching.size())
                .forEach(p -> System.out.println("[particle] " + rest + " #" + System.identityHashCode(p) + " at " + p.getPos()));
        } else if (words[0].equals("attack")) {
            attack(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(rest)));
        } else if (words[0].equals("drop")) {
            // The drop key: the held stack is thrown where the player stands, not to be picked up for 40 ticks; an empty hand throws nothing.
            if (player.getMainHandItem().isEmpty()) return;
            // The whole stack is thrown; the game's drop key throws one item unless Ctrl is held.
            net.minecraft.world.entity.item.ItemEntity thrown = new net.minecraft.world.entity.item.ItemEntity(
                player.level(), player.getX(), player.getY(), player.getZ(), player.getMainHandItem());
            thrown.setPickUpDelay(40);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            server.execute(() -> player.level().addFreshEntity(thrown));
            tick(1);
            System.out.println("[drop] " + thrown + (thrown.isRemoved() ? " (gone)" : ""));
        } else if (words[0].equals("chest")) {
            String[] xyz = rest.split(" ");
            chest(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])));
        } else if (words[0].equals("enderchest")) {
            enderChest();
        } else if (words[0].equals("look")) {
            String[] xyz = rest.split(" ");
            BlockPos pos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            // The player turns to the block's centre.
            double dx = pos.getX() + 0.5 - player.getX(), dy = pos.getY() + 0.5 - player.getEyePosition().y, dz = pos.getZ() + 0.5 - player.getZ();
            player.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
            player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
            targeted = ServerSubLevel.hitAt(player.serverLevel(), pos);
            System.out.println("[jade] " + String.join(" | ", Jade.get().look(player, targeted)
                .stream().map(Component::getString).toList()));
        } else if (words[0].equals("preview")) {
            // The stream tab of the mod's options, with its preview, opens beside the game (or closes).
            preview = preview == null ? new StreamPreviewWidget() : null;
            if (preview != null) preview.setRectangle(200, 130, 8, 8);
        } else if (words[0].equals("arrive")) {
            arrive();
        } else if (words[0].equals("pause")) {
            // The pause menu stays open for that many ticks, then the game resumes.
            ((IntegratedServer) server).paused = true;
            tick(Integer.parseInt(rest));
            ((IntegratedServer) server).paused = false;
        } else if (words[0].equals("link")) {
            // Clicks the newest chat link with that text: its command runs as if typed.
            for (GuiMessage m : Minecraft.getInstance().gui.getChat().dungeontrain$getAllMessages()) {
                ClickEvent click = link(m.content(), rest);
                if (click != null && click.getAction() == ClickEvent.Action.RUN_COMMAND) {
                    run(click.getValue());
                    return;
                }
            }
        } else if (words[0].equals("config")) {
            // The Mods list's Config button for the mod: the screen the mod registered for it opens.
            Minecraft mc = Minecraft.getInstance();
            net.neoforged.fml.ModList.get().getModContainerById("dungeontrain")
                .flatMap(c -> c.getCustomExtension(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class))
                .ifPresent(factory -> mc.setScreen(factory.createScreen(mc, null)));
        } else if (words[0].equals("survey")) {
            // The player submits a Discord Presence survey with a score.
            String[] survey = rest.split(" ");
            games.brennan.discordpresence.client.SurveySubmitClientHook.submit(survey[0], Integer.parseInt(survey[1]));
            tick(5);
            System.out.println("[relay] bug-report logs received: " + relay.support().bugLogs().size());
        } else if (words[0].equals("sign")) {
            // The held writable book is written with those pages and signed with that title: "sign <title>|<page>|...".
            String[] book = rest.split("\\|");
            player.connection.signBook(new net.minecraft.server.network.FilteredText(book[0].strip()), java.util.Arrays.stream(book).skip(1)
                .map(page -> new net.minecraft.server.network.FilteredText(page.strip())).toList(), player.getInventory().selected);
            Minecraft.getInstance().player.syncFromServer();
            System.out.println("[book] " + player.getMainHandItem());
        } else if (words[0].equals("keys")) {
            keys(rest.split("\\+"));
        } else if (words[0].equals("shot")) {
            shot(Path.of(rest.isEmpty() ? "shot.png" : rest));
        } else {
            System.out.println("Unknown verb: " + words[0]);
        }
    }

    private static ClickEvent link(Component line, String text) {
        if (line.getStyle().getClickEvent() != null && line.getString().contains(text)) return line.getStyle().getClickEvent();
        for (Component part : line.getSiblings()) {
            ClickEvent click = link(part, text);
            if (click != null) return click;
        }
        return null;
    }

    /**
     * A portal delivers the player onto the train carriage they stand on: they come out of the portal free of any
     * ship, and the mod notes the arrival (the mod's portal delivery is not part of its source; this is its call).
     */
    public void arrive() {
        for (Trains.Carriage c : Trains.allCarriages(player.serverLevel())) {
            AABBdc box = c.ship().worldAABB();
            if (player.getX() < box.minX() || player.getX() > box.maxX() || player.getZ() < box.minZ() || player.getZ() > box.maxZ()) continue;
            SableEntityCarry.shed(player);
            PortalArrivalHold.noteArrival(player, c.trainId(), player.serverLevel().getGameTime());
            System.out.println("[arrive] train " + c.trainId());
            return;
        }
    }

    /** Another player joins the world; their chat lines are printed with their name. */
    public ServerPlayer join(String name) {
        ServerPlayer other = server.login(offlineProfile(name));
        other.chatListener = line -> System.out.println("[chat " + name + "] " + line.getString());
        return other;
    }

    /** The player dies: the server takes their health, and their client hears of the death with its message. */
    public void die(Component message) {
        server.execute(() -> player.setHealth(0.0F));
        tick(1);
        Minecraft mc = Minecraft.getInstance();
        mc.getConnection().handlePlayerCombatKill(new ClientboundPlayerCombatKillPacket(mc.player.getId(), message));
    }

    /** GLFW codes of the keys the {@code key} verb presses, and the character each types (0: none). */
    private static final java.util.Map<String, int[]> KEYS = java.util.Map.of("t", new int[] {GLFW.GLFW_KEY_T, 't'},
        "slash", new int[] {GLFW.GLFW_KEY_SLASH, '/'}, "enter", new int[] {GLFW.GLFW_KEY_ENTER, 0},
        "escape", new int[] {GLFW.GLFW_KEY_ESCAPE, 0}, "up", new int[] {GLFW.GLFW_KEY_UP, 0}, "down", new int[] {GLFW.GLFW_KEY_DOWN, 0},
        "backspace", new int[] {GLFW.GLFW_KEY_BACKSPACE, 0}, "pageup", new int[] {GLFW.GLFW_KEY_PAGE_UP, 0},
        "pagedown", new int[] {GLFW.GLFW_KEY_PAGE_DOWN, 0});

    /**
     * A key binding pressed by its name (down one tick, then up); else a key pressed while a screen is open: the
     * screen's key event, then the character it types.
     */
    public void key(String name) {
        KeyMapping binding = KeyMapping.byName(name);
        if (binding != null) {
            binding.setDown(true);
            tick(1);
            binding.setDown(false);
            tick(1);
            return;
        }
        int[] key = KEYS.get(name);
        Screen screen = Minecraft.getInstance().screen;
        if (key == null || screen == null) return;
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key[0], 0, 0)).isCanceled()) screen.keyPressed(key[0], 0, 0);
        if (key[1] != 0) typed((char) key[1]);
    }

    /** A character typed while a screen is open. */
    public void typed(char c) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, c, 0)).isCanceled()) screen.charTyped(c, 0);
    }

    /** A left click at {@code (x, y)} on the open screen: mods see it first and may take it. */
    public void tap(int x, int y) {
        mouseX = x;
        mouseY = y;
        frame();
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0)).isCanceled()) {
            screen.mouseClicked(x, y, 0);
        }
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
            // The server ticks inline here, between the client's Pre and Post events; in the game
            // the integrated server runs on its own thread.
            server.tickServer();
            mc.player.syncFromServer();
            mc.player.aiStep();
            mc.runTasks();
            mc.gui.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            mc.particleEngine.tick();
            mc.getSoundManager().tick();
            if (realTime) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Presses the keys in order (a letter or digit, or f1-f25) and releases them in reverse, as a key combination. */
    public void keys(String... names) {
        int[] codes = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // GLFW's key codes: a letter or digit is its upper-case character, F<n> is 289 + n.
            String name = names[i].toUpperCase(Locale.ROOT);
            codes[i] = name.length() == 1 ? name.charAt(0) : 289 + Integer.parseInt(name.substring(1));
        }
        for (int code : codes) NeoForge.EVENT_BUS.post(new InputEvent.Key(code, 0, org.lwjgl.glfw.GLFW.GLFW_PRESS, 0));
        for (int i = codes.length - 1; i >= 0; i--) NeoForge.EVENT_BUS.post(new InputEvent.Key(codes[i], 0, org.lwjgl.glfw.GLFW.GLFW_RELEASE, 0));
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
        // The list starts with the name only; the game's tooltip also carries the item's own
        // lines, such as enchantments and lore.
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, me, lines));
        return lines.stream().map(Component::getString).toList();
    }

    /**
     * A right-click on the block at {@code pos}: the server fires the event and, when nothing takes the click,
     * a held block is placed there (or on top, when the spot is taken).
     */
    public void click(BlockPos pos) {
        BlockPos[] hit = {pos};
        server.execute(() -> {
            // A moving sub-level's block there is hit instead (Sable's part of the game's hit test).
            hit[0] = ServerSubLevel.hitAt(player.serverLevel(), pos);
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, hit[0])).isCanceled()) return;
            BlockState clicked = player.level().getBlockState(hit[0]);
            if (clicked.getBlock().useItemOn(player.getMainHandItem(), clicked, player.level(), hit[0], player)) return;
            if (!(player.getMainHandItem().getItem() instanceof BlockItem item)) return;
            // The block goes on top only; the game places it against the clicked face, which may
            // be a side.
            BlockPos at = player.level().getBlockState(hit[0]).isAir() ? hit[0] : hit[0].offset(0, 1, 0);
            if (player.level().getBlockState(at).isAir()) player.level().setBlock(at, item.getBlock().defaultBlockState(), 3);
        });
        tick(1);
        for (BlockPos at : List.of(hit[0], hit[0].offset(0, 1, 0))) {
            if (!player.level().getBlockState(at).isAir()) {
                System.out.println("[block] " + at + " " + player.level().getBlockState(at).values() + " " + player.level().getBlockEntity(at));
            }
        }
        for (ItemEntity item : player.level().getEntitiesOfClass(ItemEntity.class, new AABB(hit[0]).inflate(1.5))) System.out.println("[item] " + item);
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

    /** The player mines the block at {@code pos} (a moving sub-level's block there, if any). */
    public void mine(BlockPos pos) {
        server.execute(() -> {
            BlockPos hit = ServerSubLevel.hitAt(player.serverLevel(), pos);
            System.out.println("[break] " + hit + " " + player.level().getBlockState(hit).getBlock());
            // Set straight to air, with no break event and no drops, unlike mining in the game.
            player.level().setBlock(hit, Blocks.AIR.defaultBlockState(), 3);
        });
        tick(1);
    }

    /** Exposure's camera: the screen, made small, kept in the world's exposures, and its photograph put in the main hand. */
    public ItemStack photo() {
        BufferedImage screen = frame();
        int w = 64, h = 36;
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) pixels[i] = screen.getRGB(i % w * screen.getWidth() / w, i / w * screen.getHeight() / h);
        String id = player.getScoreboardName() + "_" + System.currentTimeMillis();
        ExposureServer.exposureRepository().save(id, new ExposureData(w, h, pixels));
        ItemStack photo = new ItemStack(Exposure.Items.PHOTOGRAPH);
        Frame frame = new Frame(ExposureIdentifier.id(id), "color", player.getScoreboardName());
        photo.set(Exposure.DataComponents.PHOTOGRAPH_FRAME, frame);
        player.setItemInHand(InteractionHand.MAIN_HAND, photo);
        ExposureServer.frameAdded(player, frame);
        Minecraft.getInstance().player.syncFromServer();
        System.out.println("[photo] " + id + " " + w + "x" + h);
        return photo;
    }

    /** The player kills the nearest mob of {@code type} with one blow; what it drops is listed. */
    public void attack(EntityType<?> type) {
        List<net.minecraft.world.entity.Entity> before = player.level().getEntities();
        player.level().getEntities().stream().filter(e -> e.getType() == type && e instanceof net.minecraft.world.entity.LivingEntity)
            .min(java.util.Comparator.comparingDouble(e -> Math.abs(e.getX() - player.getX()) + Math.abs(e.getZ() - player.getZ())))
            .ifPresent(e -> {
                net.minecraft.world.entity.LivingEntity mob = (net.minecraft.world.entity.LivingEntity) e;
                System.out.println("[attack] " + type + " carrying " + java.util.Arrays.stream(EquipmentSlot.values())
                    .map(mob::getItemBySlot).filter(i -> !i.isEmpty()).toList());
                server.execute(mob::die);
            });
        tick(1);
        System.out.println("[drops] " + player.level().getEntities().stream().filter(e -> !before.contains(e)
            && e instanceof net.minecraft.world.entity.item.ItemEntity).toList());
    }

    /** The player opens the chest at {@code pos}, puts the held item in its first free slot, closes it and lists what it holds. */
    public void chest(BlockPos at) {
        // A moving sub-level's chest there is opened instead.
        BlockPos pos = ServerSubLevel.hitAt(player.serverLevel(), at);
        server.execute(() -> {
            if (!(player.level().getBlockEntity(pos) instanceof net.minecraft.world.Container chest)) return;
            for (int i = 0; i < chest.getContainerSize() && !player.getMainHandItem().isEmpty(); i++) {
                if (!chest.getItem(i).isEmpty()) continue;
                chest.setItem(i, player.getMainHandItem());
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            }
        });
        tick(1);
        System.out.println("[chest] " + pos + " " + player.level().getBlockEntity(pos));
    }

    /**
     * The player opens their Ender Chest, puts the held item in its first free slot and closes it; then each
     * photograph in it is listed with the size of its picture in this world, or "missing".
     */
    public void enderChest() {
        PlayerEnderChestContainer chest = player.getEnderChestInventory();
        ChestMenu menu = new ChestMenu(chest);
        server.execute(() -> {
            NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
            for (int i = 0; i < chest.getContainerSize() && !player.getMainHandItem().isEmpty(); i++) {
                if (!chest.getItem(i).isEmpty()) continue;
                chest.setItem(i, player.getMainHandItem());
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            }
            NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(player, menu));
        });
        tick(1);
        for (int i = 0; i < chest.getContainerSize(); i++) {
            Frame frame = chest.getItem(i).get(Exposure.DataComponents.PHOTOGRAPH_FRAME);
            if (frame == null) continue;
            System.out.println("[enderchest] " + i + " " + frame.identifier().id() + " " + ExposureServer.exposureRepository()
                .load(frame.identifier().id()).map(d -> d.width() + "x" + d.height()).orElse("missing"));
        }
    }

    /** Saves the HUD as it stands (the hands' items in the hotbar and the last chat lines), and the open screen over it. */
    public void shot(Path file) {
        BufferedImage image = frame();
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println("Saved " + file);
    }

    /**
     * One frame as the player sees it, drawn into the window: the HUD, what the mod draws at the frame's end, the open
     * preview, the open screen (the mouse where it last clicked) and the toasts.
     */
    private BufferedImage frame() {
        Minecraft mc = Minecraft.getInstance();
        BufferedImage image = mc.getMainRenderTarget().image();
        mc.getMainRenderTarget().bindWrite(true);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        GuiGraphics g = new GuiGraphics(image, (int) mc.getWindow().getGuiScale());
        Font font = new Font();
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0xFF6A8FC8);
        renderHands(image);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g));
        int x = g.guiWidth() / 2 - 91, y = g.guiHeight() - 22;
        g.fill(x, y, x + 182, y + 22, 0xCC000000);
        g.renderItem(player.getItemBySlot(EquipmentSlot.MAINHAND), x + 3, y + 3);
        g.renderItem(player.getItemBySlot(EquipmentSlot.OFFHAND), x - 26, y + 3);
        // The server's lines, then the lines the client shows itself (the HUD chat keeps them newest first).
        List<Component> chat = new ArrayList<>(player.receivedMessages());
        List<GuiMessage> client = mc.gui.getChat().dungeontrain$getAllMessages();
        for (int i = client.size() - 1; i >= 0; i--) chat.add(client.get(i).content());
        // The newest ten lines, whatever their age; the game's HUD fades a line out about ten
        // seconds after it arrives.
        int first = Math.max(0, chat.size() - 10);
        boolean chatLayer = !NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(VanillaGuiLayers.CHAT, g)).isCanceled();
        for (int i = first; chatLayer && i < chat.size(); i++) {
            int line = y - 10 - (chat.size() - i) * font.lineHeight;
            g.fill(2, line, 2 + 320, line + font.lineHeight, 0x80000000);
            g.drawString(font, chat.get(i), 4, line, 0xFFFFFF);
        }
        hud.render(g, mc.getTimer());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        if (preview != null) {
            g.fill(0, 0, 216, 146, 0xE0202020);
            preview.render(g, 0, 0, 0f);
        }
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, g, mouseX, mouseY)).isCanceled()) {
            screen.render(g, mouseX, mouseY, 0);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY));
        }
        mc.getToasts().render(g);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        return image;
    }

    /**
     * The world's part of the frame that the mod draws into: a worn or held Vista TV goes through Vista's item
     * renderer (each hand posed as the game holds a block in first person), and the textured quads it gives are
     * projected onto the frame with the game's 70 degree view.
     */
    private void renderHands(BufferedImage image) {
        Minecraft mc = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD}) {
            ItemStack stack = mc.player.getItemBySlot(slot);
            if (!stack.is(net.mehvahdjukaar.vista.common.tv.TVBlock.TELEVISION_ITEM)) continue;
            PoseStack pose = new PoseStack();
            float side = slot == EquipmentSlot.OFFHAND ? -1 : 1;
            if (slot != EquipmentSlot.HEAD) {
                pose.translate(side * 0.56f, -0.52f, -0.72f);
                pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(side * 45));
                pose.scale(0.4f, 0.4f, 0.4f);
            }
            net.mehvahdjukaar.vista.client.renderer.TvItemRenderer.renderTvHead(stack, slot == EquipmentSlot.HEAD ? ItemDisplayContext.HEAD
                : side > 0 ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, pose, buffers, 0xF000F0, 0, mc.player);
        }
        double f = image.getHeight() / 2.0 / Math.tan(Math.toRadians(35));
        Graphics2D g = image.createGraphics();
        buffers.buffers().forEach((type, quads) -> {
            if (!(mc.getTextureManager().getTexture(type.texture()) instanceof DynamicTexture t) || t.getPixels() == null) return;
            BufferedImage pixels = t.getPixels();
            List<BufferBuilder.Vertex> v = quads.vertices();
            // Each quad is drawn with an affine map from its first three corners; the game's
            // renderer maps textures with perspective across all four.
            for (int q = 0; q + 3 < v.size(); q += 4) {
                double[] screen = new double[8], tex = new double[6];
                for (int i = 0; i < 4; i++) {
                    Vector3f p = v.get(q + i).pos;
                    if (p.z >= 0) return;
                    screen[2 * i] = image.getWidth() / 2.0 + p.x / -p.z * f;
                    screen[2 * i + 1] = image.getHeight() / 2.0 - p.y / -p.z * f;
                    if (i < 3) {
                        tex[2 * i] = v.get(q + i).u * pixels.getWidth();
                        tex[2 * i + 1] = v.get(q + i).v * pixels.getHeight();
                    }
                }
                // The affine map that takes three texture corners onto their screen corners.
                AffineTransform toScreen = new AffineTransform(screen[2] - screen[0], screen[3] - screen[1], screen[4] - screen[0],
                    screen[5] - screen[1], screen[0], screen[1]);
                try {
                    toScreen.concatenate(new AffineTransform(tex[2] - tex[0], tex[3] - tex[1], tex[4] - tex[0], tex[5] - tex[1],
                        tex[0], tex[1]).createInverse());
                } catch (java.awt.geom.NoninvertibleTransformException edgeOn) {
                    continue;
                }
                Path2D outline = new Path2D.Double();
                outline.moveTo(screen[0], screen[1]);
                for (int i = 1; i < 4; i++) outline.lineTo(screen[2 * i], screen[2 * i + 1]);
                g.setClip(outline);
                g.drawImage(pixels, toScreen, null);
            }
        });
        g.dispose();
        buffers.endBatch();
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.stop();
        relay.stop();
    }
}
