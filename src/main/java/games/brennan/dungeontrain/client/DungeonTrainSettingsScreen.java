package games.brennan.dungeontrain.client;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import games.brennan.dungeontrain.client.credits.CommunityLinkClient;
import games.brennan.dungeontrain.client.credits.DiscordAccountState;
import games.brennan.dungeontrain.client.live.LiveChatTranslations;
import games.brennan.dungeontrain.client.twitch.TwitchAccountState;
import games.brennan.dungeontrain.client.wind.WindEffectsOption;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's settings, opened from the Mods list: a button per {@link ClientOptionsTab}, and the
 * active tab's rows, each with its {@link ClientOptionsIcons icon} and caption, and a button with the value of
 * each setting the mod keeps.
 */
public final class DungeonTrainSettingsScreen extends Screen {

    private static final int TOP = 24;
    /** Tall enough for a row's 16-pixel icon. */
    private static final int ROW_HEIGHT = 18;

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
        // A row with a setting carries its value; a click steps to the next one.
        List<ClientOptionsTab.Row> rows = rows();
        for (int i = scroll; i < Math.min(rows.size(), scroll + visibleRows()); i++) {
            Setting setting = setting(rows.get(i));
            if (setting == null) continue;
            addRenderableWidget(new Button(width - 66, TOP + 22 + (i - scroll) * ROW_HEIGHT - 4, 56, ROW_HEIGHT - 2,
                    setting.value(), b -> {
                        setting.step().run();
                        rebuildWidgets();
                    }));
        }
    }

    /** A setting's value as its button shows it, and the step a click takes (the config saves it). */
    private record Setting(Component value, Runnable step) {}

    /** The setting the mod keeps for a row, or null for a row that is only a caption. */
    @Nullable
    private static Setting setting(ClientOptionsTab.Row row) {
        return switch (row) {
            case CONTENT_MODE -> new Setting(Component.translatable(ClientDisplayConfig.isKidMode()
                    ? "gui.dungeontrain.options.content_mode.kid" : "gui.dungeontrain.options.content_mode.standard"),
                    () -> ClientDisplayConfig.KID_MODE.set(!ClientDisplayConfig.isKidMode()));
            case WIND_VOLUME -> new Setting(Component.literal(Math.round(ClientDisplayConfig.getWindVolume() * 100) + "%"),
                    () -> ClientDisplayConfig.WIND_VOLUME.set(ClientDisplayConfig.getWindVolume() >= 1 ? 0
                            : Math.min(1, ClientDisplayConfig.getWindVolume() + 0.25)));
            case WIND_EFFECTS -> {
                OptionInstance<Integer> option = WindEffectsOption.valueOnly();
                yield new Setting(option.label(), () -> option.set((option.get() + 1) % 7));
            }
            case LIVESTREAM -> toggle(LiveFeedClientConfig.LIVESTREAM);
            case STREAM_GUI -> toggle(LiveFeedClientConfig.STREAM_GUI);
            case STREAM_CHAT -> toggle(LiveFeedClientConfig.STREAM_CHAT);
            case LIVE_CHAT -> toggle(LiveFeedClientConfig.LIVE_CHAT);
            case STREAM_NAME_TAG -> cycle(LiveFeedClientConfig.NAME_TAG);
            case WORN_TV_STREAMS -> cycle(LiveFeedClientConfig.WORN_TV_STREAMS);
            case STREAM_SIZE -> step(LiveFeedClientConfig.CAPTURE_WIDTH, 320, 320, 1920);
            case HEAD_VIEWER_SIZE -> step(LiveFeedClientConfig.HEAD_VIEWER_WIDTH, 32, 64, 400);
            case HEAD_VIEWER_SIZE_STREAMING -> step(LiveFeedClientConfig.HEAD_VIEWER_WIDTH_STREAMING, 32, 64, 400);
            default -> null;
        };
    }

    private static Setting toggle(ModConfigSpec.BooleanValue value) {
        return new Setting(CommonComponents.optionStatus(value.get()), () -> value.set(!value.get()));
    }

    /** Steps through an enum's values, each shown by its name ({@code STREAM_1} as "Stream 1"). */
    private static <E extends Enum<E>> Setting cycle(ModConfigSpec.EnumValue<E> value) {
        E[] all = value.get().getDeclaringClass().getEnumConstants();
        String name = value.get().name().replace('_', ' ');
        return new Setting(Component.literal(name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT)),
                () -> value.set(all[(value.get().ordinal() + 1) % all.length]));
    }

    /** Steps a width by {@code step}, back to {@code min} past {@code max} (its config range). */
    private static Setting step(ModConfigSpec.IntValue value, int step, int min, int max) {
        return new Setting(Component.literal(String.valueOf(value.get())),
                () -> value.set(value.get() + step > max ? min : value.get() + step));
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
            else g.blitSprite(icon.sprite(), 12, y - 4, icon.sizePx(), icon.sizePx());
            g.drawString(font, caption(row), 34, y, 0xFFFFFF);
            y += ROW_HEIGHT;
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
