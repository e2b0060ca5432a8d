// Stand-in for Minecraft's integrated server: one overworld, its players, commands, ticks and the world folder.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;

/**
 * Holds only the overworld, where Minecraft has several levels, so getLevel gives null for any
 * other dimension and getAllLevels yields one level.
 */
public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    /** The first player to log in: the single-player host. */
    private GameProfile owner;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, ResourceLocation.withDefaultNamespace("overworld"), worldDir.resolve("data"));
    }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    /** The registries, as saving and loading hand them on. */
    public HolderLookup.Provider registryAccess() { return HolderLookup.Provider.BUILT_IN; }

    public ServerLevel overworld() { return overworld; }

    /** The level of dimension {@code key}: the one overworld, or null. */
    public ServerLevel getLevel(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key) {
        return overworld.dimension().equals(key) ? overworld : null;
    }

    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }

    /** Sets every level's difficulty; NeoForge's event tells the mods what it was and what it is. */
    public void setDifficulty(Difficulty difficulty, boolean forced) {
        // The forced flag is ignored and the difficulty always changes, where Minecraft skips a
        // locked difficulty unless forced.
        Difficulty old = overworld.getDifficulty();
        getAllLevels().forEach(level -> level.setDifficulty(difficulty));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.DifficultyChangeEvent(difficulty, old));
    }

    /** False: this is the integrated server of single-player. */
    public boolean isDedicatedServer() { return false; }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public int getTickCount() { return tickCount; }

    /** Runs a task on the server thread at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, line -> LOGGER.info("[Server] {}", line.getString()));
    }

    public CommandSourceStack createCommandSourceStack(ServerPlayer player) {
        // Every player's source gets permission level 4, where Minecraft uses that player's own
        // operator level.
        return new CommandSourceStack(this, player, 4, player::sendSystemMessage);
    }

    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        getAllLevels().forEach(level -> NeoForge.EVENT_BUS.post(new LevelEvent.Load(level)));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public boolean isSingleplayerOwner(GameProfile profile) { return profile.equals(owner); }

    /** A player joins: their saved file is loaded, they enter the overworld and the login event fires. */
    public ServerPlayer login(GameProfile profile) {
        if (owner == null) owner = profile;
        ServerPlayer player = new ServerPlayer(this, overworld, profile);
        // A new player appears at the world's spawn.
        player.setPos(overworld.getSharedSpawnPos().getX() + 0.5, overworld.getSharedSpawnPos().getY(), overworld.getSharedSpawnPos().getZ() + 0.5);
        Path file = playerFile(player);
        if (Files.exists(file)) {
            try {
                player.loadData(NbtIo.readCompressed(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        playerList.getPlayers().add(player);
        overworld.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayer(player);
        playerList.getPlayers().remove(player);
        overworld.removeEntity(player);
    }

    /** A player's chat line: the chat event may cancel or change it, then it is shown to everyone. */
    public void chat(ServerPlayer player, String text) {
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, Component.literal(text)));
        if (event.isCanceled()) return;
        // The line goes out as a system message prefixed by the name, not as a signed, decorated
        // chat message.
        playerList.broadcastSystemMessage(Component.literal("<" + player.getScoreboardName() + "> ").append(event.getMessage()), false);
    }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            // Players get no full tick here: only the tick events fire and tickCount rises.
            player.tickCount++;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        for (Entity entity : overworld.getEntities()) {
            if (!(entity instanceof ServerPlayer) && !entity.isRemoved()) entity.tick();
        }
        // Items lying in the level count down their pickup delay (in their tick); a player within a block of one touches it.
        for (Entity e : overworld.getEntities()) {
            if (!(e instanceof net.minecraft.world.entity.item.ItemEntity item) || item.isRemoved()) continue;
            for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
                // Pickup is a check that the positions lie within one block on each axis, not
                // Minecraft's bounding-box overlap.
                if (!player.isSpectator() && Math.abs(player.getX() - item.getX()) <= 1 && Math.abs(player.getY() - item.getY()) <= 1
                        && Math.abs(player.getZ() - item.getZ()) <= 1) item.playerTouch(player);
            }
        }
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveAll() {
        playerList.getPlayers().forEach(this::savePlayer);
        overworld.getDataStorage().save();
    }

    public void stop() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) logout(player);
        saveAll();
        getAllLevels().forEach(level -> NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level)));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }

    private Path playerFile(ServerPlayer player) {
        return getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    private void savePlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.SaveToFile(player));
        try {
            NbtIo.writeCompressed(player.saveData(), playerFile(player));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
