// Stand-in for NeoForge's RegisterGuiLayersEvent: mods place their HUD layers among the vanilla ones; the HUD then draws them in order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private record Entry(ResourceLocation id, LayeredDraw.Layer layer) {}

    /** The vanilla layers (drawn by the host itself) and the mods' ones, bottom first. */
    private final List<Entry> layers = new ArrayList<>(List.of(new Entry(VanillaGuiLayers.CROSSHAIR, null)));

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        int at = 0;
        while (at < layers.size() && !layers.get(at).id().equals(other)) at++;
        layers.add(at, new Entry(id, layer));
    }

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { layers.add(new Entry(id, layer)); }

    /** Draws the mods' layers in order. */
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        for (Entry e : layers) if (e.layer() != null) e.layer().render(graphics, delta);
    }
}
