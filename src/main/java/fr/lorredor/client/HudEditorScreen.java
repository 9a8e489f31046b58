/*
 * Full-screen editor for the position, scale and visibility of each HudPreferences.Element. Each
 * pass of method_25394 paints an optional 20-pixel grid, every element's preview through
 * TeamBaseHud, a top bar with grid and done buttons, and a bottom bar with one button per element
 * plus scale, visibility and reset controls for the selected element. The mouse, scroll and key
 * handlers edit HudPreferences directly; a drag stores the element centre as a fraction of
 * field_22789 and field_22790 and is saved on release. Hit-testing repeats the drawing geometry,
 * so a button rectangle has to be changed in both places.
 */
package fr.lorredor.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
final class HudEditorScreen extends class_437 {
    /**
     * ARGB colours; the top byte is alpha, so BAR and SURFACE are partly transparent.
     */
    private static final int BAR = 0xE8070A12;
    private static final int SURFACE = 0xE8151F32;
    private static final int BORDER = 0xFF34435F;
    private static final int PURPLE = 0xFFA285FF;
    private static final int CYAN = 0xFF49DDD3;
    private static final int WHITE = 0xFFEEF3FF;
    private static final int MUTED = 0xFF8996AF;

    private final class_437 parent;
    /**
     * Element the bottom controls, scroll wheel and keys act on.
     */
    private HudPreferences.Element selected = HudPreferences.Element.RALLY;
    /**
     * Non-null only between a left press on an element preview and the matching release.
     */
    private HudPreferences.Element dragging;
    /**
     * Offset from the element centre to the grab point, so the element keeps its place under the
     * cursor instead of snapping its centre to it.
     */
    private double dragOffsetX;
    private double dragOffsetY;
    private boolean grid = true;

