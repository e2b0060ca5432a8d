// Stand-in for Minecraft's ClientLevel: the client's copy of the integrated server's level (its blocks, spawn, time and weather), where particles are added.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ClientLevel extends Level {
    private final ServerLevel server;
    public final RandomSource random = RandomSource.create();

    public ClientLevel(ServerLevel server) {
        super(true);
        this.server = server;
    }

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
