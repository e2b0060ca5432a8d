/*
 * Registers two data components under the "dungeontrain" namespace, an on/off flag and an integer
 * stream number, each saved through a codec and synced to clients. register must be given the mod
 * event bus so the deferred entries are created when registries are built.
 */
package games.brennan.dungeontrain.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Persistent, network-synchronized data components holding TV state.
 */
public final class ModDataComponents {

    private static final DeferredRegister.DataComponents COMPONENTS =
        DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "dungeontrain");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> TV_ON =
        COMPONENTS.registerComponentType(
            "tv_on",
            b -> b.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> TV_STREAM =
        COMPONENTS.registerComponentType(
            "tv_stream",
            b -> b.persistent(Codec.intRange(1, 2)).networkSynchronized(ByteBufCodecs.VAR_INT));

    private ModDataComponents() {
    }

    /**
     * Until this runs, TV_ON and TV_STREAM stay unbound.
     */
    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }
}
