/*
 * Starts the shared test game once and checks what the mod leaves behind after start-up: both data
 * components in the built-in registry, a client tooltip subscriber that adds hover lines for a
 * held television, and the relay address.
 */
package games.brennan.dungeontrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.registry.ModDataComponents;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class DungeonTrainTest {
    @Test
    void startRegistersDataComponentsSubscribersAndRelay() {
        Main game = TestGame.get();
        assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse("dungeontrain:tv_on")));
        assertEquals(ModDataComponents.TV_STREAM.get(),
            BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse("dungeontrain:tv_stream")));

        // A client-side subscriber (TvItemTooltip) was registered on the game bus.
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TVBlock.TELEVISION_ITEM));
        // Two hover lines for the held television item show that the subscriber ran, since it is
        // counted through game.hover().
        assertEquals(2, game.hover().size());

        // The relay runs on the loopback address in the test game, and the live relay address
        // equals the base one.
        assertTrue(DungeonTrain.relayBaseUrl().startsWith("http://127.0.0.1:"));
        assertEquals(DungeonTrain.relayBaseUrl(), DungeonTrain.liveRelayBaseUrl());
    }
}
