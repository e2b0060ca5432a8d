// Stand-in for Distant Horizons' block-state wrapper: a block as its LODs see it.
package com.seibel.distanthorizons.api.interfaces.block;

public interface IDhApiBlockStateWrapper {
    boolean isAir();
}
