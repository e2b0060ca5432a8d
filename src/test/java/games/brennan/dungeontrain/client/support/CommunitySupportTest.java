/*
 * Exercises the community support panel end to end in the shared test game. Dying opens the death
 * screen, whose contribute panel and rewards board are filled from a relay the test game runs.
 * Helpers find buttons by label in the current screen and tap their centre through the game's
 * command runner, and await keeps ticking while the relay answers in the background. The tests
 * cover the panel's buttons, the board's scrolling and Back, the confirm flows for reward and tier
 * links, the analytics each records, the conditions under which giving is offered, and price and
 * URL formatting. All tests share one player, so respawn runs after each.
 */
package games.brennan.dungeontrain.client.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.client.links.OfficialLinks;
import games.brennan.dungeontrain.client.live.life.LiveRewards;
import games.brennan.dungeontrain.client.support.currency.CurrencyFormat;
import games.brennan.dungeontrain.net.relay.LiveModerationClient;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CommunitySupportTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Ticks the game until {@code done} holds, as the relay answers in the background. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of one tick plus a 10 ms sleep, then a final check, so a condition that
        // never holds fails the test instead of hanging it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            TestGame.get().tick(1);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Screen screen() { return Minecraft.getInstance().screen; }

    private static List<String> labels() {
        // Only Button children count, read as plain strings, so labels can be matched exactly.
        return screen().children().stream().filter(c -> c instanceof Button).map(c -> ((Button) c).getMessage().getString()).toList();
    }

    private static Button button(String label) {
        // The failure message lists every label on screen, which shows what the screen held
        // instead.
        return screen().children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().equals(label))
            .map(c -> (Button) c).findFirst().orElseThrow(() -> new AssertionError(label + " not in " + labels()));
    }

    /** Taps the middle of the button labelled {@code label} through the launcher. */
    private static void tap(String label) {
        Button b = button(label);
        // Integer halves give the centre, e.g. x 100 and width 50 tap at 125.
        TestGame.get().run("tap " + (b.getX() + b.getWidth() / 2) + " " + (b.getY() + b.getHeight() / 2));
    }

    /** Dies and waits until the panel's giving is open (the relay's links and board landed). */
    private static void die() throws InterruptedException {
        TestGame.get().run("die");
        // Waiting for "Give A$94" confirms that both the links and the board arrived, since giving
        // only shows with a pay route and an open reward.
        await(() -> labels().contains("Give A$94"));
    }

    /** The death screen's Respawn: the shared player lives again for the next test. */
    @AfterEach
    void respawn() {
        // A living player needs nothing; otherwise respawning and one tick give the next test a
        // player that can die again.
        if (TestGame.get().player().isAlive()) return;
        Minecraft.getInstance().player.respawn();
        TestGame.get().tick(1);
    }

    private static List<JsonObject> analytics(String event) {
        return TestGame.get().relay().support().analytics().stream().filter(o -> o.get("event").getAsString().equals(event)).toList();
    }

    @Test
    void deathScreenShowsTheContributePanel() throws Exception {
        die();
        assertInstanceOf(DeathScreen.class, screen());
        assertTrue(labels().containsAll(List.of("Respawn", "A$5", "A$15", "A$30", "Give A$94", "See all rewards")), labels().toString());
        // The arrow steps the card to the next reward, with its own Give button.
        Button give = button("Give A$94");
        // A tap 15 px from the screen's right edge, level with the Give button, hits the arrow,
        // after which the next reward's A$160 Give appears.
        TestGame.get().run("tap " + (screen().width - 15) + " " + (give.getY() + give.getHeight() / 2));
        assertTrue(labels().contains("Give A$160"), labels().toString());
        // The screenshot goes to a fresh temp directory and is not compared.
        TestGame.get().run("shot " + Files.createTempDirectory("shot").resolve("death.png"));
    }

    @Test
    void seeAllOpensTheBoardThatScrollsAndGoesBack() throws Exception {
        // Funding two_streams ten days ahead makes its Give label gain a suffix after the middle
        // dot.
        TestGame.get().relay().support().fund("two_streams", "Alex", System.currentTimeMillis() + 10 * DAY_MS);
        die();
        tap("See all rewards");
        assertInstanceOf(CommunityRewardsScreen.class, screen());
        // The funded reward's Give names its next free month once the board lands.
        await(() -> labels().stream().anyMatch(l -> l.startsWith("Give A$140 · ")));
        // Nine Give buttons in all are expected once the board lands.
        assertEquals(6 + 3, labels().stream().filter(l -> l.startsWith("Give ")).count(), labels().toString());
        Path dir = Files.createTempDirectory("shot");
        TestGame.get().run("shot " + dir.resolve("board.png"));
        int before = button("Give A$94").getY();
        // Scrolling by -3 at (200, 120) moves the content up 36 px, that is 12 px per step.
        TestGame.get().run("scroll 200 120 -3");
        TestGame.get().run("shot " + dir.resolve("board-scrolled.png"));
        assertEquals(before - 36, button("Give A$94").getY());
        tap("Back");
        assertInstanceOf(DeathScreen.class, screen());
        // Going Back records exactly one page_time event for the board visit.
        await(() -> analytics("page_time").size() == 1);
    }

    @Test
    void giveAsksThenOpensTheRewardLinkAndRecordsBoth() throws Exception {
        die();
        tap("Give A$94");
        assertInstanceOf(PaymentConfirmScreen.class, screen());
        // The count of opened links is taken first, so the URI opened by Yes is the next entry.
        int opened = Util.getPlatform().opened().size();
        tap("Yes");
        URI link = Util.getPlatform().opened().get(opened);
        // The featured A$94 reward is quicker_streams, so its link is the pay route with
        // reward=quicker_streams appended, and the screen returns to the death screen afterwards.
        assertEquals(OfficialLinks.rewardsPay() + "?reward=quicker_streams", link.toString());
        assertInstanceOf(DeathScreen.class, screen());
        // Both a confirm event (target reward_quicker_streams, yes, surface death) and a click
        // event must reach the relay's analytics.
        await(() -> analytics("confirm").stream().anyMatch(o -> o.get("target").getAsString().equals("reward_quicker_streams")
            && o.get("yes").getAsBoolean() && o.get("surface").getAsString().equals("death")));
        assertTrue(analytics("click").stream().anyMatch(o -> o.get("target").getAsString().equals("reward_quicker_streams")));
    }

    @Test
    void aTierLinkGoesThroughTheHostConfirmationAndNoOpensNothing() throws Exception {
        die();
        // Tier links go through the host's ConfirmLinkScreen; answering No opens nothing and
        // records confirm with yes false for tier_big_fan.
        tap("A$15");
        assertInstanceOf(ConfirmLinkScreen.class, screen());
        int opened = Util.getPlatform().opened().size();
        tap("No");
        assertEquals(opened, Util.getPlatform().opened().size());
        await(() -> analytics("confirm").stream().anyMatch(o -> o.get("target").getAsString().equals("tier_big_fan") && !o.get("yes").getAsBoolean()));
    }

    @Test
    void givingOpensOnlyWithAPayRouteAndAnOpenReward() throws Exception {
        die();
        try {
            LiveRewards.remember("{\"rewards\":[],\"rewardsOpen\":[\"hd_streams\"]}");
            assertTrue(CommunityRewards.givingOpen(CommunityRewards.Reward.HD_STREAMS));
            assertFalse(CommunityRewards.givingOpen(CommunityRewards.Reward.QUICKER_STREAMS));
            // Closed rewards are passed over for the featured card.
            assertEquals(CommunityRewards.Reward.HD_STREAMS, CommunityRewards.featured(LiveRewards.latest(), 0));
            // Links without a rewards pay route close giving even for an open reward, and giveUrl
            // gives null.
            OfficialLinks.remember("{\"patreon\":\"p\",\"donate\":\"d\",\"tier_help_dev\":\"t\"}");
            assertFalse(CommunityRewards.givingOpen(CommunityRewards.Reward.HD_STREAMS));
            assertEquals(null, CommunityRewards.giveUrl(CommunityRewards.Reward.HD_STREAMS));
            // Without every tier's link the panel offers the open-ended options, all saying "Soon".
            assertFalse(PaymentLinks.tiersAvailable());
            // Re-initialising the current screen rebuilds its buttons from the changed links and
            // board.
            screen().init(Minecraft.getInstance(), screen().width, screen().height);
            assertTrue(labels().containsAll(List.of("Any amount", "Monthly", "Soon")), labels().toString());
            assertFalse(button("Soon").active);
        } finally {
            // The real links are fetched back from the relay and the panel refreshed; waiting for
            // quicker_streams to reopen leaves later tests the default board.
            OfficialLinks.remember(LiveModerationClient.get("/links").join().body());
            CommunityRewardsScreen.refreshSummary(screen());
            await(() -> LiveRewards.open("quicker_streams"));
        }
    }

    @Test
    void pricesConvertForDisplayAndRewardUrlsCarryTheReward() {
        assertEquals("A$94", CurrencyFormat.format(94, CurrencyFormat.Currency.AUD));
        // Prices are given in Australian dollars and converted for display, so 94 shows as US$61
        // and ¥442.
        assertEquals("US$61", CurrencyFormat.format(94, CurrencyFormat.Currency.USD));
        assertEquals("¥442", CurrencyFormat.format(94, CurrencyFormat.Currency.CNY));
        assertEquals("https://pay/x?reward=hd_streams", PaymentLinks.rewardUrl("https://pay/x", "hd_streams"));
        // The reward is appended with ? or &, depending on whether the URL already has a query.
        assertEquals("https://pay/x?a=1&reward=hd_streams", PaymentLinks.rewardUrl("https://pay/x?a=1", "hd_streams"));
        // byTarget only resolves reward_ targets; a tier target gives null.
        assertNotEquals(CommunityRewards.Reward.byTarget("reward_hd_streams"), null);
        assertEquals(null, CommunityRewards.Reward.byTarget("tier_big_fan"));
    }
}
