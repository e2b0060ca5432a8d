package games.brennan.dungeontrain.train;

import games.brennan.dungeontrain.compat.vista.TvSpawnPower;
import games.brennan.dungeontrain.editor.BlockVariantPlot;
import games.brennan.dungeontrain.editor.CarriageVariantBlocks;
import games.brennan.dungeontrain.editor.ContainerContentsPool;
import games.brennan.dungeontrain.editor.ContainerContentsRoller;
import games.brennan.dungeontrain.editor.LootPrefabStore;
import games.brennan.dungeontrain.editor.VariantConditions;
import games.brennan.dungeontrain.editor.VariantState;
import games.brennan.dungeontrain.editor.VaultLoot;
import games.brennan.dungeontrain.ship.sable.WorldgenForceGuard;
import games.brennan.dungeontrain.worldgen.SilentBlockOps;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plain version of the mod's train: stamps a carriage group into its plot. A group is a back
 * pad, its carriages and a front pad in a row along +X; the pads of two neighbouring groups
 * make the flatbed between them. Every cell gets its floor; each carriage gets the world's
 * carriage variant plot above its floor, its variant cells rolled for that carriage.
 */
public final class CarriagePlacer {

    private CarriagePlacer() {}

    /** The length of the half of a flatbed that each group carries at either end. */
    public static int halfPadLen(CarriageDims dims) {
        return dims.length() / 2;
    }

    /** The length of a whole group's plot: both pads and its carriages. */
    public static int groupLength(CarriageDims dims, int groupSize) {
        return 2 * halfPadLen(dims) + groupSize * dims.length();
    }

    /**
     * Lays the group's floor from {@code origin} and stamps its carriages, the first one carriage
     * {@code pIdx}, from the carriage variant plot, their televisions rolled on; as train placement
     * and not as an edit.
     */
    public static void placeGroup(ServerLevel level, BlockPos origin, CarriageDims dims, int groupSize, int pIdx) {
        int length = groupLength(dims, groupSize);
        BlockVariantPlot plot = BlockVariantPlot.resolveByKey(level, BlockVariantPlot.CARRIAGE_KEY, dims);
        WorldgenForceGuard.run(() -> {
            for (int x = 0; x < length; x++) {
                for (int z = 0; z < dims.width(); z++) {
                    level.setBlock(origin.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
            for (int slot = 0; slot < groupSize; slot++) {
                BlockPos above = origin.offset(halfPadLen(dims) + slot * dims.length(), 1, 0);
                stamp(level, plot, above, pIdx + slot);
                TvSpawnPower.apply(level, above, plot.footprint(), level.getSeed(), pIdx + slot);
            }
        });
    }

    /** Copies every block of the plot to the same place above the carriage's floor, then rolls each variant cell there. */
    private static void stamp(ServerLevel level, BlockVariantPlot plot, BlockPos above, int index) {
        Vec3i size = plot.footprint();
        for (int x = 0; x < size.getX(); x++) {
            for (int y = 0; y < size.getY(); y++) {
                for (int z = 0; z < size.getZ(); z++) {
                    BlockPos from = plot.origin().offset(x, y, z);
                    BlockEntity be = level.getBlockEntity(from);
                    put(level, above.offset(x, y, z), level.getBlockState(from),
                            be == null ? null : be.saveWithoutMetadata(level.registryAccess()));
                }
            }
        }
        // Conditions on a cell's neighbours read the carriage as stamped.
        try (VariantConditions.Scope scope = VariantConditions.open(VariantConditions.stamped(level, above::offset, size))) {
            for (BlockPos local : plot.cells()) {
                VariantState picked = plot.resolve(local, plot.lockIdAt(local), plot.statesAt(local), level.getSeed(), index);
                BlockPos to = above.offset(local);
                put(level, to, picked == null ? Blocks.AIR.defaultBlockState() : picked.state(),
                        picked == null ? null : picked.blockEntityNbt());
                if (picked != null && picked.linkedLootPrefabId() != null) {
                    LootPrefabStore.load(picked.linkedLootPrefabId())
                            .ifPresent(prefab -> fill(level, to, local, prefab.pool(), index));
                }
            }
        }
    }

    /** Sets a stamped block; the empty placeholder stamps as nothing. */
    private static void put(ServerLevel level, BlockPos pos, BlockState state, @Nullable CompoundTag beNbt) {
        SilentBlockOps.setBlockSilentNoCascade(level, pos,
                CarriageVariantBlocks.isEmptyPlaceholder(state) ? Blocks.AIR.defaultBlockState() : state, beNbt);
    }

    /** Keys a stamped vault with the pool, as the editor's contents menu does, or fills a stamped container from it. */
    private static void fill(ServerLevel level, BlockPos pos, BlockPos local, ContainerContentsPool pool, int index) {
        BlockEntity be = level.getBlockEntity(pos);
        int difficulty = level.getDifficulty().ordinal();
        if (be != null && VaultLoot.isVault(level.getBlockState(pos))) {
            be.loadWithComponents(VaultLoot.writeVault(pool, local, level.getSeed(), index, difficulty,
                    be.saveWithoutMetadata(level.registryAccess()), level.registryAccess()), level.registryAccess());
            VaultLoot.syncState(level, pos);
        } else if (be instanceof Container container) {
            List<ItemStack> stacks = ContainerContentsRoller.rollStacks(pool, container.getContainerSize(), local,
                    level.getSeed(), index, difficulty, level.registryAccess());
            for (int i = 0; i < stacks.size(); i++) container.setItem(i, stacks.get(i));
        }
    }
}
