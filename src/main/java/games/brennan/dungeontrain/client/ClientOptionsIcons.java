/*
 * Maps each client options row to the icon drawn beside it, either a UI-atlas sprite at a fixed
 * pixel size or a rendered item. Sprite icons and a few item icons are built once as static
 * constants, while of builds most item icons inline on each call. Package-visible constants can be
 * read directly by other classes in the package, and of reuses TWITCH for the Twitch hint row.
 * Three rows that expand into several rows throw instead of returning an icon, so callers must
 * expand them before asking for one.
 */
package games.brennan.dungeontrain.client;

import games.brennan.ediblebackpacks.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The row-id → {@link SettingsRowList.Icon} mapping for the client options
 * rows. Pure view-layer; nothing here touches config or game state.
 */
@OnlyIn(Dist.CLIENT)
final class ClientOptionsIcons {

    // UI-atlas "icon/<name>" sprites, each drawn at the given size in px.
    private static final SettingsRowList.Icon NEWS =
            SettingsRowList.Icon.sprite(ResourceLocation.withDefaultNamespace("icon/news"), 14);
    /**
     * Sprite sizes differ per icon, 12 to 16 px here, so each keeps its own size rather than a
     * shared one; withDefaultNamespace resolves to the minecraft namespace.
     */
    private static final SettingsRowList.Icon LANGUAGE =
            SettingsRowList.Icon.sprite(ResourceLocation.withDefaultNamespace("icon/language"), 15);
    private static final SettingsRowList.Icon ACCESSIBILITY =
            SettingsRowList.Icon.sprite(ResourceLocation.withDefaultNamespace("icon/accessibility"), 15);
    private static final SettingsRowList.Icon SEARCH =
            SettingsRowList.Icon.sprite(ResourceLocation.withDefaultNamespace("icon/search"), 12);
    // Dungeon Train's own sprites.
    private static final SettingsRowList.Icon FREE_PLAY =
            SettingsRowList.Icon.sprite(ResourceLocation.fromNamespaceAndPath("dungeontrain", "icon/free_play"), 16);
    /**
     * fromNamespaceAndPath looks the sprite up under the dungeontrain namespace instead of the
     * vanilla one used above.
     */
    private static final SettingsRowList.Icon FILTER =
            SettingsRowList.Icon.sprite(ResourceLocation.fromNamespaceAndPath("dungeontrain", "icon/filter"), 16);

    /**
     * Reuses the vanilla invite sprite at 14 px; of never returns it, so it only appears where
     * other code reads it directly.
     */
    static final SettingsRowList.Icon DISCORD_LINK =
            SettingsRowList.Icon.sprite(ResourceLocation.withDefaultNamespace("icon/invite"), 14);

    /**
     * Item icons kept as constants are built once at class load; of creates its remaining item
     * icons at each call instead.
     */
    static final SettingsRowList.Icon PING =
            SettingsRowList.Icon.item(Items.BELL);
    static final SettingsRowList.Icon TWITCH =
            SettingsRowList.Icon.item(Items.PURPLE_DYE);
    /**
     * Neither DONATION nor DONATION_TAG is returned by of.
     */
    static final SettingsRowList.Icon DONATION =
            SettingsRowList.Icon.item(Items.EMERALD);
    static final SettingsRowList.Icon DONATION_TAG =
            SettingsRowList.Icon.item(Items.NAME_TAG);

    /**
     * Only static members, so no instances are needed.
     */
    private ClientOptionsIcons() {}

