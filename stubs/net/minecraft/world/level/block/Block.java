// Stand-in for Minecraft's Block: a block kind with its default state, hardness and the tool that mines it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block {
    /**
     * Starts with no values; every Minecraft state holds one per block property.
     */
    private BlockState defaultState = new BlockState(this, java.util.Map.of());
    /** Hardness: below 0 the block never breaks. */
    private final float destroyTime;
    /** Whether the block drops only when mined with its tool. */
    private final boolean requiresCorrectToolForDrops;
    /** The kind of tool that mines it fast ("pickaxe", "axe", "shovel"), or null. */
    private final String mineableWith;
    /** The names of the properties its states hold, from {@link #createBlockStateDefinition}. */
    private final java.util.Set<String> stateProperties;

    public Block() {
        this(1.0F, false, null);
    }

    public Block(float destroyTime, boolean requiresCorrectToolForDrops, String mineableWith) {
        this.destroyTime = destroyTime;
        this.requiresCorrectToolForDrops = requiresCorrectToolForDrops;
        this.mineableWith = mineableWith;
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateProperties = builder.names();
    }

    /** Adds the properties of this block's states. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    /** Whether this block's states hold the property of that name. */
    public boolean hasStateProperty(String name) { return stateProperties.contains(name); }

    public BlockState defaultBlockState() { return defaultState; }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public float defaultDestroyTime() { return destroyTime; }

    public boolean requiresCorrectToolForDrops() { return requiresCorrectToolForDrops; }

    public String mineableWith() { return mineableWith; }

    /** The item that places this block, or air. */
    public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }

    /** Drops {@code stack} as an item entity at the centre of {@code pos}. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!level.isClientSide() && !stack.isEmpty()) {
            // Drops at the exact centre; Minecraft jitters the spot and honours the doTileDrops
            // rule.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    /** A player uses {@code stack} on the block; true when the block takes the use, so nothing is placed. */
    public boolean useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.player.Player player) {
        return false;
    }

    public net.minecraft.network.chat.MutableComponent getName() {
        var id = BuiltInRegistries.BLOCK.getKey(this);
        return net.minecraft.network.chat.Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}
