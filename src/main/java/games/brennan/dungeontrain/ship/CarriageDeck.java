package games.brennan.dungeontrain.ship;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import games.brennan.dungeontrain.ship.sable.SableManagedShip;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;

/** Plain version of the mod's train: the blocks of a carriage, looked up from where they are in the world. */
public final class CarriageDeck {

    private CarriageDeck() {}

    /** The carriage block at a world position, air when the ship has none there. */
    public static BlockState blockAt(ManagedShip ship, BlockPos worldPos) {
        ServerSubLevel sub = ((SableManagedShip) ship).subLevel();
        if (sub == null) return Blocks.AIR.defaultBlockState();
        return blockInPlot(sub.getPlot(), shipLocal(ship, worldPos));
    }

    /** The plot position of the block at a world position. */
    public static BlockPos shipLocal(ManagedShip ship, BlockPos worldPos) {
        Vector3d p = ship.worldToShip(new Vector3d(worldPos.getX() + 0.5, worldPos.getY() + 0.5, worldPos.getZ() + 0.5));
        return BlockPos.containing(p.x, p.y, p.z);
    }

    public static BlockState blockInPlot(LevelPlot plot, BlockPos plotPos) {
        return plot.contains(plotPos) ? plot.getBlockState(plotPos) : Blocks.AIR.defaultBlockState();
    }
}
