package games.brennan.dungeontrain.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Tells when a player is AFK: no movement, no looking around and no commands for
 * {@link #AFK_TICKS} server ticks. Any of them makes the player active again.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class PlayerActivityTracker {

    /** Five minutes without movement or input. */
    static final int AFK_TICKS = 5 * 60 * 20;

    /** Where the player stood and looked at their last tick. */
    private record Pose(double x, double y, double z, float yRot, float xRot) {
        static Pose of(ServerPlayer player) {
            return new Pose(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        }
    }

    private static final class Activity {
        Pose last;
        int idleTicks;
    }

    private static final Map<UUID, Activity> ACTIVITY = new ConcurrentHashMap<>();

    private PlayerActivityTracker() {}

    /** True when the player has neither moved nor given input for {@link #AFK_TICKS}. */
    public static boolean isAfk(ServerPlayer player) {
        return idleTicks(player) >= AFK_TICKS;
    }

    /** Why the player counts as AFK (or not), for the logs. */
    public static String reason(ServerPlayer player) {
        int idle = idleTicks(player);
        return idle >= AFK_TICKS ? "no movement or input for " + idle / 20 + "s" : "active";
    }

    private static int idleTicks(ServerPlayer player) {
        Activity activity = ACTIVITY.get(player.getUUID());
        return activity == null ? 0 : activity.idleTicks;
    }

    /** Movement or a turn of the head resets the idle count; stillness adds to it. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Activity activity = ACTIVITY.computeIfAbsent(player.getUUID(), id -> new Activity());
        Pose now = Pose.of(player);
        if (now.equals(activity.last)) {
            activity.idleTicks++;
        } else {
            activity.last = now;
            activity.idleTicks = 0;
        }
    }

    /** A typed command is input. */
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        ServerPlayer player = event.getParseResults().getContext().getSource().getPlayer();
        if (player != null) ACTIVITY.computeIfAbsent(player.getUUID(), id -> new Activity()).idleTicks = 0;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVITY.remove(event.getEntity().getUUID());
    }
}
