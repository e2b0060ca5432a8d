// Stand-in for Minecraft's ClientLevel: the client's copy of the integrated server's level (the overworld, the only one
// here): its blocks, spawn, time and weather, finding entities by network id; particles are added to it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ClientLevel extends Level {
    private final ServerLevel server;
    private final Entity self;
    public final RandomSource random = RandomSource.create();

    public ClientLevel(ServerLevel server, Entity self) {
        super(true);
        this.server = server;
        this.self = self;
    }

    public Entity getEntity(int id) {
        if (self.getId() == id) return self;
        return server.getEntities().stream().filter(e -> e.getId() == id).findFirst().orElse(null);
    }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public ResourceKey<Level> dimension() { return server.dimension(); }

    @Override public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }

    public BlockPos getSharedSpawnPos() { return server.getSharedSpawnPos(); }

    public long getGameTime() { return server.getServer().getTickCount(); }

    public boolean isRaining() { return server.getRainLevel() > 0.2F; }

    public float getRainLevel(float partialTick) { return server.getRainLevel(); }

    /** One above the highest block of the column, or the bottom of the level. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinBuildHeight();
        for (BlockPos pos : server.blockPositions()) if (pos.getX() == x && pos.getZ() == z) top = Math.max(top, pos.getY() + 1);
        return top;
    }

    public Holder<Biome> getBiome(BlockPos pos) { return Holder.direct(server.biome()); }

    public void addParticle(ParticleOptions type, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.getInstance().particleEngine.createParticle(type, x, y, z, xd, yd, zd);
    }
}
