/*
 * Spawns Player Mobs through the finalize-spawn event and counts those wearing a TV on their head:
 * with a blank skin roughly one in fifteen should, and with a skin that encodes a source player
 * profile none may.
 */
package games.brennan.dungeontrain.compat.vista;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import games.brennan.playermob.entity.PlayerMobEntity;
import games.brennan.playermob.player.SourceProfileSkin;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import org.junit.jupiter.api.Test;

/** Player Mobs that spawn may wear a TV; echoes of a player never do. */
class PlayerMobTvHatTest {

    /**
     * Creates each mob fresh, sets its skin URL, posts a NATURAL spawn event and counts a hat when
     * the head item's registry key equals TvBlocks.TV_ID.
     */
    private static int tvHats(int spawned, String skin) {
        int hats = 0;
        for (int i = 0; i < spawned; i++) {
            PlayerMobEntity mob = PlayerMobEntity.TYPE.create(TestGame.get().server().overworld());
            mob.setSkinTextureUrl(skin);
            NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, MobSpawnType.NATURAL));
            if (TvBlocks.TV_ID.equals(BuiltInRegistries.ITEM.getKey(mob.getItemBySlot(EquipmentSlot.HEAD).getItem()))) hats++;
        }
        return hats;
    }

    @Test
    void aboutOneSpawnInFifteenWearsATvButNoEcho() {
        int hats = tvHats(600, "");
        // One in fifteen of 600 is 40; the window from 15 to 80 leaves wide room for random
        // spread.
        assertTrue(hats >= 15 && hats <= 80, hats + " of 600");
        // The encoded Ref, with a name and a random UUID, makes each mob an echo of a player, so
        // not one of 300 may wear a TV.
        assertEquals(0, tvHats(300, SourceProfileSkin.encode(new SourceProfileSkin.Ref("Alex", UUID.randomUUID()))));
    }
}
