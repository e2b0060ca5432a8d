package games.brennan.dungeontrain.client.live;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import games.brennan.dungeontrain.config.LiveFeedClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/**
 * Shows the frame {@link StreamPreview} captured, at the stream's proportion, with a caption
 * giving the frame size and an outline where the head viewer sits.
 */
public final class StreamPreviewWidget extends AbstractWidget {

    /** Hairline border around the picture. */
    private static final int BORDER = 0xFF5A5A5A;

    /** Fill shown when there is no picture. */
    private static final int EMPTY = 0xFF101010;

    /** Dims the picture while streaming is off. */
    private static final int DIM = 0xB0000000;

    /** The head viewer outline and its fill. */
    private static final int OUTLINE = 0xFFFFFFFF;

    private static final int OUTLINE_FILL = 0x50000000;

    public StreamPreviewWidget() {
        super(0, 0, 0, 0, Component.translatable("gui.dungeontrain.options.stream.preview"));
        active = false;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        StreamPreview.request();
        Font font = Minecraft.getInstance().font;
        int captionH = font.lineHeight + 4;
        int availW = getWidth();
        int availH = getHeight() - captionH;
        if (availW < 32 || availH < 18) return;

        // Fit the stream frame's proportion into the available space.
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        int[] size = StreamPreview.frameSize(main);
        int w = Math.min(availW, availH * size[0] / size[1]);
        int h = w * size[1] / size[0];
        int x0 = getX() + (availW - w) / 2;
        int y0 = getY() + captionH;

        g.drawCenteredString(font, caption(size), getX() + availW / 2, getY(), 0xFFFFFF);
        g.fill(x0 - 1, y0 - 1, x0 + w + 1, y0 + h + 1, BORDER);

        TextureTarget frame = StreamPreview.frame();
        boolean live = frame != null
                && Minecraft.getInstance().level != null;
        if (!live) {
            g.fill(x0, y0, x0 + w, y0 + h, EMPTY);
            centred(g, font,
                    Component.translatable("gui.dungeontrain.options.stream.preview.no_world"),
                    x0, y0, w, h);
            return;
        }

        drawFrame(g, frame, x0, y0, w, h);
        headViewerOutline(g, main, size, x0, y0, w);

        if (!LiveFeedClientConfig.streamingEnabled()) {
            g.fill(x0, y0, x0 + w, y0 + h, DIM);
            centred(g, font,
                    Component.translatable("gui.dungeontrain.options.stream.preview.off"),
                    x0, y0, w, h);
        }
    }

    /**
     * Marks where the head viewer sits in the frame, laid out by {@link LiveHeadViewer#layout}
     * and mapped from GUI units through the crop onto the thumbnail.
     */
    private static void headViewerOutline(
            GuiGraphics g, RenderTarget main, int[] size, int x0, int y0, int w) {
        int guiW = g.guiWidth();
        double guiScale = Minecraft.getInstance().getWindow().getGuiScale();
        if (guiW <= 0 || guiScale <= 0.0) return;
        LiveHeadViewer.Box b = LiveHeadViewer.layout(
                guiW, LiveFeedClientConfig.headViewerWidth(true),
                (float) size[0] / size[1]);

        // GUI units to the crop's pixels, then the crop's pixels onto the thumbnail.
        int[] crop = LiveAspect.cropRect(main.width, main.height, size[0], size[1]);
        float s = (float) (w * guiScale / (crop[2] - crop[0]));
        float left = (float) (crop[0] / guiScale);
        float top = (float) ((main.height - crop[3]) / guiScale);

        int bx = x0 + Math.round((b.x() - left) * s);
        int by = y0 + Math.round((b.y() - top) * s);
        int bw = Math.max(2, Math.round(b.w() * s));
        int bh = Math.max(2, Math.round(b.h() * s));
        g.fill(bx, by, bx + bw, by + bh, OUTLINE_FILL);
        g.renderOutline(bx, by, bw, bh, OUTLINE);
    }

    private Component caption(int[] size) {
        return getMessage().copy().append(" · " + size[0] + "×" + size[1]);
    }

    private static void centred(
            GuiGraphics g, Font font, Component text, int x0, int y0, int w, int h) {
        g.drawCenteredString(font, text, x0 + w / 2, y0 + (h - font.lineHeight) / 2, 0xFFFFFF);
    }

    /**
     * Draws the capture target as a textured quad, flipped in V because the framebuffer
     * texture has v=0 at the bottom.
     */
    private static void drawFrame(GuiGraphics g, TextureTarget frame, int x0, int y0, int w, int h) {
        g.flush();
        Matrix4f m = g.pose().last().pose();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, frame.getColorTextureId());
        RenderSystem.disableBlend();
        BufferBuilder b = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        b.addVertex(m, x0, y0, 0.0f).setUv(0.0f, 1.0f);
        b.addVertex(m, x0, y0 + h, 0.0f).setUv(0.0f, 0.0f);
        b.addVertex(m, x0 + w, y0 + h, 0.0f).setUv(1.0f, 0.0f);
        b.addVertex(m, x0 + w, y0, 0.0f).setUv(1.0f, 1.0f);
        BufferUploader.drawWithShader(b.buildOrThrow());
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
