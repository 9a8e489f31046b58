// Stand-in for DataFixerUpper: MapCodec, here only a holder of the factory a block's codec names. See README "Stand-ins".
package com.mojang.serialization;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<?, A> factory;

    public MapCodec(Function<?, A> factory) {
        this.factory = factory;
    }

    public Function<?, A> factory() { return factory; }
}
