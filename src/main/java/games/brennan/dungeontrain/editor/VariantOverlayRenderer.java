/*
 * Counts how many cells of the player's plot belong to each lock group and shows that tally to the
 * player on the action bar.
 */
package games.brennan.dungeontrain.editor;

import java.util.Map;
import java.util.TreeMap;

import games.brennan.dungeontrain.train.CarriageDims;
import games.brennan.dungeontrain.world.DungeonTrainWorldData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The lock-id overlay: which cells of the player's plot share which lock group, sent to the player. */
public final class VariantOverlayRenderer {
    private VariantOverlayRenderer() {}

    public static void pushLockIdSnapshot(ServerPlayer player) {
        CarriageDims dims = DungeonTrainWorldData.get(player.serverLevel()).dims();
        BlockVariantPlot plot = BlockVariantPlot.resolveAt(player, dims);
        // When no plot resolves at the player, nothing is sent.
        if (plot == null) return;
        // A tree map keeps the groups in ascending id order, so three cells in group 1 and two in
        // group 4 print as {1=3, 4=2}; cells with id 0 or below are skipped.
        Map<Integer, Integer> groups = new TreeMap<>();
        for (BlockPos pos : plot.cells()) {
            int id = plot.lockIdAt(pos);
            if (id > 0) groups.merge(id, 1, Integer::sum);
        }
        player.displayClientMessage(Component.translatable("chat.dungeontrain.editor_bar.overlay.locks", groups.toString()), true);
    }
}
