package games.brennan.dungeontrain.client;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import games.brennan.dungeontrain.client.credits.CommunityLinkClient;
import games.brennan.dungeontrain.client.credits.DiscordAccountState;
import games.brennan.dungeontrain.client.live.LiveChatTranslations;
import games.brennan.dungeontrain.client.twitch.TwitchAccountState;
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
    /** Rows scrolled off the top of the active tab. */
    private int scroll;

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
                        scroll = 0;
                        rebuildWidgets();
                    }));
            button.active = tab != ClientOptionsTab.active();
        }
        if (ClientOptionsTab.active() == ClientOptionsTab.ACCOUNT) {
            DiscordAccountState.refresh(() -> {});
            TwitchAccountState.refresh(() -> {});
        }
        // The wind effects row carries its option's value; a click steps to the next tier.
        int wind = rows().indexOf(ClientOptionsTab.Row.WIND_EFFECTS) - scroll;
        if (wind >= 0 && wind < visibleRows()) {
            OptionInstance<Integer> option = WindEffectsOption.valueOnly();
            addRenderableWidget(new Button(width - 60, TOP + 22 + wind * ROW_HEIGHT - 2, 50, ROW_HEIGHT,
                    option.label(), b -> {
                        option.set((option.get() + 1) % 7);
                        rebuildWidgets();
                    }));
        }
    }

    /** The active tab's rows that carry a caption or an account, for this client's language and world. */
    List<ClientOptionsTab.Row> rows() {
        boolean chinese = minecraft.getLanguageManager().getSelected().startsWith("zh");
        boolean trainSettingsWritable = minecraft.getSingleplayerServer() != null;
        boolean hasTranslateTarget = LiveChatTranslations.readerLang(minecraft.options.languageCode) != null;
        return ClientOptionsTab.rowsFor(ClientOptionsTab.active(), chinese, hasTranslateTarget, trainSettingsWritable).stream()
                .filter(row -> row != ClientOptionsTab.Row.PERFORMANCE_TIPS).toList();
    }

    /** How many rows fit below the tab buttons. */
    private int visibleRows() {
        return (height - TOP - 22) / ROW_HEIGHT;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int max = Math.max(0, rows().size() - visibleRows());
        scroll = Math.max(0, Math.min(max, scroll - (int) scrollY));
        rebuildWidgets();
        return true;
    }

    /** A row's icon; an account row's is its service's. */
    private static SettingsRowList.Icon icon(ClientOptionsTab.Row row) {
        return switch (row) {
            case DISCORD_ACCOUNT -> ClientOptionsIcons.DISCORD_LINK;
            case TWITCH_ACCOUNT -> ClientOptionsIcons.TWITCH;
            default -> ClientOptionsIcons.of(row);
        };
    }

    /** A row's caption; an account row's names its service and the account linked there. */
    private static Component caption(ClientOptionsTab.Row row) {
        if (row.captionKey() != null) return Component.translatable(row.captionKey());
        CommunityLinkClient.Status discord = DiscordAccountState.status();
        String linked = row == ClientOptionsTab.Row.TWITCH_ACCOUNT ? TwitchAccountState.linkedLogin()
                : discord == null ? null : discord.discordName();
        return Component.translatable("gui.dungeontrain.options." + row.name().toLowerCase(Locale.ROOT), linked == null
                ? Component.translatable("gui.dungeontrain.options.account.unlinked") : Component.literal(linked));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        int y = TOP + 22;
        List<ClientOptionsTab.Row> rows = rows();
        for (ClientOptionsTab.Row row : rows.subList(Math.min(scroll, rows.size()), Math.min(rows.size(), scroll + visibleRows()))) {
            SettingsRowList.Icon icon = icon(row);
            if (icon.item() != null) g.renderItem(new ItemStack(icon.item()), 12, y - 4);
            else g.blitSprite(icon.sprite(), 12, y, icon.sizePx(), icon.sizePx());
            g.drawString(font, caption(row), 34, y, 0xFFFFFF);
            y += ROW_HEIGHT;
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
