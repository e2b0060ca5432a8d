/*
 * Checks the artwork on the settings screens. Every row of every options tab, with all optional
 * rows on, must have an icon that is either a non-air item or a sprite. Sprites in the
 * dungeontrain namespace must also have a PNG on the classpath. The second case renders the
 * community rewards screen into an image and checks that the icon item of each reward and each
 * support tier is drawn.
 */
package games.brennan.dungeontrain.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.client.support.CommunityRewards;
import games.brennan.dungeontrain.client.support.RewardIcons;
import games.brennan.dungeontrain.client.support.SupportTier;
import java.awt.image.BufferedImage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ClientOptionsIconsTest {
    @Test
    void everyOptionsRowHasAnIconWithItsArt() {
        // Starts the shared test game so that items and registries exist before any icon is looked
        // up.
        TestGame.get();
        for (ClientOptionsTab tab : ClientOptionsTab.values()) {
            for (ClientOptionsTab.Row row : ClientOptionsTab.rowsFor(tab, true, true, true, true)) {
                // A row without a caption has no icon, and asking for one throws
                // IllegalArgumentException.
                if (row.captionKey() == null) {
                    assertThrows(IllegalArgumentException.class, () -> ClientOptionsIcons.of(row));
                    continue;
                }
                SettingsRowList.Icon icon = ClientOptionsIcons.of(row);
                // Passes when the item is set and is not air, or when a sprite is set; && binds
                // tighter than ||.
                assertTrue(icon.item() != null && icon.item() != Items.AIR || icon.sprite() != null, row.name());
                if (icon.sprite() != null && icon.sprite().getNamespace().equals("dungeontrain")) {
                    assertNotNull(getClass().getResource("/assets/dungeontrain/textures/gui/sprites/" + icon.sprite().getPath() + ".png"), row.name());
                }
            }
        }
    }

    @Test
    void theBoardDrawsEachRewardAndTierIcon() {
        // The player is killed before the screen opens. At the end the player respawns and one
        // tick runs, so the shared game is left with a living player.
        TestGame.get().run("die");
        Minecraft.getInstance().setScreen(new games.brennan.dungeontrain.client.support.CommunityRewardsScreen(null));
        GuiGraphics g = new GuiGraphics(new BufferedImage(Minecraft.GUI_WIDTH, 2000, BufferedImage.TYPE_INT_ARGB));
        // The screen is set up at the same 2000-pixel height as the image it draws into.
        Minecraft.getInstance().screen.init(Minecraft.getInstance(), Minecraft.GUI_WIDTH, 2000);
        Minecraft.getInstance().screen.render(g, 0, 0, 0);
        var drawn = g.items().stream().map(s -> s.getItem()).toList();
        for (CommunityRewards.Reward r : CommunityRewards.Reward.values()) assertTrue(drawn.contains(RewardIcons.of(r).getItem()), r.name());
        for (SupportTier t : SupportTier.values()) assertTrue(drawn.contains(RewardIcons.of(t).getItem()), t.name());
        // The second stream is drawn as two headpieces.
        assertTrue(drawn.stream().filter(i -> i == RewardIcons.of(CommunityRewards.Reward.TWO_STREAMS).getItem()).count() >= 2);
        Minecraft.getInstance().player.respawn();
        TestGame.get().tick(1);
    }
}
