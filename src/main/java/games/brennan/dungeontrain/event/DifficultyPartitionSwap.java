package games.brennan.dungeontrain.event;

import games.brennan.dungeontrain.config.DungeonTrainConfig;
import games.brennan.dungeontrain.player.DifficultyPartition;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.DifficultyChangeEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * A change of difficulty moves the world to another partition: with the difficulty-isolated
 * stash on, the loot of the partition left behind is swept ({@link DifficultyWorldLootEvents#onSwap}).
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class DifficultyPartitionSwap {

    private DifficultyPartitionSwap() {}

    @SubscribeEvent
    public static void onDifficultyChange(DifficultyChangeEvent event) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !DungeonTrainConfig.getDifficultyIsolatedStash()) return;
        String from = DifficultyPartition.keyFor(event.getOldDifficulty());
        String to = DifficultyPartition.keyFor(event.getDifficulty());
        if (!from.equals(to)) DifficultyWorldLootEvents.onSwap(server, from, to);
    }
}
