package games.brennan.dungeontrain.registry;

import games.brennan.dungeontrain.item.LiveCassetteItem;
import games.brennan.dungeontrain.item.VariantClipboardItem;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's items, registered on the mod bus. */
public final class ModItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "dungeontrain");

    /** The live cassette for stream 1. */
    public static final DeferredHolder<Item, LiveCassetteItem> LIVE_CASSETTE =
        ITEMS.register("live_cassette", () -> new LiveCassetteItem(false));

    /** The live cassette for stream 2. */
    public static final DeferredHolder<Item, LiveCassetteItem> LIVE_CASSETTE_2 =
        ITEMS.register("live_cassette_2", () -> new LiveCassetteItem(true));

    /** The live headpiece (the Live Eye), worn to stream. */
    public static final DeferredHolder<Item, Item> LIVE_HEADPIECE = ITEMS.register("live_headpiece", Item::new);

    /** The Variant Clipboard: a copied variant cell or lock group. */
    public static final DeferredHolder<Item, VariantClipboardItem> VARIANT_CLIPBOARD =
        ITEMS.register("variant_clipboard", VariantClipboardItem::new);

    private ModItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
