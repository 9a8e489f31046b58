package fr.lorredor.client;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Text helpers shared by the recognizer and the matcher. Aliases and recognized phrases go
 * through the same normalize(), so both sides compare as lowercase words without accents.
 */
@Environment(EnvType.CLIENT)
final class RecognitionText {
    /**
     * Aliases shorter than this are dropped. Three characters keeps short names such as "arc" or
     * "egg" and matches the server dictionary's minimum.
     */
    private static final int MIN_ALIAS_LENGTH = 3;
    private static final Pattern ACCENTS = Pattern.compile("[\\u0300-\\u036f]+");
    private static final Pattern SEPARATORS = Pattern.compile("[^\\p{L}\\p{N}]+");

    private RecognitionText() {
    }

    /**
     * Lowercase words separated by single spaces. Accents are stripped so that an alias typed as
     * "epee" still matches "épée" from the recognizer. Apostrophes, hyphens, underscores and any
     * other punctuation become spaces. For example, "L'Épée  en-or !" gives "l epee en or".
     */
    static String normalize(String value) {
        if (value == null) return "";
        String text = Normalizer.normalize(value.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        text = ACCENTS.matcher(text).replaceAll("").replace("œ", "oe").replace("æ", "ae");
        text = Normalizer.normalize(text, Normalizer.Form.NFC);
        return SEPARATORS.matcher(text).replaceAll(" ").trim();
    }

    static boolean isUsableAlias(String normalized) {
        return normalized != null && !normalized.isBlank() && normalized.length() >= MIN_ALIAS_LENGTH;
    }

    /**
     * True when alias appears as whole words of the text: "arc" matches "un arc" but not "arcade".
     * Both arguments must already be normalized.
     */
    static boolean containsAlias(String normalizedText, String alias) {
        if (normalizedText == null || alias == null || alias.isBlank()) return false;
        return (" " + normalizedText + " ").contains(" " + alias + " ");
    }

    /**
     * Vosk writes UTF-8 bytes, but JNA turns them into a String with the platform's native
     * encoding. Encoding the String back with that encoding restores the original bytes, which are
     * then read as UTF-8. The input comes back unchanged when the encoding is UTF-8 or unknown, or
     * when the round trip does not give valid UTF-8 (the text was not mis-decoded after all).
     */
    static String decodeNativeUtf8(String json, String encodingName) {
        if (json == null || encodingName == null || encodingName.isBlank()) return json;
        Charset charset;
        try {
            charset = Charset.forName(encodingName);
        } catch (Exception ignored) {
            return json;
        }
        if (charset.equals(StandardCharsets.UTF_8) || !charset.canEncode()) return json;
        try {
            ByteBuffer bytes = charset.newEncoder().encode(CharBuffer.wrap(json));
            return StandardCharsets.UTF_8.newDecoder().decode(bytes).toString();
        } catch (CharacterCodingException ignored) {
            return json;
        }
    }
}
