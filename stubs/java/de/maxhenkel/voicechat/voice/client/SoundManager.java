// Stand-in for Simple Voice Chat (internals reached by reflection): lists playback devices. See README "Stand-ins".
package de.maxhenkel.voicechat.voice.client;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public final class SoundManager {
    private SoundManager() {}

    /** Names of the Java Sound mixers that have playback lines. */
    public static List<String> getAllSpeakers() {
        return mixerNames(SourceDataLine.class);
    }

    public static List<String> mixerNames(Class<? extends Line> lineClass) {
        List<String> names = new ArrayList<>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            try {
                if (AudioSystem.getMixer(info).isLineSupported(new Line.Info(lineClass))) {
                    names.add(info.getName());
                }
            } catch (Exception ignored) {
                // A mixer that cannot be queried is left out.
            }
        }
        return names;
    }
}
