// Stand-in for Minecraft 1.21.1 (intermediary names): PlayerInventory: 36 main slots, 4 armour, 1 off hand, and the selected hotbar slot. See README "Stand-ins".
package net.minecraft;

public final class class_1661 extends class_1277 {
    public int field_7545;
    private final class_1657 player;

    public class_1661(class_1657 player) {
        super(41);
        this.player = player;
    }

    public class_1799 selected() { return method_5438(field_7545); }

    /** Inserts into the main slots and drops what does not fit at the player's feet. */
    public void method_7398(class_1799 stack) {
        class_1799 rest = insert(stack);
        if (!rest.method_7960() && player.world() != null) {
            player.world().method_8649(new class_1542(player.world(), player.method_23317(), player.method_23318(), player.method_23321(), rest));
        }
    }

    @Override protected int insertSlots() { return 36; }
}
