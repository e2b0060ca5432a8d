package games.brennan.dungeontrain.client.support;

import games.brennan.dungeontrain.client.links.OfficialLinks;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

/**
 * The payment routes, read from the {@link OfficialLinks}: a link per
 * support tier, the open-ended donation, and the China payment link.
 */
public final class PaymentLinks {

    private PaymentLinks() {}

    /** True when every tier has its link. */
    public static boolean tiersAvailable() {
        for (SupportTier tier : SupportTier.values()) {
            if (tierUrl(tier) == null) return false;
        }
        return true;
    }

    @Nullable
    public static String tierUrl(SupportTier tier) { return OfficialLinks.link("tier_" + tier.id()); }

    @Nullable
    public static String donateUrl() { return OfficialLinks.link("donate"); }

    @Nullable
    public static String chinaUrl() { return OfficialLinks.link("china"); }

    /** The China payment link stands in for the recurring one for a Chinese-language player, when there is one. */
    public static boolean useChinaPayment() {
        return chinaUrl() != null && ContributePanel.locale().startsWith("zh");
    }

    /** No open-ended option has a link, so the footer leaves out the sentence offering them. */
    public static boolean hidesOpenEndedOptions() {
        return donateUrl() == null && OfficialLinks.patreon() == null;
    }

    /** The pay URL of one reward on the payment route {@code base}. */
    public static String rewardUrl(String base, String rewardId) {
        return base + (base.contains("?") ? "&" : "?") + "reward=" + URLEncoder.encode(rewardId, StandardCharsets.UTF_8);
    }
}
