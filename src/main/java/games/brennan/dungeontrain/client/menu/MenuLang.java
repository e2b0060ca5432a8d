package games.brennan.dungeontrain.client.menu;

import net.minecraft.locale.Language;

/** The menus' text: a short key under {@code menu.dungeontrain.}, in the player's language. */
public final class MenuLang {
    private MenuLang() {}

    public static String t(String key) {
        String full = "menu.dungeontrain." + key;
        return Language.getOrDefault(full, full);
    }
}
