package games.brennan.dungeontrain.compat.photo;

import com.mojang.logging.LogUtils;

import io.github.mortuusars.exposure.event.FrameAddedEvent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * Photos taken with Exposure's camera: each shot's subjects are noted ({@link PhotoSubjectTally}), then the shot,
 * its subject categories and its biome count toward the photographer's cross-world {@link GlobalPhotoProgress}.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class PhotoProgressEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The category every shot counts toward, beside its subject categories. */
    static final String PHOTOS = "photos";

    private PhotoProgressEvents() {
    }

    @SubscribeEvent
    public static void onFrameAdded(FrameAddedEvent event) {
        ServerPlayer player = event.getPhotographer();
        String id = event.getFrame().identifier().id();
        PhotoSubjectTally.record(id, PhotoSubjectTally.of(player, event.getEntitiesInFrame()));
        Map<String, Integer> counts = new LinkedHashMap<>(GlobalPhotoProgress.read(player.getUUID()).counts());
        counts.merge(PHOTOS, 1, Integer::sum);
        PhotoSubjectTally.takeShot(id).subjects().toJson().keySet().forEach(category -> counts.merge(category, 1, Integer::sum));
        String biome = player.serverLevel().getBiome(player.blockPosition()).getRegisteredName();
        GlobalPhotoProgress.Tally tally = GlobalPhotoProgress.merge(player.getUUID(), new GlobalPhotoProgress.Tally(counts, Set.of(biome)));
        LOGGER.info("[DungeonTrain] Photo progress of {}: {} in {}", player.getScoreboardName(), tally.counts(), tally.biomes());
    }

    /** Lands every queued tally write before the world is gone. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        GlobalPhotoProgress.flushAndClearAll();
    }
}
