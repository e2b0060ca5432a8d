// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text, as runs of text with their style.
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

public record FormattedCharSequence(List<Run> runs) {
    public record Run(String text, Style style) {}

    public String text() {
        StringBuilder out = new StringBuilder();
        runs.forEach(r -> out.append(r.text()));
        return out.toString();
    }
}
