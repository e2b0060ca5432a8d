// Stand-in for Minecraft's CriterionTrigger: a kind of game happening that completes advancement criteria.
package net.minecraft.advancements;

/**
 * No methods here; the game's interface also adds and removes player listeners and gives a codec.
 */
public interface CriterionTrigger<T> {
}
