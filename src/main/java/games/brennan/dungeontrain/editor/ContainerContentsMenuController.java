/*
 * Opens a cell's contents menu. It looks up the cell's pool in the plot's contents store and
 * previews that pool into a vault standing at the cell's world position, if there is one. It then
 * reports the pool to the player as one chat line.
 */
package games.brennan.dungeontrain.editor;

import games.brennan.dungeontrain.net.BlockVariantSyncPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The container-contents menu of a cell: shows the player the cell's loot pool, and puts that pool into the
 * container previewed at the cell (a vault gets it as its own, {@link VaultLoot#writeVault}).
 */
public final class ContainerContentsMenuController {
    private ContainerContentsMenuController() {}

    public static void openAt(ServerPlayer player, BlockVariantPlot plot, BlockPos local, Direction face, Vec3 up) {
        ServerLevel level = player.serverLevel();
        ContainerContentsPool pool = ContainerContentsStore.loadFor(plot.key()).poolAt(local);
        BlockPos world = plot.origin().offset(local);
        BlockEntity be = level.getBlockEntity(world);
        // Only a vault with a block entity is rewritten. Its current saved tag goes into
        // writeVault together with the pool, the cell's local position and the world seed, and the
        // returned tag is loaded back before the client is synced. Other containers are left as
        // they are.
        if (be != null && VaultLoot.isVault(level.getBlockState(world))) {
            be.loadWithComponents(VaultLoot.writeVault(pool, local, level.getSeed(), 0, 0,
                    be.saveWithoutMetadata(level.registryAccess()), level.registryAccess()), level.registryAccess());
            VaultLoot.syncState(level, world);
        }
        // Rows read like "2× minecraft:diamond, 1× minecraft:air": the separator is added only
        // once the builder holds text, and entry counts are not shown.
        StringBuilder rows = new StringBuilder();
        for (ContainerContentsEntry e : pool.entries()) {
            rows.append(rows.length() == 0 ? "" : ", ").append(e.weight()).append("× ").append(e.itemId());
        }
        player.sendSystemMessage(Component.translatable("chat.dungeontrain.contents_menu.pool",
                pool.fillMin(), pool.fillMax(), rows.toString()));
    }
}
