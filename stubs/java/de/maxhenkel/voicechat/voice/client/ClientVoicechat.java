// Stand-in for Simple Voice Chat (internals reached by reflection): the voice client and its microphone capture. See README "Stand-ins".
package de.maxhenkel.voicechat.voice.client;

import de.maxhenkel.voicechat.VoicechatClient;
import de.maxhenkel.voicechat.VoicechatHost;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.config.ClientConfig;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * A daemon thread reads the microphone in 20 ms frames (960 samples, 48 kHz mono 16-bit) and fires
 * ClientSoundEvent with each. While muted or disabled the line is closed; it is opened again (from
 * the device named by the config's microphone entry, or the default line) once both are off, and
 * after reloadAudio.
 */
public final class ClientVoicechat {
    private static final AudioFormat FORMAT = new AudioFormat(48_000F, 16, 1, true, false);
    private static final int FRAME_SAMPLES = 960;

    private final Thread thread = new Thread(this::capture, "Voicechat-Capture");
    private volatile boolean running = true;
    private volatile boolean reload;

    ClientVoicechat() {
        thread.setDaemon(true);
    }

    void start() {
        thread.start();
    }

    /** Reopens the microphone on the device now chosen in the config. */
    public void reloadAudio() {
        reload = true;
    }

    void close() {
        running = false;
        thread.interrupt();
        if (thread != Thread.currentThread()) {
            try {
                thread.join(1_000L);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void capture() {
        TargetDataLine line = null;
        byte[] buffer = new byte[FRAME_SAMPLES * 2];
        boolean warned = false;
        while (running) {
            try {
                if (reload) {
                    reload = false;
                    line = close(line);
                }
                if (VoicechatHost.isMuted() || VoicechatHost.isDisabled()) {
                    line = close(line);
                    Thread.sleep(50L);
                    continue;
                }
                if (line == null) {
                    line = openMicrophone();
                    line.start();
                    warned = false;
                }
                if (line.read(buffer, 0, buffer.length) < buffer.length) {
                    continue;
                }
                short[] samples = new short[FRAME_SAMPLES];
                for (int i = 0; i < FRAME_SAMPLES; i++) {
                    samples[i] = (short) ((buffer[i * 2] & 0xFF) | (buffer[i * 2 + 1] << 8));
                }
                VoicechatHost.fire(ClientSoundEvent.class, new ClientSoundEvent(samples));
            } catch (InterruptedException exception) {
                break;
            } catch (Exception exception) {
                line = close(line);
                if (!warned) {
                    System.out.println("[voicechat] microphone unavailable: " + exception.getMessage());
                    warned = true;
                }
                try {
                    Thread.sleep(1_000L);
                } catch (InterruptedException interrupted) {
                    break;
                }
            }
        }
        close(line);
    }

    private static TargetDataLine openMicrophone() throws Exception {
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, FORMAT);
        ClientConfig config = VoicechatClient.CLIENT_CONFIG;
        String name = config == null ? "" : config.microphone.get();
        Mixer.Info chosen = null;
        for (Mixer.Info mixer : AudioSystem.getMixerInfo()) {
            if (chosen == null && mixer.getName().equals(name)) {
                chosen = mixer;
            }
        }
        TargetDataLine line = chosen == null
                ? (TargetDataLine) AudioSystem.getLine(info)
                : (TargetDataLine) AudioSystem.getMixer(chosen).getLine(info);
        line.open(FORMAT);
        return line;
    }

    private static TargetDataLine close(TargetDataLine line) {
        if (line != null) {
            line.stop();
            line.close();
        }
        return null;
    }
}
