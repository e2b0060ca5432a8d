// Stand-in for the Vista mod's TV item renderer: draws a TV item (its model is the host's), calling the mixin
// handlers aimed at renderTvHead.
package net.mehvahdjukaar.vista.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.MixinCallbacks;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class TvItemRenderer {
    private TvItemRenderer() {}

    public static void renderTvHead(ItemStack stack, ItemDisplayContext transform, PoseStack poseStack, MultiBufferSource bufferSource,
                                    int combinedLight, int combinedOverlay, LivingEntity entity) {
        Object[] args = {stack, transform, poseStack, bufferSource, combinedLight, combinedOverlay, entity};
        MixinCallbacks.inject(TvItemRenderer.class, "renderTvHead", "HEAD", null, new CallbackInfo("renderTvHead", true), args);
        MixinCallbacks.inject(TvItemRenderer.class, "renderTvHead", "TAIL", null, new CallbackInfo("renderTvHead", true), args);
    }
}
