/*
 * Draws and drives one client-side management screen with eight tabs, listed in the Tab enum. Each
 * frame, method_25394 computes a Layout from the window size, paints the chrome and the current
 * tab, then redraws that tab's text fields on top. Each left click walks the same geometry again
 * in a matching handle*Click method, so drawing and hit-testing numbers must stay identical. Text
 * fields are recreated per tab in method_25426, and method_41843 is called whenever the tab or the
 * dictionary editor changes. Server state is read from ManagerClientState and audio state from
 * LorreDorClient; edits leave only as payloads sent through ClientPlayNetworking after a canSend
 * check.
 */
package fr.lorredor.client;

import fr.lorredor.network.DictionaryUpdatePayload;
import fr.lorredor.network.ManagerSettingsPayload;
import fr.lorredor.network.TeamActionPayload;
import fr.lorredor.network.TeamChatPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * Compact mode (a window under 720 wide or 420 tall) replaces the sidebar with a tab strip under a
 * short header. Most draw and click methods branch on compact() and must use the same numbers in
 * both paths.
 */
@Environment(EnvType.CLIENT)
public final class VoiceManagerScreen extends class_437 {
    /**
     * Opaque ARGB colours shared by every painter; panel() paints the border colour first and then
     * the fill one pixel inside it.
     */
    private static final int BG = 0xFF070A12;
    private static final int SURFACE = 0xFF101726;
    private static final int SURFACE_2 = 0xFF151F32;
    private static final int BORDER = 0xFF2A3852;
    private static final int PURPLE = 0xFFA285FF;
    private static final int CYAN = 0xFF49DDD3;
    private static final int GREEN = 0xFF5CE69A;
    private static final int RED = 0xFFFF687F;
    private static final int WHITE = 0xFFEEF3FF;
    private static final int MUTED = 0xFF8996AF;

    /**
     * Declaration order is the navigation order. Both chrome painters and handleTabClick place and
     * hit-test entries by Tab.values() index, so reordering constants moves buttons and their
     * click targets together. Adding a constant shrinks every compact tab, because the strip width
     * is divided by the count.
     */
    @Environment(EnvType.CLIENT)
    private enum Tab {
        DASHBOARD("D", "Accueil", "ACCUEIL", "TABLEAU DE BORD", "Vue d'ensemble du système vocal"),
        AUDIO("S", "Audio", "SON", "LABORATOIRE AUDIO", "Teste le micro, le signal et les haut-parleurs"),
        HUD("U", "HUD", "HUD", "HUD TACTIQUE", "Place et redimensionne chaque ping directement à l'écran"),
        RULES("R", "Règles", "RÈGLES", "RÈGLES DU SERVEUR", "Configure tous les effets de la voix"),
        DICTIONARY("A", "Dico", "DICO", "DICTIONNAIRE", "Tous les blocs, objets, familles et entités"),
        TEAMS("E", "Équipes", "TEAM", "ÉQUIPES & VOIX", "Équipes Minecraft reliées au chat vocal de proximité"),
        TEAM_CHAT("C", "Chat équipe", "CHAT", "CHAT D'ÉQUIPE", "Messages privés, pings et appels de ralliement"),
        HISTORY("H", "Historique", "HIST.", "HISTORIQUE", "Dernières phrases reconnues");
        /**
         * shortLabel is the one-letter marker and label the text in the wide sidebar; compactLabel
         * is the text in the compact strip; title and subtitle head the content area, where
         * compact mode shows only the trimmed title.
         */
        final String shortLabel;
        final String label;
        final String compactLabel;
        final String title;
        final String subtitle;
        Tab(String shortLabel, String label, String compactLabel, String title, String subtitle) {
            this.shortLabel = shortLabel; this.label = label; this.compactLabel = compactLabel; this.title = title; this.subtitle = subtitle;
        }
    }

    /**
     * Static rows, made of language rows followed by sorted registry names, built here and again
     * on every method_25426 call. Custom server aliases are not stored here; dictionaryRows
     * appends them on each read.
     */
    private List<String[]> dictionaryEntries = buildDictionaryEntries();
    private Tab tab = Tab.DASHBOARD;
    /**
     * Pending effect flags edited by the Rules toggles. They are read from the server settings
     * only when the screen is constructed, XOR-toggled locally, and sent only by applySettings.
     * Unapplied changes therefore survive tab switches but not reopening the screen.
     */
    private int localFlags = ManagerClientState.settings().flags();
    /**
     * Text fields recreated by method_25426 for the active tab. They can stay non-null after that
     * tab is left, which is why renderInteractiveFields checks the tab as well as null.
     */
    private class_342 radiusField, spawnField, chunkField, searchField;
    private class_342 aliasField, targetField, teamField, teamChatField;
    /**
     * Index into ManagerClientState.onlinePlayers() that can go stale when the list shrinks.
     * selectedPlayerName() wraps it with floorMod before each use, and method_25426 clamps it on
     * the Teams tab.
     */
    private int selectedOnlinePlayer;
    /**
     * Index of the first visible row in the dictionary list and in the team list, clamped to
     * 0..size - visible while drawing and scrolling.
     */
    private int dictionaryScroll, teamScroll;
    /**
     * Message for the bottom-right toast. It is shown while System.currentTimeMillis() is below
     * noticeUntil and is set only through notice().
     */
    private String notice = "";
    private long noticeUntil;
    /**
     * Whether the accessibility dialog is open on the Audio tab. While it is true, the next left
     * click on that tab either toggles the exemption or just closes the dialog.
     */
    private boolean showAccessibility;
    /**
     * Dictionary editor state. An empty dictionaryOriginalAlias means a new alias, with no delete
     * button. Otherwise the original alias and language identify the entry being replaced or
     * deleted, while the dictionaryEdit* values seed the fields and selectors.
     */
    private boolean showDictionaryEditor;
    private String dictionaryOriginalAlias = "";
    private String dictionaryEditAlias = "";
    private String dictionaryEditTarget = "minecraft:stone";
    private String dictionaryEditType = "block";
    private String dictionaryOriginalLanguage = "all";
    private String dictionaryEditLanguage = MicrophonePreferences.primaryLanguage();

    public VoiceManagerScreen() { super(class_2561.method_43470("Gestionnaire Voice Destroy")); }
    @Override public boolean method_25421() { return false; }

    @Override
    protected void method_25426() {
        // Rebuilt here so the static rows are recomputed on every field rebuild, not only when the
        // screen is constructed.
        dictionaryEntries = buildDictionaryEntries();
        Layout l = layout();
        if (tab == Tab.RULES) {
            // Three numeric fields, each centred in one third of the panel, matching the three
            // column labels in drawRules. Example, wide layout with contentW 864: panelW 852,
            // cellW 284, fieldW min(58, 272) = 58, so the first field starts at panelX + 113.
            int panelX = l.contentX + 6, panelW = l.contentW - 12;
            int cellW = panelW / 3;
            int fieldW = Math.min(compact() ? 44 : 58, cellW - 12);
            int y = l.contentY + (compact() ? 28 : 32);
            // Values are reloaded from the server settings on every rebuild, so unsent typed
            // numbers are lost on a tab switch, unlike localFlags. Maximum lengths of 3, 2 and 1
            // digits cover the ranges 4–128, 1–20 and 0–6 that applySettings clamps to.
            radiusField = numberField(panelX + (cellW - fieldW) / 2, y, fieldW, Integer.toString(ManagerClientState.settings().entityRadius()), 3, "32");
            spawnField = numberField(panelX + cellW + (cellW - fieldW) / 2, y, fieldW, Integer.toString(ManagerClientState.settings().hostileSpawnCount()), 2, "5");
            chunkField = numberField(panelX + cellW * 2 + (cellW - fieldW) / 2, y, fieldW, Integer.toString(ManagerClientState.settings().chunkRadius()), 1, "2");
            // method_1888 receives canManage() for all three fields, so what non-operators can do
            // with them follows their rights.
            radiusField.method_1888(ManagerClientState.canManage());
            spawnField.method_1888(ManagerClientState.canManage());
            chunkField.method_1888(ManagerClientState.canManage());
        } else if (tab == Tab.DICTIONARY) {
            // Leaves 112 pixels for the add button and margins when the viewer can manage,
            // otherwise only the 12-pixel margins, and never more than 360.
            int searchW = Math.min(360, l.contentW - (ManagerClientState.canManage() ? 112 : 12));
            // The old query is read before the field is replaced, so the search text survives
            // rebuilds such as opening and closing the editor.
            String query = searchField == null ? "" : searchField.method_1882();
            searchField = new class_342(this.field_22793, l.contentX + 6, l.contentY + 5, searchW, compact() ? 18 : 22, class_2561.method_43470("Rechercher"));
            searchField.method_47404(class_2561.method_43470("Rechercher un bloc, objet, ID…"));
            searchField.method_1852(query);
            // Any text change resets the list to its first row, so a shorter result set cannot
            // leave dictionaryScroll past its end.
            searchField.method_1863(value -> dictionaryScroll = 0);
            method_37063(searchField);
            // Editor fields exist only for managers. They are seeded from dictionaryEditAlias and
            // dictionaryEditTarget, but the text actually saved is read back from the fields in
            // saveDictionaryEntry.
            if (showDictionaryEditor && ManagerClientState.canManage()) {
                DictionaryEditorLayout editor = dictionaryEditorLayout(l);
                // The offsets 31 and 68 put the fields under the captions drawn at e.y + 22 and
                // e.y + 59 in drawDictionaryEditor; change both places together.
                aliasField = new class_342(this.field_22793, editor.x + 12, editor.y + 31, editor.w - 24, 20, class_2561.method_43470("Mot ou expression"));
                aliasField.method_47404(class_2561.method_43470("Ex. roche brillante"));
                aliasField.method_1880(64);
                aliasField.method_1852(dictionaryEditAlias);
                method_37063(aliasField);
                targetField = new class_342(this.field_22793, editor.x + 12, editor.y + 68, editor.w - 24, 20, class_2561.method_43470("ID Minecraft"));
                targetField.method_47404(class_2561.method_43470("minecraft:stone"));
                targetField.method_1880(80);
                targetField.method_1852(dictionaryEditTarget);
                method_37063(targetField);
            }
        } else if (tab == Tab.TEAMS) {
            TeamLayout t = teamLayout(l);
            // The team name field is created only for operators with no pending invite; drawTeams
            // draws the accept and decline buttons on the same spot when an invite exists.
            if (ManagerClientState.canManage() && ManagerClientState.invite() == null) {
                teamField = new class_342(this.field_22793, t.x, t.fieldY, t.fieldW, 20, class_2561.method_43470("Équipe"));
                teamField.method_47404(class_2561.method_43470("Nom de l'équipe"));
                teamField.method_1880(16);
                if (!ManagerClientState.viewerTeam().isBlank()) teamField.method_1852(ManagerClientState.viewerTeam());
                method_37063(teamField);
            }
            // Clamps the selection into the current online list; with an empty list the bound is
            // max(0, -1) = 0.
            selectedOnlinePlayer = Math.min(selectedOnlinePlayer, Math.max(0, ManagerClientState.onlinePlayers().size() - 1));
        } else if (tab == Tab.TEAM_CHAT) {
            // The field leaves 104 pixels on the right for the 92-pixel send button that
            // drawTeamChat draws at the same inputY, and it is never narrower than 80.
            int x = l.contentX + 6, y = l.contentY + l.contentH - 27, w = Math.max(80, l.contentW - 104);
            teamChatField = new class_342(this.field_22793, x, y, w, 22, class_2561.method_43470("Message d'équipe"));
            teamChatField.method_47404(class_2561.method_43470("Écrire uniquement à votre équipe…"));
            teamChatField.method_1880(240);
            method_37063(teamChatField);
        }
    }

    /**
     * Builds one numeric field whose method_1890 filter accepts only the empty string or digits,
     * so an empty value can still reach applySettings. hint is used both as the constructor text
     * and as the placeholder, and the field is registered with method_37063 before it is returned.
     */
    private class_342 numberField(int x, int y, int w, String value, int max, String hint) {
        class_342 field = new class_342(this.field_22793, x, y, w, compact() ? 18 : 21, class_2561.method_43470(hint));
        field.method_1852(value); field.method_1880(max); field.method_1890(v -> v.isEmpty() || v.matches("\\d+")); field.method_47404(class_2561.method_43470(hint));
        method_37063(field); return field;
    }

