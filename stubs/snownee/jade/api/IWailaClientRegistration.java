// Stand-in for Jade's IWailaClientRegistration: render callbacks and tooltip components, by block class.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;
import snownee.jade.api.callback.JadeAfterRenderCallback;
import snownee.jade.api.callback.JadeBeforeRenderCallback;

public interface IWailaClientRegistration {
    void addBeforeRenderCallback(JadeBeforeRenderCallback callback);

    void addAfterRenderCallback(JadeAfterRenderCallback callback);

    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
