/*
 * Checks that the use key toggles a held television on both server and client, once per press,
 * unless the crosshair is on a block. An off-hand TV toggles only when the main hand is empty. The
 * swap key swaps the hands while a TV is held. After each test, emptyHands clears both hands,
 * resets the hit result to a miss and ticks once.
 */
package games.brennan.dungeontrain.client.live;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.vista.TvItems;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.HitResult;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HeldTvToggleClientTest {
    private final Main game = TestGame.get();
    /**
     * Each test instance takes the game and its server-side player; client-side items are read
     * from the Minecraft instance.
     */
    private final ServerPlayer player = game.player();

    @AfterEach
    void emptyHands() {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // A MISS hit result restores the state in which the use key reaches the held item.
        Minecraft.getInstance().hitResult = new HitResult(HitResult.Type.MISS);
        game.tick(1);
    }

    @Test
    void useKeyTogglesTheHeldTvOnBothSidesOncePerPress() {
        game.run("hold vista:television");
        game.use(1);
        assertTrue(TvItems.isOn(player.getMainHandItem()), "server");
        assertTrue(TvItems.isOn(Minecraft.getInstance().player.getMainHandItem()), "client");
        // Holding the key for 12 ticks is one press, so the TV turns off once and stays off.
        game.use(12);
        assertFalse(TvItems.isOn(player.getMainHandItem()), "a held key toggles once");

        // A BLOCK hit result makes the use key act on the block, so the TV stays off.
        Minecraft.getInstance().hitResult = new HitResult(HitResult.Type.BLOCK);
        game.use(1);
        assertFalse(TvItems.isOn(player.getMainHandItem()), "aiming at a block uses the block instead");
    }

    @Test
    void offHandTvTogglesBehindAnEmptyMainHandOnly() {
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(TVBlock.TELEVISION_ITEM));
        game.tick(1);
        game.use(1);
        assertTrue(TvItems.isOn(player.getOffhandItem()));
        game.run("hold minecraft:stone");
        game.use(1);
        // The stone in the main hand takes the key, so the off-hand TV stays on.
        assertTrue(TvItems.isOn(player.getOffhandItem()), "a full main hand keeps the key for itself");
    }

    @Test
    void swapKeySwapsTheHandsWhileATvIsHeld() {
        game.run("hold vista:television");
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND));
        game.tick(1);
        game.run("swap");
        game.tick(1);
        assertEquals(Items.DIAMOND, player.getMainHandItem().getItem());
        assertTrue(TvItems.isTv(player.getOffhandItem()));
        // After the swap, the client player also has the TV in the off hand.
        assertTrue(TvItems.isTv(Minecraft.getInstance().player.getOffhandItem()));
    }
}
