/*
 * Drives the block variant editor through the real client and server paths: it opens the variant
 * menu on a cell, sends edit packets and inspects the plot they change. One test covers a side
 * condition that decides which variant rows are eligible. One covers a vault row linked to a loot
 * prefab, whose trial-key reward is rolled per player. One covers how a live-stream weighting
 * changes a television variant's weight.
 */
package games.brennan.dungeontrain.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.compat.vista.LiveTvWeighting;
import games.brennan.dungeontrain.net.BlockVariantEditPacket;
import games.brennan.dungeontrain.net.BlockVariantEditPacket.Op;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.train.CarriageDims;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Conditions, trial vaults and television weights, as the editor and the host reach them. */
class VariantRulesTest {
    /**
     * The shared test game and its player; each test instance reads them when it is created.
     */
    private final Main game = TestGame.get();
    private final ServerPlayer player = game.player();

    @AfterEach
    void emptyThePlot() {
        // Clears the plot after every test, so the cells one test edits do not leak into the next.
        BlockVariantMenuTest.emptyThePlot(player);
    }

    /**
     * Opens the variant menu on a stone block the player is looking at. It then resolves the
     * carriage plot that later edits and assertions act on.
     */
    private BlockVariantPlot openOn(int x, int z) {
        // Closes any open screen first, so the key press below opens the variant menu rather than
        // going to another screen.
        Minecraft.getInstance().setScreen(null);
        player.setPos(x + 0.5, 64, 5.5);
        // The target block is placed at z = 8 + z, in front of the player who stands at z 5.5, so
        // that the look command can aim at it.
        player.serverLevel().setBlock(new BlockPos(x, 64, 8 + z), Blocks.STONE.defaultBlockState(), 3);
        game.run("look " + x + " 64 " + (8 + z));
        game.run("key key.dungeontrain.variant_menu");
        return BlockVariantPlot.resolveByKey(player.serverLevel(), BlockVariantPlot.CARRIAGE_KEY, CarriageDims.DEFAULT);
    }

    /**
     * Sends one edit for a cell-local position and row, with 0 as the remaining numeric argument.
     * It then ticks once so the server has handled the packet before the caller reads the plot.
     */
    private void edit(BlockPos local, Op op, int row, String text) {
        DungeonTrainNet.sendToServer(new BlockVariantEditPacket(BlockVariantPlot.CARRIAGE_KEY, local, op, row, 0, text));
        game.tick(1);
    }

    @Test
    void aConditionEditedFromThePopupGatesItsRow() {
        BlockVariantPlot plot = openOn(7, 3);
        BlockPos local = new BlockPos(7, 0, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OAK_PLANKS));
        // ADD appends a row built from the item in hand, so oak planks become row 1 after the
        // existing row 0.
        edit(local, Op.ADD, 0, "");
        edit(local, Op.SET_COND_TARGET, 1, "toggle:up");
        // Turning on the solid value for the up side means row 1 is eligible only when the cell
        // above holds something solid.
        edit(local, Op.TOGGLE_COND_VALUE, 1, VariantCondition.SOLID_ID.toString());
        VariantCondition c = plot.statesAt(local).get(1).condition();
        assertTrue(c.hasSide(Direction.UP));
        // A condition's id must parse back to an equal condition, so conditions survive being
        // stored as text.
        assertEquals(c, VariantCondition.parse(c.id()), "the condition's text reads back the same");

        List<VariantState> open = VariantConditions.eligible(plot.statesAt(local), local, plot, 1L, 0);
        assertEquals(1, open.size(), "nothing solid above: only the unconditional row");
        // Putting a stone variant list in the cell above satisfies the solid-above condition, so
        // both rows become eligible.
        plot.put(local.above(), List.of(VariantState.of(Blocks.STONE.defaultBlockState()), VariantState.of(Blocks.OAK_PLANKS.defaultBlockState())));
        assertEquals(2, VariantConditions.eligible(plot.statesAt(local), local, plot, 1L, 0).size());
        // Removed again here so the rest of the test sees the plot as before.
        plot.remove(local.above());

