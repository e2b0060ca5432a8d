/*
 * Drives the block-variant editor as the shared operator player: aiming at a plot cell, opening
 * the menu with its key, pressing buttons or sending edit packets, then reading the carriage plot
 * back. The edits cover rows, weights, difficulty, conditions, spans, fence arms, growth,
 * paintings, head rotation, lock groups, and copy roll and scope, along with refusal of a
 * non-operator and clipboard items. Edit helpers tick once so the server has handled each packet
 * before the assertions, and every test ends by removing all cells and clearing the blocks, since
 * the carriage plot is shared by the whole test world.
 */
package games.brennan.dungeontrain.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.item.VariantClipboardItem;
import games.brennan.dungeontrain.net.BlockVariantEditPacket;
import games.brennan.dungeontrain.net.BlockVariantEditPacket.Op;
import games.brennan.dungeontrain.net.BlockVariantKeyPacket;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.portal.PortalRoomCopiesPlot;
import games.brennan.dungeontrain.portal.PortalRoomCopiesVariant;
import games.brennan.dungeontrain.train.CarriageDims;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.main.Main;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The block-variant editor as an op uses it: the menu key, edits sent from the menu, clipboards and heads. */
class BlockVariantMenuTest {
    private final Main game = TestGame.get();
    private final ServerPlayer player = game.player();

    /** Stands beside the plot (off the train) with a base block placed at plot column {@code x}, row {@code z}, and looks at it. */
    private BlockPos aimAt(int x, int z) {
        // Closing any open screen first makes the menu key below open a menu rather than shut one
        // left over from an earlier test.
        Minecraft.getInstance().setScreen(null);
        // The player stands at z 5.5 in front of rows that start at world z 8, so the block aimed
        // by aimAt(3, 0) is the cell the tests address as local (3, 0, 0).
        player.setPos(x + 0.5, 64, 5.5);
        BlockPos world = new BlockPos(x, 64, 8 + z);
        // The stone becomes the cell's base row 0 once rows are added, as the row list asserted
        // later shows.
        player.serverLevel().setBlock(world, Blocks.STONE.defaultBlockState(), 3);
        game.run("look " + world.getX() + " 64 " + world.getZ());
        return world;
    }

    /** The plot is the shared world's carriage template, which the train's carriages stamp: each test leaves it empty. */
    @AfterEach
    void emptyThePlot() {
        emptyThePlot(player);
    }

