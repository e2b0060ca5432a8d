// Stand-in for Jade's before-render callback: may stop the box from being drawn.
package snownee.jade.api.callback;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ITooltip;

public interface JadeBeforeRenderCallback {
    /** True cancels drawing the box. */
    boolean beforeRender(ITooltip tooltip, BlockAccessor accessor);
}
