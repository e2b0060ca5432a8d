package games.brennan.dungeontrain.client.live;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import games.brennan.dungeontrain.compat.vista.TvItems;

import net.mehvahdjukaar.vista.client.renderer.TvBlockEntityRenderer;
import net.mehvahdjukaar.vista.common.tv.IntAnimationState;
import net.mehvahdjukaar.vista.common.tv.TVBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the live feed picture flat on a TV held in hand, so a powered-on TV shows its channel
 * while carried.
 * <p>
 * {@link #poseFor} gives the screen placement for a display context, and {@link #pose} applies
 * it to a transform stack. {@link #setOverride} replaces the first-person poses with one tuned
 * pose (mirrored for the left hand).
 */
public final class HeldTvScreen {

    /**
     * A screen placement: a yaw about the up axis, a pitch about the right axis, and a
     * translation applied before both rotations.
     */
    public record Pose(float yaw, float pitch, float dx, float dy, float dz) {
        /** No rotation, no translation. */
        public static final Pose NONE = new Pose(0f, 0f, 0f, 0f, 0f);
    }

    /** First-person right-hand placement. */
    static final Pose FIRST_PERSON_RIGHT = new Pose(105f, -15f, -0.2f, 0.8f, -0.3f);

    /** First-person left-hand placement, mirrored from a right-hand pose. */
    static final Pose FIRST_PERSON_LEFT = mirrored(new Pose(120f, -10f, 0f, 0.7f, -0.4f));

    /** Third-person placement, shared by both hands. */
    static final Pose THIRD_PERSON = new Pose(135f, 0f, 0f, 0f, 0f);

    /** Half the side length of the square screen quad. */
    static final float HALF = 0.375f;

    /** Depth offset of the screen quad from the caller's origin. */
    static final float FACE_Z = -0.505f;

    /**
     * Tuning override for the first-person poses, given as the right-hand pose; {@code null}
     * restores the built-in poses.
     */
    @Nullable
    private static volatile Pose override;

    private HeldTvScreen() {}

    /** Whether a display context is one of the four in-hand perspectives. */
    public static boolean isHandContext(ItemDisplayContext context) {
        return context.firstPerson()
            || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
            || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
    }

    /** Whether the live picture shows for {@code stack} drawn in {@code context}: in hand and powered on. */
    public static boolean shows(ItemStack stack, ItemDisplayContext context) {
        return isHandContext(context) && TvItems.isOn(stack);
    }

    /** Installs the tuning pose (or {@code null} to clear back to the built-in poses). */
    public static void setOverride(@Nullable Pose rightHand) {
        override = rightHand;
    }

    /** Mirrors a right-hand pose for the left hand by negating the sideways offset. */
    static Pose mirrored(Pose right) {
        return new Pose(right.yaw(), right.pitch(), -right.dx(), right.dy(), right.dz());
    }

    /** The pose for a context, the value {@link #pose} reads each frame. */
    public static Pose poseFor(ItemDisplayContext context) {
        Pose o = override;
        // The override applies to first person only: as given in the right hand, mirrored in the left.
        if (o != null && context.firstPerson()) return context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND ? o : mirrored(o);
        return switch (context) {
            case FIRST_PERSON_RIGHT_HAND -> FIRST_PERSON_RIGHT;
            case FIRST_PERSON_LEFT_HAND -> FIRST_PERSON_LEFT;
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> THIRD_PERSON;
            default -> Pose.NONE;
        };
    }

    /** Applies a context's screen placement to a caller's transform stack. */
    public static void pose(ItemDisplayContext context, PoseStack poseStack) {
        Pose p = poseFor(context);
        poseStack.translate(p.dx(), p.dy(), p.dz());
        poseStack.mulPose(Axis.YP.rotationDegrees(p.yaw()));
        poseStack.mulPose(Axis.XP.rotationDegrees(p.pitch()));
    }

    /** Whether a held TV shows the second stream: true on stream 2, the main stream otherwise. */
    static boolean showsSecond(ItemStack stack) {
        return showsSecond(TvItems.stream(stack));
    }

    static boolean showsSecond(int stream) {
        return stream == 2;
    }

    /** Draws the live picture as a square quad in the caller's space, offset by {@link #FACE_Z}. */
    public static void draw(ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int light) {
        Minecraft mc = Minecraft.getInstance();
        int tick = mc.player != null ? mc.player.tickCount : 0;
        float partial = mc.getTimer().getGameTimeDeltaPartialTick(false);
        LiveFeedSource source = showsSecond(stack) ? LiveFeedSource.SECOND : LiveFeedSource.MAIN;
        VertexConsumer vc = source.screenConsumer(buffer, TVBlockEntity.MIN_SCREEN_PIXEL_SIZE_VEC, tick, partial, false,
            IntAnimationState.MAX_ANIM, IntAnimationState.NO_ANIM);
        poseStack.pushPose();
        poseStack.translate(0f, 0f, FACE_Z);
        // Full block light, keeping the sky light of the surroundings: the screen is lit.
        int glow = LightTexture.pack(15, LightTexture.sky(light));
        TvBlockEntityRenderer.addQuad(vc, poseStack, -HALF, -HALF, HALF, HALF, glow);
        poseStack.popPose();
    }
}
