/*
 * Checks MobEffectOffsets.offsetFor: a witch gets 3, the same witch as a baby gets 3 plus
 * BABY_OFFSET, and a cow gets 0, so the offset follows the mob's type and babyhood.
 */
package games.brennan.dungeontrain.difficulty;

import static org.junit.jupiter.api.Assertions.assertEquals;

import games.brennan.dungeontrain.TestGame;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class MobEffectOffsetsTest {
    @Test
    void offsetComesFromTheMobsIdPlusFiveForBabies() {
        var level = TestGame.get().server().overworld();
        Mob witch = EntityType.WITCH.create(level);
        assertEquals(3, MobEffectOffsets.offsetFor(witch));
        witch.setBaby(true);
        assertEquals(3 + MobEffectOffsets.BABY_OFFSET, MobEffectOffsets.offsetFor(witch));
        assertEquals(0, MobEffectOffsets.offsetFor(EntityType.COW.create(level)));
    }
}
