// Stand-in for Minecraft 1.21.1 (intermediary names): PlayerEntity: profile, inventories, game mode, cooldowns and messages. See README "Stand-ins".
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1730 enderChest = new class_1730();
    private final class_1796 cooldowns = new class_1796();
    public class_1703 field_7512 = new class_1703();
    /** survival, creative, adventure or spectator. */
    public String gameMode = "survival";

    protected class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.byPath("player"), world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() { return profile; }
    public class_1661 method_31548() { return inventory; }
    public class_1730 method_7274() { return enderChest; }
    public class_1796 method_7357() { return cooldowns; }
    public boolean method_7337() { return gameMode.equals("creative"); }
    public boolean method_7325() { return gameMode.equals("spectator"); }
    public boolean method_5687(int level) { return false; }
    public abstract void method_7353(class_2561 message, boolean overlay);

    /** Prints a message this player reads as "[chat NAME] text" or "[bar NAME] text", without colour codes. */
    protected void print(String text, boolean overlay) {
        System.out.println("[" + (overlay ? "bar " : "chat ") + profile.getName() + "] " + text.replaceAll("§.", ""));
    }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.selected() : inventory.method_5438(40);
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    @Override public String toString() { return profile.getName(); }
}
