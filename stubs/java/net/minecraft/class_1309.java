// Stand-in for Minecraft 1.21.1 (intermediary names): LivingEntity, with health, status effects and hands; also the plain mob an EntityType spawns. See README "Stand-ins".
package net.minecraft;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    protected float health = 20.0F;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public float method_6032() { return health; }
    public void setHealth(float health) { this.health = health; }
    public class_1799 method_5998(class_1268 hand) { return class_1799.field_8037; }
    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }
    public class_1799 method_6079() { return method_5998(class_1268.field_5810); }

    public boolean method_6092(class_1293 effect) {
        // Always replaces any existing instance and returns true; Minecraft may refuse the effect
        // or merge it with a stronger one.
        effects.put(effect.effect(), effect);
        return true;
    }

    public Map<class_6880<class_1291>, class_1293> effects() { return effects; }

    @Override
    public void tick() {
        Iterator<class_1293> iterator = effects.values().iterator();
        while (iterator.hasNext()) if (!iterator.next().tickDown()) iterator.remove();
    }
}
