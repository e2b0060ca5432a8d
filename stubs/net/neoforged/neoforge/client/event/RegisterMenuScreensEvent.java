// Stand-in for NeoForge's RegisterMenuScreensEvent: binds a menu type to the screen that shows it.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    public <M extends AbstractContainerMenu, S extends Screen> void register(MenuType<? extends M> type, MenuScreens.ScreenConstructor<M, S> factory) {
        MenuScreens.register(type, factory);
    }
}
