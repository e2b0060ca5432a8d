package games.brennan.dungeontrain.util;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Pieces of the presence lines: how long something lasts, in words.
 */
public final class PresenceLine {

    private static final String KEY = "time.dungeontrain.";

    private PresenceLine() {}

    /**
     * {@code duration} as a count of its largest whole unit ("3 hours", "1 minute"): days from one day
     * up, hours from one hour, minutes from one minute, else seconds. The count is written in the
     * number style of {@code locale} (a client language code such as {@code en_us}; blank means English).
     */
    public static Component agoComponent(String locale, Duration duration) {
        long sec = Math.max(0L, duration.getSeconds());
        String unit;
        long count;
        if (sec >= 86_400L) {
            unit = "days";
            count = sec / 86_400L;
        } else if (sec >= 3_600L) {
            unit = "hours";
            count = sec / 3_600L;
        } else if (sec >= 60L) {
            unit = "minutes";
            count = sec / 60L;
        } else {
            unit = "seconds";
            count = sec;
        }
        String number = NumberFormat.getIntegerInstance(locale(locale)).format(count);
        return Component.translatable(KEY + unit + (count == 1L ? ".one" : ".other"), number);
    }

    private static Locale locale(String code) {
        if (code == null || code.isBlank()) return Locale.ENGLISH;
        return Locale.forLanguageTag(code.replace('_', '-'));
    }
}
