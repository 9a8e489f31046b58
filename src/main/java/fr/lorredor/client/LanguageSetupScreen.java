/*
 * Draws a setup panel for audio devices and downloadable language packs, and turns left clicks and
 * wheel motion into preference changes, pack installs and a return to the parent. In first-run
 * mode it starts an AudioSetupProbe and shows an audio column beside or above the language list,
 * depending on whether layout() reports a wide panel; otherwise only the language list is shown.
 * Drawing (method_25394) and hit testing (method_25402, method_25401) each recompute layout() and
 * repeat the same offsets: 34 pixels per language header and 76 per variant of the one expanded
 * language. Any geometry change must therefore be made on both sides. The mutable state they share
 * is expandedLanguage, languageScroll and the timed notice.
 */
package fr.lorredor.client;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
final class LanguageSetupScreen extends class_437 {
    /**
     * Colours are ARGB ints with a fully opaque top byte, used both for fills and for text.
     */
    private static final int BG = 0xFF070A12;
    private static final int PANEL = 0xFF101827;
    private static final int PANEL_HOVER = 0xFF17243A;
    private static final int BORDER = 0xFF2B3B58;
    private static final int PURPLE = 0xFFA989FF;
    private static final int CYAN = 0xFF48DED4;
    private static final int GREEN = 0xFF5EE89C;
    private static final int RED = 0xFFFF6C82;
    private static final int WHITE = 0xFFEFF4FF;
    private static final int MUTED = 0xFF8998B3;

    private final class_437 parent;
    private final boolean firstRun;
    /**
     * Started only in first-run mode by method_25426, restarted when the input device changes, and
     * closed by both method_25419 and method_25432.
     */
    private final AudioSetupProbe probe = new AudioSetupProbe();
    /**
     * A blank notice is never drawn; a non-blank one shows until System.currentTimeMillis()
     * reaches noticeUntil.
     */
    private String notice = "";
    private long noticeUntil;
    /**
     * Starts expanded on the saved primary language, or on "fr_fr" when none is saved; the empty
     * string later means every language is collapsed.
     */
    private String expandedLanguage = MicrophonePreferences.primaryLanguage().isBlank()
            ? "fr_fr" : MicrophonePreferences.primaryLanguage();
    /**
     * Pixel offset into the language list, clamped to the range 0 to (content height minus visible
     * height) when drawing, toggling and scrolling.
     */
    private int languageScroll;

    LanguageSetupScreen(class_437 parent, boolean firstRun) {
        super(class_2561.method_43470("Configuration de Voice Destroy"));
        this.parent = parent;
        this.firstRun = firstRun;
    }

