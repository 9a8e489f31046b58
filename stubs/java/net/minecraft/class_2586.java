// Stand-in for Minecraft 1.21.1 (intermediary names): BlockEntity: the extra data of a block at a position. See README "Stand-ins".
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;
    class_2680 state;

    public class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.state = state;
    }

    public class_2680 method_11010() { return state; }
    public class_2338 method_11016() { return pos; }
    public void method_5431() {}

    static class_2586 create(class_2338 pos, class_2680 state) {
        return switch (state.method_26204().blockEntity) {
            case "container" -> new class_2595(pos, state);
            case "banner" -> new class_2573(pos, state);
            default -> new class_2586(pos, state);
        };
    }

    @Override public String toString() { return String.valueOf(class_7923.field_41175.method_10221(state.method_26204())); }
}
