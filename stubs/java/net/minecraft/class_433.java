// Stand-in for Minecraft 1.21.1 (intermediary names): GameMenuScreen, the pause menu (Back to Game only). See README "Stand-ins".
package net.minecraft;

public class class_433 extends class_437 {
    /**
     * showMenu is ignored here, while Minecraft builds no buttons when it is false.
     */
    public class_433(boolean showMenu) {
        super(class_2561.method_43470("Game Menu"));
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), button -> method_25419())
                .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 24, 204, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0x90101010);
        context.method_25300(field_22793, title.getString(), field_22789 / 2, 40, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
