/*
 * Draws a client-side wind debug panel in the bottom-right corner, above the hotbar, whenever
 * WindDebugState reports it visible. A GUI layer registered above all others calls render, which
 * builds coloured text lines from the current debug frame, sizes a translucent backdrop to the
 * widest line and draws the lines. When a frame exists it also draws a three-series history graph
 * and an underlined legend. With no frame it shows only the title and an idle reason. Logging out
 * resets the shared debug state.
 */
package games.brennan.dungeontrain.client.wind;

import games.brennan.dungeontrain.client.HudText;
import games.brennan.dungeontrain.wind.TrainExposure;
import games.brennan.dungeontrain.wind.WindProfile;
import games.brennan.dungeontrain.wind.WindZones;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class WindDebugHud {

    /**
     * Inner padding, applied on both sides, so each dimension grows by 2 * PAD.
     */
    private static final int PAD = 3;
    /** Margin from the screen's bottom-right corner. */
    private static final int MARGIN = 4;
    /** Hotbar row height a bottom overlay must stay above. */
    private static final int BOTTOM_CLEAR = 28;
    /**
     * Gap after each text line; the height sum removes one because the last line needs no gap
     * below it.
     */
    private static final int LINE_GAP = 1;
    /**
     * Pixel height of the history graph area.
     */
    private static final int GRAPH_H = 36;

    /**
     * Colours are ARGB ints; the high byte is alpha, so the backdrop is only partly opaque.
     */
    private static final int BACKDROP = 0xA0000000;
    private static final int GRID = 0x40FFFFFF;
    private static final int COLOR_TITLE = 0xFFFFFFFF;
    private static final int COLOR_IDLE = 0xFF999999;
    private static final int COLOR_TEXT = 0xFFE0E0E0;
    private static final int COLOR_EXPOSED = 0xFFFF9070;
    private static final int COLOR_SHELTERED = 0xFF90FF90;
    private static final int COLOR_NOW = 0xFF6EA6EA;
    private static final int COLOR_AHEAD = 0xFFF0B060;
    private static final int COLOR_APPLIED = 0xFFFF6060;

    /**
     * One text row paired with the colour it is drawn in.
     */
    private record Line(String text, int color) {}

    private WindDebugHud() {}

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // The layer callback ignores the delta tracker because the panel shows per-tick state.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("dungeontrain", "wind_debug_hud"),
                (graphics, deltaTracker) -> render(graphics));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        WindDebugState.reset();
    }

    private static void render(GuiGraphics g) {
        if (!WindDebugState.visible()) return;
        Minecraft mc = Minecraft.getInstance();
        // Hidden when the GUI is toggled off or before a font exists, since all sizing depends on
        // the font.
        if (mc.options.hideGui || mc.font == null) return;

        List<Line> lines = buildLines(WindDebugState.frame());
        int lineHeight = HudText.scaledLineHeight(mc.font) + LINE_GAP;
        // Width starts at 200 so the graph keeps a usable size, and widens to the longest line.
        int textW = 200;
        for (Line l : lines) textW = Math.max(textW, HudText.scaledWidth(mc.font, l.text()));
        // The graph and legend appear only with a frame, matching the idle case in buildLines.
        boolean graph = WindDebugState.frame() != null;
        int bgW = textW + 2 * PAD;
        // Example: 11 lines at lineHeight 9 give 99 - 1 + 6 = 104, plus 36 + 3 + 9 = 48 for graph
        // and legend, so 152.
        int bgH = lines.size() * lineHeight - LINE_GAP + 2 * PAD + (graph ? GRAPH_H + 3 + lineHeight : 0);
        // Right-aligned against the margin, but clamped so a panel wider than the screen starts at
        // the left margin instead of off-screen.
        int left = Math.max(MARGIN, g.guiWidth() - MARGIN - bgW);
        int top = Math.max(MARGIN, g.guiHeight() - BOTTOM_CLEAR - bgH);

        g.fill(left, top, left + bgW, top + bgH, BACKDROP);

        int y = top + PAD;
        for (Line l : lines) {
            HudText.drawScaled(g, mc.font, l.text(), left + PAD, y, l.color(), true);
            y += lineHeight;
        }
        if (graph) {
            drawGraph(g, left + PAD, y + 1, textW, GRAPH_H);
            HudText.drawScaled(g, mc.font, "last 10 s:  wind now   shown (lead)   push applied", left + PAD,
                    y + GRAPH_H + 3, COLOR_IDLE, true);
            // Baseline for 1-pixel underlines drawn just under the legend text.
            int ly = y + GRAPH_H + 3 + lineHeight - 3;
            // Each offset measures the preceding legend text including its spaces, so each
            // underline sits beneath its own label in that series' colour.
            int x0 = left + PAD + HudText.scaledWidth(mc.font, "last 10 s:  ");
            g.fill(x0, ly, x0 + HudText.scaledWidth(mc.font, "wind now"), ly + 1, COLOR_NOW);
            int x1 = x0 + HudText.scaledWidth(mc.font, "wind now   ");
            g.fill(x1, ly, x1 + HudText.scaledWidth(mc.font, "shown (lead)"), ly + 1, COLOR_AHEAD);
            int x2 = x1 + HudText.scaledWidth(mc.font, "shown (lead)   ");
            g.fill(x2, ly, x2 + HudText.scaledWidth(mc.font, "push applied"), ly + 1, COLOR_APPLIED);
        }
    }

    private static List<Line> buildLines(WindDebugState.Frame f) {
        List<Line> out = new ArrayList<>(10);
        out.add(new Line("DT wind  (F3+8)", COLOR_TITLE));
        // Without a frame only the title and the idle reason are listed.
        if (f == null) {
            out.add(new Line(WindDebugState.idleReason(), COLOR_IDLE));
            return out;
        }

        // A negative distance means the player is before the start, shown as "(before: calm)".
        out.add(new Line(String.format(Locale.ROOT, "Start X %d   you are %s blocks past it", f.startX(),
                f.d() < 0 ? String.format(Locale.ROOT, "%.0f (before:", f.d()) + " calm)" : String.format(Locale.ROOT, "%.0f", f.d())),
                COLOR_TEXT));

        WindProfile.Stage s = f.stage();
        if (s != null) {
            // gustTicks / 20 converts game ticks to seconds at 20 ticks per second.
            out.add(new Line(String.format(Locale.ROOT,
                    "Here: steady %.4f ±%.0f%%  gusts %.1f/min (cap 60), 0.1-%.1fs long (cap 5)",
                    s.base(), s.flutter() * 100.0, s.gustsPerMin(), s.gustTicks() / 20.0), COLOR_IDLE));
            out.add(new Line(String.format(Locale.ROOT, "      gust peak %.3f  veer ±%.0f°", s.gustStrength(),
                    s.gustVeer()), COLOR_IDLE));
            out.add(new Line(String.format(Locale.ROOT, "       wander ±%.0f° over ~%.0fs", s.wander(),
                    s.wanderSeconds()), COLOR_IDLE));
        }

        out.add(new Line(zoneLine(), COLOR_IDLE));

        out.add(new Line(String.format(Locale.ROOT, "Now:   %.4f toward %s  gust %.0f%%", f.now().strength(),
                heading(f.now().headingRad()), f.now().gust01() * 100.0), COLOR_NOW));
        // The Windy label tags strengths below 0.08 as calm and 0.75 or more as strong.
        out.add(new Line(String.format(Locale.ROOT, "Shown: %.4f toward %s  (+%dt)   %s", f.ahead().strength(),
                heading(f.ahead().headingRad()), f.leadTicks(),
                f.windyHook()
                        ? String.format(Locale.ROOT, "Windy %.2f%s", f.windyStrength(),
                                f.windyStrength() < 0.08f ? " (calm)" : f.windyStrength() >= 0.75f ? " (strong)" : "")
                        : "DT streaks (no Windy hook)"),
                COLOR_AHEAD));
        // Per-tick speeds are multiplied by 20 to read in blocks per second.
        out.add(new Line(String.format(Locale.ROOT,
                "Streaks: %.1f b/s with the wind, density x%.1f, + carriage %.1f, %.1f b/s",
                WindyDrive.streakSpeed() * 20.0, WindyDrive.density(), WindyDrive.trainVx() * 20.0,
                WindyDrive.trainVz() * 20.0), COLOR_AHEAD));

        String you;
        int youColor;
        // A skip reason replaces the exposure description and forces the idle colour.
        if (f.skip() != null) {
            you = "You: not pushed (" + f.skip() + ")";
            youColor = COLOR_IDLE;
        } else {
            you = "You: " + describe(f.exposure()) + (f.overTrain() ? "   (train)" : "   (ground)");
            youColor = f.exposure().exposed() ? COLOR_EXPOSED : COLOR_SHELTERED;
        }
        out.add(new Line(you + (f.onGround() ? "   on ground" : "   IN THE AIR")
                + (f.sneaking() ? "   sneaking" : ""), youColor));
        // The speed is the horizontal velocity magnitude per tick times 20.
        out.add(new Line(String.format(Locale.ROOT, "Push: %.4f applied (%.4f if exposed)   vel %.3f, %.3f  (%.2f b/s)",
                f.applied(), f.wouldBe(), f.velX(), f.velZ(),
                Math.sqrt(f.velX() * f.velX() + f.velZ() * f.velZ()) * 20.0), COLOR_APPLIED));
        out.add(new Line(String.format(Locale.ROOT, "Felt: wind on you %.4f  felt %.2f (now %.2f)",
                WindFeel.windOnYou(), WindFeel.felt(), WindFeel.target()), COLOR_TEXT));
        return out;
    }

    private static String zoneLine() {
        Minecraft mc = Minecraft.getInstance();
        // Before a player and level exist there is nothing to sample.
        if (mc.player == null || mc.level == null) return "Zone: -";
        double x = mc.player.getX();
        double endK = WindZones.endSkyAt(x);
        double netherK = WindZones.netherAt(x);
        double voidK = WindZones.spheresVoidAt(x);
        boolean cave = WindZones.isCave(mc.level, mc.player.blockPosition());
        // Only the band and deep-dark factors multiply into the wind factor; the other zone values
        // are reported separately.
        double factor = WindZones.bandFactor(x) * WindZones.deepDarkFactor(mc.level, mc.player.blockPosition());
        boolean high = WindZones.isHighUpAt(x);
        boolean island = WindZones.isSkyAt(x);
        return String.format(Locale.ROOT,
                "Zone: End %.0f%%  Nether %.0f%%  spheres void %.0f%%  caves %s  high up %s  sky islands %s  -> wind x%.2f",
                endK * 100.0, netherK * 100.0, voidK * 100.0, cave ? "yes" : "no", high ? "yes" : "no",
                island ? "yes" : "no", factor);
    }

    /**
     * The switch covers every exposure result, so each case maps to a fixed phrase.
     */
    private static String describe(TrainExposure.Result r) {
        return switch (r) {
            case EXPOSED -> "EXPOSED";
            case IN_TUNNEL -> "sheltered (tunnel / terrain overhead)";
            case UNDER_COVER -> "sheltered (under cover)";
            case IN_LEE -> "sheltered (in a lee)";
            case NOT_ON_TRAIN -> "not in the wind (calm)";
        };
    }

    /** Compass phrase relative to the train's heading (0 = +X, 90 = +Z). */
    private static String heading(double rad) {
        // Normalises into [0, 360): -90° gives (-90 + 360) % 360 = 270, which falls in "-Z cross".
        double deg = (Math.toDegrees(rad) % 360.0 + 360.0) % 360.0;
        String rel;
        // Eight 45° sectors, each centred on its direction, so tailwind spans 337.5° through
        // 22.5°.
        if (deg < 22.5 || deg >= 337.5) rel = "tailwind";
        else if (deg < 67.5) rel = "+Z, with train";
        else if (deg < 112.5) rel = "+Z cross";
        else if (deg < 157.5) rel = "+Z, against";
        else if (deg < 202.5) rel = "headwind";
        else if (deg < 247.5) rel = "-Z, against";
        else if (deg < 292.5) rel = "-Z cross";
        else rel = "-Z, with train";
        return String.format(Locale.ROOT, "%.0f° %s", deg, rel);
    }

    private static void drawGraph(GuiGraphics g, int x, int y, int w, int h) {
        // Series index 0 is the current wind, 1 the shown lead value and 2 the applied push, as
        // the plot calls below use them.
        double[][] hist = WindDebugState.history();
        // The 0.001 floor avoids dividing by zero when every sample is zero.
        double max = 0.001;
        for (double[] series : hist) for (double v : series) max = Math.max(max, v);

        // Grid lines mark the zero baseline and half of the current maximum.
        g.fill(x, y + h, x + w, y + h + 1, GRID);
        g.fill(x, y + h / 2, x + w, y + h / 2 + 1, GRID);

        // The lead series is drawn first so the current and applied traces paint over it.
        plot(g, hist[1], x, y, w, h, max, COLOR_AHEAD);
        plot(g, hist[0], x, y, w, h, max, COLOR_NOW);
        plot(g, hist[2], x, y, w, h, max, COLOR_APPLIED);

        Minecraft mc = Minecraft.getInstance();
        // The scale label shows the maximum that maps to the top of the graph.
        HudText.drawScaled(g, mc.font, String.format(Locale.ROOT, "%.3f", max), x + w - 30, y, COLOR_IDLE, true);
    }

    private static void plot(GuiGraphics g, double[] v, int x, int y, int w, int h, double max, int color) {
        int n = v.length;
        // A line needs at least two samples.
        if (n < 2) return;
        int prev = -1;
        for (int px = 0; px < w; px++) {
            // Map the pixel onto a 200-sample window, right-aligned to the newest sample.
            int i = (int) (px * (WindDebugState.HISTORY - 1L) / Math.max(1, w - 1)) - (WindDebugState.HISTORY - n);
            // While the history is still filling, left pixels map to negative indices and are
            // skipped, so the trace grows from the right: with 200 pixels and n = 50, pixel 0
            // gives -150 and pixel 199 gives 49, the newest sample.
            if (i < 0) continue;
            // Screen y grows downward, so larger values sit higher; the ratio is capped at 1 to
            // stay inside the graph.
            int py = y + h - (int) Math.round(Math.min(1.0, v[i] / max) * h);
            // Filling from the previous point to this one joins steep changes into a continuous
            // line; the first point is a single pixel.
            int a = prev < 0 ? py : Math.min(prev, py);
            int b = prev < 0 ? py : Math.max(prev, py);
            g.fill(x + px, a, x + px + 1, b + 1, color);
            prev = py;
        }
    }
}
