/*
 * Calls Jade's lookup on the server side and checks two effects. Looking at a block that has a
 * decorated pot block entity records it as the player's last seen container, and looking at plain
 * stone afterwards leaves that record alone. A photograph frame's tooltip gains a photographer
 * line only after a photo has been clicked into it.
 */
package games.brennan.dungeontrain.compat.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.event.LiveEyeContainerEvents;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import org.junit.jupiter.api.Test;
import snownee.jade.Jade;

class LiveEyeJadePluginTest {
    /**
     * Asks Jade what the player sees at the position and flattens each tooltip component to its
     * plain string, so the tests can compare lines as text.
     */
    private static List<String> look(ServerPlayer player, BlockPos pos) {
        return Jade.get().look(player, pos).stream().map(Component::getString).toList();
    }

    @Test
    void lookingAtAPotTellsTheServerButPlainBlocksDoNot() {
        ServerPlayer player = TestGame.get().player();
        BlockPos pot = new BlockPos(40, 70, 0), stone = new BlockPos(41, 70, 0);
        player.level().setBlock(pot, Blocks.STONE.defaultBlockState(), 3);
        // The pot position holds a stone block state but carries a DecoratedPotBlockEntity, so the
        // last-seen record comes from the block entity and not from the block.
        player.level().setBlockEntity(new DecoratedPotBlockEntity(pot, Blocks.STONE.defaultBlockState()));
        player.level().setBlock(stone, Blocks.STONE.defaultBlockState(), 3);

        look(player, pot);
        look(player, stone);
        // Stone is looked at last, yet the pot is still the last seen, so a plain block does not
        // overwrite the record.
        assertEquals(Optional.of(pot), LiveEyeContainerEvents.lastSeen(player));
    }

    @Test
    void aFrameShowsItsPhotographerOnlyOnceItHoldsAPhoto() {
        Main game = TestGame.get();
        BlockPos frame = new BlockPos(42, 70, 0);
        game.run("hold dungeontrain:photograph_frame");
        game.click(frame);
        assertEquals(List.of("Photograph Frame"), look(game.player(), frame));

        // Between the two clicks a photo is taken, and the second click on the same frame position
        // gives the tooltip its author line with the shared player's name.
        game.photo();
        game.click(frame);
        assertEquals(List.of("Photograph Frame", "Photographed by Dev"), look(game.player(), frame));
    }
}
