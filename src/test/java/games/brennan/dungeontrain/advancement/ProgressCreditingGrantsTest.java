/*
 * Checks which advancement and criterion pairs prove a grant. A player-action trigger on a shown
 * advancement passes. A passive trigger, a hidden advancement, an exempt id or an unknown
 * criterion name each fail.
 */
package games.brennan.dungeontrain.advancement;

import static games.brennan.dungeontrain.advancement.AfkAdvancementGateTest.advancement;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class ProgressCreditingGrantsTest {
    @Test
    void onlyPlayerActionTriggersOfShownNonExemptAchievementsProveAGrant() {
        AdvancementHolder killer = advancement("dungeontrain:test/killer");
        assertTrue(ProgressCreditingGrants.proves(killer, "kill"));
        assertFalse(ProgressCreditingGrants.proves(advancement("dungeontrain:test/hoarder"), "have"), "passive trigger");
        assertFalse(ProgressCreditingGrants.proves(advancement("dungeontrain:test/hidden"), "kill"), "hidden");
        // The killer advancement's content is reused under an exempt id, so the id is the only
        // difference from the passing case.
        assertFalse(ProgressCreditingGrants.proves(
            new AdvancementHolder(ResourceLocation.parse("dungeontrain:enchiridion/called_it"), killer.value()), "kill"), "exempt");
        assertFalse(ProgressCreditingGrants.proves(killer, "no_such_criterion"));
    }
}
