package games.brennan.dungeontrain.train;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.advancement.AllAtOnceAdvancement;
import games.brennan.dungeontrain.event.AchievementEvents;
import games.brennan.dungeontrain.portal.PortalCarriageSelection;
import games.brennan.dungeontrain.registry.ModDataAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3d;
import org.slf4j.Logger;

/**
 * Drops a melon slice for the Challenge on the flatbed next to a player's carriage group, once
 * per qualifying flatbed per life.
 */
public final class ChallengeMelonSpawner {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Minimum travel required before any melon is dropped. */
    static final int MIN_TRAVELLED = 10;

    /** A melon flatbed sits before every N-th group. */
    static final int GROUP_INTERVAL = 5;

    private ChallengeMelonSpawner() {}

    /**
     * Pure predicate: is this pIdx on a flatbed that qualifies for a melon drop?
     * Melon slots are every {@code GROUP_INTERVAL}-th group's flatbed.
     */
    public static boolean isMelonFlatbed(int pIdx, int groupSize) {
        if (pIdx == 0) return false;
        long groupIndex = Math.floorDiv((long) pIdx, (long) Math.max(1, groupSize));
        return Math.floorMod(groupIndex, GROUP_INTERVAL) == 0;
    }

    /**
     * Pure predicate for "is {@code playerPIdx} on one of the two ends of the group
     * {@code [flatbedPIdx, flatbedPIdx + groupSize)}". Returns the adjacent flatbed's pIdx when
     * so, or {@code null} otherwise.
     */
    static Integer adjacentFlatbed(int playerPIdx, int flatbedPIdx, int groupSize) {
        if (playerPIdx == flatbedPIdx) return flatbedPIdx;
        if (playerPIdx == flatbedPIdx + groupSize - 1) return flatbedPIdx + groupSize;
        return null;
    }

    /** Per-player hook: drops a melon when the player is eligible and next to a new melon flatbed. */
    public static void tick(ServerLevel level, List<Trains.Carriage> carriages, ServerPlayer player) {
        if (!isEligible(player)) return;

        // Flatbeds already rewarded during this life.
        List<Integer> done = player.getData(ModDataAttachments.CHALLENGE_MELON_FLATBEDS_THIS_LIFE.get());
        Dropped dropped = dropOnAdjacentFlatbed(level, carriages, player,
                (flatbed, groupSize) -> isMelonFlatbed(flatbed, groupSize) && !done.contains(flatbed),
                new ItemStack(Items.MELON_SLICE));
        if (dropped == null) return;

        List<Integer> updated = new ArrayList<>(done);
        updated.add(dropped.flatbed());
        player.setData(ModDataAttachments.CHALLENGE_MELON_FLATBEDS_THIS_LIFE.get(), List.copyOf(updated));
        LOGGER.info("[DungeonTrain] Challenge melon for {} on flatbed before group {} at {}",
                player.getName().getString(), dropped.flatbed(), dropped.pos());
    }

    // ----------------- adjacent-flatbed item drop -----------

    /** Decides whether a flatbed adjacent to the player's group receives the item. */
    @FunctionalInterface
    public interface FlatbedFilter {
        boolean accepts(int flatbedPIdx, int groupSize);
    }

    /** Result of a drop: which flatbed received the item and where it landed. */
    public record Dropped(int flatbed, BlockPos pos) {}

    /**
     * Drops {@code stack} on the flatbed adjacent to the end of the group the player is on,
     * subject to {@code filter}. Portal groups get no drop.
     *
     * @return the flatbed/pos on success, {@code null} when nothing should drop
     */
    public static Dropped dropOnAdjacentFlatbed(ServerLevel level, List<Trains.Carriage> carriages,
                                                ServerPlayer player, FlatbedFilter filter,
                                                ItemStack stack) {
        Trains.Carriage group = PlayerMobBehindSpawner.groupContaining(carriages,
                player.getX(), player.getY(), player.getZ());
        if (group == null) return null;

        TrainTransformProvider provider = group.provider();
        int flatbedPIdx = provider.getPIdx();
        int groupSize = provider.getGroupSize();
        if (groupSize <= 1) return null;

        Integer flatbed = adjacentFlatbed(pIdxWithinGroup(group, player), flatbedPIdx, groupSize);
        if (flatbed == null || !filter.accepts(flatbed, groupSize)) return null;

        if (PortalCarriageSelection.isPortalGroup(level, flatbedPIdx)) return null;

        BlockPos pos = padFloorCentre(provider, flatbed == flatbedPIdx);
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                stack, 0, 0, 0);
        item.setUnlimitedLifetime();
        if (!level.addFreshEntity(item)) return null;
        return new Dropped(flatbed, pos);
    }

    private static boolean isEligible(ServerPlayer player) {
        if (!player.isAlive()) return false;
        // A broken rule means the challenge can no longer be earned.
        if (AllAtOnceAdvancement.anyRuleBroken(player)) return false;
        if (isEarned(player)) return false;
        int travelled = AchievementEvents.effectiveTravelled(
                player.getData(ModDataAttachments.PLAYER_RUN_STATE.get()));
        return travelled >= MIN_TRAVELLED;
    }

    /** Whether the player has already earned the Challenge (advancement fully granted). */
    private static boolean isEarned(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return true; // can't verify — refuse to drop
        AdvancementHolder holder = server.getAdvancements().get(AllAtOnceAdvancement.THE_CHALLENGE);
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    /** The pIdx of the carriage slot the player stands in, from their position in ship space. */
    private static int pIdxWithinGroup(Trains.Carriage group, ServerPlayer player) {
        TrainTransformProvider provider = group.provider();
        CarriageDims dims = provider.dims();
        Vector3d local = new Vector3d(player.getX(), player.getY(), player.getZ());
        group.ship().worldToShip(local);
        int slot = (int) Math.floor(
                (local.x - provider.getShipyardOrigin().getX() - CarriagePlacer.halfPadLen(dims)) / dims.length());
        return provider.getPIdx() + slot;
    }

    /** Floor centre of the back or front pad, one block above the shipyard origin. */
    private static BlockPos padFloorCentre(TrainTransformProvider provider, boolean backPad) {
        CarriageDims dims = provider.dims();
        int padLen = CarriagePlacer.halfPadLen(dims);
        int padStartX = backPad ? 0 : padLen + provider.getGroupSize() * dims.length();
        return provider.getShipyardOrigin().offset(padStartX + padLen / 2, 1, dims.width() / 2);
    }

}
