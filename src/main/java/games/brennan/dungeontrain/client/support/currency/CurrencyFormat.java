package games.brennan.dungeontrain.client.support.currency;

import net.minecraft.network.chat.Component;

/**
 * Prices are set in AUD; they can be shown in another currency at an
 * approximate rate. What is paid is always the AUD amount.
 */
public final class CurrencyFormat {

    /** The display currencies, with the worth of one AUD in each. */
    public enum Currency {
        AUD("A$", 1.0),
        USD("US$", 0.65),
        EUR("€", 0.60),
        GBP("£", 0.51),
        CAD("C$", 0.90),
        CNY("¥", 4.70);

        final String symbol;
        final double perAud;

        Currency(String symbol, double perAud) {
            this.symbol = symbol;
            this.perAud = perAud;
        }
    }

    private static volatile Currency selected = Currency.AUD;

    private CurrencyFormat() {}

    public static Currency selected() { return selected; }

    static void select(Currency currency) { selected = currency; }

    /** True while prices show in a currency other than AUD. */
    public static boolean converted() { return selected != Currency.AUD; }

    /** {@code aud} in the display currency, put into the lang string {@code key}. */
    public static Component amount(int aud, String key) {
        return Component.translatable(key, format(aud, selected));
    }

    /** The amount rounded to whole units, after the currency's symbol. */
    public static String format(int aud, Currency currency) {
        return currency.symbol + Math.round(aud * currency.perAud);
    }

    /** Prices are in AUD, or, once converted, approximate. */
    public static Component note() {
        return converted()
                ? Component.translatable("gui.dungeontrain.currency.note.converted", selected.name())
                : Component.translatable("gui.dungeontrain.currency.note.aud");
    }
}
