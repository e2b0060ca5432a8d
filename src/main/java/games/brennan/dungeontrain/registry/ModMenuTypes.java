package games.brennan.dungeontrain.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's menu types, registered on the mod bus. */
public final class ModMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "dungeontrain");

    /** A Free Play player's Ender Chest: the chest's menu, shown by its own screen. */
    public static final DeferredHolder<MenuType<?>, MenuType<ChestMenu>> FREE_PLAY_ENDER_CHEST =
        MENUS.register("free_play_ender_chest", MenuType::new);

    private ModMenuTypes() {
    }

    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