    @Override
    public void method_25394(class_332 graphics, int mx, int my, float delta) {
        // super.method_25394 runs first and the full-screen fill below paints over whatever it
        // drew. That is why renderInteractiveFields redraws the text fields as the final step.
        super.method_25394(graphics, mx, my, delta);
        Layout l = layout();
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, BG);
        // Gradient over the top third of the screen; Math.max keeps it at least one pixel tall on
        // tiny windows.
        graphics.method_25296(0, 0, this.field_22789, Math.max(1, this.field_22790 / 3), 0xFF12142B, BG);
        panel(graphics, l.x, l.y, l.w, l.h, 0xFF0A0E19, BORDER);
        if (compact()) drawCompactChrome(graphics, l, mx, my); else drawWideChrome(graphics, l, mx, my);
        switch (tab) {
            case DASHBOARD -> drawDashboard(graphics, l, mx, my);
            case AUDIO -> drawAudioLab(graphics, l, mx, my);
            case HUD -> drawHud(graphics, l, mx, my);
            case RULES -> drawRules(graphics, l, mx, my);
            case DICTIONARY -> drawDictionary(graphics, l, mx, my);
            case TEAMS -> drawTeams(graphics, l, mx, my);
            case TEAM_CHAT -> drawTeamChat(graphics, l, mx, my);
            case HISTORY -> drawHistory(graphics, l);
        }
        // Toast: its width is the text width plus 20, capped at the content width minus 12, and it
        // sits 8 pixels from the right edge of the frame; the text is trimmed again to fit inside.
        if (!notice.isEmpty() && System.currentTimeMillis() < noticeUntil) {
            int nw = Math.min(l.contentW - 12, this.field_22793.method_1727(notice) + 20), nx = l.right() - nw - 8, ny = l.bottom() - (compact() ? 24 : 34);
            panel(graphics, nx, ny, nw, 20, 0xFF222D43, PURPLE);
            graphics.method_25300(this.field_22793, trim(notice, nw - 10), nx + nw / 2, ny + 6, WHITE);
        }
        renderInteractiveFields(graphics, mx, my, delta);
    }

    /**
     * Empty body, so the superclass version never runs for this screen; method_25394 paints its
     * own full-screen background instead.
     */
    @Override protected void method_57734(float delta) {}

    /**
     * Draws only the current tab's fields. On the Dictionary tab the search field is hidden while
     * the editor is open. On the Teams tab the name field is hidden while an invite is pending,
     * even if it still exists from an earlier rebuild.
     */
    private void renderInteractiveFields(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (tab == Tab.RULES) {
            if (radiusField != null) radiusField.method_25394(graphics, mouseX, mouseY, delta);
            if (spawnField != null) spawnField.method_25394(graphics, mouseX, mouseY, delta);
            if (chunkField != null) chunkField.method_25394(graphics, mouseX, mouseY, delta);
        } else if (tab == Tab.DICTIONARY && searchField != null) {
            if (!showDictionaryEditor) searchField.method_25394(graphics, mouseX, mouseY, delta);
            if (showDictionaryEditor) {
                if (aliasField != null) aliasField.method_25394(graphics, mouseX, mouseY, delta);
                if (targetField != null) targetField.method_25394(graphics, mouseX, mouseY, delta);
            }
        } else if (tab == Tab.TEAMS) {
            if (teamField != null && ManagerClientState.invite() == null) teamField.method_25394(graphics, mouseX, mouseY, delta);
        } else if (tab == Tab.TEAM_CHAT && teamChatField != null) {
            teamChatField.method_25394(graphics, mouseX, mouseY, delta);
        }
    }

    private void drawWideChrome(class_332 g, Layout l, int mx, int my) {
        g.method_25294(l.x + 1, l.y + 1, l.x + l.sideW, l.bottom() - 1, 0xFF0D1321);
        g.method_25296(l.x + l.sideW, l.y + 1, l.x + l.sideW + 3, l.bottom() - 1, PURPLE, CYAN);
        panel(g, l.x + 16, l.y + 17, 38, 38, 0xFF241F42, PURPLE);
        g.method_25300(this.field_22793, "VD", l.x + 35, l.y + 31, 0xFFDED3FF);
        g.method_25303(this.field_22793, "VOIX", l.x + 64, l.y + 22, WHITE);
        g.method_25303(this.field_22793, "DISPARITION", l.x + 64, l.y + 38, PURPLE);

        // Sidebar entry i is a 29-pixel-high row at l.y + 76 + i * 38 with width sideW - 25;
        // handleTabClick tests the same rectangle. Only the selected or hovered row gets a panel
        // behind it.
        int navY = l.y + 76;
        for (int i = 0; i < Tab.values().length; i++) {
            Tab value = Tab.values()[i]; int y = navY + i * 38;
            boolean selected = tab == value, hover = inside(mx, my, l.x + 12, y, l.sideW - 25, 29);
            if (selected || hover) panel(g, l.x + 12, y, l.sideW - 25, 29, selected ? 0xFF211D3C : SURFACE, selected ? PURPLE : BORDER);
            g.method_25303(this.field_22793, value.shortLabel, l.x + 23, y + 10, selected ? PURPLE : MUTED);
            g.method_25303(this.field_22793, value.label, l.x + 44, y + 10, selected ? WHITE : MUTED);
        }
        g.method_25303(this.field_22793, tab.title, l.contentX + 9, l.y + 20, WHITE);
        g.method_25303(this.field_22793, tab.subtitle, l.contentX + 9, l.y + 38, MUTED);
        drawMicBadge(g, l.right() - 98, l.y + 21, 88);
        g.method_25303(this.field_22793, "Échap > VOIX · V : voice chat · B : analyse", l.x + 16, l.bottom() - 24, 0xFF59657D);
    }

    private void drawCompactChrome(class_332 g, Layout l, int mx, int my) {
        g.method_25294(l.x + 1, l.y + 1, l.right() - 1, l.y + l.headerH, 0xFF0D1321);
        panel(g, l.x + 6, l.y + 6, 27, 24, 0xFF241F42, PURPLE);
        g.method_25300(this.field_22793, "VD", l.x + 19, l.y + 13, 0xFFDED3FF);
        // The title keeps 150 pixels free for the logo and the 74-pixel badge, but is never given
        // less than 60.
        g.method_25303(this.field_22793, trim(tab.title, Math.max(60, l.w - 150)), l.x + 40, l.y + 12, WHITE);
        drawMicBadge(g, l.right() - 82, l.y + 7, 74);
        // Each compact tab is (l.w - 2) / 8 pixels wide, for example 79 in a 636-pixel frame,
        // starting one pixel inside the frame. Integer division can leave a few unused pixels at
        // the right. handleTabClick uses the same formula.
        int navY = l.y + l.headerH, tabW = Math.max(1, (l.w - 2) / Tab.values().length);
        for (int i = 0; i < Tab.values().length; i++) {
            int x = l.x + 1 + i * tabW;
            boolean selected = tab == Tab.values()[i], hover = inside(mx, my, x, navY, tabW, l.navH);
            g.method_25294(x, navY, x + tabW, navY + l.navH, selected ? 0xFF211D3C : hover ? SURFACE_2 : SURFACE);
            if (selected) g.method_25294(x, navY + l.navH - 2, x + tabW, navY + l.navH, PURPLE);
            g.method_25300(this.field_22793, Tab.values()[i].compactLabel, x + tabW / 2, navY + Math.max(5, (l.navH - 8) / 2), selected ? WHITE : MUTED);
        }
    }

    /**
     * Picks one of four states by priority: the no-microphone exemption first, then recent audio
     * while voice runs, then voice running, else off. drawDashboard repeats the same chain for its
     * card text.
     */
    private void drawMicBadge(class_332 g, int x, int y, int w) {
        boolean exempt = LorreDorClient.hasNoMicrophoneExemption();
        boolean ready = LorreDorClient.isVoiceRunning();
        boolean active = ready && LorreDorClient.hasRecentMicrophoneAudio();
        int color = exempt ? MUTED : active ? GREEN : ready ? CYAN : RED;
        panel(g, x, y, w, 21, exempt ? 0xFF202534 : ready ? 0xFF102D2A : 0xFF351924, color);
        g.method_25294(x + 7, y + 7, x + 13, y + 13, color);
        g.method_25303(this.field_22793, exempt ? "SANS MIC" : active ? "MIC ACTIF" : ready ? "MIC PRÊT" : "MIC OFF", x + 18, y + 7, color);
    }

    private void drawDashboard(class_332 g, Layout l, int mx, int my) {
        int x = l.contentX + 6, y = l.contentY + 5, w = l.contentW - 12;
        // topH is half of the content height minus the gap, clamped between 50 and 108 (68 in
        // compact). Example: wide contentH 486 gives (486 - 10) / 2 = 238, clamped to 108. Compact
        // contentH 294 gives 144, clamped to 68; that is below 75, so the secondary lines in both
        // cards are skipped.
        int gap = compact() ? 5 : 10, cardW = (w - gap) / 2, topH = Math.max(50, Math.min(compact() ? 68 : 108, (l.contentH - gap) / 2));
        // The whole microphone card is a button: method_25402 hit-tests it and calls
        // LorreDorClient.toggleVoiceFromManager().
        boolean micHover = inside(mx, my, x, y, cardW, topH);
        panel(g, x, y, cardW, topH, micHover ? SURFACE_2 : SURFACE, micHover ? PURPLE : BORDER);
        label(g, "MICROPHONE", x + 10, y + 9, PURPLE);
        boolean exempt = LorreDorClient.hasNoMicrophoneExemption();
        boolean ready = LorreDorClient.isVoiceRunning();
        boolean active = ready && LorreDorClient.hasRecentMicrophoneAudio();
        g.method_25303(this.field_22793, exempt ? "Mode sans microphone" : active ? "Audio détecté" : ready ? "Microphone prêt" : "Écoute coupée", x + 10, y + 25, exempt ? MUTED : active ? GREEN : ready ? CYAN : RED);
        if (topH >= 75) g.method_25303(this.field_22793, trim(LorreDorClient.captureDescription(), cardW - 20), x + 10, y + 43, MUTED);
        drawMiniMeter(g, x + 10, y + topH - 12, cardW - 20, LorreDorClient.inputLevel());

        int serverX = x + cardW + gap;
        panel(g, serverX, y, w - cardW - gap, topH, SURFACE, BORDER);
        label(g, "SERVEUR", serverX + 10, y + 9, CYAN);
        ManagerSettingsPayload settings = ManagerClientState.settings();
        // Shows the server settings as last received, not localFlags or typed field values; the
        // figure "6 hostiles" is fixed text.
        g.method_25303(this.field_22793, trim(settings.entityRadius() + " blocs passifs · 6 hostiles · +" + settings.hostileSpawnCount() + " · rayon chunks " + settings.chunkRadius(), w - cardW - gap - 20), serverX + 10, y + 27, WHITE);
        if (topH >= 75) g.method_25303(this.field_22793, "Réglages synchronisés", serverX + 10, y + 45, MUTED);

        int effectsY = y + topH + gap, effectsH = l.contentY + l.contentH - effectsY - 5;
        // Skips the effects panel when 15 pixels or fewer remain below the cards.
        if (effectsH <= 15) return;
        panel(g, x, effectsY, w, effectsH, SURFACE, BORDER);
        label(g, "EFFETS ACTIFS", x + 10, effectsY + 8, WHITE);
        // names and flags are parallel arrays of six; drawRules and handleRulesClick list the same
        // flags in the same order.
        String[] names = {"Blocs", "Invent.", "Au sol", "Passifs", "Hostiles", "Pièges"};
        int[] flags = {ManagerSettingsPayload.BLOCKS, ManagerSettingsPayload.INVENTORIES, ManagerSettingsPayload.GROUND_ITEMS, ManagerSettingsPayload.PASSIVE_ENTITIES, ManagerSettingsPayload.HOSTILE_ENTITIES, ManagerSettingsPayload.MICROPHONE_ENFORCEMENT};
        // Each effect gets an equal slice of the inner width, at least 1 pixel. The Math.min
        // offsets below keep the marker and label inside a short panel.
        int cellW = Math.max(1, (w - 20) / names.length);
        for (int i = 0; i < names.length; i++) {
            boolean on = settings.enabled(flags[i]);
            int cx = x + 10 + i * cellW;
            g.method_25294(cx, effectsY + Math.min(effectsH - 10, 28), cx + 6, effectsY + Math.min(effectsH - 4, 34), on ? GREEN : RED);
            g.method_25303(this.field_22793, trim(names[i], Math.max(1, cellW - 11)), cx + 10, effectsY + Math.min(effectsH - 12, 27), on ? WHITE : MUTED);
        }
    }

    private void drawHud(class_332 g, Layout l, int mx, int my) {
        int x = l.contentX + 6, y = l.contentY + 5, w = l.contentW - 12, h = l.contentH - 10;
        panel(g, x, y, w, h, SURFACE, BORDER);
        label(g, "HUD TACTIQUE TRANSPARENT", x + 10, y + 10, CYAN);
        g.method_25303(this.field_22793, trim("Chaque information possède sa position, sa taille et sa visibilité.", w - 20), x + 10, y + 24, MUTED);

        // Cards fill a grid with two columns in wide mode and one in compact. Element i goes to
        // column i % columns and row i / columns, and each row advances by cardH plus the 5-pixel
        // gap.
        int gap = 5, columns = compact() ? 1 : 2, cardW = (w - 20 - gap * (columns - 1)) / columns, cardH = compact() ? 30 : 44, listY = y + (compact() ? 39 : 47);
        HudPreferences.Element[] elements = HudPreferences.Element.values();
        for (int i = 0; i < elements.length; i++) {
            HudPreferences.Element element = elements[i];
            HudPreferences.Setting setting = HudPreferences.get(element);
            int column = i % columns, row = i / columns, cx = x + 10 + column * (cardW + gap), cy = listY + row * (cardH + gap);
            panel(g, cx, cy, cardW, cardH, SURFACE_2, setting.visible() ? element.color : BORDER);
            g.method_25294(cx + 7, cy + 8, cx + 10, cy + cardH - 8, setting.visible() ? element.color : MUTED);
            g.method_25303(this.field_22793, trim(element.label.toUpperCase(Locale.FRENCH), cardW - 24), cx + 16, cy + (compact() ? 6 : 8), setting.visible() ? WHITE : MUTED);
            // Scale and position fractions are shown as rounded percentages. For example, scale
            // 1.0, x 0.25 and y 0.9 read "100% · X 25% · Y 90%", with " · MASQUÉ" appended when
            // the element is hidden.
            String details = Math.round(setting.scale() * 100f) + "% · X " + Math.round(setting.x() * 100f) + "% · Y " + Math.round(setting.y() * 100f) + "%" + (setting.visible() ? "" : " · MASQUÉ");
            g.method_25303(this.field_22793, trim(details, cardW - 24), cx + 16, cy + (compact() ? 17 : 25), MUTED);
        }
        // The editor and reset buttons share the bottom row. resetW is a quarter of the width
        // clamped to 88–132, the editor button takes the rest minus 25, and handleHudClick repeats
        // these numbers.
        int buttonY = y + h - 31, resetW = Math.min(132, Math.max(88, w / 4)), editorW = w - resetW - 25;
        button(g, x + 10, buttonY, editorW, 22, "OUVRIR L'ÉDITEUR HUD", mx, my, CYAN);
        button(g, x + 15 + editorW, buttonY, resetW, 22, "TOUT RÉINITIALISER", mx, my, PURPLE);
    }

    private void drawAudioLab(class_332 g, Layout l, int mx, int my) {
        // Every position comes from audioLayout, so handleAudioClick can rebuild the same
        // rectangles.
        AudioLayout a = audioLayout(l);
        panel(g, a.x, a.y, a.w, a.waveH, SURFACE, BORDER);
        label(g, "SIGNAL MICRO EN DIRECT", a.x + 10, a.y + 8, PURPLE);
        drawWaveform(g, a.x + 9, a.y + 21, a.w - 18, a.waveH - 30);
        // inputLevel() is multiplied by 100 for display, and values above 80% turn the label red;
        // the same level drives the dashboard meter.
        int percent = Math.round(LorreDorClient.inputLevel() * 100f);
        g.method_25303(this.field_22793, percent + "%", a.x + a.w - 35, a.y + 8, percent > 80 ? RED : CYAN);

        button(g, a.x, a.buttonY, a.buttonW, a.buttonH, "ÉCOUTER LE MICRO", mx, my, PURPLE);
        button(g, a.x + a.buttonW + a.gap, a.buttonY, a.buttonW, a.buttonH, "TEST HAUT-PARLEUR", mx, my, CYAN);
        // The third button takes the remaining width, so rounding in buttonW never leaves a gap at
        // the right. Its label follows isRecognitionRunning(), while a click on it calls
        // toggleVoiceFromManager().
        button(g, a.x + (a.buttonW + a.gap) * 2, a.buttonY, a.w - (a.buttonW + a.gap) * 2, a.buttonH, LorreDorClient.isRecognitionRunning() ? "COUPER L'ANALYSE" : "ACTIVER L'ANALYSE", mx, my, GREEN);

        // The info panel and everything below it are skipped when 18 pixels or fewer remain.
        if (a.infoH <= 18) return;
        panel(g, a.x, a.infoY, a.w, a.infoH, SURFACE, BORDER);
        // Each of the three info lines appears only if the space between infoY and the device
        // selectors fits it: 18, 38 and 54 pixels. The wide offset of 59 and the compact offset of
        // 55 show all three; the minimum offset of 8 shows none.
        if (a.inputY - a.infoY >= 18) {
            g.method_25303(this.field_22793, "Format", a.x + 10, a.infoY + 8, MUTED);
            g.method_25303(this.field_22793, trim(LorreDorClient.captureDescription(), a.w / 2 - 30), a.x + 55, a.infoY + 8, WHITE);
        }
        if (a.inputY - a.infoY >= 38) {
            g.method_25303(this.field_22793, "Dernier", a.x + 10, a.infoY + 24, MUTED);
            g.method_25303(this.field_22793, trim("« " + LorreDorClient.lastTranscript() + " »", a.w - 70), a.x + 55, a.infoY + 24, WHITE);
        }
        if (a.inputY - a.infoY >= 54) {
            g.method_25303(this.field_22793, "État", a.x + 10, a.infoY + 40, MUTED);
            g.method_25303(this.field_22793, trim(LorreDorClient.audioTestStatus(), a.w - 70), a.x + 55, a.infoY + 40, CYAN);
        }
        drawDeviceSelector(g, "ENTRÉE", LorreDorClient.inputDevice(), a.x + 9, a.inputY, a.w - 18, mx, my, PURPLE);
        drawDeviceSelector(g, "SORTIE", LorreDorClient.outputDevice(), a.x + 9, a.outputY, a.w - 18, mx, my, CYAN);
        String engine = LorreDorClient.usesSimpleVoiceChat() ? "Périphériques synchronisés en direct avec Simple Voice Chat" : "Capture Java Sound autonome";
        int languageW = Math.min(174, Math.max(126, a.w / 3));
        g.method_25303(this.field_22793, trim(engine, a.w - languageW - 30), a.x + 10, a.languageY + 5, MUTED);
        button(g, a.x + a.w - languageW - 9, a.languageY, languageW, 22, "LANGUES & INSTALLATION", mx, my, PURPLE);
        // The accessibility link is plain text, right-aligned at the top of the info panel;
        // handleAudioClick measures the same string to build a slightly larger hit box.
        String access = "Accessibilité…";
        g.method_25303(this.field_22793, access, a.x + a.w - this.field_22793.method_1727(access) - 9, a.infoY + 8, 0xFF68738A);

        drawGainControl(g, a.x + 9, a.gainY, a.w - 18, mx, my);
        // The dialog is drawn last so that it covers the rest of the tab.
        if (showAccessibility) drawAccessibilityPanel(g, l, mx, my);
    }

    /**
     * The label column is 62 pixels (48 compact), and the selector takes the rest but at least 80.
     * handleAudioClick treats the left half as previous and the right half as next, as the ‹ and ›
     * marks show.
     */
    private void drawDeviceSelector(class_332 g, String label, String device, int x, int y, int w, int mx, int my, int accent) {
        int labelW = compact() ? 48 : 62;
        g.method_25303(this.field_22793, label, x, y + 6, MUTED);
        int bx = x + labelW, bw = Math.max(80, w - labelW);
        boolean hover = inside(mx, my, bx, y, bw, 20);
        panel(g, bx, y, bw, 20, hover ? SURFACE_2 : 0xFF0D1422, hover ? accent : BORDER);
        g.method_25300(this.field_22793, "‹", bx + 10, y + 6, accent);
        g.method_25300(this.field_22793, trim(device, bw - 46), bx + bw / 2, y + 6, WHITE);
        g.method_25300(this.field_22793, "›", bx + bw - 10, y + 6, accent);
    }

    private void drawGainControl(class_332 g, int x, int y, int w, int mx, int my) {
        float gain = LorreDorClient.inputGain();
        g.method_25303(this.field_22793, "GAIN MICRO", x, y + 5, MUTED);
        g.method_25303(this.field_22793, String.format(Locale.FRENCH, "%.2f×", gain), x + 66, y + 5, CYAN);
        // The minus button sits 174 pixels before the end but never less than 110 from the label
        // start, and the plus button is at the right edge; handleAudioClick recomputes both
        // positions.
        int minusX = x + Math.max(110, w - 174), plusX = x + w - 18;
        boolean minusHover = inside(mx, my, minusX, y, 18, 18), plusHover = inside(mx, my, plusX, y, 18, 18);
        panel(g, minusX, y, 18, 18, minusHover ? SURFACE_2 : SURFACE, minusHover ? PURPLE : BORDER);
        panel(g, plusX, y, 18, 18, plusHover ? SURFACE_2 : SURFACE, plusHover ? CYAN : BORDER);
        g.method_25300(this.field_22793, "−", minusX + 9, y + 5, WHITE);
        g.method_25300(this.field_22793, "+", plusX + 9, y + 5, WHITE);
        // The bar maps gain linearly, with 0.5 empty and 4.0 filling barW. Example: gain 2.25
        // gives (2.25 - 0.5) / 3.5 = 0.5, so half the bar. The gradient is always at least one
        // pixel wide, even when filled is zero or negative.
        int barX = minusX + 23, barW = Math.max(1, plusX - barX - 5), filled = Math.round(barW * ((gain - 0.5f) / 3.5f));
        g.method_25294(barX, y + 7, barX + barW, y + 11, 0xFF263149);
        g.method_25296(barX, y + 7, barX + Math.max(1, filled), y + 11, PURPLE, CYAN);
    }

    private void drawAccessibilityPanel(class_332 g, Layout l, int mx, int my) {
        AccessLayout a = accessLayout(l);
        // Covers the whole content area before the dialog is drawn on top.
        g.method_25294(l.contentX, l.contentY, l.contentX + l.contentW, l.contentY + l.contentH, 0x99070A12);
        panel(g, a.x, a.y, a.w, a.h, 0xFF111827, PURPLE);
        g.method_25303(this.field_22793, "ACCESSIBILITÉ", a.x + 11, a.y + 10, PURPLE);
        g.method_25303(this.field_22793, "Aucun microphone disponible ?", a.x + 11, a.y + 27, WHITE);
        // The explanatory line appears only when the dialog is at least 88 pixels tall.
        if (a.h >= 88) g.method_25303(this.field_22793, "Cette exemption désarme totalement les pièges.", a.x + 11, a.y + 42, MUTED);
        boolean enabled = LorreDorClient.hasNoMicrophoneExemption();
        boolean hover = inside(mx, my, a.buttonX, a.buttonY, a.buttonW, a.buttonH);
        panel(g, a.buttonX, a.buttonY, a.buttonW, a.buttonH, hover ? 0xFF28213F : SURFACE_2, enabled ? GREEN : hover ? PURPLE : BORDER);
        g.method_25300(this.field_22793, enabled ? "MODE SANS MICRO : ACTIVÉ" : "JE N'AI PAS DE MICROPHONE", a.buttonX + a.buttonW / 2, a.buttonY + Math.max(6, (a.buttonH - 8) / 2), enabled ? GREEN : WHITE);
    }

    /**
     * Each history sample becomes a bar mirrored around the centre line, placed at x + i * w /
     * length so the bars span the width evenly. Amplitude is the level times half the height, with
     * a minimum of one pixel. Example: h 70 and level 0.5 give round(17.5) = 18, a 36-pixel bar.
     * Levels above 0.80 are red, those above 0.45 purple.
     */
    private void drawWaveform(class_332 g, int x, int y, int w, int h) {
        // Nothing is drawn in a box of two pixels or less in either direction.
        if (h <= 2 || w <= 2) return;
        g.method_25294(x, y + h / 2, x + w, y + h / 2 + 1, 0xFF2B3850);
        float[] history = LorreDorClient.levelHistory();
        int barW = Math.max(1, w / history.length);
        for (int i = 0; i < history.length; i++) {
            int amplitude = Math.max(1, Math.round(history[i] * (h / 2f))), bx = x + i * w / history.length;
            int color = history[i] > 0.80f ? RED : history[i] > 0.45f ? PURPLE : CYAN;
            g.method_25294(bx, y + h / 2 - amplitude, bx + barW, y + h / 2 + amplitude, color);
        }
    }

    private void drawRules(class_332 g, Layout l, int mx, int my) {
        int x = l.contentX + 6, y = l.contentY + 5, w = l.contentW - 12, h = l.contentH - 10;
        // The numeric panel holds only the column labels and dividers; the editable values are the
        // fields from method_25426, centred in the same thirds.
        int numericH = compact() ? 52 : 58;
        panel(g, x, y, w, numericH, SURFACE, BORDER);
        int numericColumnW = w / 3;
        String[] numericLabels = compact()
            ? new String[]{"Passifs", "Hostiles +", "Chunks"}
            : new String[]{"Passifs · 4–128", "Hostiles + · 1–20", "Rayon chunks · 0–6"};
        for (int i = 0; i < numericLabels.length; i++) {
            int centerX = x + i * numericColumnW + numericColumnW / 2;
            g.method_25300(this.field_22793, trim(numericLabels[i], numericColumnW - 8), centerX, y + 9, i == 2 ? CYAN : WHITE);
            if (i > 0) g.method_25294(x + i * numericColumnW, y + 7, x + i * numericColumnW + 1, y + numericH - 7, BORDER);
        }

        int applyH = compact() ? 21 : 27, applyY = y + h - applyH;
        int togglesY = y + numericH + 4;
        int available = Math.max(1, applyY - togglesY - 4);
        String[] labels = compact()
            ? new String[]{"Blocs", "Inventaires", "Objets au sol", "Passifs", "Hostiles", "Pièges micro"}
            : new String[]{"Purge des blocs", "Inventaires", "Objets au sol", "Entités non hostiles", "Entités hostiles", "Pièges si micro coupé"};
        // labels, details and flags are parallel arrays indexed the same way, and handleRulesClick
        // hit-tests cells with the same column, row, width and height.
        String[] details = {"Rayon réglable · plafond 256", "Tous les joueurs", "Toutes dimensions", "Mort dans le rayon", "Type prononcé à 6 blocs", "Temporaires et non mortels"};
        int[] flags = {ManagerSettingsPayload.BLOCKS, ManagerSettingsPayload.INVENTORIES, ManagerSettingsPayload.GROUND_ITEMS, ManagerSettingsPayload.PASSIVE_ENTITIES, ManagerSettingsPayload.HOSTILE_ENTITIES, ManagerSettingsPayload.MICROPHONE_ENFORCEMENT};
        // rows is six divided by the column count, rounded up: 6 in wide mode, 3 in compact. rowH
        // is clamped to 18–34. Example, wide with h 476: applyY is y + 449 and togglesY y + 62, so
        // available is 383; 383 / 6 = 63, clamped to 34.
        int columns = compact() ? 2 : 1, rows = (flags.length + columns - 1) / columns;
        int rowH = Math.max(18, Math.min(34, available / rows));
        int cellW = w / columns;
        for (int i = 0; i < flags.length; i++) {
            int column = i % columns, row = i / columns;
            // Cells in a non-final column are 2 pixels narrower to leave a gap; the last column
            // uses the full cell width.
            drawToggle(g, x + column * cellW, togglesY + row * rowH, cellW - (column + 1 < columns ? 2 : 0), rowH - 2, labels[i], details[i], flags[i], mx, my);
        }

        // The apply button is half the panel width clamped to 110–174. Hover only shows when the
        // viewer can manage, which matches handleRulesClick refusing every click otherwise.
        int applyW = Math.min(174, Math.max(110, w / 2));
        boolean canManage = ManagerClientState.canManage();
        boolean hover = canManage && inside(mx, my, x + w - applyW, applyY, applyW, applyH);
        panel(g, x + w - applyW, applyY, applyW, applyH, canManage ? hover ? 0xFF765DE0 : 0xFF5945AD : 0xFF242A37, canManage ? PURPLE : 0xFF3B4352);
        g.method_25300(this.field_22793, canManage ? (compact() ? "APPLIQUER" : "APPLIQUER AU SERVEUR") : "VERROUILLÉ · OP REQUIS", x + w - applyW / 2, applyY + Math.max(6, (applyH - 8) / 2), canManage ? WHITE : MUTED);
        if (!compact()) g.method_25303(this.field_22793, canManage ? "Autorisation opérateur confirmée" : "Lecture seule · opérateur niveau 2 requis", x, applyY + 9, canManage ? GREEN : MUTED);
    }

    /**
     * State comes from localFlags, so a toggle shows its pending value before it is applied. The
     * switch is 38 pixels wide (30 compact) at the right edge, with the knob right and cyan when
     * on, left and red when off. The detail text sits at a fixed 225-pixel offset and appears only
     * in wide cells over 480 pixels.
     */
    private void drawToggle(class_332 g, int x, int y, int w, int h, String label, String detail, int flag, int mx, int my) {
        boolean hover = inside(mx, my, x, y, w, h);
        if (hover) g.method_25294(x, y, x + w, y + h, SURFACE_2);
        boolean on = (localFlags & flag) != 0;
        int tw = compact() ? 30 : 38, tx = x + w - tw - 8, ty = y + Math.max(3, (h - 16) / 2);
        String visibleLabel = trim(label, Math.max(1, tx - x - 15));
        g.method_25303(this.field_22793, visibleLabel, x + 9, y + Math.max(5, (h - 8) / 2), on ? WHITE : MUTED);
        if (!compact() && w > 480) g.method_25303(this.field_22793, detail, x + 225, y + Math.max(5, (h - 8) / 2), MUTED);
        g.method_25294(tx, ty, tx + tw, ty + 16, on ? 0xFF28574E : 0xFF3B252F);
        g.method_25294(on ? tx + tw - 13 : tx + 3, ty + 3, on ? tx + tw - 3 : tx + 13, ty + 13, on ? CYAN : RED);
    }

    private void drawDictionary(class_332 g, Layout l, int mx, int my) {
        if (showDictionaryEditor) { drawDictionaryEditor(g, l, mx, my); return; }
        // Rows start below the search field and add button. The drawing, click and scroll code all
        // use the same start offsets, 28 or 34, and row heights, 22 or 31.
        int x = l.contentX + 6, topY = l.contentY + 5, topH = compact() ? 18 : 22, y = l.contentY + (compact() ? 28 : 34), w = l.contentW - 12;
        int addW = Math.min(108, Math.max(82, w / 5)), addX = x + w - addW;
        boolean canManage = ManagerClientState.canManage();
        boolean addHover = inside(mx, my, addX, topY, addW, topH);
        panel(g, addX, topY, addW, topH, addHover && canManage ? SURFACE_2 : SURFACE, canManage ? (addHover ? GREEN : BORDER) : 0xFF303746);
        g.method_25300(this.field_22793, canManage ? "+ AJOUTER" : "LECTURE SEULE", addX + addW / 2, topY + Math.max(5, (topH - 8) / 2), canManage ? GREEN : MUTED);
        int bottom = l.contentY + l.contentH - 5, rowH = compact() ? 22 : 31;
        var filtered = filteredDictionary();
        // visible is the number of whole rows that fit, at least 1. The clamp after it also pulls
        // dictionaryScroll back when a filter change shortens the list.
        int visible = Math.max(1, (bottom - y) / rowH);
        dictionaryScroll = Math.min(dictionaryScroll, Math.max(0, filtered.size() - visible));
        for (int i = 0; i < visible && i + dictionaryScroll < filtered.size(); i++) {
            String[] entry = filtered.get(i + dictionaryScroll); int ry = y + i * rowH;
            boolean hover = inside(mx, my, x, ry, w, rowH - 2);
            panel(g, x, ry, w, rowH - 2, hover ? SURFACE_2 : SURFACE, hover ? CYAN : BORDER);
            // Rows with four or more columns, as dictionaryRows makes for server aliases, count as
            // editable custom entries. Their marker is green; other rows are purple when the
            // description starts with "Famille" and cyan otherwise.
            boolean custom = entry.length >= 4;
            g.method_25294(x + 7, ry + rowH / 2 - 2, x + 12, ry + rowH / 2 + 3, custom ? GREEN : entry[1].startsWith("Famille") ? PURPLE : CYAN);
            // In compact mode the name and the description each take half the width. In wide mode
            // the name is capped at 210 pixels and the description starts at 235.
            g.method_25303(this.field_22793, trim(entry[0], compact() ? w / 2 - 20 : 210), x + 18, ry + Math.max(5, (rowH - 10) / 2), WHITE);
            g.method_25303(this.field_22793, trim(entry[1], compact() ? w / 2 - 10 : w - 245), x + (compact() ? w / 2 : 235), ry + Math.max(5, (rowH - 10) / 2), MUTED);
            if (custom && canManage && !compact()) g.method_25303(this.field_22793, "ÉDITER", x + w - 48, ry + Math.max(5, (rowH - 10) / 2), GREEN);
        }
        if (filtered.isEmpty()) g.method_25300(this.field_22793, "Aucun résultat", x + w / 2, y + 30, MUTED);
    }

    private void drawDictionaryEditor(class_332 g, Layout l, int mx, int my) {
        DictionaryEditorLayout e = dictionaryEditorLayout(l);
        // Fills the content area with BG so the list underneath is hidden while editing.
        g.method_25294(l.contentX, l.contentY, l.contentX + l.contentW, l.contentY + l.contentH, BG);
        panel(g, e.x, e.y, e.w, e.h, 0xFF111827, PURPLE);
        g.method_25303(this.field_22793, dictionaryOriginalAlias.isBlank() ? "NOUVEL ALIAS" : "MODIFIER L'ALIAS", e.x + 12, e.y + 10, PURPLE);
        g.method_25303(this.field_22793, "Expression reconnue", e.x + 12, e.y + 22, MUTED);
        g.method_25303(this.field_22793, "Cible Minecraft", e.x + 12, e.y + 59, MUTED);
        // The type and language selectors each take half of the width minus 29, at e.x + 12 and
        // e.x + 17 + selectorW; handleDictionaryEditorClick uses the same positions.
        int selectorW = (e.w - 29) / 2;
        boolean typeHover = inside(mx, my, e.x + 12, e.typeY, selectorW, 20);
        panel(g, e.x + 12, e.typeY, selectorW, 20, typeHover ? SURFACE_2 : SURFACE, typeHover ? CYAN : BORDER);
        g.method_25300(this.field_22793, "TYPE · " + dictionaryTypeLabel(), e.x + 12 + selectorW / 2, e.typeY + 6, CYAN);
        int languageX = e.x + 17 + selectorW;
        boolean languageHover = inside(mx, my, languageX, e.typeY, selectorW, 20);
        panel(g, languageX, e.typeY, selectorW, 20, languageHover ? SURFACE_2 : SURFACE, languageHover ? PURPLE : BORDER);
        g.method_25300(this.field_22793, "LANGUE · " + dictionaryEditLanguage.toUpperCase(Locale.ROOT), languageX + selectorW / 2, e.typeY + 6, PURPLE);
        // A new alias gets two buttons (save, cancel); an existing one gets three (save, delete,
        // cancel). buttonW divides the inner width minus the gaps, and the click handler walks the
        // buttons in the same order with the same bx steps.
        int gap = 5, buttons = dictionaryOriginalAlias.isBlank() ? 2 : 3, buttonW = (e.w - 24 - gap * (buttons - 1)) / buttons, bx = e.x + 12;
        editorButton(g, bx, e.buttonY, buttonW, 22, "ENREGISTRER", mx, my, GREEN); bx += buttonW + gap;
        if (!dictionaryOriginalAlias.isBlank()) { editorButton(g, bx, e.buttonY, buttonW, 22, "SUPPRIMER", mx, my, RED); bx += buttonW + gap; }
        editorButton(g, bx, e.buttonY, buttonW, 22, "ANNULER", mx, my, MUTED);
    }

    /**
     * Unlike button(), the label is not trimmed and sits at a fixed 7-pixel offset.
     */
    private void editorButton(class_332 g, int x, int y, int w, int h, String text, int mx, int my, int accent) {
        boolean hover = inside(mx, my, x, y, w, h);
        panel(g, x, y, w, h, hover ? SURFACE_2 : SURFACE, hover ? accent : BORDER);
        g.method_25300(this.field_22793, text, x + w / 2, y + 7, hover ? accent : WHITE);
    }

    /**
     * Shows the first entries of ManagerClientState.history() that fit, with no scrolling. The
     * target column appears only when the row is wider than 320 pixels.
     */
    private void drawHistory(class_332 g, Layout l) {
        int x = l.contentX + 6, y = l.contentY + 5, w = l.contentW - 12;
        int rowH = compact() ? 24 : 33;
        int visible = Math.max(1, (l.contentH - 10) / rowH);
        var entries = ManagerClientState.history();
        if (entries.isEmpty()) {
            panel(g, x, y, w, Math.min(70, l.contentH - 10), SURFACE, BORDER);
            g.method_25300(this.field_22793, "Aucune phrase reconnue pendant cette session", x + w / 2, y + 25, MUTED);
            return;
        }
        for (int i = 0; i < visible && i < entries.size(); i++) {
            var e = entries.get(i);
            int ry = y + i * rowH;
            panel(g, x, ry, w, rowH - 3, SURFACE, BORDER);
            g.method_25303(this.field_22793, e.time(), x + 8, ry + Math.max(5, (rowH - 11) / 2), CYAN);
            g.method_25303(this.field_22793, trim("« " + e.heard() + " »", compact() ? w / 2 : 180), x + 65, ry + Math.max(5, (rowH - 11) / 2), WHITE);
            if (w > 320) g.method_25303(this.field_22793, trim(e.target(), w - (compact() ? w / 2 + 78 : 265)), x + (compact() ? w / 2 + 65 : 255), ry + Math.max(5, (rowH - 11) / 2), MUTED);
        }
    }

    private void drawTeamChat(class_332 g, Layout l, int mx, int my) {
        int x = l.contentX + 6, y = l.contentY + 5, w = l.contentW - 12;
        int inputY = l.contentY + l.contentH - 27, messagesBottom = inputY - 5;
        panel(g, x, y, w, Math.max(30, messagesBottom - y), SURFACE, BORDER);
        String teamName = ManagerClientState.viewerTeam();
        g.method_25303(this.field_22793, teamName.isBlank() ? "CHAT D'ÉQUIPE · AUCUNE ÉQUIPE" : "CHAT PRIVÉ · " + teamName, x + 9, y + 8, teamName.isBlank() ? MUTED : CYAN);
        g.method_25303(this.field_22793, "Visible uniquement par les membres connectés", x + 9, y + 21, MUTED);

        String[] labels = {"DANGER", "ENNEMI", "RESSOURCE"};
        // Three ping buttons share the row and the last takes the remainder. Example w 852: pingW
        // = (852 - 8) / 3 = 281, and the third button is 852 - 2 * 285 = 282 wide.
        // handleTeamChatClick repeats this arithmetic.
        int gap = 4, pingY = y + 36, pingW = Math.max(1, (w - gap * 2) / 3);
        for (int i = 0; i < labels.length; i++) {
            int bx = x + i * (pingW + gap), bw = i == labels.length - 1 ? w - i * (pingW + gap) : pingW;
            button(g, bx, pingY, bw, 20, "PING " + labels[i], mx, my, i == 0 ? RED : i == 1 ? 0xFFFF963F : GREEN);
        }
        g.method_25303(this.field_22793, trim("Commande : /ping <danger|ennemi|ressource|rally> [cible]", w - 18), x + 9, pingY + 25, PURPLE);

        int messagesTop = pingY + 39, rowH = compact() ? 14 : 18;
        var messages = ManagerClientState.teamMessages();
        // Only the newest messages that fit are drawn: first = size - visible. With 12 messages
        // and room for 8, indexes 4 to 11 appear from the top down.
        int visible = Math.max(1, (messagesBottom - messagesTop) / rowH), first = Math.max(0, messages.size() - visible);
        for (int index = first, row = 0; index < messages.size(); index++, row++) {
            var message = messages.get(index);
            int ry = messagesTop + row * rowH;
            g.method_25303(this.field_22793, message.time(), x + 9, ry + 3, MUTED);
            // Lines whose sender matches the viewer's name, ignoring case, are tinted cyan.
            g.method_25303(this.field_22793, trim("<" + message.sender() + "> " + message.message(), w - 64), x + 58, ry + 3, message.sender().equalsIgnoreCase(ManagerClientState.viewerName()) ? CYAN : WHITE);
        }
        if (messages.isEmpty()) g.method_25300(this.field_22793, teamName.isBlank() ? "Rejoignez une équipe pour discuter" : "Aucun message pendant cette session", x + w / 2, messagesTop + 18, MUTED);

        int sendX = x + w - 92;
        button(g, sendX, inputY, 92, 22, "ENVOYER", mx, my, CYAN);
    }

    private void drawTeams(class_332 g, Layout l, int mx, int my) {
        TeamLayout t = teamLayout(l); boolean op = ManagerClientState.canManage();
        panel(g, t.x, t.y, t.w, t.headerH, SURFACE, BORDER);
        g.method_25303(this.field_22793, "ÉQUIPES · RÔLES · VOIX · BASES", t.x + 9, t.y + 8, op ? PURPLE : CYAN);
        String status = "Votre équipe : " + (ManagerClientState.viewerTeam().isBlank() ? "aucune" : ManagerClientState.viewerTeam()) + " · rôle " + ManagerClientState.viewerRole() + (op ? " · administration OP" : "");
        g.method_25303(this.field_22793, trim(status, t.w - 18), t.x + 9, t.y + 22, MUTED);
        var invite = ManagerClientState.invite();
        // The left half of the field row shows one of three things: accept and decline buttons
        // when an invite is pending, the text field for operators (drawn by
        // renderInteractiveFields), or a read-only box with the viewer's team and role.
        if (invite != null) {
            int half = (t.fieldW - 3) / 2;
            button(g, t.x, t.fieldY, half, 20, "ACCEPTER · " + invite.team(), mx, my, GREEN);
            button(g, t.x + half + 3, t.fieldY, t.fieldW - half - 3, 20, "REFUSER", mx, my, RED);
        } else if (!op) {
            panel(g, t.x, t.fieldY, t.fieldW, 20, 0xFF0B101C, BORDER);
            g.method_25300(this.field_22793, ManagerClientState.viewerTeam().isBlank() ? "AUCUNE ÉQUIPE" : ManagerClientState.viewerTeam() + " · " + ManagerClientState.viewerRole(), t.x + t.fieldW / 2, t.fieldY + 6, WHITE);
        }
        var online = ManagerClientState.onlinePlayers();
        String selected = selectedPlayerName();
        // The right half is the online-player selector; handleTeamsClick steps it from the left or
        // right half.
        boolean selectorHover = inside(mx, my, t.playerX, t.fieldY, t.fieldW, 20);
        panel(g, t.playerX, t.fieldY, t.fieldW, 20, selectorHover ? SURFACE_2 : 0xFF0B101C, selectorHover ? CYAN : BORDER);
        g.method_25303(this.field_22793, "‹", t.playerX + 7, t.fieldY + 6, online.isEmpty() ? MUTED : CYAN);
        g.method_25300(this.field_22793, online.isEmpty() ? "AUCUN JOUEUR CONNECTÉ" : selected + " · CONNECTÉ", t.playerX + t.fieldW / 2, t.fieldY + 6, online.isEmpty() ? MUTED : WHITE);
        g.method_25303(this.field_22793, "›", t.playerX + t.fieldW - 13, t.fieldY + 6, online.isEmpty() ? MUTED : CYAN);

        // Operators get an extra row of five actions, and the shared row then moves down 27
        // pixels, the same shift handleTeamsClick applies.
        int teamActionY = t.buttonY;
        if (op) {
            String[] labels = {"CRÉER + CHEF", "SUPPRIMER", "AJOUTER", "RETIRER", "NOMMER CHEF"};
            drawActionRow(g, t.x, t.buttonY, t.w, labels, mx, my);
            teamActionY += 27;
        }
        // Non-operators still see the voice-mode button, labelled as reserved for operators.
        String[] teamActions = {"INVITER", "OFFICIER", "AMÉLIORER", op ? "MODE VOCAL" : "VOCAL · OP"};
        drawActionRow(g, t.x, teamActionY, t.w, teamActions, mx, my);
        if (!compact()) g.method_25303(this.field_22793, "Claims ennemis inviolables · la voix ne détruit que les claims de sa propre équipe", t.x + 9, teamActionY + 28, MUTED);

        var teams = ManagerClientState.teams();
        // List rows start below headerH (133 for operators, 106 otherwise) and are 52 pixels tall
        // (38 compact); the same numbers drive the scroll handler and row clicks.
        int listY = t.y + t.headerH + 5, bottom = l.contentY + l.contentH - 5, rowH = compact() ? 38 : 52;
        int visible = Math.max(1, (bottom - listY) / rowH);
        teamScroll = Math.min(teamScroll, Math.max(0, teams.size() - visible));
        if (teams.isEmpty()) {
            panel(g, t.x, listY, t.w, Math.min(64, bottom - listY), SURFACE, BORDER);
            g.method_25300(this.field_22793, "Aucune équipe · créez-en une avec un compte opérateur", t.x + t.w / 2, listY + 23, MUTED);
            return;
        }
        for (int i = 0; i < visible && i + teamScroll < teams.size(); i++) {
            var team = teams.get(i + teamScroll);
            int ry = listY + i * rowH;
            boolean hover = inside(mx, my, t.x, ry, t.w, rowH - 3);
            panel(g, t.x, ry, t.w, rowH - 3, hover ? SURFACE_2 : SURFACE, hover ? PURPLE : BORDER);
            g.method_25294(t.x + 8, ry + 8, t.x + 13, ry + rowH - 11, PURPLE);
            g.method_25303(this.field_22793, team.name(), t.x + 20, ry + 7, WHITE);
            String members = team.members().isEmpty() ? "Aucun joueur" : String.join(", ", team.members());
            g.method_25303(this.field_22793, trim("Membres : " + members, t.w - 145), t.x + 20, ry + 20, MUTED);
            String leader = team.leader().isBlank() ? "Chef non défini" : "Chef : " + team.leader();
            // Base details come from the team's optional base, whose radius is also shown as the
            // level in the right-hand badge.
            String base = team.base() == null ? " · base à placer" : " · base " + team.base().x() + ", " + team.base().z() + " · " + team.base().chunks() + " chunks";
            if (!compact()) g.method_25303(this.field_22793, trim(leader + base, t.w - 145), t.x + 20, ry + 32, team.base() == null ? MUTED : GREEN);
            String badge = team.voiceMode() + " · " + (team.base() == null ? "SANS BASE" : "NIV. " + team.base().radius());
            g.method_25303(this.field_22793, badge, t.x + t.w - this.field_22793.method_1727(badge) - 8, ry + 7, team.base() == null ? MUTED : GREEN);
            if (!compact() && !team.officers().isEmpty()) g.method_25303(this.field_22793, trim("Officiers : " + String.join(", ", team.officers()), t.w / 3), t.x + t.w * 2 / 3, ry + 32, PURPLE);
        }
    }

    /**
     * Splits the width into equal buttons with 4-pixel gaps, the last taking the remainder. The
     * accent is picked by label text, so renaming a label can change its colour. actionRowIndex
     * uses the same split.
     */
    private void drawActionRow(class_332 g, int x, int y, int w, String[] labels, int mx, int my) {
        int gap = 4, bw = Math.max(1, (w - gap * (labels.length - 1)) / labels.length);
        for (int i = 0; i < labels.length; i++) {
            int bx = x + i * (bw + gap), accent = labels[i].contains("SUPPRIMER") ? RED : labels[i].contains("AMÉLIORER") ? GREEN : labels[i].contains("VOCAL") ? PURPLE : CYAN;
            button(g, bx, y, i == labels.length - 1 ? w - i * (bw + gap) : bw, 22, labels[i], mx, my, accent);
        }
    }

    /**
     * Shared button painter: hover is tested here, so callers keep no state. The label is trimmed
     * to the width minus 8 and centred vertically, at least 6 pixels down.
     */
    private void button(class_332 g, int x, int y, int w, int h, String text, int mx, int my, int accent) {
        boolean hover = inside(mx, my, x, y, w, h);
        panel(g, x, y, w, h, hover ? SURFACE_2 : SURFACE, hover ? accent : BORDER);
        g.method_25300(this.field_22793, trim(text, w - 8), x + w / 2, y + Math.max(6, (h - 8) / 2), hover ? accent : WHITE);
    }

    /**
     * The filled width uses the level capped at 1, and the gradient ends red instead of purple
     * above 0.80.
     */
    private void drawMiniMeter(class_332 g, int x, int y, int w, float level) {
        g.method_25294(x, y, x + w, y + 4, 0xFF263149);
        int filled = Math.round(w * Math.min(1f, level));
        g.method_25296(x, y, x + filled, y + 4, CYAN, level > 0.80f ? RED : PURPLE);
    }

    private void label(class_332 g, String text, int x, int y, int color) { g.method_25303(this.field_22793, text, x, y, color); }

    /**
     * Only the left button (0) is handled here: tab navigation first, then the current tab's
     * handler. When a handler returns false, or for other buttons, the event goes to the
     * superclass, so clicks not claimed here, such as those on text fields, still reach it.
     */
    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0) {
            Layout l = layout();
            if (handleTabClick(l, mx, my)) return true;
            if (tab == Tab.DASHBOARD) {
                // Rebuilds the microphone card rectangle from drawDashboard's formulas for the hit
                // test.
                int w = l.contentW - 12, cardW = (w - (compact() ? 5 : 10)) / 2, topH = Math.max(50, Math.min(compact() ? 68 : 108, (l.contentH - 5) / 2));
                if (inside(mx, my, l.contentX + 6, l.contentY + 5, cardW, topH)) { LorreDorClient.toggleVoiceFromManager(); return true; }
            } else if (tab == Tab.AUDIO) {
                if (handleAudioClick(l, mx, my)) return true;
            } else if (tab == Tab.HUD) {
                if (handleHudClick(l, mx, my)) return true;
            } else if (tab == Tab.RULES) {
                if (handleRulesClick(l, mx, my)) return true;
            } else if (tab == Tab.DICTIONARY) {
                if (handleDictionaryClick(l, mx, my)) return true;
            } else if (tab == Tab.TEAMS) {
                if (handleTeamsClick(l, mx, my)) return true;
            } else if (tab == Tab.TEAM_CHAT) {
                if (handleTeamChatClick(l, mx, my)) return true;
            }
        }
        return super.method_25402(mx, my, button);
    }

    /**
     * The editor screen is given this screen as its constructor argument. Reset calls
     * HudPreferences.resetAll() at once, with no confirmation step.
     */
    private boolean handleHudClick(Layout l, double mx, double my) {
        int x = l.contentX + 6, y = l.contentY + 5, w = l.contentW - 12, h = l.contentH - 10, buttonY = y + h - 31;
        int resetW = Math.min(132, Math.max(88, w / 4)), editorW = w - resetW - 25;
        if (inside(mx, my, x + 10, buttonY, editorW, 22)) {
            if (field_22787 != null) field_22787.method_1507(new HudEditorScreen(this));
            return true;
        }
        if (inside(mx, my, x + 15 + editorW, buttonY, resetW, 22)) {
            HudPreferences.resetAll();
            notice("HUD réinitialisé");
            return true;
        }
        return false;
    }

    /**
     * Mirrors the navigation geometry of drawCompactChrome and drawWideChrome; the first matching
     * entry switches tab.
     */
    private boolean handleTabClick(Layout l, double mx, double my) {
        if (compact()) {
            int tabW = Math.max(1, (l.w - 2) / Tab.values().length);
            for (int i = 0; i < Tab.values().length; i++) {
                if (inside(mx, my, l.x + 1 + i * tabW, l.y + l.headerH, tabW, l.navH)) { switchTab(Tab.values()[i]); return true; }
            }
        } else {
            for (int i = 0; i < Tab.values().length; i++) {
                if (inside(mx, my, l.x + 12, l.y + 76 + i * 38, l.sideW - 25, 29)) { switchTab(Tab.values()[i]); return true; }
            }
        }
        return false;
    }

    /**
     * Each tab has its own fields, so the tab change is followed by method_41843; the old field
     * references are not cleared.
     */
    private void switchTab(Tab value) { tab = value; this.method_41843(); }

    private boolean handleAudioClick(Layout l, double mx, double my) {
        AudioLayout a = audioLayout(l);
        // While the dialog is open it captures every left click on this tab: its button flips the
        // exemption and closes it, and any other click only closes it.
        if (showAccessibility) {
            AccessLayout access = accessLayout(l);
            if (inside(mx, my, access.buttonX, access.buttonY, access.buttonW, access.buttonH)) {
                boolean enabled = !LorreDorClient.hasNoMicrophoneExemption();
                LorreDorClient.setNoMicrophoneExemption(enabled);
                notice(enabled ? "Exemption sans microphone activée" : "Exemption retirée · micro activé");
                showAccessibility = false;
                return true;
            }
            showAccessibility = false;
            return true;
        }

        // Same geometry as drawDeviceSelector with x = a.x + 9 and w = a.w - 18. A click in the
        // left half passes direction -1 and one in the right half passes +1.
        int labelW = compact() ? 48 : 62, selectorX = a.x + 9 + labelW, selectorW = Math.max(80, a.w - 18 - labelW);
        if (inside(mx, my, selectorX, a.inputY, selectorW, 20)) {
            int direction = mx < selectorX + selectorW / 2.0 ? -1 : 1;
            String selected = LorreDorClient.cycleInputDevice(direction);
            // The restart suffix is added only in the mode where drawAudioLab describes devices as
            // synchronised live.
            notice("Entrée : " + selected + (LorreDorClient.usesSimpleVoiceChat() ? " · redémarrage requis" : ""));
            return true;
        }
        if (inside(mx, my, selectorX, a.outputY, selectorW, 20)) {
            int direction = mx < selectorX + selectorW / 2.0 ? -1 : 1;
            String selected = LorreDorClient.cycleOutputDevice(direction);
            notice("Sortie : " + selected + (LorreDorClient.usesSimpleVoiceChat() ? " · redémarrage requis" : ""));
            return true;
        }

        int languageW = Math.min(174, Math.max(126, a.w / 3));
        if (inside(mx, my, a.x + a.w - languageW - 9, a.languageY, languageW, 22)) {
            LorreDorClient.openLanguageSetup(this);
            return true;
        }
        String access = "Accessibilité…";
        int accessW = this.field_22793.method_1727(access);
        // The hit box starts 2 pixels left of the drawn text and is 5 pixels wider and 15 tall,
        // which makes the small link easier to hit.
        if (inside(mx, my, a.x + a.w - accessW - 11, a.infoY + 5, accessW + 5, 15)) {
            showAccessibility = true;
            return true;
        }
        // The gain buttons step by 0.25 either way. The notice reads inputGain() after the change,
        // so it shows whatever value LorreDorClient kept.
        int gainX = a.x + 9, gainW = a.w - 18, minusX = gainX + Math.max(110, gainW - 174), plusX = gainX + gainW - 18;
        if (inside(mx, my, minusX, a.gainY, 18, 18)) {
            LorreDorClient.adjustInputGain(-0.25f);
            notice(String.format(Locale.FRENCH, "Gain micro : %.2f×", LorreDorClient.inputGain()));
            return true;
        }
        if (inside(mx, my, plusX, a.gainY, 18, 18)) {
            LorreDorClient.adjustInputGain(0.25f);
            notice(String.format(Locale.FRENCH, "Gain micro : %.2f×", LorreDorClient.inputGain()));
            return true;
        }
        // The three action buttons replay recent microphone audio, play a test tone, and toggle
        // voice; the notice for the first one promises three seconds.
        if (inside(mx, my, a.x, a.buttonY, a.buttonW, a.buttonH)) { LorreDorClient.playRecentAudio(); notice("Lecture des 3 dernières secondes"); return true; }
        if (inside(mx, my, a.x + a.buttonW + a.gap, a.buttonY, a.buttonW, a.buttonH)) { LorreDorClient.playTestTone(); notice("Test des haut-parleurs"); return true; }
        if (inside(mx, my, a.x + (a.buttonW + a.gap) * 2, a.buttonY, a.w - (a.buttonW + a.gap) * 2, a.buttonH)) {
            LorreDorClient.toggleVoiceFromManager();
            return true;
        }
        return false;
    }

    /**
     * Without manage rights, every left click on this tab that is not on the navigation is
     * consumed with a notice, including clicks on the numeric fields.
     */
    private boolean handleRulesClick(Layout l, double mx, double my) {
        if (!ManagerClientState.canManage()) { notice("Droits opérateur requis"); return true; }
        int x = l.contentX + 6, y = l.contentY + 5, w = l.contentW - 12, h = l.contentH - 10;
        int numericH = compact() ? 52 : 58, applyH = compact() ? 21 : 27, applyY = y + h - applyH;
        int togglesY = y + numericH + 4;
        int available = Math.max(1, applyY - togglesY - 4);
        // Same flag order and cell geometry as drawRules. A click inside a cell flips only that
        // bit in localFlags; nothing is sent until the apply button is pressed.
        int[] flags = {ManagerSettingsPayload.BLOCKS, ManagerSettingsPayload.INVENTORIES, ManagerSettingsPayload.GROUND_ITEMS, ManagerSettingsPayload.PASSIVE_ENTITIES, ManagerSettingsPayload.HOSTILE_ENTITIES, ManagerSettingsPayload.MICROPHONE_ENFORCEMENT};
        int columns = compact() ? 2 : 1, rows = (flags.length + columns - 1) / columns;
        int rowH = Math.max(18, Math.min(34, available / rows)), cellW = w / columns;
        for (int i = 0; i < flags.length; i++) {
            int column = i % columns, row = i / columns, cellX = x + column * cellW;
            int clickW = cellW - (column + 1 < columns ? 2 : 0);
            if (inside(mx, my, cellX, togglesY + row * rowH, clickW, rowH - 2)) { localFlags ^= flags[i]; return true; }
        }
        int applyW = Math.min(174, Math.max(110, w / 2));
        if (inside(mx, my, x + w - applyW, applyY, applyW, applyH)) { applySettings(); return true; }
        return false;
    }

    private boolean handleDictionaryClick(Layout l, double mx, double my) {
        if (showDictionaryEditor) return handleDictionaryEditorClick(l, mx, my);
        int x = l.contentX + 6, w = l.contentW - 12, topY = l.contentY + 5, topH = compact() ? 18 : 22;
        int addW = Math.min(108, Math.max(82, w / 5));
        // The add button opens a blank editor for a new alias, with a stone block as the default
        // target and the primary language as both the original and the edited language.
        if (inside(mx, my, x + w - addW, topY, addW, topH)) {
            if (!ManagerClientState.canManage()) { notice("Seul un opérateur peut modifier le dictionnaire"); return true; }
            dictionaryOriginalAlias = "";
            dictionaryEditAlias = "";
            dictionaryEditTarget = "minecraft:stone";
            dictionaryEditType = "block";
            dictionaryOriginalLanguage = MicrophonePreferences.primaryLanguage();
            dictionaryEditLanguage = MicrophonePreferences.primaryLanguage();
            showDictionaryEditor = true;
            this.method_41843();
            return true;
        }
        // Only managers can open existing rows; for everyone else row clicks fall through to the
        // superclass.
        if (!ManagerClientState.canManage()) return false;
        int y = l.contentY + (compact() ? 28 : 34), bottom = l.contentY + l.contentH - 5, rowH = compact() ? 22 : 31;
        int visible = Math.max(1, (bottom - y) / rowH); var filtered = filteredDictionary();
        for (int i = 0; i < visible && i + dictionaryScroll < filtered.size(); i++) {
            if (!inside(mx, my, x, y + i * rowH, w, rowH - 2)) continue;
            String[] entry = filtered.get(i + dictionaryScroll);
            // Built-in rows, with fewer than four columns, are not editable. Custom rows supply
            // the alias at index 3, the type at 2, the target id at 4 and the language at 5,
            // falling back to "all" when there is no sixth column.
            if (entry.length < 4) return false;
            dictionaryOriginalAlias = entry[3]; dictionaryEditAlias = entry[3]; dictionaryEditType = entry[2]; dictionaryEditTarget = entry[4];
            dictionaryOriginalLanguage = entry.length >= 6 ? entry[5] : "all";
            dictionaryEditLanguage = dictionaryOriginalLanguage;
            showDictionaryEditor = true; this.method_41843(); return true;
        }
        return false;
    }

    private boolean handleDictionaryEditorClick(Layout l, double mx, double my) {
        DictionaryEditorLayout e = dictionaryEditorLayout(l); int selectorW = (e.w - 29) / 2;
        // The type cycles block → item → entity → potion → block; an unknown type has index -1 and
        // becomes block.
        if (inside(mx, my, e.x + 12, e.typeY, selectorW, 20)) {
            String[] types = {"block", "item", "entity", "potion"};
            int index = Arrays.asList(types).indexOf(dictionaryEditType);
            dictionaryEditType = types[(index + 1) % types.length];
            return true;
        }
        int languageX = e.x + 17 + selectorW;
        if (inside(mx, my, languageX, e.typeY, selectorW, 20)) {
            // The language cycles through "all" and then each active pack id. An unknown current
            // language (index -1) moves to "all", and floorMod wraps past the last pack.
            List<String> languages = new ArrayList<>();
            languages.add("all");
            LanguagePackManager.activePacks().forEach(pack -> languages.add(pack.id()));
            int index = languages.indexOf(dictionaryEditLanguage);
            dictionaryEditLanguage = languages.get(Math.floorMod(index + 1, languages.size()));
            return true;
        }
        int gap = 5, buttons = dictionaryOriginalAlias.isBlank() ? 2 : 3, buttonW = (e.w - 24 - gap * (buttons - 1)) / buttons, bx = e.x + 12;
        if (inside(mx, my, bx, e.buttonY, buttonW, 22)) { saveDictionaryEntry(); return true; }
        bx += buttonW + gap;
        if (!dictionaryOriginalAlias.isBlank()) {
            if (inside(mx, my, bx, e.buttonY, buttonW, 22)) {
                // Delete sends the whole dictionary JSON with the original alias and language
                // removed, then closes the editor.
                sendDictionaryJson(ManagerClientState.dictionaryJsonWithout(dictionaryOriginalAlias, dictionaryOriginalLanguage), "Suppression envoyée");
                closeDictionaryEditor(); return true;
            }
            bx += buttonW + gap;
        }
        // Clicks inside the dialog but not on the cancel button return false, so the superclass
        // can handle the text fields. The cancel button, and any click outside the dialog, close
        // the editor without saving.
        if (!inside(mx, my, bx, e.buttonY, buttonW, 22) && inside(mx, my, e.x, e.y, e.w, e.h)) return false;
        closeDictionaryEditor(); return true;
    }

    /**
     * Checks the trimmed field texts: the alias needs at least 3 characters, and
     * class_2960.method_12829 must return non-null for the target. On failure the editor stays
     * open with a notice. Otherwise the upserted JSON, built from both the original and the edited
     * alias and language, is sent and the editor closes.
     */
    private void saveDictionaryEntry() {
        String alias = aliasField == null ? "" : aliasField.method_1882().trim(), target = targetField == null ? "" : targetField.method_1882().trim();
        if (alias.length() < 3) { notice("Le mot doit contenir au moins 3 caractères"); return; }
        if (class_2960.method_12829(target) == null) { notice("ID Minecraft invalide"); return; }
        String json = ManagerClientState.dictionaryJsonWithUpsert(dictionaryOriginalAlias, dictionaryOriginalLanguage, alias, dictionaryEditLanguage, dictionaryEditType, target);
        sendDictionaryJson(json, "Alias envoyé au serveur");
        closeDictionaryEditor();
    }

    /**
     * Sends only when ClientPlayNetworking.canSend accepts DictionaryUpdatePayload.ID; otherwise
     * the only effect is the incompatibility notice, and the caller still closes the editor.
     */
    private void sendDictionaryJson(String json, String successNotice) {
        if (ClientPlayNetworking.canSend(DictionaryUpdatePayload.ID)) {
            ClientPlayNetworking.send(new DictionaryUpdatePayload(json));
            notice(successNotice);
        } else notice("Serveur incompatible avec l'éditeur");
    }

    private void closeDictionaryEditor() { showDictionaryEditor = false; this.method_41843(); }

    private boolean handleTeamChatClick(Layout l, double mx, double my) {
        int x = l.contentX + 6, y = l.contentY + 5, w = l.contentW - 12;
        int inputY = l.contentY + l.contentH - 27;
        if (inside(mx, my, x + w - 92, inputY, 92, 22)) { sendTeamChat(); return true; }
        int pingY = y + 36, gap = 4, pingW = Math.max(1, (w - gap * 2) / 3), types = 3;
        String[] labels = {"DANGER", "ENNEMI", "RESSOURCE"};
        for (int i = 0; i < types; i++) {
            int bx = x + i * (pingW + gap), bw = i == types - 1 ? w - i * (pingW + gap) : pingW;
            if (inside(mx, my, bx, pingY, bw, 20)) {
                sendTeamAction("ping", "", labels[i]);
                notice("Ping " + labels[i].toLowerCase(Locale.FRENCH) + " envoyé");
                return true;
            }
        }
        return false;
    }

    /**
     * Blank messages are ignored without a notice. The field is cleared only after a successful
     * send, so the text stays when the viewer has no team or the server cannot receive it.
     */
    private void sendTeamChat() {
        String message = teamChatField == null ? "" : teamChatField.method_1882().trim();
        if (message.isEmpty()) return;
        if (ManagerClientState.viewerTeam().isBlank()) { notice("Vous n'appartenez à aucune équipe"); return; }
        if (ClientPlayNetworking.canSend(TeamChatPayload.ID)) {
            ClientPlayNetworking.send(new TeamChatPayload("", message));
            teamChatField.method_1852("");
        } else notice("Serveur incompatible avec le chat d'équipe");
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter sends only when the team chat tab is open and
        // teamChatField.method_25370() is true; every other key, and these keys in any other case,
        // go to the superclass.
        if (tab == Tab.TEAM_CHAT && teamChatField != null && teamChatField.method_25370()
            && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            sendTeamChat();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private boolean handleTeamsClick(Layout l, double mx, double my) {
        TeamLayout t = teamLayout(l);
        var invite = ManagerClientState.invite();
        // With an invite pending, the field area is split in half: the left half accepts and the
        // right declines, both sent with an empty team and value.
        if (invite != null && inside(mx, my, t.x, t.fieldY, t.fieldW, 20)) {
            int half = (t.fieldW - 3) / 2;
            sendTeamAction(mx < t.x + half ? "accept" : "decline", "", "");
            notice(mx < t.x + half ? "Invitation acceptée" : "Invitation refusée");
            return true;
        }
        if (inside(mx, my, t.playerX, t.fieldY, t.fieldW, 20)) {
            var online = ManagerClientState.onlinePlayers();
            if (online.isEmpty()) notice("Aucun joueur connecté");
            else {
                // The left half steps back and the right half forward, and floorMod wraps the
                // index; for example, index 0 stepping back in a list of 3 becomes 2.
                int direction = mx < t.playerX + t.fieldW / 2.0 ? -1 : 1;
                selectedOnlinePlayer = Math.floorMod(selectedOnlinePlayer + direction, online.size());
                notice("Joueur sélectionné : " + selectedPlayerName());
            }
            return true;
        }
        boolean op = ManagerClientState.canManage();
        int teamActionY = t.buttonY;
        // The operator row maps button order to create, delete, join, leave and leader, matching
        // the labels drawn by drawTeams; each action is sent with the selected team name and
        // player.
        if (op && handleActionRowClick(t, mx, my, t.buttonY, new String[]{"create", "delete", "join", "leave", "leader"})) return true;
        if (op) teamActionY += 27;
        String[] teamActions = {"invite", "officer", "upgrade", "voice_mode"};
        // In the shared row, invite and officer send the selected player, voice_mode sends the
        // next mode for the team, and upgrade sends an empty value. voice_mode is sent even for
        // non-operators; only the notice then says it is reserved for operators.
        int actionIndex = actionRowIndex(t, mx, my, teamActionY, teamActions.length);
        if (actionIndex >= 0) {
            String team = selectedTeamName();
            String value = switch (teamActions[actionIndex]) {
                case "invite", "officer" -> selectedPlayerName();
                case "voice_mode" -> nextVoiceMode(team);
                default -> "";
            };
            sendTeamAction(teamActions[actionIndex], team, value);
            notice(teamActions[actionIndex].equals("voice_mode") && !op ? "Le mode vocal est réservé aux opérateurs" : "Action d'équipe envoyée");
            return true;
        }

        int listY = t.y + t.headerH + 5, rowH = compact() ? 38 : 52;
        int visible = Math.max(1, (l.contentY + l.contentH - 5 - listY) / rowH);
        var teams = ManagerClientState.teams();
        // Clicking a team row selects it. Its name goes into teamField when that field exists, and
        // the player selector jumps to the leader, or else the first member who is online, if that
        // name is in the online list.
        for (int i = 0; i < visible && i + teamScroll < teams.size(); i++) {
            if (!inside(mx, my, t.x, listY + i * rowH, t.w, rowH - 3)) continue;
            var team = teams.get(i + teamScroll);
            if (teamField != null) teamField.method_1852(team.name());
            var online = ManagerClientState.onlinePlayers();
            String preferred = !team.leader().isBlank() ? team.leader() : team.members().stream().filter(online::contains).findFirst().orElse("");
            int selectedIndex = online.indexOf(preferred);
            if (selectedIndex >= 0) selectedOnlinePlayer = selectedIndex;
            return true;
        }
        return false;
    }

    private boolean handleActionRowClick(TeamLayout t, double mx, double my, int y, String[] actions) {
        int index = actionRowIndex(t, mx, my, y, actions.length);
        if (index < 0) return false;
        sendTeamAction(actions[index], selectedTeamName(), selectedPlayerName());
        notice("Action d'équipe envoyée");
        return true;
    }

    /**
     * Returns the index of the button under the cursor, or -1, using drawActionRow's split. The
     * first check rejects clicks outside the row straight away.
     */
    private int actionRowIndex(TeamLayout t, double mx, double my, int y, int count) {
        if (!inside(mx, my, t.x, y, t.w, 22)) return -1;
        int gap = 4, bw = Math.max(1, (t.w - gap * (count - 1)) / count);
        for (int i = 0; i < count; i++) {
            int bx = t.x + i * (bw + gap), clickW = i == count - 1 ? t.w - i * (bw + gap) : bw;
            if (inside(mx, my, bx, y, clickW, 22)) return i;
        }
        return -1;
    }

    /**
     * A non-blank typed team name wins; otherwise the viewer's own team is used, which may itself
     * be blank.
     */
    private String selectedTeamName() {
        if (teamField != null && !teamField.method_1882().isBlank()) return teamField.method_1882().trim();
        return ManagerClientState.viewerTeam();
    }

    /**
     * Cycles OPEN → ISOLATED → PROXIMITY → OPEN. A team missing from the list counts as OPEN, so
     * the first press sends ISOLATED, and any other mode string leads back to OPEN.
     */
    private String nextVoiceMode(String teamName) {
        String current = ManagerClientState.teams().stream().filter(team -> team.name().equals(teamName)).map(ManagerClientState.TeamEntry::voiceMode).findFirst().orElse("OPEN");
        return switch (current) {
            case "OPEN" -> "ISOLATED";
            case "ISOLATED" -> "PROXIMITY";
            default -> "OPEN";
        };
    }

    /**
     * Without a registered TeamActionPayload channel nothing is sent and this notice appears
     * instead.
     */
    private void sendTeamAction(String action, String team, String value) {
        if (ClientPlayNetworking.canSend(TeamActionPayload.ID)) ClientPlayNetworking.send(new TeamActionPayload(action, team, value));
        else notice("Serveur incompatible avec les équipes");
    }

    /**
     * Moves exactly one row per wheel event, whatever the amount: signum turns a positive
     * verticalAmount into one row up and a negative one into one row down, then clamps to 0..size
     * - visible. Scrolling is swallowed while the dictionary editor is open, and tabs other than
     * these two defer to the superclass.
     */
    @Override
    public boolean method_25401(double mx, double my, double horizontalAmount, double verticalAmount) {
        if (tab == Tab.DICTIONARY) {
            if (showDictionaryEditor) return true;
            Layout l = layout();
            int y = l.contentY + (compact() ? 28 : 34), rowH = compact() ? 22 : 31;
            int visible = Math.max(1, (l.contentY + l.contentH - 5 - y) / rowH);
            int max = Math.max(0, filteredDictionary().size() - visible);
            dictionaryScroll = Math.max(0, Math.min(max, dictionaryScroll - (int) Math.signum(verticalAmount)));
            return true;
        }
        if (tab == Tab.TEAMS) {
            TeamLayout t = teamLayout(layout());
            int listY = t.y + t.headerH + 5, rowH = compact() ? 38 : 52;
            int visible = Math.max(1, (layout().contentY + layout().contentH - 5 - listY) / rowH);
            int max = Math.max(0, ManagerClientState.teams().size() - visible);
            teamScroll = Math.max(0, Math.min(max, teamScroll - (int) Math.signum(verticalAmount)));
            return true;
        }
        return super.method_25401(mx, my, horizontalAmount, verticalAmount);
    }

    /**
     * Parses all three fields. An empty or unparsable one raises NumberFormatException, and only
     * the invalid-values notice is shown. Parsed values are clamped, so radius 200 becomes 128 and
     * chunks 9 becomes 6, then sent together with the pending localFlags.
     */
    private void applySettings() {
        if (!ManagerClientState.canManage()) { notice("Droits opérateur requis"); return; }
        try {
            int radius = Math.max(4, Math.min(128, Integer.parseInt(radiusField.method_1882())));
            int spawns = Math.max(1, Math.min(20, Integer.parseInt(spawnField.method_1882())));
            int chunks = Math.max(0, Math.min(6, Integer.parseInt(chunkField.method_1882())));
            if (ClientPlayNetworking.canSend(ManagerSettingsPayload.ID)) {
                ClientPlayNetworking.send(new ManagerSettingsPayload(radius, spawns, chunks, localFlags));
                notice("Réglages envoyés au serveur");
            } else notice("Serveur incompatible avec le gestionnaire");
        } catch (NumberFormatException exception) { notice("Valeurs numériques invalides"); }
    }

    /**
     * Lower-cases and trims the query with the French locale, then keeps rows whose name plus
     * description contains it, so an id such as "minecraft:stone" matches on the description
     * column. An empty query returns every row.
     */
    private List<String[]> filteredDictionary() {
        String query = searchField == null ? "" : searchField.method_1882().toLowerCase(Locale.FRENCH).trim();
        var rows = dictionaryRows();
        if (query.isEmpty()) return rows;
        List<String[]> result = new ArrayList<>();
        for (String[] entry : rows) {
            if ((entry[0] + " " + entry[1]).toLowerCase(Locale.FRENCH).contains(query)) result.add(entry);
        }
        return result;
    }

    /**
     * Rebuilt on each call, which happens every frame while the dictionary is drawn: the static
     * rows, then server custom entries whose language is "all" or an active pack id. Custom rows
     * have six columns: alias, description, type, alias again, id and language.
     */
    private List<String[]> dictionaryRows() {
        List<String[]> rows = new ArrayList<>(dictionaryEntries);
        Set<String> activeLanguages = new HashSet<>();
        LanguagePackManager.activePacks().forEach(pack -> activeLanguages.add(pack.id()));
        for (ManagerClientState.DictionaryEntry entry : ManagerClientState.dictionaryEntries()) {
            if (!entry.language().equals("all") && !activeLanguages.contains(entry.language())) continue;
            rows.add(new String[]{entry.alias(), "Personnalisé [" + entry.language().toUpperCase(Locale.ROOT) + "] · " + entry.type() + ":" + entry.id(), entry.type(), entry.alias(), entry.id(), entry.language()});
        }
        return rows;
    }

    /**
     * Language rows come first in their given order, followed by block, item, potion and entity
     * rows sorted together. The seen set drops a repeated id within the block or item registry,
     * and the "b:" and "i:" prefixes let a block and an item with the same id both appear.
     */
    private static List<String[]> buildDictionaryEntries() {
        List<String[]> result = new ArrayList<>(LanguageItemMatcher.activeDictionaryRows());
        List<String[]> registry = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        class_7923.field_41175.forEach(block -> {
            class_2960 id = class_7923.field_41175.method_10221(block);
            if (seen.add("b:" + id)) registry.add(new String[]{block.method_9518().getString(), "Bloc · " + id});
        });
        class_7923.field_41178.forEach(item -> {
            class_2960 id = class_7923.field_41178.method_10221(item);
            if (seen.add("i:" + id)) registry.add(new String[]{item.method_7848().getString(), "Objet · " + id});
        });
        registry.addAll(LanguageItemMatcher.potionDictionaryEntries(class_310.method_1551()));
        class_7923.field_41177.forEach(type -> {
            class_2960 id = class_7923.field_41177.method_10221(type);
            // Only the minecraft:player entity type is left out of the entity rows.
            if (!id.equals(class_2960.method_60655("minecraft", "player"))) registry.add(new String[]{type.method_5897().getString(), "Entité · " + id});
        });
        // Sorts by the lower-cased display name only; List.sort is stable, so rows with equal
        // names keep their insertion order.
        registry.sort(Comparator.comparing(entry -> entry[0].toLowerCase(Locale.FRENCH)));
        result.addAll(registry);
        return result;
    }

    /**
     * Wide mode caps the frame at 1040 × 580 with 10-pixel margins and adds a sidebar of w / 6
     * clamped to 150–174, a 64-pixel header and a 30-pixel footer. Example, 1280 × 720: w 1040, x
     * 120, side 173, contentX 296, contentW 864, h 580, y 70, contentH 486. Compact mode uses the
     * window minus 2-pixel margins, with no sidebar, a 36-pixel header and a 26-pixel strip: 640 ×
     * 360 gives contentY 64, contentW 636 and contentH 294.
     */
    private Layout layout() {
        boolean compact = compact();
        int margin = compact ? 2 : 10;
        int w = Math.max(1, Math.min(compact ? this.field_22789 - margin * 2 : 1040, this.field_22789 - margin * 2));
        int h = Math.max(1, Math.min(compact ? this.field_22790 - margin * 2 : 580, this.field_22790 - margin * 2));
        int x = (this.field_22789 - w) / 2, y = (this.field_22790 - h) / 2;
        int side = compact ? 0 : Math.min(174, Math.max(150, w / 6));
        int header = compact ? 36 : 64;
        int nav = compact ? 26 : 0;
        int contentX = x + side + (compact ? 0 : 3), contentY = y + header + nav;
        int contentW = w - side - (compact ? 0 : 3);
        int footer = compact ? 0 : 30;
        int contentH = h - header - nav - footer;
        return new Layout(x, y, w, h, side, header, nav, contentX, contentY, contentW, contentH);
    }

    /**
     * The waveform gets what is left after the buttons, two gaps and a reserved info height of 142
     * (126 compact), clamped to 30–100 (58 compact). Example, wide with h 476: 476 - 28 - 10 - 142
     * = 296, so waveH is 100; infoY lands 138 below y and infoH is 338.
     */
    private AudioLayout audioLayout(Layout l) {
        int x = l.contentX + 6, y = l.contentY + 5, w = l.contentW - 12, h = l.contentH - 10;
        int buttonH = compact() ? 22 : 28, gap = 5;

        // Reserve readable space below the analyzer for every microphone control.
        // The relative gaps keep the transcript, languages, devices and gain
        // inside their panel even in a small or normally scaled Minecraft window.
        int minimumInfoH = compact() ? 126 : 142;
        int maximumWaveH = compact() ? 58 : 100;
        int availableWaveH = h - buttonH - gap * 2 - minimumInfoH;
        int waveH = Math.max(30, Math.min(maximumWaveH, availableWaveH));

        int buttonY = y + waveH + gap;
        int buttonW = Math.max(1, (w - gap * 2) / 3);
        int infoY = buttonY + buttonH + gap;
        int infoH = Math.max(1, y + h - infoY);
        // Device rows start inputOffset below infoY, between 8 and 59 (55 compact); with infoH 338
        // that gives min(59, 244) = 59. Output and language rows follow 23 and 44 pixels lower,
        // and the gain row is pinned 21 pixels above the bottom.
        int inputOffset = Math.max(8, Math.min(compact() ? 55 : 59, infoH - 94));
        int inputY = infoY + inputOffset;
        int outputY = inputY + 23;
        int languageY = inputY + 44;
        int gainY = infoY + Math.max(0, infoH - 21);
        return new AudioLayout(x, y, w, waveH, buttonY, buttonH, gap, buttonW, infoY, infoH, inputY, outputY, languageY, gainY);
    }

    /**
     * The dialog is centred in the content area, with width clamped to 180–330 and height to
     * 76–98. Its button spans the width minus 20 and sits 9 pixels above the bottom edge.
     */
    private AccessLayout accessLayout(Layout l) {
        int w = Math.min(330, Math.max(180, l.contentW - 24)), h = Math.min(98, Math.max(76, l.contentH - 18));
        int x = l.contentX + (l.contentW - w) / 2, y = l.contentY + (l.contentH - h) / 2;
        int buttonH = 23;
        return new AccessLayout(x, y, w, h, x + 10, y + h - buttonH - 9, w - 20, buttonH);
    }

    /**
     * A fixed 164-pixel-tall dialog, 230–430 wide, centred horizontally and at least 4 pixels
     * below the content top. typeY and buttonY lie 96 and 134 pixels below its top, under the
     * field rows at 31 and 68.
     */
    private DictionaryEditorLayout dictionaryEditorLayout(Layout l) {
        int w = Math.min(430, Math.max(230, l.contentW - 24)), h = 164, x = l.contentX + (l.contentW - w) / 2, y = l.contentY + Math.max(4, (l.contentH - h) / 2);
        return new DictionaryEditorLayout(x, y, w, h, y + 96, y + h - 30);
    }

    /**
     * The left half holds the team field or invite buttons and the right half the player selector,
     * both 38 pixels below the top, and action rows start at 64. headerH grows from 106 to 133 for
     * operators to fit their extra row.
     */
    private TeamLayout teamLayout(Layout l) {
        int x = l.contentX + 6, y = l.contentY + 5, w = l.contentW - 12, gap = 5;
        int fieldW = (w - gap) / 2;
        int headerH = ManagerClientState.canManage() ? 133 : 106;
        return new TeamLayout(x, y, w, headerH, fieldW, x + fieldW + gap, y + 38, y + 64);
    }

    /**
     * Returns the online player at the wrapped index and stores the wrapped value back, or an
     * empty string when nobody is online.
     */
    private String selectedPlayerName() {
        var online = ManagerClientState.onlinePlayers();
        if (online.isEmpty()) return "";
        selectedOnlinePlayer = Math.floorMod(selectedOnlinePlayer, online.size());
        return online.get(selectedOnlinePlayer);
    }

    /**
     * Unknown types are labelled BLOC, the same fallback the type cycle ends in.
     */
    private String dictionaryTypeLabel() {
        return switch (dictionaryEditType) {
            case "item" -> "OBJET / INVENTAIRE";
            case "entity" -> "ENTITÉ";
            case "potion" -> "POTION";
            default -> "BLOC";
        };
    }

    /**
     * Either dimension alone triggers compact mode, so 800 × 400 is compact because its height is
     * under 420.
     */
    private boolean compact() { return this.field_22789 < 720 || this.field_22790 < 420; }
    /**
     * Each notice replaces the previous one and lasts 2.8 seconds from the call.
     */
    private void notice(String message) { notice = message; noticeUntil = System.currentTimeMillis() + 2800L; }

    /**
     * Returns the text unchanged when it fits; otherwise method_27523 cuts it to maxWidth - 8 and
     * an ellipsis is appended. Widths of 8 or less give an empty string, so slots that collapse
     * draw nothing.
     */
    private String trim(String text, int maxWidth) {
        if (maxWidth <= 8) return "";
        if (this.field_22793.method_1727(text) <= maxWidth) return text;
        return this.field_22793.method_27523(text, Math.max(1, maxWidth - 8)) + "…";
    }

    /**
     * Half-open test: the left and top edges are inside and the right and bottom edges are not, so
     * two touching rectangles never both match one point.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) { return mx >= x && mx < x + w && my >= y && my < y + h; }

    /**
     * Nothing is drawn when either side is 1 pixel or less; otherwise the fill covers everything
     * except a one-pixel border.
     */
    private static void panel(class_332 g, int x, int y, int w, int h, int fill, int border) {
        if (w <= 1 || h <= 1) return;
        g.method_25294(x, y, x + w, y + h, border);
        g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /**
     * sideW is 0 and navH 26 in compact mode, while wide mode has a sidebar width and navH 0;
     * right() and bottom() give the far edges of the frame.
     */
    @Environment(EnvType.CLIENT)
    private record Layout(int x, int y, int w, int h, int sideW, int headerH, int navH, int contentX, int contentY, int contentW, int contentH) {
        int right() { return x + w; }
        int bottom() { return y + h; }
    }

    @Environment(EnvType.CLIENT)
    private record AccessLayout(int x, int y, int w, int h, int buttonX, int buttonY, int buttonW, int buttonH) {}
    /**
     * Absolute screen positions for the Audio tab; waveH is a height, and buttonW is the width of
     * the first two buttons, with the third taking the remainder.
     */
    @Environment(EnvType.CLIENT)
    private record AudioLayout(int x, int y, int w, int waveH, int buttonY, int buttonH, int gap, int buttonW, int infoY, int infoH, int inputY, int outputY, int languageY, int gainY) {}
    @Environment(EnvType.CLIENT)
    private record DictionaryEditorLayout(int x, int y, int w, int h, int typeY, int buttonY) {}
    @Environment(EnvType.CLIENT)
    private record TeamLayout(int x, int y, int w, int headerH, int fieldW, int playerX, int fieldY, int buttonY) {}
}
