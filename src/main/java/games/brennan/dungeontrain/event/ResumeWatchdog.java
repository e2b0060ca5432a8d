package games.brennan.dungeontrain.event;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Watches a single-player game through a pause: the integrated server reports each tick it spends paused, and
 * the first real tick after them notes the resume and how long the pause lasted.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class ResumeWatchdog {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final AtomicLong PAUSED_TICKS = new AtomicLong();

    private static volatile long lastPauseTicks;

    private ResumeWatchdog() {}

    /** One tick of the integrated server while the game is paused. */
    public static void notePausedTick() {
        PAUSED_TICKS.incrementAndGet();
    }

    /** Paused ticks of the last pause the game resumed from. */
    public static long lastPauseTicks() {
        return lastPauseTicks;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Pre event) {
        long paused = PAUSED_TICKS.getAndSet(0);
        if (paused == 0) return;
        lastPauseTicks = paused;
        LOGGER.info("[DungeonTrain] Game resumed after {} paused ticks", paused);
    }
}
