package games.brennan.dungeontrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.registry.ModDataComponents;
import java.util.ArrayList;
import java.util.List;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

class DungeonTrainTest {
    @Test
    void startRegistersDataComponentsSubscribersAndRelay() {
        TestGame.get();
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse("dungeontrain:tv_on")));
        assertEquals(ModDataComponents.TV_STREAM.get(),
            BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse("dungeontrain:tv_stream")));

        // A client-side subscriber (TvItemTooltip) was registered on the game bus.
        List<Component> lines = new ArrayList<>(List.of(Component.literal("Television")));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(TVBlock.TELEVISION_ITEM), null, lines));
        assertEquals(2, lines.size());

        assertTrue(DungeonTrain.relayBaseUrl().startsWith("http://127.0.0.1:"));
        assertEquals(DungeonTrain.relayBaseUrl(), DungeonTrain.liveRelayBaseUrl());
    }
}
