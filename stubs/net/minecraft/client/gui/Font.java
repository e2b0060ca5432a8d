// Stand-in for Minecraft's Font: measures, wraps and draws text with AWT's font, at the game's 9-pixel line height.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
    static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    public final int lineHeight = 9;

    /** The longest start of {@code text} that fits in {@code width}. */
    public String plainSubstrByWidth(String text, int width) {
        int end = text.length();
        while (end > 0 && width(text.substring(0, end)) > width) end--;
        return text.substring(0, end);
    }

    public int width(String text) { return MEASURE.getFontMetrics(AWT).stringWidth(text); }

    public int width(Component text) { return width(text.getString()); }

    public int width(FormattedCharSequence text) { return width(text.text()); }

    /** Wraps {@code text} at word breaks (and its own line breaks) into lines no wider than {@code width}. */
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<FormattedCharSequence.Run> line = new ArrayList<>();
        int used = 0;
        for (FormattedCharSequence.Run run : text.getVisualOrderText().runs()) {
            for (String word : run.text().split("(?<=[ \n])")) {
                String shown = word.replace("\n", "");
                // A word wider than the whole line stays whole here; the game breaks it mid-word.
                if (used > 0 && used + width(shown.stripTrailing()) > width) {
                    lines.add(new FormattedCharSequence(List.copyOf(line)));
                    line.clear();
                    used = 0;
                }
                line.add(new FormattedCharSequence.Run(shown, run.style()));
                used += width(shown);
                if (word.endsWith("\n")) {
                    lines.add(new FormattedCharSequence(List.copyOf(line)));
                    line.clear();
                    used = 0;
                }
            }
        }
        if (!line.isEmpty() || lines.isEmpty()) lines.add(new FormattedCharSequence(line));
        return lines;
    }

    public Splitter getSplitter() { return new Splitter(); }

    /** Finds what lies at a point along a line. */
    public final class Splitter {
        /** The style of the run under {@code x} pixels along {@code line}, or null past its end. */
        public Style componentStyleAtWidth(FormattedCharSequence line, int x) {
            int at = 0;
            for (FormattedCharSequence.Run run : line.runs()) {
                at += width(run.text());
                if (x < at) return run.style();
            }
            return null;
        }
    }
}
