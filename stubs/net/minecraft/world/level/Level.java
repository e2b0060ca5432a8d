// Stand-in for Minecraft's Level: a world's blocks, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private Difficulty difficulty = Difficulty.NORMAL;
    private final GameRules gameRules = new GameRules();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }

    /** Which dimension this is: the overworld, unless a level says otherwise. */
    public ResourceKey<Level> dimension() { return OVERWORLD; }

    /** The server running this level; none for a client's level. */
    public net.minecraft.server.MinecraftServer getServer() { return null; }

    /** The block's {@code cap}: its block entity, when that offers the capability's type. */
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> cap, BlockPos pos, BlockState state, BlockEntity be, C context) {
        return cap.typeClass().isInstance(be) ? cap.typeClass().cast(be) : null;
    }

    public Difficulty getDifficulty() { return difficulty; }

    /** The server sets its levels' difficulty. */
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public GameRules getGameRules() { return gameRules; }

    public HolderLookup.Provider registryAccess() { return HolderLookup.Provider.BUILT_IN; }

    /** Whether the position is inside the world's height; every chunk of the stand-in is loaded. */
    public boolean isLoaded(BlockPos pos) { return pos.getY() >= -64 && pos.getY() < 320; }

    /** Breaks the block at {@code pos}, dropping its item when asked; false when there was only air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.popResource(this, pos, new ItemStack(state.getBlock().asItem()));
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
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

    /** Adds an entity, unless a listener of {@link EntityJoinLevelEvent} cancels its joining. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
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
