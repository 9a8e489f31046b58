// Stand-in for Simple Voice Chat (internals reached by reflection): lists capture devices. See README "Stand-ins".
package de.maxhenkel.voicechat.voice.client.microphone;

import de.maxhenkel.voicechat.voice.client.SoundManager;

import java.util.List;

import javax.sound.sampled.TargetDataLine;

public final class MicrophoneManager {
    private MicrophoneManager() {}

    /** Names of the Java Sound mixers that have capture lines. */
    public static List<String> deviceNames() {
        return SoundManager.mixerNames(TargetDataLine.class);
    }
}
