package games.brennan.dungeontrain.mixin.vista;

import com.mojang.blaze3d.vertex.PoseStack;

import games.brennan.dungeontrain.client.live.HeldTvScreen;

import net.mehvahdjukaar.vista.client.renderer.TvItemRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps vista's TV item head rendering: when {@link HeldTvScreen} shows the stack in this
 * display context, the screen is posed at the start and drawn at the end.
 */
@Mixin(value = TvItemRenderer.class, remap = false)
public abstract class TvItemRendererMixin {

    @Inject(method = "renderTvHead", at = @At("HEAD"))
    private static void dungeontrain$poseHeldScreen(ItemStack stack, ItemDisplayContext transform, PoseStack poseStack,
                                                    MultiBufferSource bufferSource, int combinedLight, int combinedOverlay,
                                                    LivingEntity entity, CallbackInfo ci) {
        if (!HeldTvScreen.shows(stack, transform)) return;
        poseStack.pushPose(); // paired with popPose in the TAIL hook
        HeldTvScreen.pose(transform, poseStack);

    }

    @Inject(method = "renderTvHead", at = @At("TAIL"))
    private static void dungeontrain$drawHeldScreen(ItemStack stack, ItemDisplayContext transform, PoseStack poseStack,
                                                    MultiBufferSource bufferSource, int combinedLight, int combinedOverlay,
                                                    LivingEntity entity, CallbackInfo ci) {
        if (!HeldTvScreen.shows(stack, transform)) return;

        HeldTvScreen.draw(stack, poseStack, bufferSource, combinedLight);
        poseStack.popPose(); // balances the HEAD pushPose
    }
}