        edit(local, Op.CLEAR_COND, 1, "");
        // CLEAR_COND resets row 1 to the default condition.
        assertTrue(plot.statesAt(local).get(1).condition().isDefault());
    }

    @Test
    void aVaultLinkedToTheTrialPrefabEjectsItsRollOncePerPlayer() {
        BlockVariantPlot plot = openOn(8, 4);
        BlockPos local = new BlockPos(8, 0, 4);
        // The custom data key "dt_loot_prefab_id" links the vault item to the default loot prefab.
        ItemStack vault = new ItemStack(Items.VAULT);
        CompoundTag link = new CompoundTag();
        link.putString("dt_loot_prefab_id", VaultLoot.DEFAULT_PREFAB);
        vault.set(DataComponents.CUSTOM_DATA, CustomData.of(link));
        player.setItemInHand(InteractionHand.MAIN_HAND, vault);
        edit(local, Op.ADD, 0, "");
        // OPEN_LINKED_CONTAINER on row 1 previews that vault row in the world cell, which the next
        // assertion checks.
        edit(local, Op.OPEN_LINKED_CONTAINER, 1, "");
        BlockPos world = plot.origin().offset(local);
        assertTrue(player.serverLevel().getBlockState(world).is(Blocks.VAULT), "the vault row is previewed in the cell");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIAL_KEY));
        game.run("click " + world.getX() + " " + world.getY() + " " + world.getZ());
        // Collects the item entities within 1.5 blocks of the vault, which holds the reward it
        // ejected.
        List<ItemEntity> ejected = player.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(world).inflate(1.5));
        assertFalse(ejected.isEmpty());
        // Every ejected stack must come from this four-item pool.
        List<String> pool = List.of("minecraft:diamond", "minecraft:emerald", "minecraft:golden_apple", "minecraft:experience_bottle");
        assertTrue(ejected.stream().allMatch(e -> pool.contains(e.getItem().getItem().toString())));
        assertTrue(player.getMainHandItem().isEmpty(), "the key is used up");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TRIAL_KEY));
        game.run("click " + world.getX() + " " + world.getY() + " " + world.getZ());
        // The second key use adds no new item entities, because this player has already been
        // rewarded.
        assertEquals(ejected.size(), player.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(world).inflate(1.5)).size(),
                "a player is rewarded once");

        BlockEntity be = player.serverLevel().getBlockEntity(world);
        List<List<String>> rolls = new java.util.ArrayList<>();
        // Rolls for eight made-up players, UUID(i, 7i), straight from the vault's block entity.
        for (int i = 0; i < 8; i++) {
            rolls.add(VaultLoot.rollForPlayer(be, new UUID(i, i * 7L), player.serverLevel().registryAccess()).orElseThrow()
                    .stream().map(s -> s.getCount() + " " + s.getItem()).toList());
        }
        // UUID(3, 21) is the same id as i = 3 in the loop, so the same player must get the same
        // roll again.
        assertEquals(rolls.get(3), VaultLoot.rollForPlayer(be, new UUID(3, 21L), player.serverLevel().registryAccess()).orElseThrow()
                .stream().map(s -> s.getCount() + " " + s.getItem()).toList(), "one player's roll stays the same");
        // Across the eight ids at least two rolls must differ.
        assertTrue(rolls.stream().distinct().count() > 1, "players roll differently");
    }

    @Test
    void televisionsWeighByWhoIsLive() {
        VariantState tv = VariantState.of(TVBlock.TELEVISION.defaultBlockState()).withWeight(6);
        VariantState stone = VariantState.of(Blocks.STONE.defaultBlockState()).withWeight(6);
        // The weighting only applies while it is active.
        assertTrue(LiveTvWeighting.active());
        // With 0 players live, a television of weight 6 drops to 3, while stone of weight 6 keeps
        // 6.
        assertEquals(3, LiveTvWeighting.variantWeight(tv, 0), "nobody live: half as likely");
        assertEquals(6, LiveTvWeighting.variantWeight(stone, 0));
        // Scaling weight 6 must give a different result depending on whether someone is live.
        assertNotEquals(LiveTvWeighting.scale(6, true), LiveTvWeighting.scale(6, false));
    }
}
