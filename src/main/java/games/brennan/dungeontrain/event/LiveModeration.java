package games.brennan.dungeontrain.event;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.cheat.RunIntegrity;
import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.discord.WorldInfoReporter;
import games.brennan.dungeontrain.moderation.CompiledWords;
import games.brennan.dungeontrain.moderation.LiveModerationLadder;
import games.brennan.dungeontrain.moderation.LiveModerationScope;
import games.brennan.dungeontrain.moderation.LiveWordList;
import games.brennan.dungeontrain.moderation.TextCensor;
import games.brennan.dungeontrain.net.LiveModerationStrikePacket;
import games.brennan.dungeontrain.net.relay.LiveModerationClient;
import games.brennan.dungeontrain.net.relay.LiveWordListFetcher;
import games.brennan.dungeontrain.net.relay.RelayOutbox;
import games.brennan.dungeontrain.player.ServerLiveStatus;
import games.brennan.dungeontrain.util.PresenceLine;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

@EventBusSubscriber(modid = "dungeontrain")
public final class LiveModeration {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Re-hits from one player within this window collapse into a single strike. */
    static final long STRIKE_GAP_MS = 10_000L;
    private static final String KEY = "chat.dungeontrain.live.";

    /** {@link LiveModerationLadder.Verdict}, stamped with when it arrived — {@code banRemaining} counts down from there. */
    record Cached(LiveModerationLadder.Verdict verdict, long receivedAtMs) {}

    private static final Map<UUID, Cached> VERDICTS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_STRIKE_MS = new ConcurrentHashMap<>();

    private LiveModeration() { }

    /**
     * Subscribe to relay responses. Responses are applied on the server thread via
     * {@link MinecraftServer#execute}.
     */
    public static void register() {
        RelayOutbox.get().onResponse("/live/moderation/strike", LiveModeration::onStrikeResponse);
        RelayOutbox.get().onResponse("/live/moderation/appeal", LiveModeration::onAppealResponse);
    }

    /** Whether {@code player}'s cached verdict still blocks streaming. Unknown (never fetched) allows. */
    public static boolean isBanned(UUID player) {
        Cached c = VERDICTS.get(player);
        return c != null && !c.verdict().mayStream(System.currentTimeMillis(), c.receivedAtMs());
    }

    /** Seconds left on {@code player}'s ban, {@link Long#MAX_VALUE} when permanent, {@code 0} when not banned. */
    public static long banRemainingSec(UUID player) {
        Cached c = VERDICTS.get(player);
        return c == null ? 0L : c.verdict().remainingAt(System.currentTimeMillis(), c.receivedAtMs());
    }

    /** Whether {@code player} is muted on chat. */
    public static boolean isMuted(UUID player) {
        return muteRemainingSec(player) > 0L;
    }

    /** Seconds left on {@code player}'s mute, {@link Long#MAX_VALUE} when permanent, {@code 0} when not muted. */
    public static long muteRemainingSec(UUID player) {
        Cached c = VERDICTS.get(player);
        return c == null ? 0L : c.verdict().muteRemainingAt(System.currentTimeMillis(), c.receivedAtMs());
    }

    /** Whether {@code player} is penalised at all — muted or banned. */
    public static boolean isPenalised(UUID player) {
        return isMuted(player) || isBanned(player);
    }

    /** Stores a verdict in the cache, stamped with {@code nowMs}. */
    static void apply(UUID player, LiveModerationLadder.Verdict v, long nowMs) {
        VERDICTS.put(player, new Cached(v, nowMs));
    }

