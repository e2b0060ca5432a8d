// Stand-in for Jade itself: loads the mods' @WailaPlugin classes once, and shows the box for the block a player looks at.
package snownee.jade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.callback.JadeAfterRenderCallback;
import snownee.jade.api.callback.JadeBeforeRenderCallback;
import snownee.jade.api.config.IPluginConfig;

public final class Jade implements IWailaCommonRegistration, IWailaClientRegistration {
    private static Jade instance;
    private final List<Map.Entry<Class<?>, IServerDataProvider<BlockAccessor>>> serverData = new ArrayList<>();
    private final List<Map.Entry<Class<?>, IBlockComponentProvider>> components = new ArrayList<>();
    private final List<JadeBeforeRenderCallback> before = new ArrayList<>();
    private final List<JadeAfterRenderCallback> after = new ArrayList<>();
    private final IPluginConfig config = new IPluginConfig() {};

    private Jade() {}

    /** Jade's registry, filled from every @WailaPlugin class of the loaded mods on first use. */
    public static synchronized Jade get() {
        if (instance == null) {
            instance = new Jade();
            for (Class<?> c : ModList.get().scannedClasses()) {
                if (!c.isAnnotationPresent(WailaPlugin.class)) continue;
                try {
                    IWailaPlugin plugin = (IWailaPlugin) c.getDeclaredConstructor().newInstance();
                    plugin.register(instance);
                    // Jade calls registerClient only on the client side; this stub calls both at
                    // once.
                    plugin.registerClient(instance);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Jade plugin " + c.getName() + " failed to load", e);
                }
            }
            // Only server data providers are put in priority order here; Jade also orders block
            // components by priority, but this stub keeps them in registration order.
            instance.serverData.sort(Comparator.comparingInt(e -> e.getValue().getDefaultPriority()));
        }
        return instance;
    }

    @Override public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<?> blockEntityClass) {
        serverData.add(Map.entry(blockEntityClass, provider));
    }

    @Override public void addBeforeRenderCallback(JadeBeforeRenderCallback callback) { before.add(callback); }

    @Override public void addAfterRenderCallback(JadeAfterRenderCallback callback) { after.add(callback); }

    @Override public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        components.add(Map.entry(blockClass, provider));
    }

    /**
     * The player's crosshair rests on {@code pos}: the server's data providers for its block entity run, then the
     * client builds the box's lines from the block's components; empty when nothing is there or a callback hides it.
     */
    public List<Component> look(ServerPlayer player, BlockPos pos) {
        BlockAccessor accessor = new BlockAccessor(player, player.level(), pos);
        if (accessor.getBlockState().isAir()) return List.of();
        Object be = accessor.getBlockEntity();
        // Each provider writes into its own fresh tag, which is then dropped; in Jade that server
        // data reaches the client and is read through the accessor.
        serverData.stream().filter(e -> e.getKey().isInstance(be)).forEach(e -> e.getValue().appendServerData(new CompoundTag(), accessor));
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("block." + String.valueOf(accessor.getBlockState().getBlock()).replace(':', '.')));
        if (before.stream().anyMatch(c -> c.beforeRender(lines::add, accessor))) return List.of();
        Object block = accessor.getBlockState().getBlock();
        components.stream().filter(e -> e.getKey().isInstance(block)).forEach(e -> e.getValue().appendTooltip(lines::add, accessor, config));
        after.forEach(c -> c.afterRender(lines::add, accessor));
        return lines;
    }
}