    /**
     * The switch expression has no default, so it must cover every Row constant; adding a Row
     * without a case here, or without joining the throwing group, fails to compile. For example,
     * of(TRANSLATE) returns the LANGUAGE sprite at 15 px, while of(DISCORD_ACCOUNT) throws
     * IllegalArgumentException.
     */
    static SettingsRowList.Icon of(ClientOptionsTab.Row row) {
        return switch (row) {
            case SNAPSHOT_MAX_RES -> SettingsRowList.Icon.item(Items.PAINTING);
            case SNAPSHOT_CHAT_LOG -> SettingsRowList.Icon.item(Items.PAPER);
            case CATCH_UP_BURST -> SettingsRowList.Icon.item(Items.MINECART);
            case TWITCH_HINT -> TWITCH;
            case LIVE_CHAT_TRANSLATION -> SettingsRowList.Icon.item(Items.BOOK);
            case LIVE_MOMENT_ADVANCEMENTS -> SettingsRowList.Icon.item(Items.GOLDEN_APPLE);
            // Icons may repeat across rows: this painting is also used for SNAPSHOT_MAX_RES, and
            // PAPER appears on several rows.
            case LIVE_MOMENT_PHOTOS -> SettingsRowList.Icon.item(Items.PAINTING);
            case LIVE_MOMENT_BOOKS -> SettingsRowList.Icon.item(Items.WRITABLE_BOOK);
            case UPDATE_NOTICE_CHAT -> NEWS;
            case CINEMATIC_HOTKEY -> SettingsRowList.Icon.item(Items.SPYGLASS);
            case DEV_HUD -> SettingsRowList.Icon.item(Items.CLOCK);
            case SCALE_ALL -> ACCESSIBILITY;
            case SCALE_WORLDSPACE -> SettingsRowList.Icon.item(Items.FILLED_MAP);
            case SCALE_HUD -> SettingsRowList.Icon.item(Items.COMPASS);
            case DIFFICULTY -> SettingsRowList.Icon.item(Items.IRON_SWORD);
            case CONTENT_MODE -> SettingsRowList.Icon.item(Items.CAKE);
            case DEV_CHAT -> SettingsRowList.Icon.item(Items.WRITABLE_BOOK);
            case POLITICAL_FILTER -> SettingsRowList.Icon.item(Items.BARRIER);
            case BOOK_AUTHOR_CHAT -> SettingsRowList.Icon.item(Items.BOOK);
            case PROTECT_OWN_PETS -> SettingsRowList.Icon.item(Items.BONE);
            case LOW_MEMORY_NOTICE_CHAT -> SettingsRowList.Icon.item(Items.REDSTONE);
            case OTHER_ADVANCEMENT_TABS -> SettingsRowList.Icon.item(Items.EXPERIENCE_BOTTLE);
            case OTHER_ADVANCEMENT_CARDS -> SettingsRowList.Icon.item(Items.PAPER);
            case CREATIVE_MOD_BLOCK_TABS -> FILTER;
            case CREATIVE_MOD_BLOCKS_IN_SEARCH -> SEARCH;
            // ModItems here is the imported backpack registry; get() resolves the registered item
            // when of runs, not when this class loads.
            case BACKPACK_BUTTON -> SettingsRowList.Icon.item(ModItems.EDIBLE_BACKPACK.get());
            case BACKPACK_AUTO_COLLECT -> SettingsRowList.Icon.item(Items.HOPPER);
            case BOOK_FILE_BUTTONS -> SettingsRowList.Icon.item(Items.KNOWLEDGE_BOOK);
            case BOOK_INSERT_PAGE_BUTTON -> SettingsRowList.Icon.item(Items.PAPER);
            case BOOK_COPY_BUTTON -> SettingsRowList.Icon.item(Items.WRITABLE_BOOK);
            case AI_POLICY -> SettingsRowList.Icon.item(Items.PAPER);
            case TRANSLATE -> LANGUAGE;
            case BOOK_LANGUAGES -> SettingsRowList.Icon.item(Items.BOOKSHELF);
            case BACKUPS -> SettingsRowList.Icon.item(Items.CHEST);
            case BACKUPS_PER_VERSION -> SettingsRowList.Icon.item(Items.HOPPER);
            case CLEAR_BACKUPS -> SettingsRowList.Icon.item(Items.LAVA_BUCKET);
            case CONFIRM_BUILD_RESTORE -> SettingsRowList.Icon.item(Items.WRITABLE_BOOK);
            case TRAIN_VOLUME -> SettingsRowList.Icon.item(Items.NOTE_BLOCK);
            case WIND_VOLUME -> SettingsRowList.Icon.item(Items.FEATHER);
            case WIND_EFFECTS -> SettingsRowList.Icon.item(Items.WIND_CHARGE);
            case CUSTOM_CONTENT -> FREE_PLAY;
            case MENU_SPACE_COMMAND -> SettingsRowList.Icon.item(Items.LECTERN);
            case MENU_SPACE_TEMPLATE_BLOCKS -> SettingsRowList.Icon.item(Items.BOOKSHELF);
            case MENU_SPACE_CONTAINER_CONTENTS -> SettingsRowList.Icon.item(Items.ENDER_CHEST);
            case MENU_SPACE_BLOCK_VARIANT -> SettingsRowList.Icon.item(Items.CRAFTING_TABLE);
            case LIVE_FEED_VIEWING -> SettingsRowList.Icon.item(Items.ENDER_EYE);
            case WORN_TV_STREAMS -> SettingsRowList.Icon.item(Items.SPYGLASS);
            case STREAM_SIZE -> SettingsRowList.Icon.item(Items.MAP);
            case STREAM_SAVE_BANDWIDTH -> SettingsRowList.Icon.item(Items.PISTON);
            case HEAD_VIEWER_SIZE -> SettingsRowList.Icon.item(Items.GLASS);
            case HEAD_VIEWER_SIZE_STREAMING -> SettingsRowList.Icon.item(Items.TINTED_GLASS);
            // Written fully qualified because the simple name ModItems already refers to the
            // imported backpack registry.
            case LIVESTREAM -> SettingsRowList.Icon.item(
                    games.brennan.dungeontrain.registry.ModItems.LIVE_HEADPIECE.get());
            case STREAM_GUI -> SettingsRowList.Icon.item(Items.ITEM_FRAME);
            case STREAM_CHAT -> SettingsRowList.Icon.item(Items.OAK_SIGN);
            case STREAM_AUDIO -> SettingsRowList.Icon.item(Items.JUKEBOX);
            case STREAM_NAME_TAG -> SettingsRowList.Icon.item(Items.NAME_TAG);
            case STREAM_POPUPS_OVER_TAG -> SettingsRowList.Icon.item(Items.KNOWLEDGE_BOOK);
            // Same bell item as the PING constant, but built fresh here rather than sharing that
            // instance.
            case LIVE_CHAT -> SettingsRowList.Icon.item(Items.BELL);
            // These rows expand into several rows, each with its own icon.
            case DISCORD_ACCOUNT, TWITCH_ACCOUNT, PERFORMANCE_TIPS ->
                    throw new IllegalArgumentException(row + " is expanded into several rows and has no icon of its own");
        };
    }

}
