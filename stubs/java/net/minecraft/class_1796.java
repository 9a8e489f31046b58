// Stand-in for Minecraft 1.21.1 (intermediary names): ItemCooldownManager, per-item cooldowns counted in server ticks. See README "Stand-ins".
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1796 {
    private final Map<class_1792, Long> until = new HashMap<>();
    private long tick;

    public boolean method_7904(class_1792 item) { return until.getOrDefault(item, 0L) > tick; }
    public void method_7906(class_1792 item, int duration) { until.put(item, tick + duration); }
    void tick() { tick++; }
}
