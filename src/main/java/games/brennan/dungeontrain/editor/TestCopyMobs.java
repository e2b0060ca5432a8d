package games.brennan.dungeontrain.editor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Plain version of the mod's train: mobs in the editor's test copies of a carriage, which spawn
 * even when mob spawning is off. The plain train has no editor copies, so no position is in one.
 */
public final class TestCopyMobs {

    private TestCopyMobs() {}

    public static boolean isInTestCopy(ServerLevel level, BlockPos pos) {
        return false;
    }
}
