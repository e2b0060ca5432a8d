/*
 * Checks the server side of the Live Eye loot and gifts. A pending headpiece in a pot is resolved
 * when a player looks at it. It becomes a Live Eye or a television, depending on the cooldown, on
 * how many eyes the player holds and on the client's kid mode as the server sees it. Gifts from
 * the live feed are accepted over a packet, can be claimed once and are refused for a fixed list
 * of reasons in a fixed order. Direct calls to the pure decision methods pin down the rules
 * without a world.
 */
package games.brennan.dungeontrain.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.LiveTestPlayers;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.event.LiveEyeLootResolver.Outcome;
import games.brennan.dungeontrain.item.LiveHeadpiecePendingTag;
import games.brennan.dungeontrain.net.LiveGiftAcceptPacket;
import games.brennan.dungeontrain.registry.ModItems;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import snownee.jade.Jade;

/** The Live Eye's server side: loot, gifts and their refusals. */
class LiveEyeTest {

    /**
     * A headpiece whose custom data marks it "pending", which is the placeholder the loot
     * resolves.
     */
    private static ItemStack pending() {
        ItemStack stack = new ItemStack(ModItems.LIVE_HEADPIECE.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("dungeontrain:live_eye", "pending");
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Puts a stone block at the position, attaches a decorated pot block entity to it and fills
     * slot 0 with a pending headpiece.
     */
    private static DecoratedPotBlockEntity pot(ServerPlayer player, BlockPos pos) {
        player.level().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        DecoratedPotBlockEntity pot = new DecoratedPotBlockEntity(pos, Blocks.STONE.defaultBlockState());
        player.level().setBlockEntity(pot);
        pot.setItem(0, pending());
        return pot;
    }

    @Test
    void aLootedPlaceholderBecomesAnEyeThenATvWithinTheCooldown() {
        ServerPlayer player = TestGame.get().server().login(new GameProfile(UUID.randomUUID(), "Looter"));
        try {
            TestGame.get().tick(1); // game time 0 reads as never
            DecoratedPotBlockEntity first = pot(player, new BlockPos(50, 70, 0)), second = pot(player, new BlockPos(51, 70, 0));
            // Looking at the pot with Jade resolves its pending headpiece for this player.
            Jade.get().look(player, first.getBlockPos());
            assertTrue(LiveHeadpiecePendingTag.isUnclaimed(first.getItem(0)), "the first roll gives the eye");
            Jade.get().look(player, second.getBlockPos());
            assertTrue(TvItems.isTv(second.getItem(0)), "within 15 minutes a TV");
            // Ticks through the whole cooldown, so the cooldown alone no longer forces a TV.
            TestGame.get().tick((int) LiveEyeLootResolver.COOLDOWN_TICKS);
            // An eye kept in the Ender Chest still counts as held.
            player.getEnderChestInventory().setItem(3, first.getItem(0));
            assertEquals(1, LiveEyeLootResolver.heldLiveEyes(player));
            // Holding one eye gives a TV even after the cooldown has passed.
            assertTrue(TvItems.isTv(LiveEyeLootResolver.resolve(player)), "one held in the Ender Chest: a TV");
        } finally {
            TestGame.get().server().logout(player);
        }
    }

    @Test
    void theClientsKidModeReachesTheServerAndRefusesTheEye() {
        ServerPlayer player = TestGame.get().player();
        ClientDisplayConfig.KID_MODE.set(true);
        try {
            // Waits until the server's mirror of the client settings reports kid mode.
            LiveTestPlayers.until(() -> ContentModeMirror.isKid(player));
            DecoratedPotBlockEntity pot = pot(player, new BlockPos(52, 70, 0));
            Jade.get().look(player, pot.getBlockPos());
            // In kid mode the pending headpiece becomes a TV.
            assertTrue(TvItems.isTv(pot.getItem(0)));
        } finally {
            ClientDisplayConfig.KID_MODE.set(false);
        }
        // Waits for the mirror to drop kid mode again, so later tests start from normal mode.
        LiveTestPlayers.until(() -> !ContentModeMirror.isKid(player));
    }

    @Test
    void theLootRulesAndTheCooldown() {
        // Per the messages, the fourth flag means someone is live. With nobody live, even a roll
        // of 0.99 gives the eye.
        assertEquals(Outcome.LIVE_EYE, LiveEyeLootResolver.decide(true, false, false, false, 0.99f));
        // The six-argument form with the ban flag set gives a TV whatever the roll.
        assertEquals(Outcome.TV, LiveEyeLootResolver.decide(true, false, false, false, true, 0f), "banned");
        // With someone live, a roll of 0.1 misses and 0.09 hits, so the chance lies between those
        // values.
        assertEquals(Outcome.TV, LiveEyeLootResolver.decide(true, false, false, true, 0.1f), "someone live, roll missed");
        assertEquals(Outcome.LIVE_EYE, LiveEyeLootResolver.decide(true, false, false, true, 0.09f));
        // The cooldown window is 18,000 ticks: 17,999 ticks after the last roll is still on
        // cooldown, and 18,000 is not.
        assertTrue(LiveEyeLootResolver.onCooldown(100, 100 + 17_999));
        // A current time before the last roll (500 then 100) does not count as cooldown.
        assertTrue(!LiveEyeLootResolver.onCooldown(100, 100 + 18_000) && !LiveEyeLootResolver.onCooldown(500, 100));
    }

    @Test
    void anAcceptedGiftIsClaimedOnceAndWornAndTheGiverNamed() {
        ServerPlayer player = TestGame.get().player();
        // Gets the id of a gift that the test relay's live feed offers on behalf of "Viewer42".
        String gift = TestGame.get().relay().liveFeed().gift("Viewer42");
        // The head slot is taken first, so the test shows the gift is worn even when the head slot
        // is not free.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.MELON_SLICE));
        LiveFeedClientConfig.LIVESTREAM.set(true); // Livestream off refuses gifts
        try {
            LiveTestPlayers.until(() -> ContentModeMirror.isLivestreamOn(player));
            int before = player.receivedMessages().size();
            PacketDistributor.sendToServer(new LiveGiftAcceptPacket(gift, false));
            LiveTestPlayers.until(() -> player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.LIVE_HEADPIECE.get()));
            // The worn eye is counted as the one held.
            assertEquals(1, LiveEyeHoldings.count(player.getInventory()));
            // The first message received after accepting names the giver.
            assertEquals("Viewer42 gifted you a Live Eye!", player.receivedMessages().get(before).getString());

            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            // Accepting the same gift again, with the head slot now empty, is refused because the
            // gift is already claimed.
            PacketDistributor.sendToServer(new LiveGiftAcceptPacket(gift, false));
            LiveTestPlayers.until(() -> player.receivedMessages().size() > before + 1);
            assertEquals("Someone else already took that gift.", player.receivedMessages().get(before + 1).getString());
        } finally {
            LiveFeedClientConfig.LIVESTREAM.set(false);
        }
    }

    @Test
    void giftRefusalsInTheirOrder() {
        // Only the second flag set: no refusal.
        assertNull(LiveGiftServer.refusal(false, true, false, false, false, false));
        // Each case turns on every flag from the one it tests to the last, so the earlier refusal
        // must win: NOT_ALLOWED, then BANNED, HOLDS_ONE, FREE_PLAY and NO_INTERNET.
        assertEquals(LiveGiftServer.Refusal.NOT_ALLOWED, LiveGiftServer.refusal(true, true, true, true, true, true));
        assertEquals(LiveGiftServer.Refusal.BANNED, LiveGiftServer.refusal(false, true, true, true, true, true));
        assertEquals(LiveGiftServer.Refusal.HOLDS_ONE, LiveGiftServer.refusal(false, true, false, true, true, true));
        assertEquals(LiveGiftServer.Refusal.FREE_PLAY, LiveGiftServer.refusal(false, true, false, false, true, true));
        assertEquals(LiveGiftServer.Refusal.NO_INTERNET, LiveGiftServer.refusal(false, true, false, false, false, true));
    }
}
