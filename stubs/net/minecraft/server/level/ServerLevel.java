// Stand-in for Minecraft's ServerLevel: the server side of a dimension, with its saved data, chunks and weather;
// the stand-in overworld is one snowy plain, so its rain falls as snow.
package net.minecraft.server.level;

import dev.ryanhcode.sable.SableCommonEvents;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private static final BlockPos SPAWN = new BlockPos(0, 64, 0);
    private final MinecraftServer server;
    private final ResourceLocation dimension;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final net.minecraft.world.level.biome.Biome biome = new net.minecraft.world.level.biome.Biome("snowy_plains", 0.0F);
    private boolean raining;

    public ServerLevel(MinecraftServer server, ResourceLocation dimension, Path dataFolder) {
        super(false);
        this.server = server;
        this.dimension = dimension;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer getServer() { return server; }

    /** The level's clock: the server's ticks. */
    public long getGameTime() { return server.getTickCount(); }

    /** The world's seed: here taken from the world folder's name, so one world keeps one seed. */
    public long getSeed() { return server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).getFileName().toString().hashCode(); }

    public ResourceKey<Level> dimension() { return ResourceKey.create(Registries.DIMENSION, dimension); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public Iterable<net.minecraft.world.entity.Entity> getAllEntities() { return getEntities(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public net.minecraft.world.level.biome.Biome biome() { return biome; }

    /** The biome at {@code pos}, known by its id. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        return new net.minecraft.core.Holder<>() {
            @Override public net.minecraft.world.level.biome.Biome value() { return biome; }

            @Override public String getRegisteredName() { return "minecraft:" + biome.name(); }
        };
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) { this.raining = raining; }

    public float getRainLevel() { return raining ? 1.0F : 0.0F; }

    /** Where the world's players first appear. */
    public BlockPos getSharedSpawnPos() { return SPAWN; }

    public LevelChunk getChunkAt(BlockPos pos) { return chunkSource.chunkMap.load(new ChunkPos(pos)); }

    /** Sable places an entity added inside one of its plots before it joins. */
    @Override
    public boolean addFreshEntity(net.minecraft.world.entity.Entity entity) {
        SableCommonEvents.handleEntityAdded(this, entity);
        return super.addFreshEntity(entity);
    }

    /** Adds the entity and its passengers; false when one of their UUIDs is already in the level. */
    public boolean tryAddFreshEntityWithPassengers(net.minecraft.world.entity.Entity entity) {
        java.util.Set<java.util.UUID> taken = new java.util.HashSet<>();
        getEntities().forEach(e -> taken.add(e.getUUID()));
        if (entity.getSelfAndPassengers().anyMatch(e -> taken.contains(e.getUUID()))) return false;
        entity.getSelfAndPassengers().forEach(this::addFreshEntity);
        return true;
    }

    @Override
    public java.util.List<ServerPlayer> players() {
        return getEntities().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    /** A changed block is also handed to Sable, whose plots hold the blocks of moving sub-levels. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        boolean set = super.setBlock(pos, state, flags);
        if (!old.equals(state)) SableCommonEvents.handleBlockChange(this, getChunkAt(pos), pos.getX(), pos.getY(), pos.getZ(), old, state);
        return set;
    }
}
