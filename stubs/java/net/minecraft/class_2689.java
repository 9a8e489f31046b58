// Stand-in for Minecraft 1.21.1 (intermediary names): StateManager, the properties a block declares and its first state. See README "Stand-ins".
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class class_2689<O, S> {
    private final S defaultState;
    private final List<class_2769<?>> properties;

    private class_2689(List<class_2769<?>> properties, S defaultState) {
        this.properties = properties;
        this.defaultState = defaultState;
    }

    public S method_11664() { return defaultState; }
    public List<class_2769<?>> properties() { return properties; }

    public static final class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        public class_2690<O, S> method_11667(class_2769<?>... added) {
            // Duplicates pass here; Minecraft rejects a repeated property name.
            properties.addAll(List.of(added));
            return this;
        }

        /**
         * Only the first state is made; Minecraft builds every value combination up front.
         */
        public class_2689<O, S> build(Function<Map<class_2769<?>, Comparable<?>>, S> factory) {
            Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (class_2769<?> property : properties) values.put(property, property.values().getFirst());
            return new class_2689<>(List.copyOf(properties), factory.apply(values));
        }
    }
}
