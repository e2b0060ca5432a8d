package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

/**
 * Live Chat translations: picking the reader's translation of a line and rendering it under
 * the original or in its place.
 */
public final class LiveChatTranslations {

    /** A translation shown right under its original. */
    public static final String TRANSLATION_KEY = "chat.dungeontrain.live_chat.translation";
    /** A translation shown with its author's name. */
    public static final String TRANSLATION_NAMED_KEY = "chat.dungeontrain.live_chat.translation.named";
    /** The original text, shown on hover over a replaced line. */
    public static final String ORIGINAL_KEY = "chat.dungeontrain.live_chat.translation.original";
    public static final String ON_KEY = "chat.dungeontrain.live_chat.translation.on";
    public static final String PATH_KEY = "chat.dungeontrain.live_chat.translation.path";

    /** A game language code: a lowercase language and region joined by an underscore. */
    private static final Pattern LOCALE =
            Pattern.compile("[a-z]{2,3}_[a-z0-9]{2,4}");

    private LiveChatTranslations() {}

    /**
     * Normalise the client's language code to its lowercase underscore form ({@code en_us},
     * {@code fr_fr}), or null when it doesn't fit that form.
     */
    public static @Nullable String readerLang(@Nullable String languageCode) {
        if (languageCode == null) return null;
        String code = languageCode.strip().toLowerCase(Locale.ROOT).replace('-', '_');
        return LOCALE.matcher(code).matches() ? code : null;
    }

    /**
     * The translation a reader should see: the exact language key, else another key of the
     * same language family, else null. Blank values count as missing.
     */
    public static @Nullable String pick(@Nullable Map<String, String> tr, @Nullable String readerLang) {
        if (tr == null || readerLang == null) return null;
        String exact = tr.get(readerLang);
        if (exact != null && !exact.isBlank()) return exact;
        String family = readerLang.substring(0, readerLang.indexOf('_') + 1);
        for (var e : tr.entrySet()) {
            if (e.getKey().startsWith(family) && !e.getValue().isBlank()) return e.getValue();
        }
        return null;
    }

    /**
     * The grey translation line under a message: bare when right under its original
     * ({@code adjacent}), else with the author's name.
     */
    public static MutableComponent underLine(LiveFeedClient.ChatLine line, String translation, boolean adjacent) {
        String text = LiveChatRules.clean(translation, LiveChatRules.MAX_CONTENT);
        if (adjacent) {
            return Component.translatable(TRANSLATION_KEY, Component.literal(text))
                    .withStyle(ChatFormatting.GRAY);
        }
        return Component.translatable(TRANSLATION_NAMED_KEY,
                        Component.literal(LiveChatRules.clean(line.author(), LiveChatRules.MAX_AUTHOR)),
                        Component.literal(text))
                .withStyle(ChatFormatting.GRAY);
    }

    /**
     * The line with its content replaced by the translation in white, the original shown on
     * hover.
     */
    public static MutableComponent replacedLine(LiveFeedClient.ChatLine line, String translation) {
        Component original = Component.translatable(ORIGINAL_KEY,
                Component.literal(LiveChatRules.clean(line.content(), LiveChatRules.MAX_CONTENT)));
        var content = Style.EMPTY.withColor(ChatFormatting.WHITE)
                .withHoverEvent(new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT, original));
        return LiveChatRules.line(line, translation, content);
    }

    /** The reader's language, named in that language by the JVM; the code itself when the
     *  JVM cannot name it. */
    public static String langName(String readerLang) {
        int cut = readerLang.indexOf('_');
        var locale = Locale.forLanguageTag(cut < 0
                ? readerLang
                : readerLang.substring(0, cut) + "-" + readerLang.substring(cut + 1).toUpperCase(Locale.ROOT));
        String name = locale.getDisplayLanguage(locale);
        return name.isBlank() || name.equalsIgnoreCase(locale.getLanguage()) ? readerLang : name;
    }
}
