package games.brennan.dungeontrain.client.wind;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import games.brennan.dungeontrain.config.ClientDisplayConfig;

import java.util.Random;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Screen-space cue for being hit by the wind: short bars streak along the left and right edges
 * of the view, more and brighter as the {@link WindFeel} push builds, flowing in the direction
 * the wind crosses the player's view.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class WindFeelOverlay {

    /** Streak count at tier 3 and full push. */
    private static final int BASE_STREAKS = 12;
    /** Buffer size; tiers above 3 light the extra slots. */
    private static final int STREAKS = 24;

    /** Ceiling for any streak alpha. */
    private static final float MAX_ALPHA = 0.9F;
    private static final float STREAK_THICK = 2.0F;
    /** Streak scale at the screen edge (u = 0). */
    private static final float STREAK_NEAR_SCALE = 1.5F;
    /** Streak scale toward the screen centre (u = half width). */
    private static final float STREAK_FAR_SCALE = 0.3F;
    /** Streak speed (px/s) at zero push. */
    private static final float STREAK_SPEED_BASE = 220.0F;
    /** Additional streak speed (px/s) per unit of wind strength. */
    private static final float STREAK_SPEED_PER_PUSH = 9000.0F;
    private static final int STREAK_RGB = 0xFFFFFF;
    private static final float STREAK_ALPHA = 0.55F;
    /** Width (fraction of screen width) of the edge band the streaks travel in. */
    private static final float BAND_WIDTH = 0.33F;

    // ─── Streak pool (px) ─────────────────────────────────────────────────────────────────────────
    private static final float[] SX = new float[STREAKS];
    private static final float[] SY = new float[STREAKS];
    private static final float[] SL = new float[STREAKS];
    private static final float[] SS = new float[STREAKS];
    /** Screen side the streak belongs to: -1 = left, +1 = right. */
    private static final int[] SIDE = new int[STREAKS];
    /** Direction of travel: true = outward toward the screen edge, false = inward toward the centre. */
    private static final boolean[] OUT = new boolean[STREAKS];

    private static final Random RANDOM = new Random();
    private static boolean seeded = false;
    private static long lastNanos = 0;

    private WindFeelOverlay() {}

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerBelow(VanillaGuiLayers.CROSSHAIR,
                ResourceLocation.fromNamespaceAndPath("dungeontrain", "wind_feel"),
                WindFeelOverlay::render);
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        long now = System.nanoTime();
        float dt = lastNanos == 0 ? 0.0F : Math.min(0.1F, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || mc.screen != null) return;

        int tier = ClientDisplayConfig.getWindScreenEffects();
        if (tier <= 0) return;                  // off

        float pt = delta.getGameTimeDeltaPartialTick(false);
        float felt = (float) WindFeel.felt(pt);
        if (felt < 0.01F) return;

        float yaw = mc.player.getViewYRot(pt);
        // Wind direction relative to the player's view: sideways component and head/tail component.
        float lateral = (float) WindFeelMath.lateral(WindFeel.dirX(), WindFeel.dirZ(), yaw);
        float facing = (float) WindFeelMath.facing(WindFeel.dirX(), WindFeel.dirZ(), yaw);

        drawStreaks(g, felt, lateral, facing, dt, tier / 3.0F);
    }

    // ─── Streaks ───────────────────────────────────────────────────────────────────────────────────

    /**
     * Advances and draws the streak pool. Each side's weight and flow direction come from
     * {@link WindFeelMath}; the right side mirrors the left.
     */
    private static void drawStreaks(GuiGraphics g, float felt, float lateral, float facing,
                                    float dt, float tierScale) {
        int w = g.guiWidth();
        int h = g.guiHeight();

        // Coordinates are travelled distance u ∈ [0, band] measured from the screen edge; the
        // right side mirrors the left at draw time.
        float band = Math.max(8.0F, w * BAND_WIDTH);
        float wL = (float) WindFeelMath.edgeWeight(lateral, facing, true);
        float wR = (float) WindFeelMath.edgeWeight(lateral, facing, false);
        boolean leftOut = WindFeelMath.edgeFlow(lateral, facing, true) > 0;
        boolean rightOut = WindFeelMath.edgeFlow(lateral, facing, false) > 0;
        float angCross = Math.min(1.0F, Math.abs(facing));      // 0 for a purely sideways wind
        float half = w / 2.0F;

        // First use: fill the whole band at once instead of letting streaks trickle in.
        if (!seeded) {
            for (int i = 0; i < STREAKS; i++) respawn(i, h, band, wL, wR, leftOut, rightOut, true);
            seeded = true;
        }

        int count = Math.min(STREAKS, Math.round(BASE_STREAKS * tierScale * felt));
        float tintA = 0.5F + 0.5F * tierScale;      // opacity grows gently with the tier…
        float tintT = 0.75F + 0.25F * tierScale;    // …and so does the streak thickness.
        float speedBase = STREAK_SPEED_BASE + STREAK_SPEED_PER_PUSH * (float) WindFeel.strength();

        for (int i = 0; i < STREAKS; i++) {
            // Pace varies with position: faster near the edge, slower toward the centre,
            // scaled by how head-on the wind is.
            float near0 = 1.0F - Math.max(0.0F, SX[i]) / half;
            float pace = 1.0F + angCross * (near0 - 0.5F);
            SX[i] += (OUT[i] ? -speedBase * SS[i] * pace : speedBase * SS[i] * pace) * dt;

            float len = SL[i] * scaleAt(SX[i], half, angCross);
            boolean gone = OUT[i] ? SX[i] + len < 0 : SX[i] - len > band;
            // Flow direction on this side changed: respawn rather than let the streak run backwards.
            boolean sideFlipped = OUT[i] != (SIDE[i] < 0 ? leftOut : rightOut);
            if (gone || sideFlipped) respawn(i, h, band, wL, wR, leftOut, rightOut, false);

            if (i >= count) continue;               // spare slots wait for the tier/push
            boolean left = SIDE[i] < 0;
            float weight = left ? wL : wR;
            if (weight <= 0) continue;

            float lo = Math.max(0.0F, OUT[i] ? SX[i] : SX[i] - len);
            float hi = Math.min(band, OUT[i] ? SX[i] + len : SX[i]);
            if (hi <= lo) continue;                 // entirely outside the band
            float fadeStation = 1.0F - (lo + hi) / (2.0F * band);
            float a = Math.min(MAX_ALPHA, STREAK_ALPHA * tintA * felt * Math.min(1.0F, weight) * Math.max(0.0F, fadeStation));
            float thick = STREAK_THICK * tintT * scaleAt((lo + hi) / 2.0F, half, angCross);
            drawStreak(g, left, w, h, SY[i], lo, hi, half, angCross, thick, a);
        }
    }

    /** Perspective scale at a travelled distance: large at the edge, small toward the centre. */
    private static float scaleAt(float u, float half, float angCross) {
        float near = 1.0F - Math.max(0.0F, Math.min(half, u)) / half;
        return 1.0F + angCross * (STREAK_FAR_SCALE + (STREAK_NEAR_SCALE - STREAK_FAR_SCALE) * near - 1.0F);
    }

    /** Y at a travelled distance: bends from the streak's edge row toward the screen's middle row. */
    private static float yAt(float yEdge, float u, float h, float half, float angCross) {
        return yEdge + (h / 2.0F - yEdge) * (u / half) * angCross;
    }

    /** Strokes one streak between travelled distances u0 ≤ u1, tapered at the ends. */
    private static void drawStreak(GuiGraphics g, boolean left, int w, int h, float yEdge,
                                   float u0, float u1, float half, float angCross,
                                   float thick, float base) {
        float xa = left ? u0 : w - u0;
        float xb = left ? u1 : w - u1;
        float ya = yAt(yEdge, u0, h, half, angCross);
        float yb = yAt(yEdge, u1, h, half, angCross);
        float dx = xb - xa;
        float dy = yb - ya;
        int len = Math.round((float) Math.sqrt(dx * dx + dy * dy));
        if (len < 2) return;

        // Axis-aligned fills rotated into place around the streak's midpoint.
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate((xa + xb) / 2.0F, (ya + yb) / 2.0F, 0.0F);
        float angle = (float) Math.atan2(dy, dx);
        pose.mulPose(Axis.ZP.rotation(angle));
        pose.scale(1.0F, Math.max(1.0F, thick), 1.0F);
        pose.translate(0.0F, -0.5F, 0.0F);

        int x0 = -len / 2;
        int x1 = x0 + len;
        int third = Math.max(1, len / 3);
        g.fill(x0, 0, x0 + third, 1, argb(base * 0.4F, STREAK_RGB));
        g.fill(x0 + third, 0, x1 - third, 1, argb(base, STREAK_RGB));
        g.fill(x1 - third, 0, x1, 1, argb(base * 0.4F, STREAK_RGB));

        pose.popPose();
    }

    /**
     * Rolls a new streak on the left or right side, weighted by the side weights. {@code anywhere}
     * places it anywhere in the band (initial seeding); otherwise it starts just outside the band
     * on the side it travels in from.
     */
    private static void respawn(int i, int h, float band, float wL, float wR,
                                boolean leftOut, boolean rightOut, boolean anywhere) {
        float total = wL + wR;
        SIDE[i] = (total <= 0 ? RANDOM.nextBoolean() : RANDOM.nextFloat() * total < wL) ? -1 : 1;
        OUT[i] = SIDE[i] < 0 ? leftOut : rightOut;
        SY[i] = RANDOM.nextFloat() * h;
        SL[i] = 20.0F + RANDOM.nextFloat() * 35.0F;
        SS[i] = 0.7F + RANDOM.nextFloat() * 0.6F;
        if (anywhere) {
            SX[i] = RANDOM.nextFloat() * band;
        } else if (OUT[i]) {
            SX[i] = band + RANDOM.nextFloat() * band * 0.5F;    // start past the inner end of the band
        } else {
            SX[i] = -RANDOM.nextFloat() * band * 0.5F;          // start off-screen past the edge
        }
    }

    private static int argb(float alpha, int rgb) {
        int a = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