    /** Prime the word list at startup. */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        LiveWordListFetcher.ensureFetched();
    }

    /** Fetches a fresh verdict for each joining player. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refresh(player);
        }
    }

    /** Re-asks the relay for {@code player}'s verdict. No-op without a server around. */
    public static void refresh(ServerPlayer player) {
        refresh(player, p -> {});
    }

    /**
     * Re-asks the relay for {@code player}'s verdict, then runs the callback on the server
     * thread, answer or not.
     */
    public static void refresh(ServerPlayer player, Consumer<ServerPlayer> then) {
        refresh(player, then, then);
    }

    /**
     * The same re-ask, but {@code afterUpdate} runs when the relay answered and {@code afterMiss}
     * when it could not be reached.
     */
    public static void refresh(ServerPlayer player,
                               Consumer<ServerPlayer> afterUpdate,
                               Consumer<ServerPlayer> afterMiss) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        UUID uuid = player.getUUID();
        // Only the first outcome runs a callback.
        AtomicBoolean done = new AtomicBoolean();
        Consumer<Consumer<ServerPlayer>> finish = next -> {
            if (!done.compareAndSet(false, true)) return;
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            if (online != null) next.accept(online);
        };
        LiveModerationClient.fetchStatus(uuid,
                v -> server.execute(() -> { apply(uuid, v, System.currentTimeMillis()); finish.accept(afterUpdate); }),
                () -> server.execute(() -> finish.accept(afterMiss)));
    }

    /** Forget a player's debounce state on logout. */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_STRIKE_MS.remove(event.getEntity().getUUID());
        LAST_LINK_WARN_MS.remove(event.getEntity().getUUID());
        LAST_MUTE_REMINDER_MS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        VERDICTS.clear();
        LAST_STRIKE_MS.clear();
        LAST_MUTE_REMINDER_MS.clear();
    }

    /** Last time each player was told their link was hidden — one line per cooldown is enough. */
    private static final Map<UUID, Long> LAST_LINK_WARN_MS = new ConcurrentHashMap<>();
    static final long LINK_WARN_GAP_MS = 10_000L;

    /** Tells a player their link was hidden (debounced). */
    public static void warnLinkHidden(ServerPlayer player) {
        long now = System.currentTimeMillis();
        Long last = LAST_LINK_WARN_MS.get(player.getUUID());
        if (last != null && now - last < LINK_WARN_GAP_MS) return;
        LAST_LINK_WARN_MS.put(player.getUUID(), now);
        player.sendSystemMessage(Component.translatable(KEY + "link_hidden").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Records one hit: warns the player per the ladder and asks the relay to count it.
     * {@code text} is never logged here — only the relay sees it.
     */
    public static void strike(ServerPlayer player, String source, List<String> hits, String text) {
        record(player, source, hits, text);
    }

    /**
     * Records one client-reported strike, but only while client strikes are active for this
     * server and player.
     */
    public static void strikeFromClient(ServerPlayer player,
                                        LiveModerationStrikePacket.Source source,
                                        String text, List<String> hits) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        boolean wearingTv = TvItems.isTv(
                player.getItemBySlot(EquipmentSlot.HEAD));
        if (!LiveModerationScope.clientStrikeActive(ServerLiveStatus.isAnyoneLive(server), wearingTv)) return;
        record(player, source.relayName(), hits, text);
    }

    private static void record(ServerPlayer player, String source, List<String> hits, String text) {
        // Cheated runs count no strikes, except in dev builds.
        if (skipsStrikes(DungeonTrain.isDevBuild(), RunIntegrity.isCheated(player))) return;
        long now = System.currentTimeMillis();
        UUID uuid = player.getUUID();
        Long last = LAST_STRIKE_MS.get(uuid);
        if (last != null && now - last < STRIKE_GAP_MS) return;
        LAST_STRIKE_MS.put(uuid, now);
        // Local guess at the count for the warning line; the relay's count is the authoritative one.
        Cached cached = VERDICTS.get(uuid);
        int strikesAfter = (cached == null ? 0 : cached.verdict().strikes()) + 1;
        LiveWordList.Ladder ladder =
                LiveWordList.ladder();
        Component line = isPenalised(uuid) ? null : warning(source, strikesAfter, ladder);
        if (line != null) player.sendSystemMessage(line);
        LOGGER.info("[DungeonTrain] live moderation: {} masked in {}'s {} (local strike {} of {})",
                hits.size(), player.getGameProfile().getName(), source, strikesAfter, ladder.removeAtStrike());
        try {
            RelayOutbox.get().enqueue("/live/moderation/strike",
                    LiveModerationClient.strikeBody(
                            uuid, player.getGameProfile().getName(), source, hits, text));
        } catch (Throwable t) {
            // Best effort: a strike that cannot be queued is dropped.
            LOGGER.debug("[DungeonTrain] live moderation strike could not be queued: {}", t.toString());
        }
    }

    /**
     * Whether this strike should be skipped: cheated runs skip strikes, but dev builds always
     * count them.
     */
    static boolean skipsStrikes(boolean devBuild, boolean cheated) {
        return !devBuild && cheated;
    }

    /**
     * The warning shown on a strike, counting {@code strikesAfter} against the ladder's warnings.
     * {@code null} once the local guess reaches the removal rung.
     */
    @Nullable
    static Component warning(String source, int strikesAfter,
                             LiveWordList.Ladder ladder) {
        if (LiveModerationLadder.decideLocally(strikesAfter, ladder)
                == LiveModerationLadder.Action.REMOVE) {
            return null;
        }
        boolean book = source != null && source.startsWith("book");
        int shown = Math.min(strikesAfter, ladder.warningsBeforeRemoval());
        return Component.translatable(KEY + (book ? "censored_book" : "censored"),
                shown, ladder.warningsBeforeRemoval())
                .withStyle(ChatFormatting.RED);
    }

    /** Runs on the queue's drain thread; punishments must land on the server thread. */
    static void onStrikeResponse(String requestBody, int status, String responseBody) {
        if (status / 100 != 2) return;
        LiveModerationLadder.Verdict v = LiveModerationLadder.parse(responseBody);
        if (v == null) return;
        UUID player = LiveModerationClient.playerOf(requestBody);
        if (player == null) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        server.execute(() -> {
            try {
                apply(player, v, System.currentTimeMillis());
                ServerPlayer online = server.getPlayerList().getPlayer(player);
                if (online == null) return; // logged off since
                switch (v.action()) {
                    case MUTE -> {
                        if (v.endStream()) LiveFeedEvents.endStreamForModeration(online);
                        online.sendSystemMessage(mutedLine(online, true));
                    }
                    case REMOVE -> LiveFeedEvents.endForModeration(online, false);
                    case BAN -> {
                        LiveFeedEvents.endForModeration(online, true);
                        // A still-running mute is restated without the evidence.
                        if (isMuted(player)) online.sendSystemMessage(mutedLine(online, false));
                    }
                    default -> { }
                }
            } catch (Throwable t) {
                LOGGER.debug("[DungeonTrain] live moderation verdict could not be applied: {}", t.toString());
            }
        });
    }

    /** The evidence behind a player's current verdict — cached from the relay, never fetched on the spot. */
    public static List<LiveModerationLadder.Evidence> evidenceFor(UUID player) {
        Cached c = VERDICTS.get(player);
        return c == null ? List.of() : c.verdict().evidence();
    }

    /** The line a banned player sees when they try to burn: the ban, its evidence, and the appeal hint. */
    public static Component bannedBurnLine(ServerPlayer player) {
        long left = banRemainingSec(player.getUUID());
        String key = bannedBurnKey(left);
        MutableComponent out;
        if (key.endsWith("burns_banned")) {
            // Round up to whole hours.
            String locale = WorldInfoReporter.clientLanguage(player);
            out = Component.translatable(key,
                            PresenceLine.agoComponent(
                                    locale, Duration.ofSeconds(left + 3599)))
                    .withStyle(ChatFormatting.RED);
        } else {
            out = Component.translatable(key).withStyle(ChatFormatting.RED);
        }
        List<LiveModerationLadder.Evidence> evidence = evidenceFor(player.getUUID());
        if (!evidence.isEmpty()) {
            out.append("\n").append(Component.translatable(KEY + "banned_for").withStyle(ChatFormatting.GRAY));
            out.append(evidenceLines(evidence));
        }
        return out.append("\n").append(Component.translatable(KEY + "appeal_hint").withStyle(ChatFormatting.GRAY));
    }

    /**
     * The mute line. With {@code withEvidence}, the evidence behind the verdict and the appeal
     * hint follow it.
     */
    public static Component mutedLine(ServerPlayer player, boolean withEvidence) {
        MutableComponent out =
                muteLength(player, KEY + "muted", KEY + "muted_permanent");
        List<LiveModerationLadder.Evidence> evidence =
                withEvidence ? evidenceFor(player.getUUID()) : List.of();
        if (!evidence.isEmpty()) {
            out.append("\n").append(Component.translatable(KEY + "muted_for").withStyle(ChatFormatting.GRAY));
            out.append(evidenceLines(evidence));
        }
        if (withEvidence) {
            out.append("\n").append(Component.translatable(KEY + "appeal_hint").withStyle(ChatFormatting.GRAY));
        }
        return out;
    }

    /** Last time each player was reminded of their mute. */
    private static final Map<UUID, Long> LAST_MUTE_REMINDER_MS = new ConcurrentHashMap<>();
    static final long MUTE_REMINDER_GAP_MS = 10_000L;

    /** Sends the mute reminder, but no more often than {@link #MUTE_REMINDER_GAP_MS}. */
    public static void remindMuted(ServerPlayer player) {
        long now = System.currentTimeMillis();
        Long last = LAST_MUTE_REMINDER_MS.get(player.getUUID());
        if (last != null && now - last < MUTE_REMINDER_GAP_MS) return;
        LAST_MUTE_REMINDER_MS.put(player.getUUID(), now);
        player.sendSystemMessage(muteLength(player, KEY + "muted_reminder", KEY + "muted_reminder_permanent"));
    }

    /** {@code timedKey} takes how long is left; {@code permanentKey} is used for a permanent mute. */
    private static MutableComponent muteLength(
            ServerPlayer player, String timedKey, String permanentKey) {
        long left = muteRemainingSec(player.getUUID());
        if (left == Long.MAX_VALUE) {
            return Component.translatable(permanentKey).withStyle(ChatFormatting.RED);
        }
        String locale = WorldInfoReporter.clientLanguage(player);
        // Round up to whole minutes.
        return Component.translatable(timedKey,
                PresenceLine.agoComponent(
                        locale, Duration.ofSeconds(left + 59L)))
                .withStyle(ChatFormatting.RED);
    }

    /** The ban line key, by how much is left — unknown for {@code 0} or less, permanent for {@link Long#MAX_VALUE}. */
    static String bannedBurnKey(long bannedSec) {
        if (bannedSec <= 0L) return KEY + "burns_banned_unknown";
        if (bannedSec == Long.MAX_VALUE) return KEY + "burns_banned_permanent";
        return KEY + "burns_banned";
    }

    /**
     * One numbered line per piece of evidence, censored with the effective word list, each with
     * a link that runs {@code /liveappeal <n>}.
     */
    public static Component evidenceLines(
            List<LiveModerationLadder.Evidence> evidence) {
        MutableComponent out = Component.empty();
        CompiledWords words =
                LiveWordList.effective();
        for (int i = 0; i < evidence.size(); i++) {
            int n = i + 1;
            LiveModerationLadder.Evidence e = evidence.get(i);
            String shown = TextCensor.censor(e.text(), words).text();
            if (shown.isBlank()) shown = String.join(", ", e.terms()); // no text: fall back to the matched terms
            out.append("\n").append(Component.literal(n + ". ").withStyle(ChatFormatting.DARK_GRAY))
                                .append(Component.literal(shown).withStyle(ChatFormatting.GRAY))
                                .append(" ").append(Component.translatable(KEY + "appeal_link").withStyle(style -> style
                            .withColor(ChatFormatting.AQUA).withUnderlined(true)
                            .withClickEvent(new ClickEvent(
                                    ClickEvent.Action.RUN_COMMAND, "/liveappeal " + n))
                            .withHoverEvent(new HoverEvent(
                                    HoverEvent.Action.SHOW_TEXT,
                                    Component.translatable(KEY + "appeal_link_hover")))));
        }
        return out;
    }

    /** Tells the player how their appeal went; runs on the queue's drain thread. */
    static void onAppealResponse(String requestBody, int status, String responseBody) {
        if (status < 0) return;
        UUID player = LiveModerationClient.playerOf(requestBody);
        if (player == null) return;
        String key = appealLineKey(status, responseBody);
        if (key == null) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        server.execute(() -> {
            ServerPlayer online = server.getPlayerList().getPlayer(player);
            if (online != null) {
                online.sendSystemMessage(Component.translatable(key).withStyle(ChatFormatting.GRAY));
            }
        });
    }

    /** The line key an appeal response earns: received on any 2xx, otherwise by the relay's error. */
    static String appealLineKey(int status, String responseBody) {
        if (status / 100 == 2) return "command.dungeontrain.live_appeal.received";
        String error = "";
        try {
            JsonObject o = JsonParser
                    .parseString(responseBody == null ? "" : responseBody).getAsJsonObject();
            if (o.has("error")) error = o.get("error").getAsString();
        } catch (Throwable ignored) {
            // Not JSON — handled as a failure
        }
        return switch (error) {
            case "not_banned" -> "command.dungeontrain.live_appeal.not_penalised";
            case "appeal_pending" -> "command.dungeontrain.live_appeal.pending";
            case "appeal_denied" -> "command.dungeontrain.live_appeal.denied";
            default -> "command.dungeontrain.live_appeal.failed";
        };
    }
}
