package games.brennan.dungeontrain.client;

import java.util.List;

import javax.annotation.Nullable;

import games.brennan.dungeontrain.client.wind.WindEffectsOption;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The mod's settings, opened from the Mods list: a button per {@link ClientOptionsTab}, and the
 * active tab's rows, each with its {@link ClientOptionsIcons icon} and caption.
 */
public final class DungeonTrainSettingsScreen extends Screen {

    private static final int TOP = 24;
    private static final int ROW_HEIGHT = 12;

    @Nullable
    private final Screen parent;

    public DungeonTrainSettingsScreen(@Nullable Screen parent) {
        super(Component.translatable("gui.dungeontrain.options.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        ClientOptionsTab[] tabs = ClientOptionsTab.values();
        int w = (width - 20) / tabs.length;
        for (int i = 0; i < tabs.length; i++) {
            ClientOptionsTab tab = tabs[i];
            Button button = addRenderableWidget(new Button(10 + i * w, TOP, w - 2, 16,
                    Component.translatable(tab.titleKey()), b -> {
                        ClientOptionsTab.select(tab);
                        rebuildWidgets();
                    }));
            button.active = tab != ClientOptionsTab.active();
        }
        // The wind effects row carries its option's value; a click steps to the next tier.
        int wind = rows().indexOf(ClientOptionsTab.Row.WIND_EFFECTS);
        if (wind >= 0) {
            OptionInstance<Integer> option = WindEffectsOption.valueOnly();
            addRenderableWidget(new Button(width - 60, TOP + 22 + wind * ROW_HEIGHT - 2, 50, ROW_HEIGHT,
                    option.label(), b -> {
                        option.set((option.get() + 1) % 7);
                        rebuildWidgets();
                    }));
        }
    }

    /** The active tab's rows that carry a caption, for this client's language and world. */
    List<ClientOptionsTab.Row> rows() {
        boolean chinese = minecraft.getLanguageManager().getSelected().startsWith("zh");
        boolean trainSettingsWritable = minecraft.getSingleplayerServer() != null;
        return ClientOptionsTab.rowsFor(ClientOptionsTab.active(), chinese, false, trainSettingsWritable).stream()
                .filter(row -> row.captionKey() != null).toList();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        int y = TOP + 22;
        for (ClientOptionsTab.Row row : rows()) {
            SettingsRowList.Icon icon = ClientOptionsIcons.of(row);
            if (icon.item() != null) g.renderItem(new ItemStack(icon.item()), 12, y - 4);
            else g.blitSprite(icon.sprite(), 12, y, icon.sizePx(), icon.sizePx());
            g.drawString(font, Component.translatable(row.captionKey()), 34, y, 0xFFFFFF);
            y += ROW_HEIGHT;
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
