package games.brennan.dungeontrain.client;

import games.brennan.dungeontrain.client.live.life.LiveRewards;
import games.brennan.dungeontrain.net.relay.DonationSummaryClient;

/** Keeps the last donation summary the relay sent; its reward board is what {@link LiveRewards} shows. */
public final class DonationSummaryCache {

    private DonationSummaryCache() {}

    public static void set(DonationSummaryClient.Summary summary) {
        LiveRewards.remember(summary.body());
    }
}
