// Stand-in for Minecraft 1.21.1 (intermediary names): StatusEffectInstance: an effect, its remaining ticks and level. See README "Stand-ins".
package net.minecraft;

public final class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_6880<class_1291> effect() { return effect; }
    public int duration() { return duration; }
    public int amplifier() { return amplifier; }
    boolean tickDown() { return --duration > 0; }
    @Override public String toString() { return effect + " " + (amplifier + 1) + " (" + duration + " ticks)"; }
}
