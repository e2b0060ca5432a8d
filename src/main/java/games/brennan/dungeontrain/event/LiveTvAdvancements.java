package games.brennan.dungeontrain.event;

import games.brennan.dungeontrain.advancement.ModAdvancementTriggers;
import games.brennan.dungeontrain.advancement.requirement.AdvancementRequirements;
import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.player.LiveStreamers;
import games.brennan.dungeontrain.player.PlayerRunState;
import games.brennan.dungeontrain.registry.ModDataAttachments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The advancement triggers that fire from the TV items and live streaming.
 *
 * <p>Most are one-shots dispatched from the action callers, each with its own
 * criterion name. The timed milestones ride the once-a-second
 * {@link ServerTickEvent} below: {@link #WORN_SINCE} / {@link #STREAM_SINCE}
 * hold the server tick each started, and a tick check grants the
 * fifteen-minute advancements (and, for streaming, adds the seconds to
 * {@link PlayerRunState} and the stream tick total). Worn entries are evicted
 * when a player logs out, stream entries once the player stops streaming, and
 * both on server stop; nothing saves to disk.</p>
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class LiveTvAdvancements {

    private static final int FIFTEEN_MINUTES = 15;
    private static final int TICKS_PER_SECOND = 20;
    private static final int TICKS_PER_MINUTE = TICKS_PER_SECOND * 60;

    /** The fifteen-minute livestream advancement. */
    private static final ResourceLocation STREAM_15_ID = enchiridion("prime_time");

    /** The fifteen-minute worn-TV advancement. */
    private static final ResourceLocation WORN_15_ID = enchiridion("couch_potato");

    /** The combined live time advancement. */
    private static final ResourceLocation STREAM_TOTAL_ID = enchiridion("for_the_fans");

    /**
     * 2 × 1200 × 60 = 144000 ticks.
     */
    private static final long TWO_HOURS_TICKS = 2L * TICKS_PER_MINUTE * 60L;

    private static final Map<UUID, Long> WORN_SINCE = new HashMap<>();
    private static final Map<UUID, Long> STREAM_SINCE = new HashMap<>();

    private LiveTvAdvancements() {}

    private static ResourceLocation enchiridion(String name) {
        return ResourceLocation.fromNamespaceAndPath("dungeontrain", "enchiridion/" + name);
    }

    /** The player started streaming their own view. */
    static void onStreamStarted(ServerPlayer player) {
        ModAdvancementTriggers.GAMEPLAY_ACTION.get().trigger(player, "started_livestream");
        // A new stream overwrites any earlier start, so the fifteen-minute span counts from this
        // tick.
        STREAM_SINCE.put(player.getUUID(), (long) player.server.getTickCount());
    }

    /** The player switched a watched feed to their own eye. */
    static void onTookOverFromTv(ServerPlayer player) {
        ModAdvancementTriggers.GAMEPLAY_ACTION.get().trigger(player, "tv_to_live_eye");
    }

    /**
     * The player toggled a TV they hold — fires on every switch. When the switch
     * turns the TV on while the player is streaming themselves, the
     * watching-own-stream criterion is triggered too.
     */
    public static void onHeldTvToggled(ServerPlayer player, boolean on) {
        ModAdvancementTriggers.GAMEPLAY_ACTION.get().trigger(player, "toggled_held_tv");
        UUID self = player.getUUID();
        boolean watchingOwn = watchingOwnStream(
                on, LiveStreamers.isStreamer(player.server, self) ? self : null, self);
        if (watchingOwn) {
            ModAdvancementTriggers.GAMEPLAY_ACTION.get().trigger(player, "held_tv_while_live");
        }
    }

    /**
     * Whether this TV switch shows the player watching their own broadcast: the
     * TV turned on and the {@code target} streamer is the player's own
     * {@code playerId}. A {@code null} target never matches.
     */
    static boolean watchingOwnStream(boolean switchedOn, @Nullable UUID target, UUID playerId) {
        // Calling equals on playerId, not on target, lets a null target give false without a null
        // check.
        return switchedOn && playerId.equals(target);
    }

    /** The helmet changed — a TV was put on or taken off. */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (event.getSlot() != EquipmentSlot.HEAD || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        boolean nowTv = TvItems.isTv(event.getTo());
        boolean wasTv = TvItems.isTv(event.getFrom());
        // Only a non-TV to TV change starts a span. Swapping one TV for another keeps the original
        // start tick.
        if (nowTv && !wasTv) {
            ModAdvancementTriggers.GAMEPLAY_ACTION.get().trigger(player, "wore_tv");
            WORN_SINCE.put(player.getUUID(), (long) player.server.getTickCount());
        } else if (!nowTv) {
            WORN_SINCE.remove(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long now = server.getTickCount();
        // Only every twentieth tick passes, so each check stands for one second: the run state
        // gets 1 second and the tick total gets 20 ticks. For example, tick 40 runs the checks and
        // tick 41 returns.
        if (now % TICKS_PER_SECOND != 0) {
            return;
        }
        checkStream(server, now);
        checkWorn(server, now);
    }

    /** Grants the livestream advancements and credits one second of stream time. */
    private static void checkStream(MinecraftServer server, long now) {
        if (STREAM_SINCE.isEmpty()) {
            return;
        }
        // Drop players who are no longer streaming.
        STREAM_SINCE.keySet().removeIf(id -> !LiveStreamers.isStreamer(server, id));
        for (Map.Entry<UUID, Long> entry : List.copyOf(STREAM_SINCE.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                continue;
            }
            long since = entry.getValue();

            // Once the span passes the threshold, this stays true on every later check until the
            // entry is dropped.
            if (reached(now, since, STREAM_15_ID)) {
                ModAdvancementTriggers.GAMEPLAY_ACTION.get().trigger(player, "livestream_15_min");
            }

            // One second of own-stream on the run state's live clock.
            player.getData(ModDataAttachments.PLAYER_RUN_STATE.get()).addLiveStreamSeconds(1L);

            // The same second added to the stored stream tick total.
            long broadcast = player.getData(ModDataAttachments.LIVESTREAM_TICKS.get()) + TICKS_PER_SECOND;
            player.setData(ModDataAttachments.LIVESTREAM_TICKS.get(), broadcast);
            // Once the total reaches the requirement, this fires on every later second. The
            // default is 144000 ticks.
            if (broadcast >= AdvancementRequirements.value(STREAM_TOTAL_ID, TWO_HOURS_TICKS)) {
                ModAdvancementTriggers.GAMEPLAY_ACTION.get().trigger(player, "livestream_total");
            }
        }
    }

    /** Grants the worn-TV fifteen-minute advancement. */
    private static void checkWorn(MinecraftServer server, long now) {
        if (WORN_SINCE.isEmpty()) {
            return;
        }
        // This loops over a snapshot because the body removes from WORN_SINCE. Removing from the
        // live map while iterating it would throw ConcurrentModificationException.
        for (Map.Entry<UUID, Long> entry : Map.copyOf(WORN_SINCE).entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !TvItems.isTv(player.getItemBySlot(EquipmentSlot.HEAD))) {
                // No helmet, no credit: an unequip by any path clears the span.
                WORN_SINCE.remove(entry.getKey());
                continue;
            }
            if (reached(now, entry.getValue(), WORN_15_ID)) {
                ModAdvancementTriggers.GAMEPLAY_ACTION.get().trigger(player, "wore_tv_15_min");
            }
        }
    }

    /** Whether a span started at {@code since} has met the advancement's required duration. */
    private static boolean reached(long now, long since, ResourceLocation id) {
        // The required minutes come from AdvancementRequirements for this id, with 15 passed as
        // the default.
        return elapsedMinutes(now, since) >= AdvancementRequirements.intValue(id, FIFTEEN_MINUTES);
    }

    /** Whole minutes between two server ticks, clamped so the result is never negative. */
    static long elapsedMinutes(long nowTick, long sinceTick) {
        // With 1200 ticks per minute, a span from tick 0 to tick 18000 gives 15. A since tick
        // later than now gives 0, not a negative count.
        return Math.max(0L, nowTick - sinceTick) / TICKS_PER_MINUTE;
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && TvItems.isTv(player.getItemBySlot(EquipmentSlot.HEAD))) {
            // A TV already worn at login starts a new span at the login tick. Time worn before
            // logout is not carried over.
            WORN_SINCE.put(player.getUUID(), (long) player.server.getTickCount());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only worn spans are dropped at logout. Stream spans are dropped by checkStream once the
        // player is no longer a streamer.
        WORN_SINCE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        WORN_SINCE.clear();
        STREAM_SINCE.clear();
    }
}
