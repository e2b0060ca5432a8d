// Stand-in for Distant Horizons' wrapper factory: hands out its air block wrapper.
package com.seibel.distanthorizons.api.interfaces.factories;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

public interface IDhApiWrapperFactory {
    IDhApiBlockStateWrapper getAirBlockStateWrapper();
}
