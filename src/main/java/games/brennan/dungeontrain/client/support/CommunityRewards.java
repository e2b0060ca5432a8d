package games.brennan.dungeontrain.client.support;

import games.brennan.dungeontrain.client.links.OfficialLinks;
import games.brennan.dungeontrain.client.live.life.LiveRewards;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Reward logic for community-funded free months: the reward catalogue,
 * scheduling of booked months and the featured pick.
 *
 * Giving is open only when a payment route is configured
 * ({@link OfficialLinks#rewardsPay()}) and the reward is open, or when the
 * dev preview flag is set.
 */
public final class CommunityRewards {

    /** Length of one free month, ms. */
    static final long MONTH_MS = 30L * 24 * 60 * 60 * 1000;

    private static final String KEY = "gui.dungeontrain.rewards.";

    // Dev preview: when set, giving reads as open regardless of configuration.
    static volatile boolean devForceGive = false;

    private CommunityRewards() {}

    /** A reward a supporter can fund a free month of. */
    public enum Reward {
        QUICKER_STREAMS("quicker_streams", Group.STREAMS, 94),
        TWO_STREAMS("two_streams", Group.STREAMS, 140),
        VOICE_ON_STREAM("voice_on_stream", Group.STREAMS, 160),
        HD_STREAMS("hd_streams", Group.EXTRA, 90),
        REPLAYS_KEPT("replays_kept", Group.EXTRA, 80),
        LIVE_TRANSLATION("live_translation", Group.EXTRA, 90);

        /** Stable id — the join key against {@link LiveRewards} and the base of the lang keys. */
        private final String id;
        private final Group group;
        private final int costAud;
        private final int months;

        Reward(String id, Group group, int costAud) {
            this(id, group, costAud, 1);
        }

        Reward(String id, Group group, int costAud, int months) {
            this.id = id;
            this.group = group;
            this.costAud = costAud;
            this.months = months;
        }

        public String id() { return id; }
        public Group group() { return group; }
        public int costAud() { return costAud; }
        public int months() { return months; }

        public String nameKey() { return KEY + id + ".name"; }
        public String lineKey() { return KEY + id + ".line"; }
        public String amountKey() { return KEY + id + ".amount"; }

        // Compact reward-length label.
        public String amountShortKey() { return KEY + id + ".amount_short"; }

        /** This reward's analytics target name. */
        public String analyticsTarget() { return "reward_" + id; }

        /** Reverse of {@link #analyticsTarget()}; {@code null} for an unknown or null target. */
        @Nullable
        public static Reward byTarget(@Nullable String target) {
            if (target == null) return null;
            for (Reward r : values()) if (r.analyticsTarget().equals(target)) return r;
            return null;
        }
    }

    /** Reward grouping for the rewards panel. */
    public enum Group {
        STREAMS,
        EXTRA;

        /** Localised group title key. */
        public String labelKey() { return KEY + "group." + name().toLowerCase(Locale.ROOT); }
    }

    /** Is {@code reward} active at {@code now}? */
    static boolean active(LiveRewards state, Reward reward, long now) {
        return state.active(reward.id(), now);
    }

    /**
     * When {@code reward} is next free: while it is held, the end of its hold
     * plus every queued booking; otherwise {@code now}.
     */
    static long nextFreeMs(LiveRewards state, Reward reward, long now) {
        LiveRewards.Reward live = state.find(reward.id());
        if (live != null && live.activeUntilMs() > now) {
            return queuedStartMs(live.activeUntilMs(), reward, live.queuedBy().size());
        }
        return now;
    }

    /** When the {@code index}-th advance booking starts: consecutive reward windows from {@code activeUntilMs}. */
    static long queuedStartMs(long activeUntilMs, Reward reward, int index) {
        return activeUntilMs + MONTH_MS * reward.months() * index;
    }

    /** Order in which rewards are considered for the featured pick. */
    static final List<Reward> FEATURE_ORDER = List.of(
            Reward.QUICKER_STREAMS,
            Reward.VOICE_ON_STREAM,
            Reward.TWO_STREAMS,
            Reward.HD_STREAMS,
            Reward.REPLAYS_KEPT,
            Reward.LIVE_TRANSLATION);

    /** The featured reward: the first inactive one, else the soonest free, in {@link #FEATURE_ORDER}. */
    static Reward featured(LiveRewards state, long now) {
        return featured(state, now, CommunityRewards::givingOpen);
    }

    /** As {@link #featured(LiveRewards, long)}, with the open check injected. */
    static Reward featured(LiveRewards state, long now, Predicate<Reward> open) {
        // Only consider open rewards; if none are open, fall back to all of them.
        List<Reward> order = FEATURE_ORDER.stream().filter(open).toList();
        if (order.isEmpty()) order = FEATURE_ORDER;
        for (Reward r : order) {
            if (!active(state, r, now)) return r;
        }
        Reward best = null;
        long soonest = Long.MAX_VALUE;
        for (Reward r : order) {
            long next = nextFreeMs(state, r, now);
            if (next < soonest) {
                soonest = next;
                best = r;
            }
        }
        return best;
    }

    /** The next free instant of {@code reward} in {@code zone}. */
    static ZonedDateTime nextFreeMonth(LiveRewards state, Reward reward, long now, ZoneId zone) {
        return Instant.ofEpochMilli(nextFreeMs(state, reward, now)).atZone(zone);
    }

    /** Giver ids queued onto {@code reward}; empty when none. */
    static List<String> queued(LiveRewards state, Reward reward) {
        LiveRewards.Reward live = state.find(reward.id());
        return live == null ? List.of() : live.queuedBy();
    }

    /** Who is keeping {@code reward} on right now; empty when un-booked or lapsed. */
    static String keptOnBy(LiveRewards state, Reward reward, long now) {
        LiveRewards.Reward live = state.find(reward.id());
        return live != null && live.activeUntilMs() > now ? live.by() : "";
    }

    /**
     * Is giving open for {@code reward}? True under the dev preview, or when a
     * payment route is configured and the reward is open.
     */
    public static boolean givingOpen(Reward reward) {
        return devForceGive || (OfficialLinks.rewardsPay() != null && LiveRewards.open(reward.id()));
    }

    /** The reward-giving URL; null while no payment route is configured. */
    @Nullable
    public static String giveUrl(Reward reward) {
        String base = OfficialLinks.rewardsPay();
        if (base == null) return null;
        return PaymentLinks.rewardUrl(base, reward.id());
    }

}