    static void emptyThePlot(ServerPlayer player) {
        BlockVariantPlot plot = BlockVariantPlot.resolveByKey(player.serverLevel(), BlockVariantPlot.CARRIAGE_KEY, CarriageDims.DEFAULT);
        // The cells are copied into a list first, so removing them does not change the collection
        // being walked.
        List.copyOf(plot.cells()).forEach(plot::remove);
        // Clears a 9 by 4 by 5 box from the plot origin, which covers every cell and height the
        // tests touch.
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 5; z++) player.serverLevel().setBlock(plot.origin().offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    private BlockVariantPlot plot() {
        // Resolved again on each call, so each read sees the plot as the last edit left it.
        return BlockVariantPlot.resolveByKey(player.serverLevel(), BlockVariantPlot.CARRIAGE_KEY, CarriageDims.DEFAULT);
    }

    private void edit(BlockPos local, Op op, int row, int value, String text) {
        // Sends the edit for the carriage plot as the client would and ticks once, so the server
        // has applied it before the caller reads the plot.
        DungeonTrainNet.sendToServer(new BlockVariantEditPacket(BlockVariantPlot.CARRIAGE_KEY, local, op, row, value, text));
        game.tick(1);
    }

    private void hold(net.minecraft.world.item.Item item) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    private String lastLine() {
        // The server's replies to edits arrive as chat messages, so the newest one is the reply to
        // the last action.
        List<net.minecraft.network.chat.Component> lines = player.receivedMessages();
        return lines.get(lines.size() - 1).getString();
    }

    /** Clicks the menu's first button labelled {@code label}, as the player does, and lets the server answer. */
    private void press(String label) {
        // Finds the first button with exactly this label and taps one pixel below its top edge at
        // its horizontal centre; orElseThrow fails the test when the menu has no such button.
        Button b = Minecraft.getInstance().screen.children().stream().filter(w -> w instanceof Button x
                && x.getMessage().getString().equals(label)).map(w -> (Button) w).findFirst().orElseThrow();
        game.run("tap " + (b.getX() + b.getWidth() / 2) + " " + (b.getY() + 1));
        game.tick(1);
    }

    @Test
    void theMenuNegatesAConditionAndStepsSpanThroughItsValues() {
        aimAt(3, 0);
        game.run("key key.dungeontrain.variant_menu");
        BlockPos local = new BlockPos(3, 0, 0);
        hold(Items.OAK_DOOR);
        press("Add");
        // After adding a held door, the "?" button and then "Add held" with stone and "Not" leave
        // row 0 with a negated condition whose id starts with "!".
        press("?");
        hold(Items.STONE);
        press("Add held");
        press("Not");
        assertTrue(plot().statesAt(local).get(0).condition().negate());
        assertTrue(plot().statesAt(local).get(0).condition().id().startsWith("!"));

        java.util.Set<VariantSpan> seen = new java.util.LinkedHashSet<>();
        // Ten presses must give ten different spans, and the eleventh returns to the first one
        // seen, so the cycle has exactly ten stops.
        for (int i = 0; i < 10; i++) {
            press("Span");
            seen.add(plot().spanAt(local));
        }
        assertEquals(10, seen.size(), "ten spans besides the default, each once: " + seen);
        press("Span");
        assertEquals(seen.iterator().next(), plot().spanAt(local), "and round again");
    }

    @Test
    void aHeldPaintingAddsARowWithItsArtworkThatRolls() {
        aimAt(8, 0);
        game.run("key key.dungeontrain.variant_menu");
        BlockPos local = new BlockPos(8, 0, 0);
        // The hold command gives a painting item whose entity data names the kebab variant, and
        // the added row takes that as its artwork.
        game.run("hold minecraft:painting entity_data:variant=minecraft:kebab");
        edit(local, Op.ADD, 0, 0, "");
        // Index 1 is the painting row because index 0 is the stone base.
        VariantState painting = plot().statesAt(local).get(1);
        assertTrue(PaintingPass.isPainting(painting.state()));
        assertEquals(new VariantPainting("minecraft:kebab"), painting.painting());
        edit(local, Op.SET_PAINTING, 1, 0, "minecraft:no_such_art");
        assertEquals(VariantPainting.NONE, plot().statesAt(local).get(1).painting(), "an unknown artwork is left to chance");
        // The short name "wanderer" is stored as minecraft:wanderer.
        edit(local, Op.SET_PAINTING, 1, 0, "wanderer");
        // A weight of 1000 against stone's 1 makes the roll with seed 1L land on the painting row,
        // carrying its artwork.
        edit(local, Op.SET_WEIGHT, 1, 1000, "");
        VariantState rolled = plot().resolve(local, 0, plot().statesAt(local), 1L, 0);
        assertEquals(new VariantPainting("minecraft:wanderer"), rolled.painting());
        assertTrue(PaintingPass.isPainting(rolled.state()));
    }

    @Test
    void aFencesArmsAreForcedAndACaneGrows() {
        aimAt(8, 2);
        game.run("key key.dungeontrain.variant_menu");
        BlockPos local = new BlockPos(8, 0, 2);
        hold(Items.OAK_FENCE);
        edit(local, Op.ADD, 0, 0, "");
        // The mask 0b0101 comes out as north and south true, east and west false; sent to row 0,
        // it leaves the stone unchanged.
        edit(local, Op.SET_CONNECT_ARMS, 1, 0b0101, "");
        edit(local, Op.SET_CONNECT_ARMS, 0, 0b0101, "");
        assertEquals("minecraft:oak_fence[east=false,north=true,south=true,west=false]",
                BlockStateParser.serialize(plot().statesAt(local).get(1).state()));
        assertEquals(Blocks.STONE.defaultBlockState(), plot().statesAt(local).get(0).state(), "stone has no arms");
        hold(Items.SUGAR_CANE);
        edit(local, Op.ADD, 0, 0, "");
        // Growth is set on row 2, the cane, as 3 blocks upward.
        edit(local, Op.SET_GROWTH, 2, 3, "");
        assertEquals(new VariantGrowth(3, Direction.UP), plot().statesAt(local).get(2).growth());
    }

    @Test
    void theMenuKeyOpensTheMenuOnAPlotBlockAndClosesIt() {
        aimAt(1, 0);
        game.run("key key.dungeontrain.variant_menu");
        assertEquals("Block variants", Minecraft.getInstance().screen.getTitle().getString());
        game.run("key key.dungeontrain.variant_menu");
        assertNull(Minecraft.getInstance().screen);

        // Standing at z -20.5 and looking toward z -40 aims at no plot block, so the OPEN key
        // packet gets a chat reply instead of a menu.
        player.setPos(0.5, 64, -20.5);
        game.run("look 0 64 -40");
        DungeonTrainNet.sendToServer(new BlockVariantKeyPacket(BlockVariantKeyPacket.Key.OPEN));
        game.tick(1);
        assertEquals("Look at a block to open its variants", lastLine());
    }

    @Test
    void anotherPlayerWhoIsNoOperatorIsRefused() {
        // The nanoTime suffix makes the guest's name unique on each run, so no earlier guest's
        // state carries over.
        ServerPlayer guest = game.join("Guest" + System.nanoTime());
        BlockVariantMenuController.toggle(guest, true);
        assertEquals("Only operators can edit block variants", guest.receivedMessages().get(guest.receivedMessages().size() - 1).getString());
        game.server().logout(guest);
    }

    @Test
    void rowsAreAddedWeightedRemovedAndSavedWithThePlot() throws Exception {
        aimAt(2, 1);
        game.run("key key.dungeontrain.variant_menu");
        BlockPos local = new BlockPos(2, 0, 1);
        hold(Items.OAK_PLANKS);
        edit(local, Op.ADD, 0, 0, "");
        hold(Items.CHEST);
        edit(local, Op.ADD, 0, 0, "");
        // Adding the same held chest a second time is refused with a message and adds no row.
        edit(local, Op.ADD, 0, 0, "");
        assertEquals("That variant is already in the cell", lastLine());
        // Bumping the planks row down by 5 from weight 1 leaves it at 1, so weight does not fall
        // below 1; row 2 is set outright to 7.
        edit(local, Op.BUMP_WEIGHT, 1, -5, "");
        edit(local, Op.SET_WEIGHT, 2, 7, "");
        List<VariantState> rows = plot().statesAt(local);
        assertEquals(List.of(Blocks.STONE, Blocks.OAK_PLANKS, Blocks.CHEST), rows.stream().map(s -> s.state().getBlock()).toList());
        assertEquals(List.of(1, 1, 7), rows.stream().map(VariantState::weight).toList());

        hold(Items.COW_SPAWN_EGG);
        edit(local, Op.ADD, 0, 0, "");
        // With the max at 200, bumping the min down by one wraps it round to the max, giving 200
        // to 200.
        edit(local, Op.SET_DIFF_MAX, 3, 200, "");
        edit(local, Op.BUMP_DIFF_MIN, 3, -1, "");
        assertEquals(new VariantDifficulty(200, 200), plot().statesAt(local).get(3).difficulty(), "the min wraps to the max");

        // A plot built afresh from the same file must read back the same rows, so every edit was
        // saved.
        BlockVariantPlot reloaded = new BlockVariantPlot(BlockVariantPlot.CARRIAGE_KEY, plot().origin(), plot().footprint(),
                BlockVariantPlot.fileFor(player.serverLevel(), BlockVariantPlot.CARRIAGE_KEY));
        assertEquals(plot().statesAt(local), reloaded.statesAt(local));

        // Rows are removed from the highest index down so the lower indexes stay valid; once only
        // the base row is left, the cell is dropped and the menu closes.
        edit(local, Op.REMOVE, 3, 0, "");
        edit(local, Op.REMOVE, 2, 0, "");
        edit(local, Op.REMOVE, 1, 0, "");
        assertNull(plot().statesAt(local), "one row left drops the cell");
        assertNull(Minecraft.getInstance().screen, "and closes the menu");
    }

    @Test
    void lockGroupsAreReferencedFromClipboardsAndLoopsRefused() {
        aimAt(4, 0);
        game.run("key key.dungeontrain.variant_menu");
        BlockPos a = new BlockPos(4, 0, 0);
        hold(Items.OAK_PLANKS);
        edit(a, Op.ADD, 0, 0, "");
        // Cycling the lock id gives the cell a positive group id, and COPY then puts a clipboard
        // carrying that group in the main hand.
        edit(a, Op.CYCLE_LOCK_ID, 0, 0, "");
        int groupA = plot().lockIdAt(a);
        assertTrue(groupA > 0);
        edit(a, Op.COPY, 0, 0, "");
        ItemStack clipA = player.getMainHandItem();
        assertEquals(groupA, VariantClipboardItem.decodeLockId(VariantClipboardItem.readClipboardTag(clipA)));
        // Adding from a clipboard of the cell's own group is refused.
        edit(a, Op.ADD, 0, 0, "");
        assertEquals("A cell cannot refer to its own group " + groupA, lastLine());

        aimAt(5, 0);
        game.run("key key.dungeontrain.variant_menu");
        BlockPos b = new BlockPos(5, 0, 0);
        // At b, adding with clipboard A still held makes b refer to group A.
        edit(b, Op.ADD, 0, 0, "");
        assertEquals("Added a reference to group " + groupA, lastLine());
        edit(b, Op.CYCLE_LOCK_ID, 0, 0, "");
        int groupB = plot().lockIdAt(b);
        edit(b, Op.COPY, 0, 0, "");

        aimAt(4, 0);
        game.run("key key.dungeontrain.variant_menu");
        // Back at a with clipboard B held, adding would make A refer to B while B already reaches
        // A, so it is refused as a loop.
        edit(a, Op.ADD, 0, 0, "");
        assertEquals("Group " + groupB + " leads back to group " + groupA, lastLine());
        assertTrue(VariantGroupRefs.reaches(plot().groupRefs(), groupB, groupA));
        assertFalse(VariantGroupRefs.reaches(plot().groupRefs(), groupA, groupB));
        // Cycling a's lock id again drops the group, so B's reference to A is no longer live.
        edit(a, Op.CYCLE_LOCK_ID, 0, 0, "");
        assertFalse(plot().groupRefs().graph().isLiveRef(groupB, groupA), "an unlocked group is no longer live");
    }

    @Test
    void theCopyKeyPutsAClipboardOfTheCellInTheHotbar() {
        aimAt(6, 2);
        game.run("key key.dungeontrain.variant_menu");
        hold(Items.CHEST);
        edit(new BlockPos(6, 0, 2), Op.ADD, 0, 0, "");
        // With an empty hand the copy key creates a clipboard of the cell's two variants, stone
        // and chest; pressing it again reports a switch to that clipboard.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.run("key " + "key.dungeontrain.variant_copy");
        assertInstanceOf(VariantClipboardItem.class, player.getMainHandItem().getItem());
        CompoundTag clip = VariantClipboardItem.readClipboardTag(player.getMainHandItem());
        assertEquals(2, VariantClipboardItem.decodeStates(clip).size());
        assertEquals("Copied: 2 variants", lastLine());
        game.run("key key.dungeontrain.variant_copy");
        assertEquals("Switched to clipboard: 2 variants", lastLine());
    }

    @Test
    void aPlayerHeadRowFacesThePlotCentre() {
        aimAt(0, 0);
        game.run("key key.dungeontrain.variant_menu");
        hold(Items.PLAYER_HEAD);
        edit(BlockPos.ZERO, Op.ADD, 0, 0, "");
        VariantState head = plot().statesAt(BlockPos.ZERO).get(1);
        // From the corner (0, 0) the centre (4, 2) lies toward +X+Z: slot 7 (yaw -45°), spread two either side.
        assertEquals(7 * 2, head.state().getValue(BlockStateProperties.ROTATION_16));
        // The mask 0b11100011 sets bits 5, 6, 7, 0 and 1, wrapping past 7 back to 0.
        assertEquals(new VariantRotation(VariantRotation.Mode.OPTIONS, 0b11100011), head.rotation());
    }

    @Test
    void copyRollAndScopeAreSetOnARoomsCopiesAndSpanOnADoorCell() {
        Minecraft.getInstance().setScreen(null);
        // A stone at the plot origin gives the plot a block, and the player stands in the plot
        // column looking straight up.
        player.serverLevel().setBlock(plot().origin(), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(2.5, 64, 9.5);
        game.run("look 2 120 9");
        game.run("key key.dungeontrain.variant_menu");
        assertEquals("Block variants", Minecraft.getInstance().screen.getTitle().getString(), "aimed up at nothing in the plot");
        String copies = "copies/carriage/wall";
        hold(Items.OAK_PLANKS);
        // The copies plot is addressed by its key string; ADD, one copy-roll cycle and one scope
        // cycle each get their own tick.
        for (Op op : List.of(Op.ADD, Op.CYCLE_COPY_ROLL, Op.CYCLE_COPY_SCOPE)) {
            DungeonTrainNet.sendToServer(new BlockVariantEditPacket(copies, PortalRoomCopiesPlot.CELL, op, 0, 0, ""));
            game.tick(1);
        }
        assertEquals("Only in the copies", lastLine());
        // Reading a fresh PortalRoomCopiesPlot for the carriage wall shows that roll EXACT and
        // scope COPIES were saved.
        PortalRoomCopiesPlot saved = new PortalRoomCopiesPlot("carriage", PortalRoomCopiesVariant.Plane.WALL, plot().origin(),
                PortalRoomCopiesVariant.forRoom("carriage", 2));
        assertEquals(VariantCopyRoll.EXACT, saved.copyRollAt(PortalRoomCopiesPlot.CELL));
        assertEquals(VariantCopyScope.COPIES, saved.copyScopeAt(PortalRoomCopiesPlot.CELL));

        aimAt(7, 1);
        game.run("key key.dungeontrain.variant_menu");
        BlockPos local = new BlockPos(7, 0, 1);
        VariantSpan one = new VariantSpan(VariantSpan.Count.ONE, VariantSpan.Position.SECOND, VariantSpan.Fill.SAME);
        // A span is refused on a one-block-tall stone cell and accepted once a door row is added.
        edit(local, Op.SET_SPAN_MODE, 0, one.toByte(), "");
        assertEquals("Span is for blocks taller than one", lastLine());
        hold(Items.OAK_DOOR);
        edit(local, Op.ADD, 0, 0, "");
        edit(local, Op.SET_SPAN_MODE, 0, one.toByte(), "");
        assertEquals("Span: one block, the second", lastLine());
        assertEquals(one, plot().spanAt(local));
    }
}
