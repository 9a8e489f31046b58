// Stand-in for Minecraft 1.21.1 (intermediary names): RegistryEntry, a registered value with its key. See README "Stand-ins".
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    Optional<class_5321<T>> method_40230();
    T value();

    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
        @Override public T value() { return value; }
        @Override public String toString() { return key.method_29177().toString(); }
    }
}
