/*
 * Hooks the start of PlayerAdvancements.award for the player this tracker belongs to and asks
 * AfkAdvancementGate whether that criterion grant must be refused.
 */
package games.brennan.dungeontrain.mixin;

import games.brennan.dungeontrain.advancement.AfkAdvancementGate;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Refuses a grant that {@link AfkAdvancementGate} blocks: the award reports nothing granted. */
@Mixin(PlayerAdvancements.class)
public abstract class PlayerAdvancementsMixin {

    @Shadow
    private ServerPlayer player;

    @Inject(method = "award", at = @At("HEAD"), cancellable = true)
    private void dungeontrain$refuseWhileAfk(AdvancementHolder advancement, String criterionKey,
                                             CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels award before the vanilla code runs, so the criterion
        // stays ungranted and the call returns false; otherwise award runs unchanged.
        if (AfkAdvancementGate.shouldBlock(player, advancement, criterionKey)) cir.setReturnValue(false);
    }
}
