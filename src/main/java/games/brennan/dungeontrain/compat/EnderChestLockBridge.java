package games.brennan.dungeontrain.compat;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.cheat.RunIntegrity;
import games.brennan.dungeontrain.config.DungeonTrainConfig;
import games.brennan.dungeontrain.player.DifficultyPartition;
import games.brennan.dungeontrain.player.EnderChestLabel;
import games.brennan.enderchestpersistence.EnderChestStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.slf4j.Logger;

/**
 * Provide per-mode Ender Chest slots when Ender Chest Persistence is present.
 *
 * <p>A cheater's Free Play contents are kept in a dedicated slot
 * ({@link #FREE_PLAY_SLOT}); with the difficulty-isolated stash enabled, other players
 * get a per-difficulty slot derived from ECP's default key.</p>
 *
 * <p>{@link #engage(ServerPlayer)} asks ECP to refresh the player's slot, but only once
 * the player has been settled at login and not after they have been released at logout.</p>
 */
public final class EnderChestLockBridge {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The ECP slot a cheater's Free Play contents live in. References {@link GameType}
     * so the key is the registered {@link GameType#getSerializedName()} and cannot
     * drift.
     */
    private static final String FREE_PLAY_SLOT = GameType.CREATIVE.getSerializedName();

    /** True once {@link #install()} has wired the slot providers for this session. */
    private static volatile boolean active = false;

    /**
     * Players that are safe to {@link #engage}. A player is added by {@link #settle}
     * on login and removed on logout.
     */
    private static final Set<UUID> SETTLED = ConcurrentHashMap.newKeySet();

    private EnderChestLockBridge() {}

    /**
     * Register the slot provider with ECP.
     *
     * <p>The provider appends a per-difficulty segment to ECP's default key when the
     * difficulty-isolated stash is enabled.</p>
     */
    public static void install() {
        EnderChestStore.registerSlotProvider((player, defaultKey) -> {
            // Cheated players get their own slot so their Free Play contents live apart
            if (RunIntegrity.isCheated(player)) return FREE_PLAY_SLOT;
            // Difficulty-isolated stash: a segregated slot per Minecraft difficulty so
            // each tier keeps its own contents (this appends to the default key).
            if (!DungeonTrainConfig.getDifficultyIsolatedStash()) return null;
            String suffix = DifficultyPartition.suffixFor(player.level().getDifficulty());
            return suffix.isEmpty() ? null : defaultKey + suffix;
        });
        active = true;
        LOGGER.info("[DungeonTrain] Ender Chest slots installed — Free Play uses '{}'; difficulty-isolated stash: {}.",
            FREE_PLAY_SLOT, DungeonTrainConfig.getDifficultyIsolatedStash());
    }

    /**
     * Re-converge ECP onto the player's current Ender Chest slot, provided the providers
     * are installed and the player is settled; otherwise the swap is left to ECP.
     */
    public static void engage(ServerPlayer player) {
        if (!shouldEngage(active, SETTLED.contains(player.getUUID()))) {
            LOGGER.debug("[DungeonTrain] Ender Chest swap for {} left to ECP — not restored yet, or leaving",
                player.getName().getString());
            return;
        }
        EnderChestStore.refreshSlot(player);
    }

    /** The shared proceed predicate, separated from ECP so the decision is testable. */
    static boolean shouldEngage(boolean installed, boolean settled) {
        return installed && settled;
    }

    /** Mark the player settled and engage the slot swap. */
    static void settle(ServerPlayer player) {
        SETTLED.add(player.getUUID());
        engage(player);
    }

    /** Drop the player from the settled set so later engages are left to ECP. */
    static void release(UUID uuid) {
        SETTLED.remove(uuid);
    }

    /** Drop every player, on server shutdown, so a stale session never carries across. */
    static void releaseAll() {
        SETTLED.clear();
    }

    /** True when the slot providers are wired. */
    public static boolean isActive() {
        return active;
    }

    /**
     * True when {@code uuid}'s stored Free Play Ender Chest holds an item at
     * {@code slot} or beyond. Gated on {@link #active}, so with ECP absent it stays
     * false; any read failure is logged and also yields false.
     */
    public static boolean freePlaySlotReachesBeyond(UUID uuid, int slot) {
        if (!active) return false;
        try {
            Path file = EnderChestStore.file(uuid);
            if (!Files.isRegularFile(file)) return false;
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            if (!root.contains(FREE_PLAY_SLOT, Tag.TAG_LIST)) return false;
            ListTag items = root.getList(FREE_PLAY_SLOT, Tag.TAG_COMPOUND);
            for (int i = 0; i < items.size(); i++) {
                if ((items.getCompound(i).getByte("Slot") & 0xFF) >= slot) return true;
            }
            return false;
        } catch (Throwable t) {
            LOGGER.warn("[DungeonTrain] could not inspect the stored Free Play Ender Chest for {}", uuid, t);
            return false;
        }
    }

    /**
     * The Ender Chest title with its current-mode partition appended, via the shared
     * {@code EnderChestLabel}. Empty when the feature is off, so the caller leaves the
     * title untouched.
     */
    public static Optional<Component> titleFor(ServerPlayer player, Component baseTitle) {
        if (!active) return Optional.empty();
        return EnderChestLabel.titleFor(baseTitle, RunIntegrity.isCheated(player),
            player.gameMode.getGameModeForPlayer(), player.level().getDifficulty(),
            DungeonTrainConfig.getDifficultyIsolatedStash());
    }
}
