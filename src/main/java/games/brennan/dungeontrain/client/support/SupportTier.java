package games.brennan.dungeontrain.client.support;

import java.util.Locale;

/**
 * The support tiers, cheapest first: the price in AUD and how many priority
 * books each brings.
 */
public enum SupportTier {
    HELP_DEV(5, 1),
    BIG_FAN(15, 3),
    SERVER_COSTS(30, 6);

    private static final String KEY = "gui.dungeontrain.support.tier.";

    private final int audAmount;
    private final int quantity;

    SupportTier(int audAmount, int quantity) {
        this.audAmount = audAmount;
        this.quantity = quantity;
    }

    public int audAmount() { return audAmount; }

    /** Priority books the tier brings. */
    public int quantity() { return quantity; }

    /** Stable id: the base of the lang keys and the name of the tier's link. */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    public String shortKey() { return KEY + id() + ".short"; }
    public String nameKey() { return KEY + id() + ".name"; }
    public String tooltipKey() { return KEY + id() + ".tooltip"; }

    public String analyticsTarget() { return "tier_" + id(); }
}
