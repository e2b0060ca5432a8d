// Stand-in for Jade's after-render callback: called once the box is drawn.
package snownee.jade.api.callback;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ITooltip;

public interface JadeAfterRenderCallback {
    void afterRender(ITooltip tooltip, BlockAccessor accessor);
}
