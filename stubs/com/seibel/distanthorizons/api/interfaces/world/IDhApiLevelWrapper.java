// Stand-in for Distant Horizons' level wrapper: the game level it builds LODs of.
package com.seibel.distanthorizons.api.interfaces.world;

public interface IDhApiLevelWrapper {
    Object getWrappedMcObject();
}
