// Stand-in for Distant Horizons' DhApi: the wrapper factory, ready once Distant Horizons has started.
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;

public final class DhApi {
    private DhApi() {}

    public static final class Delayed {
        private static final IDhApiBlockStateWrapper AIR = () -> true;

        public static IDhApiWrapperFactory wrapperFactory = () -> AIR;

        private Delayed() {}
    }
}
