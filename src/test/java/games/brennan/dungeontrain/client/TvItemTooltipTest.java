/*
 * Checks the line shown under a television's name in its tooltip. It gives the power state and,
 * when one is set, the stream, joined by " · ". Non-TV items get no extra line.
 */
package games.brennan.dungeontrain.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.vista.TvItems;
import java.util.List;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class TvItemTooltipTest {
    /** The tooltip the launcher's hover shows for {@code stack} in the client player's main hand. */
    private static List<String> tooltip(ItemStack stack) {
        Main game = TestGame.get();
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return game.hover();
    }

    @Test
    void tvTooltipShowsPowerAndStreamUnderTheName() {
        ItemStack tv = new ItemStack(TVBlock.TELEVISION_ITEM);
        // A new TV is off and has no stream set, so the line reads only "Off".
        assertEquals("Off", tooltip(tv).get(1));
        // Stream 2 shows as Second and stream 1 as Main.
        assertEquals("On · Second", tooltip(TvItems.withStream(TvItems.withOn(tv, true), 2)).get(1));
        assertEquals("Off · Main", tooltip(TvItems.withStream(tv, 1)).get(1));
        // A diamond's tooltip holds only its name.
        assertEquals(1, tooltip(new ItemStack(Items.DIAMOND)).size());
    }
}
