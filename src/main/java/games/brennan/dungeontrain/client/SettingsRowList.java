package games.brennan.dungeontrain.client;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * The settings screen's list of rows. Each row carries an {@link Icon}
 * drawn beside its caption.
 */
final class SettingsRowList {

    private SettingsRowList() {}

    /** A row's icon: a GUI-atlas sprite drawn at a size in px, or an item. */
    record Icon(@Nullable ResourceLocation sprite, int sizePx, @Nullable Item item) {

        static Icon sprite(ResourceLocation sprite, int sizePx) {
            return new Icon(sprite, sizePx, null);
        }

        static Icon item(Item item) {
            return new Icon(null, 16, item);
        }
    }
}
