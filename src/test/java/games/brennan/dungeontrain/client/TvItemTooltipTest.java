package games.brennan.dungeontrain.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.vista.TvItems;
import java.util.ArrayList;
import java.util.List;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

class TvItemTooltipTest {
    private static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, TestGame.get().player(), lines));
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void tvTooltipShowsPowerAndStreamUnderTheName() {
        TestGame.get();
        ItemStack tv = new ItemStack(TVBlock.TELEVISION_ITEM);
        assertEquals("Off", tooltip(tv).get(1));
        assertEquals("On · Second", tooltip(TvItems.withStream(TvItems.withOn(tv, true), 2)).get(1));
        assertEquals("Off · Main", tooltip(TvItems.withStream(tv, 1)).get(1));
        assertEquals(1, tooltip(new ItemStack(Items.DIAMOND)).size());
    }
}
