/*
 * Unit checks of the options-tab model. The selected tab is remembered statically, and titles come
 * from the tab key. Only AI_POLICY starts a group. rowsFor adds each optional row only when its
 * flag is set, always in a fixed place. Every tab has at least one row with all flags off.
 */
package games.brennan.dungeontrain.client;

import static games.brennan.dungeontrain.client.ClientOptionsTab.Row.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class ClientOptionsTabTest {

    @Test
    void selectRemembersTabAndIgnoresNull() {
        // select(null) is ignored, so BACKUPS stays active. The test then selects GENERAL again
        // because the choice is static and shared with other tests.
        ClientOptionsTab.select(ClientOptionsTab.BACKUPS);
        ClientOptionsTab.select(null);
        assertEquals(ClientOptionsTab.BACKUPS, ClientOptionsTab.active());
        ClientOptionsTab.select(ClientOptionsTab.GENERAL);
    }

    @Test
    void titleKeyUsesTabKey() {
        assertEquals("gui.dungeontrain.options.tab.performance", ClientOptionsTab.PERFORMANCE.titleKey());
    }

    @Test
    void onlyAiPolicyStartsGroupAndNoRowIsHeading() {
        for (ClientOptionsTab.Row row : ClientOptionsTab.Row.values()) {
            assertEquals(row == AI_POLICY, ClientOptionsTab.startsGroup(row), row.name());
            assertFalse(ClientOptionsTab.isHeading(row), row.name());
        }
    }

    @Test
    void rowsForAddsOptionalRowsOnlyWhenFlagged() {
        // The three-flag overload with all flags off equals the four-flag one with all flags off.
        List<ClientOptionsTab.Row> plain = ClientOptionsTab.rowsFor(ClientOptionsTab.GENERAL, false, false, false);
        assertEquals(plain, ClientOptionsTab.rowsFor(ClientOptionsTab.GENERAL, false, false, false, false));
        assertFalse(plain.contains(POLITICAL_FILTER) || plain.contains(DEV_HUD) || plain.contains(TRANSLATE));

        // With these flags, GENERAL gains exactly three rows, and each sits directly after its
        // anchor row.
        List<ClientOptionsTab.Row> all = ClientOptionsTab.rowsFor(ClientOptionsTab.GENERAL, true, true, false, true);
        assertEquals(plain.size() + 3, all.size());
        assertEquals(all.indexOf(CONTENT_MODE) + 1, all.indexOf(POLITICAL_FILTER));
        assertEquals(all.indexOf(CINEMATIC_HOTKEY) + 1, all.indexOf(DEV_HUD));
        assertEquals(all.indexOf(AI_POLICY) + 1, all.indexOf(TRANSLATE));

        assertFalse(ClientOptionsTab.rowsFor(ClientOptionsTab.TRAIN, false, false, false).contains(CATCH_UP_BURST));
        // CATCH_UP_BURST appears on TRAIN only when the third flag is set, and then as the last
        // row.
        List<ClientOptionsTab.Row> train = ClientOptionsTab.rowsFor(ClientOptionsTab.TRAIN, false, false, true);
        assertEquals(CATCH_UP_BURST, train.get(train.size() - 1));
        // ACCOUNT ignores the flags: even with all of them set it holds exactly the Discord and
        // Twitch rows.
        assertEquals(List.of(DISCORD_ACCOUNT, TWITCH_ACCOUNT),
                ClientOptionsTab.rowsFor(ClientOptionsTab.ACCOUNT, true, true, true, true));
        for (ClientOptionsTab tab : ClientOptionsTab.values()) {
            assertFalse(ClientOptionsTab.rowsFor(tab, false, false, false).isEmpty(), tab.name());
        }
    }
}
