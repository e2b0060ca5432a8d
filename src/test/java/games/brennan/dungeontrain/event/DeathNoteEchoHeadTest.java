/*
 * Checks the player head that DeathNoteEchoHead.drop leaves for an echo mob. When the skin encodes
 * a source profile, the head carries that profile's name and id. Otherwise the fallback name is
 * used and its face is resolved. No head drops when the fallback is not a valid name.
 */
package games.brennan.dungeontrain.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import games.brennan.playermob.entity.PlayerMobEntity;
import games.brennan.playermob.player.SourceProfileSkin;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.client.main.Main;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import org.junit.jupiter.api.Test;

/** The player head a DEATH note's echo drops. */
class DeathNoteEchoHeadTest {

    /**
     * Drops the head for an echo with the given skin and fallback name at x, ticks twice, and then
     * finds the player head item at exactly that x. It returns null if there is none.
     */
    private static ItemEntity headDroppedBy(String skin, String fallback, double x) {
        Main game = TestGame.get();
        PlayerMobEntity echo = PlayerMobEntity.TYPE.create(game.server().overworld());
        echo.setSkinTextureUrl(skin);
        // Each call uses its own x (900, 901, 902), so the lookup by x finds only the head from
        // this call.
        echo.setPos(x, 64, -300);
        DeathNoteEchoHead.drop(echo, fallback);
        game.tick(2);
        return game.server().overworld().getEntities().stream()
            .filter(e -> e instanceof ItemEntity item && item.getX() == x && item.getItem().getItem() == Items.PLAYER_HEAD)
            .map(e -> (ItemEntity) e).findFirst().orElse(null);
    }

    @Test
    void theEchoDropsItsAuthorsHead() {
        UUID author = UUID.randomUUID();
        // The skin encodes a reference to "Alex_42" and a random UUID, and both must end up on the
        // head's profile.
        ItemEntity head = headDroppedBy(SourceProfileSkin.encode(new SourceProfileSkin.Ref("Alex_42", author)), "Steve", 900);
        ResolvableProfile profile = head.getItem().get(DataComponents.PROFILE);
        assertEquals(Optional.of("Alex_42"), profile.name());
        assertEquals(Optional.of(author), profile.id());
    }

    @Test
    void aPlainSkinFallsBackToAValidNameWhoseFaceIsResolvedAndNoNameDropsNothing() {
        // A plain texture URL carries no profile, so the fallback "Steve" becomes the head's name.
        ResolvableProfile profile = headDroppedBy("http://textures.example/skin.png", "Steve", 901).getItem().get(DataComponents.PROFILE);
        assertEquals(Optional.of("Steve"), profile.name());
        assertTrue(profile.isResolved(), "the face was resolved on the server thread");
        // An empty skin with a fallback that is not a valid name drops no head at all.
        assertEquals(null, headDroppedBy("", "not a name!", 902));
    }
}
