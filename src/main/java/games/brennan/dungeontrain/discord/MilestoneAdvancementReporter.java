package games.brennan.dungeontrain.discord;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;

/** How a milestone advancement is named when it is reported. */
public final class MilestoneAdvancementReporter {

    private MilestoneAdvancementReporter() {}

    /** The advancement's shown title, or its id when it has none. */
    public static Component advancementTitle(AdvancementHolder advancement) {
        return advancement.value().display().map(DisplayInfo::title)
            .orElseGet(() -> Component.literal(advancement.id().toString()));
    }
}
