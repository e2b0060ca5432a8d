// Stand-in for Minecraft's Criterion: one criterion of an advancement, the trigger that completes it and its conditions.
package net.minecraft.advancements;

public record Criterion<T>(CriterionTrigger<T> trigger, T triggerInstance) {
}
