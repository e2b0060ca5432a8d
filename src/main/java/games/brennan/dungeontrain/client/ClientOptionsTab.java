/*
 * Defines the Options menu's tabs, remembers which tab is selected, and builds each tab's page as
 * an unmodifiable list of rows. A screen reads active() to choose a page and calls select() when a
 * tab is picked. It then calls rowsFor() with flags about the client's state to get that page's
 * rows in display order, and asks startsGroup and isHeading how to lay out each row. The selected
 * tab is a single static value shared by every caller, not stored per screen. Row pairs each row
 * with a caption lang key, which is null for three rows.
 */
package games.brennan.dungeontrain.client;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The tabs of the Options menu and the rows shown on each tab's page.
 *
 * <p>Every tab is one page made of the rows returned by {@link #rowsFor}. Rows can start a
 * new group ({@link #startsGroup}) or be marked as headings ({@link #isHeading}).
 */
public enum ClientOptionsTab {
    /** General gameplay, chat, backpack and book preferences. */
    GENERAL("general"),
    /** Discord and Twitch account actions. */
    ACCOUNT("account"),
    /** Train-backup controls and build-restore confirmation. */
    BACKUPS("backups"),
    /** Train audio, content and snapshot settings. */
    TRAIN("train"),
    /** Live streaming, worn TV streams, and viewer presentation. */
    STREAM("stream"),
    /** Editor scale, menu-space and creative-tab preferences. */
    EDITOR("editor"),
    /** Low-memory notice, stream performance settings and performance tips. */
    PERFORMANCE("performance");

    /**
     * Suffix appended to the tab-label prefix in titleKey, for example "backups" for BACKUPS.
     */
    private final String key;

    /** The tab most recently selected. */
    private static ClientOptionsTab active = GENERAL;

    ClientOptionsTab(String key) {
        this.key = key;
    }

    /** The lang key of this tab's pill label. */
    public String titleKey() {
        // For BACKUPS this yields "gui.dungeontrain.options.tab.backups", so every tab needs a
        // matching lang entry under that prefix.
        return "gui.dungeontrain.options.tab." + key;
    }

    /** The tab the menu last showed (the default is {@link #GENERAL}). */
    public static ClientOptionsTab active() {
        // The value is static, so it survives closing and reopening the menu and stays GENERAL
        // until select is first called.
        return active;
    }

    /** Selects a tab; {@code null} is ignored. */
    public static void select(ClientOptionsTab tab) {
        // Ignoring null keeps active non-null, because it starts as GENERAL and is only ever set
        // to a real tab, so active() never returns null.
        if (tab != null) active = tab;
    }

    /** One logical row on a page. */
    public enum Row {
        /**
         * Declaration order here does not set display order; rowsFor adds rows in its own explicit
         * order per tab.
         */
        DIFFICULTY("gui.dungeontrain.options.difficulty"),
        CONTENT_MODE("gui.dungeontrain.options.content_mode"),
        DEV_CHAT("gui.dungeontrain.options.dev_chat"),
        POLITICAL_FILTER("gui.dungeontrain.political_filter.option"),
        BOOK_AUTHOR_CHAT("gui.dungeontrain.options.book_author_chat"),
        PROTECT_OWN_PETS("gui.dungeontrain.options.protect_own_pets"),
        UPDATE_NOTICE_CHAT("gui.dungeontrain.options.update_notice_chat"),
        LOW_MEMORY_NOTICE_CHAT("gui.dungeontrain.options.low_memory_notice_chat"),
        OTHER_ADVANCEMENT_TABS("gui.dungeontrain.options.other_advancement_tabs"),
        OTHER_ADVANCEMENT_CARDS("gui.dungeontrain.options.other_advancement_cards"),
        CINEMATIC_HOTKEY("gui.dungeontrain.options.cinematic_hotkey"),
        DEV_HUD("gui.dungeontrain.options.dev_hud"),
        BACKPACK_BUTTON("gui.dungeontrain.options.backpack_button"),
        BACKPACK_AUTO_COLLECT("gui.dungeontrain.options.backpack_auto_collect"),
        BOOK_FILE_BUTTONS("gui.dungeontrain.options.book_file_buttons"),
        BOOK_INSERT_PAGE_BUTTON("gui.dungeontrain.options.book_insert_page_button"),
        BOOK_COPY_BUTTON("gui.dungeontrain.options.book_copy_button"),
        AI_POLICY("gui.dungeontrain.options.ai_policy"),
        TRANSLATE("gui.dungeontrain.options.translate"),
        BOOK_LANGUAGES("gui.dungeontrain.options.book_languages"),
        /**
         * DISCORD_ACCOUNT, TWITCH_ACCOUNT and PERFORMANCE_TIPS pass null, so callers must handle a
         * null captionKey() for these rows.
         */
        DISCORD_ACCOUNT(null),
        TWITCH_ACCOUNT(null),
        BACKUPS("gui.dungeontrain.options.backups"),
        BACKUPS_PER_VERSION("gui.dungeontrain.options.backups_per_version"),
        CLEAR_BACKUPS("gui.dungeontrain.options.clear_backups"),
        CONFIRM_BUILD_RESTORE("gui.dungeontrain.options.confirm_build_restore"),
        TRAIN_VOLUME("gui.dungeontrain.options.train_volume"),
        WIND_VOLUME("gui.dungeontrain.options.wind_volume"),
        WIND_EFFECTS("gui.dungeontrain.options.wind_effects"),
        CUSTOM_CONTENT("gui.dungeontrain.options.custom_content"),
        SNAPSHOT_MAX_RES("gui.dungeontrain.options.snapshot_max_res"),
        SNAPSHOT_CHAT_LOG("gui.dungeontrain.options.snapshot_chat_log"),
        CATCH_UP_BURST("gui.dungeontrain.options.catch_up_burst"),
        LIVESTREAM("gui.dungeontrain.options.livestream"),
        STREAM_GUI("gui.dungeontrain.options.stream_gui"),
        STREAM_CHAT("gui.dungeontrain.options.stream_chat"),
        STREAM_AUDIO("gui.dungeontrain.options.stream_audio"),
        STREAM_NAME_TAG("gui.dungeontrain.options.stream_name_tag"),
        STREAM_POPUPS_OVER_TAG("gui.dungeontrain.options.stream_popups_over_tag"),
        LIVE_CHAT("gui.dungeontrain.options.live_chat"),
        LIVE_CHAT_TRANSLATION("gui.dungeontrain.options.live_chat_translation"),
        LIVE_MOMENT_ADVANCEMENTS("gui.dungeontrain.options.live_moment_advancements"),
        LIVE_MOMENT_PHOTOS("gui.dungeontrain.options.live_moment_photos"),
        LIVE_MOMENT_BOOKS("gui.dungeontrain.options.live_moment_books"),
        TWITCH_HINT("gui.dungeontrain.options.twitch_hint"),
        LIVE_FEED_VIEWING("gui.dungeontrain.options.live_feed_viewing"),
        WORN_TV_STREAMS("gui.dungeontrain.options.worn_tv_streams"),
        STREAM_SIZE("gui.dungeontrain.options.stream_size"),
        STREAM_SAVE_BANDWIDTH("gui.dungeontrain.options.stream_save_bandwidth"),
        HEAD_VIEWER_SIZE("gui.dungeontrain.options.head_viewer_size"),
        HEAD_VIEWER_SIZE_STREAMING("gui.dungeontrain.options.head_viewer_size_streaming"),
        SCALE_ALL("gui.dungeontrain.editor_settings.all_displays"),
        SCALE_WORLDSPACE("gui.dungeontrain.editor_settings.worldspace"),
        SCALE_HUD("gui.dungeontrain.editor_settings.hud"),
        MENU_SPACE_COMMAND("gui.dungeontrain.editor_settings.command_menu"),
        MENU_SPACE_TEMPLATE_BLOCKS("gui.dungeontrain.editor_settings.template_blocks_menu"),
        MENU_SPACE_CONTAINER_CONTENTS("gui.dungeontrain.editor_settings.container_contents_menu"),
        MENU_SPACE_BLOCK_VARIANT("gui.dungeontrain.editor_settings.block_variant_menu"),
        CREATIVE_MOD_BLOCK_TABS("gui.dungeontrain.editor_settings.mod_block_tabs"),
        CREATIVE_MOD_BLOCKS_IN_SEARCH("gui.dungeontrain.editor_settings.mod_blocks_in_search"),
        PERFORMANCE_TIPS(null);

        /**
         * Lang key for the row's caption, fixed per constant and possibly null.
         */
        private final String captionKey;

        Row(String captionKey) {
            this.captionKey = captionKey;
        }

        /** The lang key of the row's caption, or {@code null} for rows without a caption key. */
        public String captionKey() {
            return captionKey;
        }
    }

    /**
     * AI_POLICY is the only group leader and appears only on GENERAL, so startsGroup is false for
     * every row on the other pages.
     */
    private static final Set<Row> GROUP_LEADERS =
            EnumSet.of(Row.AI_POLICY);

    // No rows are currently headings.
    private static final Set<Row> HEADINGS =
            EnumSet.noneOf(Row.class);

    /** Whether {@code row} is a heading row. */
    public static boolean isHeading(Row row) {
        // A plain set lookup, so making a row a heading only requires adding it to HEADINGS.
        return HEADINGS.contains(row);
    }

    /** Whether {@code row} starts a new group. */
    public static boolean startsGroup(Row row) {
        return GROUP_LEADERS.contains(row);
    }

    /** Same as the five-argument overload with {@code devBuild} false. */
    public static List<Row> rowsFor(ClientOptionsTab tab, boolean chineseLocale, boolean hasTranslateTarget,
                                    boolean trainSettingsWritable) {
        // Because devBuild is forced to false, DEV_HUD never appears in lists built through this
        // overload.
        return rowsFor(tab, chineseLocale, hasTranslateTarget, trainSettingsWritable, false);
    }

    /**
     * The rows of {@code tab}, in display order. {@link Row#TRANSLATE} is included when
     * {@code hasTranslateTarget}; {@link Row#CATCH_UP_BURST} when {@code trainSettingsWritable}.
     */
    public static List<Row> rowsFor(ClientOptionsTab tab, boolean chineseLocale, boolean hasTranslateTarget,
                                    boolean trainSettingsWritable, boolean devBuild) {
        // The list is filled in display order here and copied at the end, so each call builds a
        // fresh result.
        List<Row> rows = new ArrayList<>();
        // Every tab constant has a case. Passing a null tab throws NullPointerException at the
        // switch, because switching on a null enum does that in Java.
        switch (tab) {
            case GENERAL -> {
                rows.add(Row.DIFFICULTY);
                rows.add(Row.CONTENT_MODE);
                // POLITICAL_FILTER goes between CONTENT_MODE and DEV_CHAT only for the Chinese
                // locale. With every flag false GENERAL has 16 rows, and with chineseLocale,
                // devBuild and hasTranslateTarget all true it has 19.
                if (chineseLocale) rows.add(Row.POLITICAL_FILTER);
                rows.add(Row.DEV_CHAT);
                rows.add(Row.BOOK_AUTHOR_CHAT);
                rows.add(Row.UPDATE_NOTICE_CHAT);
                rows.add(Row.OTHER_ADVANCEMENT_TABS);
                rows.add(Row.OTHER_ADVANCEMENT_CARDS);
                rows.add(Row.PROTECT_OWN_PETS);
                rows.add(Row.CINEMATIC_HOTKEY);
                // DEV_HUD is placed right after CINEMATIC_HOTKEY, and only when devBuild is true.
                if (devBuild) rows.add(Row.DEV_HUD);
                rows.add(Row.BACKPACK_BUTTON);
                rows.add(Row.BACKPACK_AUTO_COLLECT);
                rows.add(Row.BOOK_FILE_BUTTONS);
                rows.add(Row.BOOK_INSERT_PAGE_BUTTON);
                rows.add(Row.BOOK_COPY_BUTTON);
                // AI_POLICY starts the group that also holds the optional TRANSLATE row and
                // BOOK_LANGUAGES, the last rows on GENERAL.
                rows.add(Row.AI_POLICY);
                if (hasTranslateTarget) rows.add(Row.TRANSLATE);
                rows.add(Row.BOOK_LANGUAGES);
            }
            case ACCOUNT -> {
                // Both account rows have no caption key, so the page renders them without a
                // lang-keyed caption.
                rows.add(Row.DISCORD_ACCOUNT);
                rows.add(Row.TWITCH_ACCOUNT);
            }
            case BACKUPS -> {
                rows.add(Row.BACKUPS);
                rows.add(Row.BACKUPS_PER_VERSION);
                rows.add(Row.CLEAR_BACKUPS);
                rows.add(Row.CONFIRM_BUILD_RESTORE);
            }
            case TRAIN -> {
                rows.add(Row.TRAIN_VOLUME);
                rows.add(Row.WIND_VOLUME);
                rows.add(Row.WIND_EFFECTS);
                // On this page SNAPSHOT_CHAT_LOG comes before CUSTOM_CONTENT and SNAPSHOT_MAX_RES,
                // which differs from the enum's declaration order.
                rows.add(Row.SNAPSHOT_CHAT_LOG);
                rows.add(Row.CUSTOM_CONTENT);
                rows.add(Row.SNAPSHOT_MAX_RES);
                // CATCH_UP_BURST is appended last, so TRAIN has 6 rows, or 7 when
                // trainSettingsWritable is true.
                if (trainSettingsWritable) rows.add(Row.CATCH_UP_BURST);
            }
            case STREAM -> {
                // STREAM always has the same 18 rows, since no flag affects this page.
                rows.add(Row.LIVESTREAM);
                rows.add(Row.STREAM_GUI);
                rows.add(Row.STREAM_CHAT);
                rows.add(Row.STREAM_AUDIO);
                rows.add(Row.STREAM_NAME_TAG);
                rows.add(Row.STREAM_POPUPS_OVER_TAG);
                rows.add(Row.LIVE_CHAT);
                rows.add(Row.LIVE_CHAT_TRANSLATION);
                rows.add(Row.LIVE_MOMENT_ADVANCEMENTS);
                rows.add(Row.LIVE_MOMENT_PHOTOS);
                rows.add(Row.LIVE_MOMENT_BOOKS);
                rows.add(Row.TWITCH_HINT);
                rows.add(Row.LIVE_FEED_VIEWING);
                rows.add(Row.WORN_TV_STREAMS);
                rows.add(Row.STREAM_SIZE);
                rows.add(Row.STREAM_SAVE_BANDWIDTH);
                rows.add(Row.HEAD_VIEWER_SIZE);
                rows.add(Row.HEAD_VIEWER_SIZE_STREAMING);
            }
            case EDITOR -> {
                rows.add(Row.SCALE_ALL);
                rows.add(Row.SCALE_WORLDSPACE);
                rows.add(Row.SCALE_HUD);
                rows.add(Row.MENU_SPACE_COMMAND);
                rows.add(Row.MENU_SPACE_TEMPLATE_BLOCKS);
                rows.add(Row.MENU_SPACE_CONTAINER_CONTENTS);
                rows.add(Row.MENU_SPACE_BLOCK_VARIANT);
                rows.add(Row.CREATIVE_MOD_BLOCK_TABS);
                rows.add(Row.CREATIVE_MOD_BLOCKS_IN_SEARCH);
            }
            case PERFORMANCE -> {
                // PERFORMANCE reuses five rows that also appear on STREAM, in a different order.
                // The same Row constant therefore shows up on two pages, and code keyed by Row
                // treats both as the same setting.
                rows.add(Row.LOW_MEMORY_NOTICE_CHAT);
                rows.add(Row.LIVE_FEED_VIEWING);
                rows.add(Row.LIVESTREAM);
                rows.add(Row.STREAM_SIZE);
                rows.add(Row.STREAM_SAVE_BANDWIDTH);
                rows.add(Row.STREAM_POPUPS_OVER_TAG);
                // PERFORMANCE_TIPS is always last on this page and has no caption key.
                rows.add(Row.PERFORMANCE_TIPS);
            }
        }
        // List.copyOf returns an unmodifiable list, so callers cannot add, remove or reorder rows.
        // Changes to a page belong in the switch above.
        return List.copyOf(rows);
    }
}
