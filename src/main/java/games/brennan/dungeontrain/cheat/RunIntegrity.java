package games.brennan.dungeontrain.cheat;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.compat.EnderChestLockBridge;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

/**
 * Run integrity: a player who cheats turns their run into Free Play. The triggers are a
 * cheat command, a creative-inventory mod and a switch to creative or spectator mode.
 * The first trigger marks the run (saved in the player's data), applies the Free Play
 * effect, moves their Ender Chest to the Free Play slot, tells the player why, and hands the transition to
 * {@link PlayerFreePlayIntegrity}, which makes the whole world Free Play.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class RunIntegrity {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The player's persistent-data compound that holds their run's integrity. */
    public static final String DATA_KEY = "dungeontrain:run_integrity";
    /** Set once the run is Free Play, by the player's own trigger or by the world's. */
    public static final String FREE_PLAY = "free_play";
    /** Set when the player pulled a trigger themself; never cleared. */
    private static final String CHEATED = "cheated";

    /** Vanilla commands that hand out an advantage. {@code /gamemode} is caught as a game-mode switch. */
    static final Set<String> CHEAT_COMMANDS = Set.of(
            "give", "item", "effect", "enchant", "xp", "experience", "summon", "tp", "teleport",
            "setblock", "fill", "clone", "kill", "time", "weather", "loot", "attribute", "data", "gamerule");

    /** Mods that open a creative inventory in any game mode, by mod id, with the name the notice shows. */
    static final Map<String, String> CREATIVE_INVENTORY_MODS = new ConcurrentHashMap<>(Map.of(
            "toomanyitems", "Too Many Items",
            "nei", "NotEnoughItems"));

    private RunIntegrity() {}

    // ---- Queries ------------------------------------------------------------

    /** {@code true} when the player's run is Free Play: their own trigger, the effect, or the whole world. */
    public static boolean isCheated(ServerPlayer player) {
        return run(player).getBoolean(FREE_PLAY) || PlayerFreePlayIntegrity.isWorldFreePlay();
    }

    /** {@code true} when the player pulled a trigger themself; that never wears off. */
    static boolean isPermanentlyCheated(ServerPlayer player) {
        return run(player).getBoolean(CHEATED);
    }

    // ---- Effect and notice --------------------------------------------------

    /** The Free Play effect: the player's run is flagged Free Play in their saved data. */
    static void applyFreePlayEffect(ServerPlayer player) {
        run(player).putBoolean(FREE_PLAY, true);
    }

    /** Tells the player their run is Free Play, and why. */
    static void sendFreePlayNotice(ServerPlayer player, Component cause) {
        player.sendSystemMessage(Component.translatable("chat.dungeontrain.free_play.notice", cause)
                .withStyle(ChatFormatting.GOLD));
    }

    // ---- Triggers -----------------------------------------------------------

    /** A switch into creative or spectator, once no other handler has cancelled it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGameModeChange(PlayerEvent.PlayerChangeGameModeEvent event) {
        GameType next = event.getNewGameMode();
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (next != GameType.CREATIVE && next != GameType.SPECTATOR) return;
        markCheated(player, Component.translatable("chat.dungeontrain.free_play.cause.gamemode", next.getShortDisplayName()));
    }

    /** A cheat command run by a player allowed to run it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        ServerPlayer player = source.getPlayer();
        if (player == null || !source.hasPermission(2)) return;
        String name = event.getParseResults().getReader().getString().split(" ", 2)[0];
        if (name.startsWith("minecraft:")) name = name.substring("minecraft:".length());
        if (!CHEAT_COMMANDS.contains(name)) return;
        markCheated(player, Component.translatable("chat.dungeontrain.free_play.cause.command", "/" + name));
    }

    /** A creative-inventory mod in the game: every run played with it is Free Play. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        for (Map.Entry<String, String> mod : CREATIVE_INVENTORY_MODS.entrySet()) {
            if (ModList.get().isLoaded(mod.getKey())) {
                markCheated(player, Component.translatable("chat.dungeontrain.free_play.cause.creative_mod", mod.getValue()));
                return;
            }
        }
    }

    /**
     * The player's first trigger: mark the run, apply the effect, tell them (unless their
     * Free Play already showed) and make the world Free Play. Later triggers change nothing,
     * so the first cause stands.
     */
    static void markCheated(ServerPlayer player, Component cause) {
        if (isPermanentlyCheated(player)) return;
        boolean wasVisible = isCheated(player);
        run(player).putBoolean(CHEATED, true);
        applyFreePlayEffect(player);
        EnderChestLockBridge.engage(player);
        if (!wasVisible) sendFreePlayNotice(player, cause);
        LOGGER.info("[DungeonTrain] {}'s run is now Free Play: {}", player.getScoreboardName(), cause.getString());
        PlayerFreePlayIntegrity.markWorld(player, cause, wasVisible);
    }

    /** The player's run-integrity compound, created on first use. */
    private static CompoundTag run(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(DATA_KEY, Tag.TAG_COMPOUND)) data.put(DATA_KEY, new CompoundTag());
        return data.getCompound(DATA_KEY);
    }
}
