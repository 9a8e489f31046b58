// Stand-in for Minecraft 1.21.1 (intermediary names): PacketCodec, how a value is written to and read from a buffer, and the tuple codecs of records. See README "Stand-ins".
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);
    void encode(B buf, V value);

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> codec1, Function<C, T1> from1, Function<T1, C> to) {
        return of((buf, value) -> codec1.encode(buf, from1.apply(value)), buf -> to.apply(codec1.decode(buf)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2, BiFunction<T1, T2, C> to) {
        return of((buf, value) -> {
            codec1.encode(buf, from1.apply(value));
            codec2.encode(buf, from2.apply(value));
        }, buf -> to.apply(codec1.decode(buf), codec2.decode(buf)));
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2, class_9139<? super B, T3> codec3, Function<C, T3> from3,
            Function3<T1, T2, T3, C> to) {
        return of((buf, value) -> {
            codec1.encode(buf, from1.apply(value));
            codec2.encode(buf, from2.apply(value));
            codec3.encode(buf, from3.apply(value));
        }, buf -> {
            T1 first = codec1.decode(buf);
            T2 second = codec2.decode(buf);
            return to.apply(first, second, codec3.decode(buf));
        });
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> codec1, Function<C, T1> from1,
            class_9139<? super B, T2> codec2, Function<C, T2> from2, class_9139<? super B, T3> codec3, Function<C, T3> from3,
            class_9139<? super B, T4> codec4, Function<C, T4> from4, Function4<T1, T2, T3, T4, C> to) {
        return of((buf, value) -> {
            codec1.encode(buf, from1.apply(value));
            codec2.encode(buf, from2.apply(value));
            codec3.encode(buf, from3.apply(value));
            codec4.encode(buf, from4.apply(value));
        }, buf -> {
            T1 first = codec1.decode(buf);
            T2 second = codec2.decode(buf);
            T3 third = codec3.decode(buf);
            return to.apply(first, second, third, codec4.decode(buf));
        });
    }

    /**
     * This takes the encoder as buffer then value, like Minecraft's ofStatic; Minecraft's of takes
     * a value-first encoder instead.
     */
    static <B, V> class_9139<B, V> of(java.util.function.BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return decoder.apply(buf); }
            @Override public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    /**
     * These interfaces are local here, where Minecraft's tuple methods take DataFixerUpper's
     * Function3 and Function4.
     */
    interface Function3<A, B, C, R> { R apply(A a, B b, C c); }
    interface Function4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
}