    @Override
    protected void method_25426() {
        // The audio column is drawn only in first-run mode, so the probe is started only then.
        if (firstRun) probe.start();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    protected void method_57734(float delta) {
        // No blur behind this screen.
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_25294(0, 0, field_22789, field_22790, BG);
        // Two-colour band from the top to half the height; Math.max(1, ...) keeps it at least one
        // pixel tall on a tiny window.
        context.method_25296(0, 0, field_22789, Math.max(1, field_22790 / 2), 0xFF151733, BG);
        Layout layout = layout();
        panel(context, layout.x, layout.y, layout.w, layout.h, 0xFF0B101D, BORDER);
        context.method_25303(field_22793, firstRun ? "BIENVENUE DANS VOICE DESTROY" : "LANGUES & INSTALLATION",
                layout.x + 14, layout.y + 13, WHITE);
        context.method_25303(field_22793, firstRun
                ? "Configurez votre son et installez au moins une langue."
                : "Choisissez vos modèles vocaux · ils restent disponibles hors ligne.", layout.x + 14, layout.y + 29, MUTED);
        // Right-aligned status: the text is trimmed to half the panel width, then its own width
        // plus 14 pixels of padding is taken from the right edge; both trim calls must match or
        // the text drifts.
        context.method_25303(field_22793, trim(LanguagePackManager.catalogStatus(), layout.w / 2),
                layout.x + layout.w - field_22793.method_1727(trim(LanguagePackManager.catalogStatus(), layout.w / 2)) - 14,
                layout.y + 13, CYAN);

        // Three arrangements: language list only, audio and languages side by side, or audio
        // stacked above the languages.
        if (!firstRun) {
            drawLanguages(context, layout.x + 10, layout.contentY, layout.w - 20, layout.contentH, mouseX, mouseY);
        } else if (layout.wide) {
            drawAudio(context, layout.audioX, layout.contentY, layout.columnW, layout.contentH, mouseX, mouseY);
            drawLanguages(context, layout.languageX, layout.contentY, layout.columnW, layout.contentH, mouseX, mouseY);
        } else {
            // The audio block gets 45% of the content height, but never less than 126, so it stays
            // above handleAudioClick's 120-pixel threshold. For example, contentH 200 gives 90,
            // raised to 126, which leaves 200 - 126 - 5 = 69 for the languages. method_25402 and
            // method_25401 repeat this formula.
            int audioH = Math.max(126, layout.contentH * 45 / 100);
            drawAudio(context, layout.audioX, layout.contentY, layout.columnW, audioH, mouseX, mouseY);
            drawLanguages(context, layout.languageX, layout.contentY + audioH + 5, layout.columnW,
                    layout.contentH - audioH - 5, mouseX, mouseY);
        }

        // The button row sits 31 pixels above the panel bottom. The finish width is a quarter of
        // the panel clamped to 110..190, so w 600 gives 150 and w 1000 gives 190. method_25402
        // repeats both values.
        int buttonY = layout.y + layout.h - 31;
        int finishW = Math.min(190, Math.max(110, layout.w / 4));
        button(context, layout.x + layout.w - finishW - 10, buttonY, finishW, 22,
                firstRun ? "TERMINER LA CONFIGURATION" : "ENREGISTRER ET FERMER", mouseX, mouseY, GREEN, true);
        if (firstRun) {
            // Drawn as plain text with no panel; method_25402 builds its clickable box from the
            // width of this same label.
            String noMic = MicrophonePreferences.noMicrophone() ? "Mode sans microphone activé" : "Je n'ai pas de microphone";
            context.method_25303(field_22793, noMic, layout.x + 12, buttonY + 7,
                    MicrophonePreferences.noMicrophone() ? GREEN : 0xFF5F6B80);
        }
        // The notice box is sized to the text plus 20 pixels, capped at the panel width minus 20,
        // centred, and placed 25 pixels above the button row.
        if (!notice.isBlank() && System.currentTimeMillis() < noticeUntil) {
            int nw = Math.min(layout.w - 20, field_22793.method_1727(notice) + 20);
            panel(context, layout.x + (layout.w - nw) / 2, buttonY - 25, nw, 20, 0xFF202B40, PURPLE);
            context.method_25300(field_22793, trim(notice, nw - 10), layout.x + layout.w / 2, buttonY - 19, WHITE);
        }
    }

    /**
     * Always draws the status line and level meter; the device selectors and test buttons appear
     * only from 120 pixels of height, and the gain row only from 153.
     */
    private void drawAudio(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY) {
        panel(context, x, y, w, h, PANEL, BORDER);
        context.method_25303(field_22793, "1 · SON", x + 10, y + 9, PURPLE);
        context.method_25303(field_22793, trim(probe.status(), w - 64), x + 52, y + 9, WHITE);
        int meterY = y + 27;
        context.method_25294(x + 10, meterY, x + w - 10, meterY + 7, 0xFF26334B);
        // The meter width scales with probe.level(), so a 300-wide column at level 0.5 fills 140
        // pixels; the gradient's far end turns RED above 0.82.
        int fill = Math.round((w - 20) * probe.level());
        context.method_25296(x + 10, meterY, x + 10 + fill, meterY + 7, PURPLE,
                probe.level() > 0.82F ? RED : CYAN);
        // handleAudioClick returns early at this same threshold, so controls that are not drawn
        // cannot be clicked.
        if (h < 120) return;
        // The offsets 42, +24 and +50 are repeated exactly in handleAudioClick.
        int selectorY = y + 42;
        selector(context, "ENTRÉE", MicrophonePreferences.inputDevice(), x + 10, selectorY, w - 20, mouseX, mouseY, PURPLE);
        selector(context, "SORTIE", MicrophonePreferences.outputDevice(), x + 10, selectorY + 24, w - 20, mouseX, mouseY, CYAN);
        int controlsY = selectorY + 50;
        // Two buttons with a 5-pixel gap between 10-pixel margins. The second takes w - 25 - half
        // and absorbs any odd pixel: w 300 gives half 137 and a second button of 138.
        int half = (w - 25) / 2;
        button(context, x + 10, controlsY, half, 22, "ÉCOUTER LE MICRO", mouseX, mouseY, PURPLE, true);
        button(context, x + 15 + half, controlsY, w - 25 - half, 22, "TEST HAUT-PARLEUR", mouseX, mouseY, CYAN, true);
        // The gain readout uses the French locale, so the decimal separator is a comma; the two
        // step buttons sit 54 and 30 pixels in from the right edge.
        if (h >= 153) {
            context.method_25303(field_22793, String.format(Locale.FRENCH,
                    "GAIN  %.2f×", MicrophonePreferences.inputGain()), x + 10, controlsY + 33, MUTED);
            button(context, x + w - 54, controlsY + 27, 20, 20, "\u2212", mouseX, mouseY, PURPLE, true);
            button(context, x + w - 30, controlsY + 27, 20, 20, "+", mouseX, mouseY, CYAN, true);
        }
    }

    private void drawLanguages(class_332 context, int x, int y, int w, int h, int mouseX, int mouseY) {
        panel(context, x, y, w, h, PANEL, BORDER);
        String heading = firstRun ? "2 · LANGUES" : "LANGUES DISPONIBLES";
        context.method_25303(field_22793, heading, x + 10, y + 9, CYAN);
        // The hint starts 10 pixels after the heading, whose width differs between the two modes.
        int hintX = Math.max(82, 20 + field_22793.method_1727(heading));
        // The hint gets whatever width remains after hintX and a 14-pixel right pad, and vanishes
        // through trim when that width is 8 or less.
        context.method_25303(field_22793, trim("SMALL ≈300 Mo RAM · NORMAL jusqu’à 16 Go RAM", w - hintX - 14),
                x + hintX, y + 9, MUTED);
        List<LanguagePackManager.CatalogLanguage> languages = LanguagePackManager.catalogLanguages();
        int top = y + 29;
        int bottom = y + h - 7;
        int total = languageContentHeight(languages);
        // Clamp against the current content height, since expanding or collapsing changes it. For
        // example, total 322 and visible 150 allow 0..172. bottom - top equals h - 36, the
        // viewport method_25401 uses.
        languageScroll = Math.max(0, Math.min(languageScroll, Math.max(0, total - Math.max(1, bottom - top))));
        // Rows are laid out from the unscrolled top minus the offset; method_44379 receives the
        // visible rectangle before the loop and method_44380 closes it afterwards.
        int rowY = top - languageScroll;
        context.method_44379(x + 2, top, x + w - 2, bottom);
        for (LanguagePackManager.CatalogLanguage language : languages) {
            drawLanguageHeader(context, language, x + 8, rowY, w - 16, mouseX, mouseY);
            // A header is 30 pixels plus a 4-pixel gap, and a variant card is 72 plus 4.
            // handleLanguageClick and languageContentHeight step by the same 34 and 76.
            rowY += 34;
            if (language.id().equals(expandedLanguage)) {
                for (LanguagePackManager.CatalogPack pack : language.variants()) {
                    drawVariant(context, pack, x + 14, rowY, w - 28, 72, mouseX, mouseY);
                    rowY += 76;
                }
            }
        }
        context.method_44380();
    }

    private void drawLanguageHeader(class_332 context, LanguagePackManager.CatalogLanguage language,
                                    int x, int y, int w, int mouseX, int mouseY) {
        boolean expanded = language.id().equals(expandedLanguage);
        boolean installed = LanguagePackManager.isInstalled(language.id());
        // Primary and secondary marks count only when the language is installed, so a preference
        // naming an uninstalled language shows as NON INSTALLÉE.
        boolean primary = language.id().equals(MicrophonePreferences.primaryLanguage()) && installed;
        boolean secondary = language.id().equals(MicrophonePreferences.secondaryLanguage()) && installed;
        int accent = primary ? GREEN : secondary ? CYAN : PURPLE;
        boolean hover = inside(mouseX, mouseY, x, y, w, 30);
        panel(context, x, y, w, 30, hover ? PANEL_HOVER : 0xFF0C1422, expanded ? accent : BORDER);
        context.method_25303(field_22793, expanded ? "▼" : "▶", x + 8, y + 11, accent);
        context.method_25303(field_22793, language.nativeName(), x + 23, y + 7, WHITE);
        // For example, an installed language with two variants and "small" installed reads "FR_FR
        // · 2 choix · SMALL".
        String detail = language.id().toUpperCase(Locale.ROOT) + " · " + language.variants().size() + " choix"
                + (installed ? " · " + LanguagePackManager.installedVariant(language.id()).toUpperCase(Locale.ROOT) : "");
        context.method_25303(field_22793, trim(detail, w / 2), x + 23, y + 18, MUTED);
        String badge = primary ? "PRINCIPALE" : secondary ? "SECONDAIRE" : installed ? "INSTALLÉE" : "NON INSTALLÉE";
        // The badge is right-aligned 8 pixels from the edge and takes the accent colour only when
        // installed.
        context.method_25303(field_22793, badge, x + w - field_22793.method_1727(badge) - 8, y + 11,
                installed ? accent : MUTED);
    }

    private void drawVariant(class_332 context, LanguagePackManager.CatalogPack pack, int x, int y,
                             int w, int h, int mouseX, int mouseY) {
        boolean installed = LanguagePackManager.isInstalled(pack.id(), pack.variant());
        // True when the language is installed under a different variant, so the badge and button
        // offer a replacement instead of a plain download.
        boolean anotherVariant = LanguagePackManager.isInstalled(pack.id()) && !installed;
        boolean primary = pack.id().equals(MicrophonePreferences.primaryLanguage()) && installed;
        boolean secondary = pack.id().equals(MicrophonePreferences.secondaryLanguage()) && installed;
        LanguagePackManager.TransferState state = LanguagePackManager.state(pack.id(), pack.variant());
        // Variants named "small" use CYAN and every other variant uses PURPLE, for the border,
        // title and download button.
        int accent = pack.variant().equals("small") ? CYAN : PURPLE;
        boolean hover = inside(mouseX, mouseY, x, y, w, h);
        panel(context, x, y, w, h, hover ? PANEL_HOVER : 0xFF0A111D, installed ? (primary ? GREEN : accent) : BORDER);
        String title = pack.variantName().toUpperCase(Locale.ROOT) + (pack.recommended() ? " · RECOMMANDÉ" : " · HAUTE PRÉCISION");
        context.method_25303(field_22793, title, x + 9, y + 7, installed ? GREEN : accent);
        // Sizes of 1 GiB or more show one decimal in Go, for example 1,610,612,736 bytes as "1,5
        // Go" in the French locale; smaller sizes round to whole Mo, so 52,428,800 bytes gives "50
        // Mo".
        String size = pack.archiveSize() >= 1024L * 1024L * 1024L
                ? String.format(Locale.FRENCH, "%.1f Go", pack.archiveSize() / 1_073_741_824d)
                : Math.round(pack.archiveSize() / 1_048_576d) + " Mo";
        String badge = installed ? "INSTALLÉ" : anotherVariant ? "REMPLACE "
                + LanguagePackManager.installedVariant(pack.id()).toUpperCase(Locale.ROOT) : size;
        context.method_25303(field_22793, trim(badge, w / 3),
                x + w - field_22793.method_1727(trim(badge, w / 3)) - 8, y + 7, installed ? GREEN : MUTED);
        context.method_25303(field_22793, trim(pack.description(), w - 18), x + 9, y + 20, WHITE);
        // Once a transfer has ended, its outcome (such as "Échec · empreinte SHA-256 incorrecte")
        // takes the hardware line, so a refused pack says why.
        boolean outcome = !state.busy() && !state.message().isBlank();
        // Outcome text is red only when it starts with "Échec"; other outcomes stay MUTED.
        context.method_25303(field_22793, trim(outcome ? state.message() : pack.hardware() + " · téléchargement " + size, w - 18),
                x + 9, y + 33, outcome && state.message().startsWith("Échec") ? RED : MUTED);

        // While a transfer runs, the progress bar and live message replace the buttons, and
        // handleVariantClick ignores clicks. A progress of 0.25 on a 200-wide bar fills 45 pixels
        // after the 18-pixel inset.
        if (state.busy()) {
            int barY = y + h - 9;
            context.method_25294(x + 9, barY, x + w - 9, barY + 4, 0xFF2A354B);
            context.method_25296(x + 9, barY, x + 9 + (int) ((w - 18) * state.progress()), barY + 4, PURPLE, CYAN);
            context.method_25303(field_22793, trim(state.message(), w - 18), x + 9, y + h - 21, WHITE);
        } else {
            // With the fixed card height of 72, this is y + 51, the value handleVariantClick
            // hard-codes.
            int buttonY = y + h - 21;
            if (!installed) {
                String action = anotherVariant ? "REMPLACER PAR " + pack.variantName().toUpperCase(Locale.ROOT)
                        : "TÉLÉCHARGER " + pack.variantName().toUpperCase(Locale.ROOT);
                button(context, x + 9, buttonY, w - 18, 16, action, mouseX, mouseY, accent, true);
            } else {
                // Same split as the audio buttons: a 9-pixel margin on each side and a 5-pixel gap
                // between.
                int half = (w - 23) / 2;
                // Passing !primary draws both buttons without hover and in MUTED text once this
                // pack is primary.
                button(context, x + 9, buttonY, half, 16, primary ? "PRINCIPALE" : "CHOISIR PRINCIPALE",
                        mouseX, mouseY, GREEN, !primary);
                button(context, x + 14 + half, buttonY, w - 23 - half, 16,
                        primary ? "ACTIVE" : secondary ? "RETIRER SECONDAIRE" : "AJOUTER SECONDAIRE", mouseX, mouseY, CYAN, !primary);
            }
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled here; other buttons go straight to super.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        Layout layout = layout();
        int buttonY = layout.y + layout.h - 31;
        int finishW = Math.min(190, Math.max(110, layout.w / 4));
        // The finish button is tested first, so it wins over anything that overlaps it.
        if (inside(mouseX, mouseY, layout.x + layout.w - finishW - 10, buttonY, finishW, 22)) {
            finish();
            return true;
        }
        // The hit box starts at x + 8, while the text is drawn at x + 12, and is 8 pixels wider
        // than the label, so it covers the text with a small margin.
        int noMicWidth = field_22793.method_1727(MicrophonePreferences.noMicrophone()
                ? "Mode sans microphone activé" : "Je n'ai pas de microphone") + 8;
        if (firstRun && inside(mouseX, mouseY, layout.x + 8, buttonY, noMicWidth, 22)) {
            MicrophonePreferences.setNoMicrophone(!MicrophonePreferences.noMicrophone());
            notice(MicrophonePreferences.noMicrophone() ? "Mode sans microphone activé" : "Microphone réactivé");
            return true;
        }

        // Outside first-run mode only the full-width language list is clickable, with the same
        // bounds method_25394 uses.
        if (!firstRun) {
            if (handleLanguageClick(layout.x + 10, layout.contentY, layout.w - 20, layout.contentH, mouseX, mouseY)) {
                return true;
            }
            return super.method_25402(mouseX, mouseY, button);
        }

        int audioX = layout.audioX;
        int audioY = layout.contentY;
        // Rebuilds the audio and language boxes with the same wide/stacked formulas as
        // method_25394, so clicks land where things are drawn.
        int audioH = layout.wide ? layout.contentH : Math.max(126, layout.contentH * 45 / 100);
        if (handleAudioClick(audioX, audioY, layout.columnW, audioH, mouseX, mouseY)) return true;
        int languageY = layout.wide ? layout.contentY : layout.contentY + audioH + 5;
        int languageH = layout.wide ? layout.contentH : layout.contentH - audioH - 5;
        if (handleLanguageClick(layout.languageX, languageY, layout.columnW, languageH, mouseX, mouseY)) return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    private boolean handleAudioClick(int x, int y, int w, int h, double mouseX, double mouseY) {
        if (h < 120) return false;
        int selectorY = y + 42;
        // Must equal selector's labelW, so only the arrow button, not the label, reacts.
        int labelW = 52;
        int bx = x + 10 + labelW;
        int bw = w - 20 - labelW;
        if (inside(mouseX, mouseY, bx, selectorY, bw, 20)) {
            // A click on the left half steps back one device and a click on the right half steps
            // forward; with bw 200, a click at bx + 50 gives -1.
            String selected = cycle(AudioDeviceManager.inputDevices(), MicrophonePreferences.inputDevice(),
                    mouseX < bx + bw / 2d ? -1 : 1);
            MicrophonePreferences.setInputDevice(selected);
            // Only an input change restarts the probe, so the meter and status follow the newly
            // chosen microphone.
            probe.restart();
            notice("Entrée · " + selected);
            return true;
        }
        if (inside(mouseX, mouseY, bx, selectorY + 24, bw, 20)) {
            String selected = cycle(AudioDeviceManager.outputDevices(), MicrophonePreferences.outputDevice(),
                    mouseX < bx + bw / 2d ? -1 : 1);
            MicrophonePreferences.setOutputDevice(selected);
            notice("Sortie · " + selected);
            return true;
        }
        int controlsY = selectorY + 50;
        int half = (w - 25) / 2;
        if (inside(mouseX, mouseY, x + 10, controlsY, half, 22)) {
            probe.playRecent();
            return true;
        }
        if (inside(mouseX, mouseY, x + 15 + half, controlsY, w - 25 - half, 22)) {
            probe.playTone();
            return true;
        }
        if (h >= 153 && inside(mouseX, mouseY, x + w - 54, controlsY + 27, 20, 20)) {
            // Each click moves the gain by 0.25; the readout shows the value returned by
            // inputGain() on the next frame.
            MicrophonePreferences.setInputGain(MicrophonePreferences.inputGain() - 0.25f);
            return true;
        }
        if (h >= 153 && inside(mouseX, mouseY, x + w - 30, controlsY + 27, 20, 20)) {
            MicrophonePreferences.setInputGain(MicrophonePreferences.inputGain() + 0.25f);
            return true;
        }
        return false;
    }

    private boolean handleLanguageClick(int x, int y, int w, int h, double mouseX, double mouseY) {
        List<LanguagePackManager.CatalogLanguage> languages = LanguagePackManager.catalogLanguages();
        int top = y + 29;
        int bottom = y + h - 7;
        // Clicks above or below the visible list are ignored, so rows scrolled out of view cannot
        // be hit.
        if (mouseY < top || mouseY >= bottom) return false;
        int rowY = top - languageScroll;
        for (LanguagePackManager.CatalogLanguage language : languages) {
            int rowX = x + 8;
            int rowW = w - 16;
            if (inside(mouseX, mouseY, rowX, rowY, rowW, 30)) {
                // Clicking the expanded header collapses it to "", and clicking another header
                // replaces it, so at most one language is open.
                expandedLanguage = language.id().equals(expandedLanguage) ? "" : language.id();
                // The list may have shrunk after a collapse, so the scroll is clamped again at
                // once instead of waiting for the next draw.
                languageScroll = Math.max(0, Math.min(languageScroll,
                        Math.max(0, languageContentHeight(languages) - Math.max(1, bottom - top))));
                return true;
            }
            rowY += 34;
            if (!language.id().equals(expandedLanguage)) continue;
            for (LanguagePackManager.CatalogPack pack : language.variants()) {
                int variantX = x + 14;
                int variantW = w - 28;
                if (inside(mouseX, mouseY, variantX, rowY, variantW, 72)) {
                    // Any click inside a card is consumed by handleVariantClick, even one that
                    // misses its buttons.
                    return handleVariantClick(pack, variantX, rowY, variantW, mouseX, mouseY);
                }
                rowY += 76;
            }
        }
        return false;
    }

    /**
     * Always returns true, so a click anywhere on a card never reaches other handlers.
     */
    private boolean handleVariantClick(LanguagePackManager.CatalogPack pack, int x, int y, int w,
                                       double mouseX, double mouseY) {
        LanguagePackManager.TransferState state = LanguagePackManager.state(pack.id(), pack.variant());
        // Clicks are swallowed while this variant is transferring, matching the bar that replaces
        // the buttons.
        if (state.busy()) return true;
        boolean installed = LanguagePackManager.isInstalled(pack.id(), pack.variant());
        // Must match drawVariant's y + h - 21 for the 72-pixel card.
        int buttonY = y + 51;
        if (!installed) {
            if (!inside(mouseX, mouseY, x + 9, buttonY, w - 18, 16)) return true;
            notice("Téléchargement de " + pack.nativeName() + " · " + pack.variantName());
            // The completion callback is skipped when field_22787 is null and otherwise handed to
            // field_22787.execute. Once the pack is installed, it becomes the primary language
            // only if no pack is active yet; the language configuration is then reloaded.
            LanguagePackManager.install(pack.id(), pack.variant(), () -> {
                if (field_22787 == null) return;
                field_22787.execute(() -> {
                    if (LanguagePackManager.isInstalled(pack.id(), pack.variant())
                            && LanguagePackManager.activePacks().isEmpty()) {
                        MicrophonePreferences.setPrimaryLanguage(pack.id());
                    }
                    LorreDorClient.reloadLanguageConfiguration();
                });
            });
            return true;
        }
        int half = (w - 23) / 2;
        if (inside(mouseX, mouseY, x + 9, buttonY, half, 16)) {
            LorreDorClient.setPrimaryLanguage(pack.id());
            notice(pack.nativeName() + " · " + pack.variantName() + " est la langue principale");
            return true;
        }
        // The secondary toggle is refused for the primary language, matching the disabled look
        // drawn for it.
        if (inside(mouseX, mouseY, x + 14 + half, buttonY, w - 23 - half, 16)
                && !pack.id().equals(MicrophonePreferences.primaryLanguage())) {
            // Setting the secondary to the pack that already holds it clears it with ""; otherwise
            // the pack becomes secondary. The notice below reads the new state, so equality then
            // means it was just added.
            LorreDorClient.setSecondaryLanguage(pack.id().equals(MicrophonePreferences.secondaryLanguage()) ? "" : pack.id());
            notice(pack.id().equals(MicrophonePreferences.secondaryLanguage())
                    ? pack.nativeName() + " ajoutée en secondaire" : "Langue secondaire retirée");
            return true;
        }
        return true;
    }

    /**
     * Each wheel event moves the list by exactly 28 pixels in the direction of Math.signum,
     * whatever its magnitude. A positive amount reduces the offset, for example from 40 to 12.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout layout = layout();
        if (!firstRun) {
            int languageX = layout.x + 10, languageY = layout.contentY, languageW = layout.w - 20, languageH = layout.contentH;
            if (inside(mouseX, mouseY, languageX, languageY, languageW, languageH)) {
                // h - 36 equals bottom - top in drawLanguages, so both use the same scroll limit.
                int viewport = Math.max(1, languageH - 36);
                int max = Math.max(0, languageContentHeight(LanguagePackManager.catalogLanguages()) - viewport);
                languageScroll = Math.max(0, Math.min(max, languageScroll - (int) Math.signum(verticalAmount) * 28));
                return true;
            }
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // Same stacked/wide formulas as method_25394, so the wheel only acts over the drawn list.
        int audioH = layout.wide ? layout.contentH : Math.max(126, layout.contentH * 45 / 100);
        int languageY = layout.wide ? layout.contentY : layout.contentY + audioH + 5;
        int languageH = layout.wide ? layout.contentH : layout.contentH - audioH - 5;
        if (inside(mouseX, mouseY, layout.languageX, languageY, layout.columnW, languageH)) {
            int viewport = Math.max(1, languageH - 36);
            int max = Math.max(0, languageContentHeight(LanguagePackManager.catalogLanguages()) - viewport);
            languageScroll = Math.max(0, Math.min(max, languageScroll - (int) Math.signum(verticalAmount) * 28));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * For example, five languages with the expanded one having two variants give 5 × 34 + 2 × 76 =
     * 322. The result is at least 1, so an empty catalog still yields a positive height.
     */
    private int languageContentHeight(List<LanguagePackManager.CatalogLanguage> languages) {
        int height = 0;
        for (LanguagePackManager.CatalogLanguage language : languages) {
            height += 34;
            if (language.id().equals(expandedLanguage)) height += language.variants().size() * 76;
        }
        return Math.max(1, height);
    }

    private void finish() {
        // Setup cannot finish without an active pack unless no-microphone mode is on; the notice
        // explains why the panel stays open.
        if (LanguagePackManager.activePacks().isEmpty() && !MicrophonePreferences.noMicrophone()) {
            notice("Installez puis activez au moins une langue");
            return;
        }
        // The completion flag is saved before the reload, and method_25419 then closes the probe
        // and returns to the parent.
        MicrophonePreferences.setOnboardingComplete(true);
        LorreDorClient.reloadLanguageConfiguration();
        method_25419();
    }

    @Override
    public void method_25419() {
        probe.close();
        // When field_22787 is null, nothing is shown in place of this panel, but the probe is
        // already closed.
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override
    public void method_25432() {
        probe.close();
        super.method_25432();
    }

    /**
     * On an 854×480 window: margin 12, w 830, h 456, x 12, y 12, wide because 830 ≥ 680 and 456 ≥
     * 310, columnW (830 - 34) / 2 = 398, languageX 426, contentY 62, contentH 368.
     */
    private Layout layout() {
        int margin = field_22789 >= 700 && field_22790 >= 430 ? 12 : 4;
        int w = Math.max(240, Math.min(1060, field_22789 - margin * 2));
        int h = Math.max(220, Math.min(620, field_22790 - margin * 2));
        // The minimums of 240 and 220 can exceed a very small window, so the panel is clamped to
        // the screen again; x and y are then 0.
        w = Math.min(w, field_22789);
        h = Math.min(h, field_22790);
        int x = (field_22789 - w) / 2;
        int y = (field_22790 - h) / 2;
        boolean wide = w >= 680 && h >= 310;
        int contentY = y + 50;
        // 50 pixels are reserved at the top for the headings and 38 at the bottom for the button
        // row.
        int contentH = h - 88;
        int gap = 6;
        // Two columns plus the 6-pixel gap start 10 pixels in and leave 18 on the right; a single
        // column keeps 10 on each side.
        int columnW = wide ? (w - 28 - gap) / 2 : w - 20;
        int audioX = x + 10;
        int languageX = wide ? audioX + columnW + gap : audioX;
        return new Layout(x, y, w, h, wide, audioX, languageX, contentY, columnW, contentH);
    }

    private void selector(class_332 context, String label, String value, int x, int y, int w,
                          int mouseX, int mouseY, int accent) {
        int labelW = 52;
        context.method_25303(field_22793, label, x, y + 6, MUTED);
        // The value is trimmed to leave 40 pixels for the arrow marks and their spacing.
        button(context, x + labelW, y, w - labelW, 20, "‹  " + trim(value, w - labelW - 40) + "  ›",
                mouseX, mouseY, accent, true);
    }

    private void button(class_332 context, int x, int y, int w, int h, String label,
                        int mouseX, int mouseY, int accent, boolean enabled) {
        // Disabled buttons never show hover and draw with a dim border and MUTED text.
        boolean hover = enabled && inside(mouseX, mouseY, x, y, w, h);
        panel(context, x, y, w, h, hover ? PANEL_HOVER : 0xFF111A2A, enabled ? (hover ? accent : BORDER) : 0xFF252C3A);
        // Text is centred and placed at (h - 8) / 2, but never above 5, so a 16-high button gets 5
        // and a 22-high one gets 7.
        context.method_25300(field_22793, trim(label, w - 8), x + w / 2, y + Math.max(5, (h - 8) / 2),
                enabled ? (hover ? accent : WHITE) : MUTED);
    }

    private String cycle(List<String> values, String current, int direction) {
        // With no devices, the fixed default label is returned and saved as the selection.
        if (values.isEmpty()) return "Système par défaut";
        int index = values.indexOf(current);
        // An unknown current value counts as index 0, so the first step goes to the second entry
        // or, backwards, to the last.
        if (index < 0) index = 0;
        // floorMod wraps in both directions: index 0 with direction -1 on three devices gives 2.
        return values.get(Math.floorMod(index + direction, values.size()));
    }

    private void notice(String message) {
        notice = message;
        // Each new notice replaces the previous one and restarts a 3.2-second display.
        noticeUntil = System.currentTimeMillis() + 3200L;
    }

    private String trim(String value, int maxWidth) {
        // At 8 pixels or less there is no room for the ellipsis, so nothing is drawn.
        if (maxWidth <= 8) return "";
        if (field_22793.method_1727(value) <= maxWidth) return value;
        // method_27523 cuts the text to maxWidth - 8, leaving room for the appended "…".
        return field_22793.method_27523(value, Math.max(1, maxWidth - 8)) + "…";
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds: the right and bottom edges are outside, so adjacent boxes never both
        // match a point.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static void panel(class_332 context, int x, int y, int w, int h, int fill, int border) {
        // Boxes 1 pixel or less in either dimension are skipped, since the inner fill would have
        // no area.
        if (w <= 1 || h <= 1) return;
        // The border is a full rectangle, then the fill is drawn inset by 1 pixel, leaving a
        // 1-pixel outline.
        context.method_25294(x, y, x + w, y + h, border);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /**
     * Built fresh by layout() on every draw, click and scroll, so a window resize takes effect at
     * once.
     */
    @Environment(EnvType.CLIENT)
    private record Layout(int x, int y, int w, int h, boolean wide, int audioX, int languageX,
                          int contentY, int columnW, int contentH) {}
}
