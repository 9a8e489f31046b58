/*
 * Packs three integers and a bit mask of feature flags under lorredor:manager_settings; the codec
 * writes the four ints in declaration order with class_9135.field_49675, and enabled tests bits of
 * the mask.
 */
package fr.lorredor.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ManagerSettingsPayload(int entityRadius, int hostileSpawnCount, int chunkRadius, int flags) implements class_8710 {
    /**
     * Each flag is a distinct bit, 1 through 32, so they combine with | without clashing;
     * ALL_FLAGS is 63.
     */
    public static final int BLOCKS = 1;
    public static final int INVENTORIES = 1 << 1;
    public static final int GROUND_ITEMS = 1 << 2;
    public static final int PASSIVE_ENTITIES = 1 << 3;
    public static final int HOSTILE_ENTITIES = 1 << 4;
    public static final int MICROPHONE_ENFORCEMENT = 1 << 5;
    public static final int ALL_FLAGS = BLOCKS | INVENTORIES | GROUND_ITEMS | PASSIVE_ENTITIES | HOSTILE_ENTITIES | MICROPHONE_ENFORCEMENT;
    public static final class_8710.class_9154<ManagerSettingsPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("lorredor", "manager_settings"));
    /**
     * The order of these pairs must match the constructor's parameter order, since decode passes
     * the four values straight to ManagerSettingsPayload::new.
     */
    public static final class_9139<class_9129, ManagerSettingsPayload> CODEC = class_9139.method_56905(
            class_9135.field_49675, ManagerSettingsPayload::entityRadius,
            class_9135.field_49675, ManagerSettingsPayload::hostileSpawnCount,
            class_9135.field_49675, ManagerSettingsPayload::chunkRadius,
            class_9135.field_49675, ManagerSettingsPayload::flags,
            ManagerSettingsPayload::new);

    /**
     * True if any bit of flag is set in flags, so a combined mask such as BLOCKS | INVENTORIES is
     * true when either is on, and 0 is false.
     */
    public boolean enabled(int flag) { return (flags & flag) != 0; }
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
