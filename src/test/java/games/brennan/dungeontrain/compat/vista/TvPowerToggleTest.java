/*
 * Tests TV power around the live streaming feed. Right-clicking either block of a two-block screen
 * acts on its master, cycling through on with the live cassette, the second stream and off, and
 * the second stream is skipped unless two players are live. TvSpawnPower switches on roughly a
 * quarter of the TVs in a stamped region from a seed, with a per-player opt-out that vetoes while
 * that player is online. Each test sets its TV positions back to air so the shared overworld is
 * left clear.
 */
package games.brennan.dungeontrain.compat.vista;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.event.LiveFeedEvents;
import games.brennan.dungeontrain.net.LiveClaimResultPacket;
import java.util.List;
import java.util.UUID;
import net.mehvahdjukaar.vista.common.tv.TVBlock;
import net.mehvahdjukaar.vista.common.tv.TVBlockEntity;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class TvPowerToggleTest {
    /**
     * JUnit makes a new instance for each test, so these fields are set again each time, always
     * from the one shared game.
     */
    private final Main game = TestGame.get();
    private final ServerLevel level = game.server().overworld();

    private boolean on(BlockPos pos) {
        // A TV is on when the POWER_STATE property of the block at the position says so.
        return level.getBlockState(pos).getValue(TVBlock.POWER_STATE).isOn();
    }

    /**
     * Logs in two players and reports a LIVE takeover result for each, giving two live streams;
     * callers log them out in a finally so other tests do not see them.
     */
    private List<ServerPlayer> twoStreamers() {
        List<ServerPlayer> live = List.of(
            game.server().login(new GameProfile(UUID.randomUUID(), "Ana")),
            game.server().login(new GameProfile(UUID.randomUUID(), "Bo")));
        live.forEach(p -> LiveFeedEvents.onTakeoverResult(p, LiveClaimResultPacket.Result.LIVE, ""));
        return live;
    }

    @Test
    void rightClicksCycleOnSecondStreamOffOnTheScreensMaster() {
        // The cell sits one block east of the master, and the two TV blocks form one screen whose
        // state is read at the master.
        BlockPos master = new BlockPos(40, 64, 40), cell = master.offset(1, 0, 0);
        level.setBlock(master, TVBlock.TELEVISION.defaultBlockState(), 3);
        level.setBlock(cell, TVBlock.TELEVISION.defaultBlockState(), 3);
        TVBlockEntity tv = (TVBlockEntity) level.getBlockEntity(master);

        // Clicking the cell, not the master, still turns the master on and loads a live cassette
        // that is not the second stream.
        game.click(cell);
        assertTrue(on(master) && TvBlocks.isLiveCassette(tv.getItem(0)) && !TvBlocks.isSecondCassette(tv.getItem(0)));
        // With fewer than two live streams the next click skips stream 2 and goes straight to off,
        // emptying the slot.
        game.click(cell);
        assertFalse(on(master), "stream 2 is not live: straight to off");
        assertTrue(tv.getItem(0).isEmpty());

        List<ServerPlayer> live = twoStreamers();
        try {
            game.click(master);
            // With two streamers live, two clicks go to on and then to the second stream; a third
            // turns the TV off.
            game.click(master);
            assertTrue(on(master) && TvBlocks.isSecondCassette(tv.getItem(0)));
            game.click(master);
            assertFalse(on(master));
        } finally {
            live.forEach(game.server()::logout);
        }
        level.setBlock(master, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(cell, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void spawnPowerSwitchesOnAboutAQuarterRepeatablyWithAnOptOutVeto() {
        BlockPos origin = new BlockPos(100, 64, 100);
        // A 10 by 10 grid at even offsets gives 100 separate TVs, which findTvs must all find
        // within the 20 by 1 by 20 box.
        for (int x = 0; x < 20; x += 2) {
            for (int z = 0; z < 20; z += 2) level.setBlock(origin.offset(x, 0, z), TVBlock.TELEVISION.defaultBlockState(), 3);
        }
        List<BlockPos> tvs = TvTemplateJoin.findTvs(level, origin, new BlockPos(20, 1, 20));
        assertEquals(100, tvs.size());

        UUID me = game.player().getUUID();
        // While the shared player has opted out, apply must light no TV at all.
        TvSpawnPower.setAllowed(me, false);
        TvSpawnPower.apply(level, origin, new BlockPos(20, 1, 20), 42L, 3);
        assertEquals(0, tvs.stream().filter(this::on).count(), "an opted-out player vetoes");
        TvSpawnPower.setAllowed(me, true);

        List<ServerPlayer> live = twoStreamers();
        try {
            TvSpawnPower.apply(level, origin, new BlockPos(20, 1, 20), 42L, 3);
        } finally {
            live.forEach(game.server()::logout);
        }
        List<BlockPos> lit = tvs.stream().filter(this::on).toList();
        // A quarter of 100 is 25; the bounds from 11 to 44 leave room for chance.
        assertTrue(lit.size() > 10 && lit.size() < 45, "about a quarter: " + lit.size());
        for (BlockPos p : tvs) {
            // Each TV's lit state must equal rollOn for the same seed and the offset from the
            // origin, so applying again stamps the same result.
            assertEquals(lit.contains(p), TvSpawnPower.rollOn(42L, 3, p.subtract(origin)), "the same roll re-stamps the same");
        }
        // Because two streamers were live during apply, some but not all lit TVs are tuned to the
        // second stream.
        long second = lit.stream().filter(p -> TvBlocks.isSecondCassette(((TVBlockEntity) level.getBlockEntity(p)).getItem(0))).count();
        assertTrue(second > 0 && second < lit.size(), "a share tunes stream 2 while it is live");
        tvs.forEach(p -> level.setBlock(p, Blocks.AIR.defaultBlockState(), 3));
    }

    @Test
    void loggingOutDropsAPlayersOptOut() {
        ServerPlayer gone = game.server().login(new GameProfile(UUID.randomUUID(), "Cy"));
        TvSpawnPower.setAllowed(gone.getUUID(), false);
        game.server().logout(gone);
        BlockPos tvPos = new BlockPos(200, 64, 200);
        boolean anyOn = false;
        // Up to 40 seeds are tried on one TV; at about a quarter chance each, at least one should
        // light it unless the logged-out player still vetoes.
        for (long seed = 0; seed < 40 && !anyOn; seed++) {
            level.setBlock(tvPos, TVBlock.TELEVISION.defaultBlockState(), 3);
            TvSpawnPower.apply(level, tvPos, new BlockPos(1, 1, 1), seed, 0);
            anyOn = on(tvPos);
        }
        assertTrue(anyOn, "the departed player no longer vetoes");
        level.setBlock(tvPos, Blocks.AIR.defaultBlockState(), 3);
    }
}
