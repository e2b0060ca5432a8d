package games.brennan.dungeontrain.narrative;

import net.minecraft.network.chat.Component;

/** The sentence telling a supporter how many priority-book boosts they have waiting. */
public final class PriorityBookMessage {

    private PriorityBookMessage() {}

    public static Component waiting(String mcLocale, int boosts) {
        return Component.translatable("gui.dungeontrain.priority_books.waiting." + PluralRules.category(mcLocale, boosts), boosts);
    }
}