    HudEditorScreen(class_437 parent) {
        super(class_2561.method_43470("Éditeur du HUD"));
        this.parent = parent;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    protected void method_57734(float delta) {
        // Pas de flou d'arrière-plan.
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The inherited pass runs first, so the grid, previews and bars are drawn over whatever it
        // paints.
        super.method_25394(context, mouseX, mouseY, delta);

        if (grid) drawGrid(context);
        // Every element is previewed, passing true only for the selected one.
        for (HudPreferences.Element element : HudPreferences.Element.values()) {
            TeamBaseHud.renderEditorPreview(context, element, element == selected);
        }
        drawTopBar(context, mouseX, mouseY);
        drawBottomBar(context, mouseX, mouseY);
    }

    /**
     * Lines start at the centre and step 20 pixels outward each way, so one line always crosses
     * the centre and is drawn stronger; all lines stay between the 34-pixel top bar and the bottom
     * bar.
     */
    private void drawGrid(class_332 context) {
        // Same colour at alpha 0x18 and 0x30, so the centre lines are twice as opaque.
        int gridColor = 0x183F4D67;
        int strongColor = 0x303F4D67;
        int bottom = this.field_22790 - bottomHeight();
        for (int x = this.field_22789 / 2; x < this.field_22789; x += 20) {
            context.method_25294(x, 34, x + 1, bottom, x == this.field_22789 / 2 ? strongColor : gridColor);
        }
        for (int x = this.field_22789 / 2 - 20; x > 0; x -= 20) {
            context.method_25294(x, 34, x + 1, bottom, gridColor);
        }
        for (int y = this.field_22790 / 2; y < bottom; y += 20) {
            context.method_25294(0, y, this.field_22789, y + 1, y == this.field_22790 / 2 ? strongColor : gridColor);
        }
        for (int y = this.field_22790 / 2 - 20; y > 34; y -= 20) {
            context.method_25294(0, y, this.field_22789, y + 1, gridColor);
        }
    }

    private void drawTopBar(class_332 context, int mouseX, int mouseY) {
        context.method_25294(0, 0, this.field_22789, 34, BAR);
        context.method_25294(0, 33, this.field_22789, 34, PURPLE);
        context.method_25303(this.field_22793, "ÉDITEUR HUD", 10, 7, WHITE);
        context.method_25303(this.field_22793, "Glissez un élément · molette = taille · clic droit = afficher/masquer", 10, 20, MUTED);
        // These rectangles are repeated in method_25402; the Math.max floors keep them on screen
        // at small field_22789, e.g. at 100 they land at x 6 and 86.
        drawButton(context, Math.max(6, this.field_22789 - 166), 7, 76, 20, grid ? "GRILLE ON" : "GRILLE OFF", mouseX, mouseY, CYAN);
        drawButton(context, Math.max(86, this.field_22789 - 84), 7, 76, 20, "TERMINÉ", mouseX, mouseY, PURPLE);
    }

    private void drawBottomBar(class_332 context, int mouseX, int mouseY) {
        BottomLayout layout = bottomLayout();
        context.method_25294(0, layout.y(), this.field_22789, this.field_22790, BAR);
        context.method_25294(0, layout.y(), this.field_22789, layout.y() + 1, PURPLE);

        int x = layout.moduleX();
        int gap = 3;
        for (HudPreferences.Element element : HudPreferences.Element.values()) {
            boolean active = element == selected;
            // Buttons run left to right in enum order with a 3-pixel gap, the same walk the click
            // handler repeats.
            drawButton(context, x, layout.moduleY(), layout.moduleW(), 22, element.label, mouseX, mouseY, active ? element.color : BORDER);
            x += layout.moduleW() + gap;
        }

        HudPreferences.Setting setting = HudPreferences.get(selected);
        int controlsX = layout.controlsX();
        int controlsY = layout.controlsY();
        drawButton(context, controlsX, controlsY, 42, 22, "−", mouseX, mouseY, CYAN);
        // Scale as a rounded percentage centred between the − and + buttons, e.g. 1.05 shows as
        // 105%.
        context.method_25300(this.field_22793, Math.round(setting.scale() * 100F) + "%", controlsX + 69, controlsY + 7, WHITE);
        drawButton(context, controlsX + 96, controlsY, 42, 22, "+", mouseX, mouseY, CYAN);
        drawButton(context, controlsX + 143, controlsY, 76, 22, setting.visible() ? "VISIBLE" : "MASQUÉ", mouseX, mouseY, setting.visible() ? selected.color : MUTED);
        drawButton(context, controlsX + 224, controlsY, 69, 22, "RESET", mouseX, mouseY, PURPLE);
    }

    /**
     * Hover switches to the lighter surface and the accent colour; labels wider than w − 6 are
     * shortened by trim.
     */
    private void drawButton(class_332 context, int x, int y, int w, int h, String label, int mouseX, int mouseY, int accent) {
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        context.method_25294(x, y, x + w, y + h, hover ? SURFACE : 0xB8101726);
        context.method_25294(x, y + h - 1, x + w, y + h, hover ? accent : BORDER);
        // Vertical text offset is (h − 8) / 2 but at least 6, so both the 20- and 22-pixel buttons
        // place text 6 or 7 pixels down.
        context.method_25300(this.field_22793, trim(label, w - 6), x + w / 2, y + Math.max(6, (h - 8) / 2), hover ? accent : WHITE);
    }

    /**
     * Areas are checked in a fixed order: top buttons, element buttons, bottom controls, then
     * previews. Every bar button consumes the press for any mouse button but acts only on button
     * 0, so a right-click on a bar never reaches a preview underneath.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (inside(mouseX, mouseY, Math.max(6, this.field_22789 - 166), 7, 76, 20)) {
            if (button == 0) {
                grid = !grid;
            }
            return true;
        }
        if (inside(mouseX, mouseY, Math.max(86, this.field_22789 - 84), 7, 76, 20)) {
            if (button == 0) method_25419();
            return true;
        }

        BottomLayout layout = bottomLayout();
        int x = layout.moduleX();
        int gap = 3;
        for (HudPreferences.Element element : HudPreferences.Element.values()) {
            if (inside(mouseX, mouseY, x, layout.moduleY(), layout.moduleW(), 22)) {
                if (button == 0) selected = element;
                return true;
            }
            x += layout.moduleW() + gap;
        }

        int controlsX = layout.controlsX();
        int controlsY = layout.controlsY();
        if (inside(mouseX, mouseY, controlsX, controlsY, 42, 22)) {
            if (button == 0) adjustScale(-0.05F);
            return true;
        }
        if (inside(mouseX, mouseY, controlsX + 96, controlsY, 42, 22)) {
            if (button == 0) adjustScale(0.05F);
            return true;
        }
        if (inside(mouseX, mouseY, controlsX + 143, controlsY, 76, 22)) {
            if (button == 0) toggleSelectedVisibility();
            return true;
        }
        if (inside(mouseX, mouseY, controlsX + 224, controlsY, 69, 22)) {
            if (button == 0) HudPreferences.reset(selected);
            return true;
        }

        // Previews are tested from the last element to the first, so where two overlap the one
        // drawn later in the draw pass gets the click.
        HudPreferences.Element[] elements = HudPreferences.Element.values();
        for (int i = elements.length - 1; i >= 0; i--) {
            HudPreferences.Element element = elements[i];
            TeamBaseHud.HudBounds bounds = TeamBaseHud.editorBounds(element);
            if (bounds.contains(mouseX, mouseY)) {
                selected = element;
                // Button 1 toggles visibility, button 0 starts a drag, and any other button only
                // selects.
                if (button == 1) {
                    toggleSelectedVisibility();
                } else if (button == 0) {
                    dragging = element;
                    dragOffsetX = mouseX - bounds.centerX();
                    dragOffsetY = mouseY - bounds.centerY();
                }
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Only button 0 moves the element; the position is set on each drag event but saved only
        // on release.
        if (button == 0 && dragging != null) {
            // Dividing by at least 1 avoids division by zero; e.g. a centre at 480 with
            // field_22789 at 960 stores 0.5.
            float x = (float) ((mouseX - dragOffsetX) / Math.max(1D, this.field_22789));
            float y = (float) ((mouseY - dragOffsetY) / Math.max(1D, this.field_22790));
            HudPreferences.setPosition(dragging, x, y);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging != null) {
            dragging = null;
            HudPreferences.save();
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Any vertical scroll moves the scale by one 0.05 step whatever its magnitude, and always
        // applies to the selected element regardless of the cursor.
        if (verticalAmount != 0D) {
            adjustScale(verticalAmount > 0D ? 0.05F : -0.05F);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_R) {
            HudPreferences.reset(selected);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_V) {
            toggleSelectedVisibility();
            return true;
        }
        // Arrows nudge the selected element by 0.005 of the screen per press, or 0.001 with Shift,
        // and save at once.
        float step = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? 0.001F : 0.005F;
        HudPreferences.Setting setting = HudPreferences.get(selected);
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
            // Left and right change only x, up and down only y, with up decreasing y.
            float x = setting.x() + (keyCode == GLFW.GLFW_KEY_LEFT ? -step : keyCode == GLFW.GLFW_KEY_RIGHT ? step : 0F);
            float y = setting.y() + (keyCode == GLFW.GLFW_KEY_UP ? -step : keyCode == GLFW.GLFW_KEY_DOWN ? step : 0F);
            HudPreferences.setPosition(selected, x, y);
            HudPreferences.save();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Scale, visibility, reset and moves are already saved when made; closing saves once more.
        HudPreferences.save();
        // When field_22787 is null, closing only saves; otherwise method_1507 is called with the
        // screen this one was opened from.
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    private void adjustScale(float amount) {
        HudPreferences.setScale(selected, HudPreferences.get(selected).scale() + amount);
    }

    private void toggleSelectedVisibility() {
        HudPreferences.Setting setting = HudPreferences.get(selected);
        HudPreferences.setVisible(selected, !setting.visible());
    }

    private int bottomHeight() {
        // Below 600 the controls move to a second row, so the bar needs 66 pixels instead of 38.
        return this.field_22789 < 600 ? 66 : 38;
    }

    /**
     * Below 600 the element buttons share the whole width and the 293-pixel control group is
     * centred 36 pixels below the bar's top; e.g. at 400 with four elements each button is (400 −
     * 14 − 9) / 4 = 94 wide and the controls start at 53.
     */
    private BottomLayout bottomLayout() {
        int y = this.field_22790 - bottomHeight();
        int gap = 3;
        int count = HudPreferences.Element.values().length;
        if (this.field_22789 < 600) {
            int moduleX = 7;
            int moduleW = Math.max(42, (this.field_22789 - 14 - gap * (count - 1)) / count);
            // 293 is the span of the control group, from the − button to the end of RESET at
            // offset 224 + 69.
            int controlsX = Math.max(3, (this.field_22789 - 293) / 2);
            return new BottomLayout(y, moduleX, y + 7, moduleW, controlsX, y + 36);
        }

        int moduleX = 7;
        int available = this.field_22789 - 312;
        // Module buttons share the width left after 312 px for the controls, each between 42 and
        // 112 px. At 1000 px with four elements, (688 − 9) / 4 = 169 is capped to 112.
        int moduleW = Math.max(42, Math.min(112, (available - gap * (count - 1)) / count));
        int modulesRight = moduleX + count * moduleW + gap * (count - 1);
        // Controls sit 300 from the right edge but never overlap the element buttons; at 1000 with
        // four 112-pixel buttons, modulesRight is 7 + 448 + 9 = 464, so controlsX is 700.
        int controlsX = Math.max(modulesRight + 4, this.field_22789 - 300);
        return new BottomLayout(y, moduleX, y + 8, moduleW, controlsX, y + 8);
    }

    /**
     * When method_1727 of the text exceeds maxWidth, method_27523 shortens it to maxWidth − 8 (at
     * least 1) and an ellipsis is appended.
     */
    private String trim(String text, int maxWidth) {
        if (this.field_22793.method_1727(text) <= maxWidth) return text;
        return this.field_22793.method_27523(text, Math.max(1, maxWidth - 8)) + "…";
    }

    /**
     * Half-open rectangle: left and top edges are inside, right and bottom edges outside, so
     * touching buttons never both match.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Shared by drawing and clicking so both use the same bar top, element-button row and control
     * row.
     */
    @Environment(EnvType.CLIENT)
    private record BottomLayout(int y, int moduleX, int moduleY, int moduleW, int controlsX, int controlsY) {
    }
}
