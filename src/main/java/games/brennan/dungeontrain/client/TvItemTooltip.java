package games.brennan.dungeontrain.client;

import games.brennan.dungeontrain.compat.vista.TvItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds a line to the TV item's hover tooltip showing the power state and current stream
 * — e.g. {@code On · Main}.
 *
 * <p>Inserted at line index 1, directly under the item name (or at the end if the tooltip is
 * shorter). Client-only.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class TvItemTooltip {

    private TvItemTooltip() {}

    static final String ON_KEY = "item.dungeontrain.tv.on";
    static final String OFF_KEY = "item.dungeontrain.tv.off";
    static final String STREAM_1_KEY = "gui.dungeontrain.tv.channel.main";
    static final String STREAM_2_KEY = "gui.dungeontrain.tv.channel.second";

    private static final String SEPARATOR = " · ";

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!TvItems.isTv(stack)) return;
        List<Component> lines = event.getToolTip();
        lines.add(Math.min(1, lines.size()), label(TvItems.isOn(stack), TvItems.stream(stack)));
    }

    /** Gray, e.g. {@code On · Main}. */
    private static Component label(boolean on, int stream) {
        MutableComponent line = Component.empty();
        List<String> keys = labelKeys(on, stream);
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) line.append(SEPARATOR);
            line.append(Component.translatable(keys.get(i)));
        }
        return line.withStyle(ChatFormatting.GRAY);
    }

    /**
     * The translation keys {@link #label} joins, in render order: power state first, then the
     * channel for streams 1 and 2.
     */
    static List<String> labelKeys(boolean on, int stream) {
        String state = on ? ON_KEY : OFF_KEY;
        return switch (stream) {
            case 1 -> List.of(state, STREAM_1_KEY);
            case 2 -> List.of(state, STREAM_2_KEY);
            default -> List.of(state); // no channel label for other streams
        };
    }
}
