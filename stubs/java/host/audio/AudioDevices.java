// Stand-in for the audio devices (Java Sound): the provider of one microphone and one speaker mixer. See README "Stand-ins".
package host.audio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Listed in META-INF/services. The microphone reads the WAV file named by the system property
 * lorredor.microphone (silence without one); when that property is "none" there is no microphone
 * mixer at all. The speaker appends what it plays to lorredor.runDir/speaker.wav.
 */
public final class AudioDevices extends MixerProvider {
    public static final String MICROPHONE = "Micro LorreDor (stand-in)";
    public static final String SPEAKER = "Haut-parleur LorreDor (stand-in)";
    // Java Sound tells mixers apart by their Info objects' identity, so both mixers are shared.
    static final StandInMixer MICROPHONE_MIXER = new StandInMixer(MICROPHONE, "Reads the WAV file named by lorredor.microphone", true);
    static final StandInMixer SPEAKER_MIXER = new StandInMixer(SPEAKER, "Writes what it plays to speaker.wav", false);

    /** Makes the two mixers the default lines of AudioSystem.getLine; call before first use. */
    public static void install() {
        System.setProperty("javax.sound.sampled.TargetDataLine", AudioDevices.class.getName() + "#" + MICROPHONE);
        System.setProperty("javax.sound.sampled.SourceDataLine", AudioDevices.class.getName() + "#" + SPEAKER);
    }

    static boolean hasMicrophone() {
        return !"none".equals(System.getProperty("lorredor.microphone"));
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return hasMicrophone()
                ? new Mixer.Info[] {MICROPHONE_MIXER.getMixerInfo(), SPEAKER_MIXER.getMixerInfo()}
                : new Mixer.Info[] {SPEAKER_MIXER.getMixerInfo()};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == SPEAKER_MIXER.getMixerInfo()) {
            return SPEAKER_MIXER;
        }
        if (info == MICROPHONE_MIXER.getMixerInfo() && hasMicrophone()) {
            return MICROPHONE_MIXER;
        }
        throw new IllegalArgumentException("No such mixer: " + info);
    }
}
