// Stand-in for Minecraft 1.21.1 (intermediary names): PacketCodecs for booleans, strings and var-ints. See README "Stand-ins".
package net.minecraft;

public final class class_9135 {
    public static final class_9139<class_9129, Boolean> field_48547 = class_9139.of((buf, value) -> buf.writeByte(value ? 1 : 0), buf -> buf.readByte() != 0);
    public static final class_9139<class_9129, String> field_48554 = class_9139.of((buf, value) -> {
        // This throws IllegalArgumentException, where Minecraft throws Netty's EncoderException.
        if (value.length() > 32767) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max 32767)");
        buf.writeString(value);
    }, class_9129::readString);
    public static final class_9139<class_9129, Integer> field_49675 = class_9139.of(class_9129::writeVarInt, class_9129::readVarInt);

    private class_9135() {}
}
