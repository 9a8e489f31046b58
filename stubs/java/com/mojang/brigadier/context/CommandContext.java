// Stand-in for Brigadier (Mojang command library): the source and parsed arguments handed to a command. See README "Stand-ins".
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        // Holds plain values rather than Brigadier's ParsedArgument results; Map.copyOf throws on
        // a null map, key or value.
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // Lets int.class, double.class, ... read their boxed values.
        Class<?> boxed = MethodType.methodType(clazz).wrap().returnType();
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz.getSimpleName());
        }
        @SuppressWarnings("unchecked")
        V result = (V) value;
        return result;
    }
}
