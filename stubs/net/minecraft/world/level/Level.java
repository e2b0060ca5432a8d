// Stand-in for Minecraft's Level: a world's blocks, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private Difficulty difficulty = Difficulty.NORMAL;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }

    /** Which dimension this is: the overworld, unless a level says otherwise. */
    public ResourceKey<Level> dimension() { return OVERWORLD; }

    public Difficulty getDifficulty() { return difficulty; }

    /** The server sets its levels' difficulty. */
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) {
            blocks.remove(pos);
            blockEntities.remove(pos);
        } else {
            BlockState old = blocks.put(pos, state);
            BlockEntity be = blockEntities.get(pos);
            if (old == null || old.getBlock() != state.getBlock()) {
                blockEntities.remove(pos);
                if (state.getBlock() instanceof EntityBlock eb) setBlockEntity(eb.newBlockEntity(pos, state));
            } else if (be != null) {
                be.setBlockState(state);
            }
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.getBlockPos(), be);
    }

    /** Every position that holds a block other than air. */
    public java.util.Set<BlockPos> blockPositions() { return blocks.keySet(); }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> getEntities() { return List.copyOf(entities); }

    public List<Entity> getEntities(Entity except, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super Entity> test) {
        return entities.stream().filter(e -> e != except && box.contains(e.getX(), e.getY(), e.getZ()) && test.test(e)).toList();
    }

    private final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create(System.nanoTime());

    public net.minecraft.util.RandomSource getRandom() { return random; }

    public net.minecraft.core.HolderLookup.Provider registryAccess() { return net.minecraft.core.HolderLookup.Provider.BUILT_IN; }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, net.minecraft.world.phys.AABB box) {
        return entities.stream().filter(e -> type.isInstance(e) && box.contains(e.getX(), e.getY(), e.getZ())).map(type::cast).toList();
    }

    /** The lowest block height of the level. */
    public int getMinBuildHeight() { return -64; }

    /** One above the highest block height of the level. */
    public int getMaxBuildHeight() { return 320; }

    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }
}
