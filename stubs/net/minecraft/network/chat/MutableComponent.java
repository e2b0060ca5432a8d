// Stand-in for Minecraft's MutableComponent: a text component that can be appended to and styled.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class MutableComponent implements Component {
    /**
     * Only %s and %n$s are recognised, so other specifiers such as %d stay as written, whereas the
     * game rejects them and shows the pattern unformatted.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** The translation key, or null for literal text. */
    public String getKey() { return key; }

    public Object[] getArgs() { return args.clone(); }

    public MutableComponent append(String more) { return append(Component.literal(more)); }

    public MutableComponent append(Component more) {
        siblings.add(more);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        style = style.applyFormats(formats);
        return this;
    }

    public MutableComponent withStyle(Style replacement) {
        style = replacement;
        return this;
    }

    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override public Style getStyle() { return style; }

    @Override public ComponentContents getContents() {
        return key == null ? new PlainTextContents(text) : new TranslatableContents(key, args);
    }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override public MutableComponent copy() {
        MutableComponent out = new MutableComponent(text, key, args);
        out.siblings.addAll(siblings);
        out.style = style;
        return out;
    }

    /** This part's own text, without siblings. */
    public String ownString() {
        if (key == null) return text;
        String pattern = Language.getOrDefault(key, key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            // An index past the arguments gives empty text here, whereas the game then shows the
            // whole pattern untranslated.
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = i < args.length ? args[i] : "";
            m.appendReplacement(out, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        m.appendTail(out);
        return out.toString().replace("%%", "%");
    }

    /** Hands each run of text to {@code out} with its style, this part's own style over {@code parent}'s. */
    public void visit(Style parent, java.util.function.BiConsumer<String, Style> out) {
        Style mine = style.over(parent);
        if (key == null) {
            out.accept(text, mine);
        } else {
            String pattern = Language.getOrDefault(key, key);
            Matcher m = ARG.matcher(pattern);
            int next = 0;
            int from = 0;
            while (m.find()) {
                out.accept(pattern.substring(from, m.start()).replace("%%", "%"), mine);
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = i < args.length ? args[i] : "";
                if (arg instanceof MutableComponent c) c.visit(mine, out);
                else out.accept(arg instanceof Component c ? c.getString() : String.valueOf(arg), mine);
                from = m.end();
            }
            out.accept(pattern.substring(from).replace("%%", "%"), mine);
        }
        // A sibling that is not a MutableComponent fails this cast, while the game visits any
        // component.
        for (Component s : siblings) ((MutableComponent) s).visit(mine, out);
    }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(ownString());
        for (Component s : siblings) out.append(s.getString());
        return out.toString();
    }

    @Override public String toString() { return getString(); }
}
