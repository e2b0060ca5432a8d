package games.brennan.dungeontrain.client.live;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import games.brennan.dungeontrain.client.credits.CommunityLinkClient;
import games.brennan.dungeontrain.client.credits.DiscordAccountState;
import games.brennan.dungeontrain.client.twitch.TwitchAccountState;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * The name label pinned to the top centre of the stream picture.
 *
 * <p>It is drawn twice, by the same code: once onto the in-game HUD while streaming, and once
 * into the capture target, so both read identically. Which name is shown is chosen by
 * {@link LiveFeedClientConfig.NameTag}; kid mode shows none.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class StreamNameTag {

    /** Gap above the pill, in GUI units. */
    static final int TOP_OFFSET = 4;
    static final String LABEL_KEY = "gui.dungeontrain.live.name_tag";
    static final String LABEL_CHAT_OFF_KEY = "gui.dungeontrain.live.name_tag.chat_off";

    /** Black text on an opaque white badge. */
    static final int TEXT = 0xFF000000;
    static final int PILL = 0xFFFFFFFF;

    /** The border that gives the badge an edge over light backgrounds. */
    static final int OUTLINE = 0xFF000000;

    /** The colour of the "Live" dot: green, with its alpha pulsing. */
    static final int DOT_RGB = 0x22C55E;

    static final int PAD_X = 6;
    static final int PAD_Y = 3;
    static final int GLYPH_H = 8; // vanilla font height

    /** Side length of the "Live" status dot, and the gap before the name. */
    static final int DOT_SIZE = 5;

    static final int DOT_GAP = 4;

    /** One full fade out-and-in. Derived from {@link System#currentTimeMillis} so every pass
     * within a frame samples the same phase. */
    static final long PULSE_MS = 1_200L;

    /** Its dimmest; the dot never goes fully out. */
    static final double PULSE_MIN = 0.35;

    /** How often a fresh label is built. Twenty ticks is a second. */
    static final int LABEL_REFRESH_TICKS = 20;

    // Client ticks, counted for the label throttle.
    private static int ticks;
    // Starts at the sentinel so the first read always builds.
    private static int labelTick = Integer.MIN_VALUE;
    private static @Nullable Component cachedLabel;

    private StreamNameTag() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ticks++;
    }

    /** Draws the tag onto the HUD while a world is shown and no screen is open. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFrameEnd(RenderFrameEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.screen != null) return;
        LiveRecOverlay.guiPass(StreamNameTag::drawHud);
    }

    /**
     * Whether the cached label is due to be rebuilt: it was never built, the refresh interval
     * has passed, or the tick counter has gone backwards.
     */
    static boolean labelStale(int readTick, int nowTick) {
        return readTick == Integer.MIN_VALUE
                || nowTick - readTick >= LABEL_REFRESH_TICKS
                || nowTick < readTick;
    }

    /** The pill's label, rebuilt at most once per refresh interval; {@code null} when there is
     * no name to show. */
    private static @Nullable Component label() {
        if (labelStale(labelTick, ticks)) {
            String name = currentText();
            cachedLabel = name.isEmpty() ? null
                    : label(name, chatOff(LiveFeedClientConfig.liveChat(), ClientDisplayConfig.isKidMode()));
            labelTick = ticks;
        }
        return cachedLabel;
    }

    /** The tag actually shown: kid mode shows none. */
    public static LiveFeedClientConfig.NameTag effective(
            LiveFeedClientConfig.NameTag chosen, boolean kid) {
        return kid ? LiveFeedClientConfig.NameTag.NONE : chosen;
    }

    /** The same as the five-argument form, without a Twitch login. */
    public static String text(
            LiveFeedClientConfig.NameTag tag, String minecraftName,
            boolean discordLinked, @Nullable String discordName) {
        return text(tag, minecraftName, discordLinked, discordName, null);
    }

    /**
     * The string drawn inside the pill, or empty for {@code NONE} or a missing name. A valid
     * Twitch login is appended as a {@code twitch.tv/<login>} link.
     */
    public static String text(
            LiveFeedClientConfig.NameTag tag, String minecraftName,
            boolean discordLinked, @Nullable String discordName,
            @Nullable String twitchLogin) {
        String s = switch (tag) {
            case MINECRAFT -> minecraftName == null ? "" : minecraftName.strip();
            case DISCORD -> discordLinked && discordName != null
                    ? discordName.strip()
                    : "";
            case NONE -> "";
        };
        if (s.isEmpty()) return s;
        if (twitchLogin != null && twitchLogin.matches("[A-Za-z0-9_]{3,25}")) {
            s = s + " \u00B7 twitch.tv/" + twitchLogin.toLowerCase();
        }
        return s;
    }

    /** The name for the current settings and linked accounts. */
    static String currentText() {
        LiveFeedClientConfig.NameTag tag = effective(LiveFeedClientConfig.streamNameTag(),
                ClientDisplayConfig.isKidMode());
        if (tag == LiveFeedClientConfig.NameTag.NONE) return "";
        CommunityLinkClient.Status discord = DiscordAccountState.status();
        return text(tag, Minecraft.getInstance().getUser().getName(),
                discord != null && discord.linked(),
                discord == null ? null : discord.discordName(),
                TwitchAccountState.linkedLogin());
    }

    /** Drops the cached label and refreshes the linked accounts it may name. */
    static void prepare() {
        if (effective(LiveFeedClientConfig.streamNameTag(), ClientDisplayConfig.isKidMode())
                == LiveFeedClientConfig.NameTag.DISCORD) {
            DiscordAccountState.refresh(() -> labelTick = Integer.MIN_VALUE);
        }
        labelTick = Integer.MIN_VALUE;
        if (effective(LiveFeedClientConfig.streamNameTag(), ClientDisplayConfig.isKidMode())
                != LiveFeedClientConfig.NameTag.NONE) {
            TwitchAccountState.refresh(() -> {});
        }
    }

    /** The pill's width in GUI units, or 0 when there is no label. */
    static float pillGuiWidth(Font font) {
        Component label = label();
        return label == null ? 0f : groupGuiWidth(font, label) + 2 * PAD_X;
    }

    static int pillGuiHeight() {
        return GLYPH_H + 2 * PAD_Y;
    }

    /**
     * The status dot and the name it sits before: the width the text group occupies, from
     * the dot's left edge to the last name pixel. This — not the bare glyphs — is what the
     * pad wraps, so the badge centres on dot-and-name together.
     */
    private static int groupGuiWidth(Font font, Component label) {
        return DOT_SIZE + DOT_GAP + font.width(label) - 1;
    }

    /** Draws the tag onto the HUD while streaming, unless the GUI is hidden. */
    private static void drawHud(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui || !LiveStreamController.get().streaming()) return;
        Component label = label();
        if (label == null) return;
        float scale = (float) mc.getWindow().getGuiScale();
        if (scale <= 0f) return;
        g.pose().pushPose();
        // From GUI units down to raw window pixels, the units the pill is laid out in.
        g.pose().scale(1f / scale, 1f / scale, 1f);
        draw(g, mc.font, label, mc.getWindow().getWidth(), scale);
        g.pose().popPose();
    }

    /**
     * Paints the tag into a capture target, in the target's own pixels, then restores the
     * projection and binds the main target again.
     */
    static void drawInto(RenderTarget target) {
        Component label = label();
        if (label == null) return;
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();
        if (main == null || main.width <= 0) return;
        int w = target.width, h = target.height;
        int[] crop = LiveAspect.cropRect(main.width, main.height, w, h);
        // GUI scale carried over from the cropped window region onto the target.
        float scale = (float) (mc.getWindow().getGuiScale() * w / (crop[2] - crop[0]));
        if (scale <= 0f) return;
        Matrix4f savedProjection = SAVED_PROJECTION.set(RenderSystem.getProjectionMatrix());
        VertexSorting savedSorting = RenderSystem.getVertexSorting();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        try {
            // A GUI-style orthographic projection over the whole target.
            RenderSystem.setProjectionMatrix(TAG_PROJECTION.setOrtho(
                    0f, w, h, 0f, 1000f, ClientHooks.getGuiFarPlane()),
                    VertexSorting.ORTHOGRAPHIC_Z);
            modelView.translation(0f, 0f, 10000f - ClientHooks.getGuiFarPlane());
            RenderSystem.applyModelViewMatrix();
            target.bindWrite(true);
            if (graphics == null) graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
            draw(graphics, mc.font, label, w, scale);
            graphics.flush();
        } finally {
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(savedProjection, savedSorting);
            main.bindWrite(true);
        }
    }

    /**
     * Draws the outlined pill, the pulsing dot and the label, centred at the top of a target
     * {@code targetW} pixels wide.
     */
    private static void draw(GuiGraphics graphics, Font font, Component label, int targetW, float scale) {
        float groupW = groupGuiWidth(font, label) * scale;
        int pillW = Math.round(groupW + 2 * PAD_X * scale);
        int pillH = Math.round(pillGuiHeight() * scale);
        int pillX = (targetW - pillW) / 2;
        int pillY = Math.round(TOP_OFFSET * scale);
        // Border width: one GUI pixel, at least one real pixel.
        int line = Math.max(1, Math.round(scale));
        pill(graphics, pillX, pillY, pillW, pillH, OUTLINE);
        pill(graphics, pillX + line, pillY + line, pillW - 2 * line, pillH - 2 * line, PILL);

        // The dot and the name are centred together as one group.
        float groupX = (targetW - groupW) / 2f;

        // The dot, vertically centred in the pill, left of the text.
        int dot = Math.round(DOT_SIZE * scale);
        int dotY = pillY + (pillH - dot) / 2;
        pill(graphics, Math.round(groupX), dotY, dot, dot, dotColor(System.currentTimeMillis()));

        float textX = groupX + (DOT_SIZE + DOT_GAP) * scale;
        graphics.pose().pushPose();
        graphics.pose().translate(textX, pillY + PAD_Y * scale, 0f);
        graphics.pose().scale(scale, scale, 1f);
        graphics.drawString(font, label, 0, 0, TEXT, false);
        graphics.pose().popPose();
    }

    /** Reused for drawing into capture targets. */
    private static @Nullable GuiGraphics graphics;

    // Reused across frames so the capture pass allocates nothing.
    private static final Matrix4f SAVED_PROJECTION = new Matrix4f();
    private static final Matrix4f TAG_PROJECTION = new Matrix4f();

    /** The lead-in and the name as one translated line, with the name in bold. */
    static Component label(String name, boolean chatOff) {
        return Component.translatable(chatOff ? LABEL_CHAT_OFF_KEY : LABEL_KEY,
                Component.literal(name).withStyle(ChatFormatting.BOLD));
    }

    /** Whether the label says live chat is off: it is off in settings, or kid mode is on. */
    static boolean chatOff(boolean liveChat, boolean kidMode) {
        return !liveChat || kidMode;
    }

    /** Fills the pill row by row, indenting both ends to the circle's edge so the corners
     * are rounded. */
    private static void pill(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        for (int row = 0; row < h; row++) {
            int inset = pillInset(row, h);
            graphics.fill(x + inset, y + row, x + w - inset, y + row + 1, color);
        }
    }

    /**
     * The packed-ARGB colour of the "Live" dot at {@code nowMs}: {@link #DOT_RGB} with its
     * alpha driven by {@link #dotAlpha}.
     */
    static int dotColor(long nowMs) {
        int alpha = (int) Math.round(dotAlpha(nowMs) * 255.0);
        return (alpha << 24) | DOT_RGB;
    }

    /**
     * The dot's opacity at {@code nowMs}: a smooth cosine fade between {@link #PULSE_MIN} and
     * full, repeating every {@link #PULSE_MS}.
     */
    static double dotAlpha(long nowMs) {
        double phase = Math.floorMod(nowMs, PULSE_MS) / (double) PULSE_MS;
        double wave = (Math.cos(phase * 2 * Math.PI) + 1) / 2;
        return PULSE_MIN + (1 - PULSE_MIN) * wave;
    }

    /**
     * How far in from each end row {@code row} of a {@code height}-tall pill sits, so the
     * filled spans form round caps. Measured from the centre of each pixel row.
     */
    static int pillInset(int row, int height) {
        double r = height / 2.0;
        double dy = row + 0.5 - r;
        double half = Math.sqrt(Math.max(0, r * r - dy * dy));
        return (int) Math.round(r - half);
    }
}
