// Stand-in for Minecraft 1.21.1 (intermediary names): Identifier, a namespaced id such as minecraft:stone. See README "Stand-ins".
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** Parses "namespace:path" or "path" (namespace minecraft); null when invalid. */
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        try {
            return colon < 0 ? method_60655("minecraft", id) : method_60655(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    public String method_12836() { return namespace; }
    public String method_12832() { return path; }
    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object other) {
        return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * Orders by the whole namespace:path text; Minecraft orders by path first and only then by
     * namespace.
     */
    @Override public int compareTo(class_2960 other) { return toString().compareTo(other.toString()); }
}
