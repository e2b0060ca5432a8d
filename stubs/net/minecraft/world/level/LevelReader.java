// Stand-in for Minecraft's LevelReader: read access to a level's blocks.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
