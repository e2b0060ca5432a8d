package games.brennan.dungeontrain.wind;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

/** How open a player on a carriage is to the wind: cover overhead, a wall upwind, terrain above. */
public final class TrainExposure {

    /** How the wind reaches the player. */
    public enum Result {
        EXPOSED(true), IN_TUNNEL(false), UNDER_COVER(false), IN_LEE(false), NOT_ON_TRAIN(false);

        private final boolean exposed;

        Result(boolean exposed) {
            this.exposed = exposed;
        }

        /** True when the wind pushes the player. */
        public boolean exposed() {
            return exposed;
        }
    }

    /** Blocks above the head that still count as cover. */
    static final int COVER_REACH = 6;
    /** Blocks upwind that a wall shelters the player from. */
    static final int LEE_REACH = 2;
    /** Blocks above the head that terrain counts as a tunnel or cave roof. */
    static final int TERRAIN_REACH = 24;

    private TrainExposure() {}

    /** The carriage sub-level whose floor the player stands on, or null. */
    public static SubLevel subLevelUnder(ClientLevel level, LocalPlayer player) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        ServerLevel serverLevel = server == null ? null : server.getLevel(level.dimension());
        if (serverLevel == null) return null;
        for (ServerSubLevel sub : ServerSubLevel.all(serverLevel)) {
            if (sub.isRemoved()) continue;
            Vector3d feet = sub.toPlot(new Vector3d(player.getX(), player.getY() - 0.5, player.getZ()));
            BlockPos pos = BlockPos.containing(feet.x, feet.y, feet.z);
            if (sub.getPlot().contains(pos) && !sub.getPlot().getBlockState(pos).isAir()) return sub;
        }
        return null;
    }

    /** Exposure on the carriage {@code sub} to a wind toward {@code (dirX, dirZ)}. */
    public static Result classify(SubLevel sub, LocalPlayer player, double dirX, double dirZ) {
        if (underTerrain(player)) return Result.IN_TUNNEL;
        Vector3d at = sub.toPlot(new Vector3d(player.getX(), player.getY(), player.getZ()));
        return shelter(sub.getPlot().getLevel(), at.x, at.y, at.z, dirX, dirZ);
    }

    /** True when world terrain roofs the player over. */
    public static boolean underTerrain(LocalPlayer player) {
        return solidAbove(player.level(), player.getX(), player.getY(), player.getZ(), TERRAIN_REACH);
    }

    /** Under cover, in the lee of a wall upwind, or exposed, at {@code (x, y, z)} of {@code level}. */
    static Result shelter(Level level, double x, double y, double z, double dirX, double dirZ) {
        if (solidAbove(level, x, y, z, COVER_REACH)) return Result.UNDER_COVER;
        for (int back = 1; back <= LEE_REACH; back++) {
            for (int dy = 0; dy <= 1; dy++) {
                if (solid(level, x - dirX * back, y + dy, z - dirZ * back)) return Result.IN_LEE;
            }
        }
        return Result.EXPOSED;
    }

    static boolean solidAbove(Level level, double x, double y, double z, int reach) {
        for (int dy = 2; dy <= reach; dy++) if (solid(level, x, y + dy, z)) return true;
        return false;
    }

    static boolean solid(Level level, double x, double y, double z) {
        return !level.getBlockState(BlockPos.containing(x, y, z)).isAir();
    }
}
