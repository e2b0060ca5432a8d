package games.brennan.dungeontrain.compat.jade;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ITooltip;
import snownee.jade.api.callback.JadeAfterRenderCallback;
import snownee.jade.api.callback.JadeBeforeRenderCallback;

/** Jade's render callbacks on the client: the box is drawn as Jade draws it. */
enum LiveEyeJadeClient implements JadeBeforeRenderCallback, JadeAfterRenderCallback {
    INSTANCE;

    @Override
    public boolean beforeRender(ITooltip tooltip, BlockAccessor accessor) {
        return false;
    }

    @Override
    public void afterRender(ITooltip tooltip, BlockAccessor accessor) {
    }
}
