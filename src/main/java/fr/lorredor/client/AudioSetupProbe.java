/*
 * Runs a microphone and speaker test. A daemon thread opens a capture line, trying formats from
 * richest to simplest, and feeds each read into monitor, which updates a smoothed level and copies
 * the bytes into a ring buffer holding about three seconds. The UI side polls level and status,
 * playRecent replays the ring buffer in capture order and playTone plays a one-second test tone,
 * each playback on its own daemon thread. start stops any earlier capture first and close stops
 * it. The ring buffer and its write position are shared between the capture thread and snapshot,
 * both synchronized on the probe.
 */
package fr.lorredor.client;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class AudioSetupProbe implements AutoCloseable {
    /**
     * Tried in order until one opens: 96 kHz 24-bit stereo, then 48 kHz 16-bit stereo, 48 kHz mono
     * and 16 kHz mono, all signed little-endian PCM.
     */
    private static final AudioFormat[] FORMATS = {
            format(96_000F, 24, 2),
            format(48_000F, 16, 2),
            format(48_000F, 16, 1),
            format(16_000F, 16, 1)
    };

    /**
     * Cleared by stop to end the capture loop, which also exits on interrupt.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Smoothed meter value in 0..1, written by the capture thread and read by the UI, hence
     * volatile.
     */
    private volatile float level;
    private volatile String status = "Initialisation du microphone…";
    private volatile AudioFormat captureFormat;
    /**
     * Ring buffer of the latest captured bytes, reallocated each time capture opens a line;
     * writePosition is the next byte to fill and full records that the buffer has wrapped at least
     * once.
     */
    private volatile byte[] recent = new byte[0];
    private int writePosition;
    private boolean full;
    /**
     * The active capture thread; capture compares itself against it to know whether it is still
     * the current one.
     */
    private volatile Thread thread;

    // start, restart and stop hold no lock, so stop's join never keeps the capture thread out of
    // monitor.
    void start() {
        // stop interrupts the old thread, so even if its join times out and running is set true
        // again here, the old loop still ends on its interrupt check.
        stop();
        running.set(true);
        thread = new Thread(this::capture, "Voice-Destroy-Audio-Test");
        thread.setDaemon(true);
        thread.start();
    }

    /** Relance la capture depuis le début. */
    void restart() {
        start();
    }

    float level() {
        return level;
    }

    String status() {
        return status;
    }

    /**
     * With no thread it only clears the flag. Otherwise it interrupts and waits up to 350 ms for
     * the capture thread to close its line; the wait is skipped when called from that thread,
     * which cannot join itself, and an interrupt during the wait is restored on the caller.
     */
    void stop() {
        running.set(false);
        Thread previous = thread;
        thread = null;
        if (previous != null && previous != Thread.currentThread()) {
            previous.interrupt();
            try {
                previous.join(350L);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void capture() {
        TargetDataLine line = null;
        try {
            // Each failed openInput throws and the next, simpler format is tried; the preferred
            // device is read again for each attempt.
            for (AudioFormat candidate : FORMATS) {
                try {
                    line = AudioDeviceManager.openInput(candidate, MicrophonePreferences.inputDevice());
                    break;
                } catch (Exception ignored) {
                    // Essaie le format suivant.
                }
            }
            // Thrown into the catch below, so status reports that no format could be opened.
            if (line == null) throw new IllegalStateException("aucun format compatible");

            captureFormat = line.getFormat();
            // About three seconds of audio, never under 4096 bytes: at 48 kHz 16-bit stereo that
            // is 48000 × 4 × 3 = 576000 bytes.
            recent = new byte[Math.max(4_096, Math.round(captureFormat.getFrameRate()) * captureFormat.getFrameSize() * 3)];
            // Reset along with the new buffer, since positions from an earlier capture may not fit
            // its size.
            writePosition = 0;
            full = false;
            line.start();
            status = describe(captureFormat);

            // Each read asks for about 1/40 s of frames, at least 1024 bytes: at 48 kHz 16-bit
            // stereo 1200 × 4 = 4800 bytes, while at 16 kHz mono 400 × 2 = 800 is raised to 1024.
            byte[] buffer = new byte[Math.max(1_024, Math.round(captureFormat.getFrameRate() / 40F) * captureFormat.getFrameSize())];
            // read blocks until the buffer is filled, so a stop or interrupt takes effect once the
            // current read returns.
            while (running.get() && !Thread.currentThread().isInterrupted()) {
                int count = line.read(buffer, 0, buffer.length);
                if (count > 0) monitor(buffer, count, captureFormat);
            }
        } catch (Exception exception) {
            status = "Micro indisponible · " + safeMessage(exception);
        } finally {
            // Closes the line on every exit path, including a failure after opening.
            if (line != null) {
                try { line.stop(); } catch (Exception ignored) { }
                line.close();
            }
            // Runs on every exit path. Only the probe's current thread clears the flag, so a thread
            // that a restart replaced leaves the new capture running.
            if (thread == Thread.currentThread()) running.set(false);
        }
    }

    /**
     * Mixes each frame's channels to mono, takes the RMS over the read, and scales it by 4 and the
     * input gain, clamped to 1. Only 24-bit samples get their own decoding; every other size is
     * read as 16-bit, and a partial trailing frame is ignored.
     */
    private synchronized void monitor(byte[] audio, int length, AudioFormat format) {
        int bytesPerSample = format.getSampleSizeInBits() / 8;
        int channels = format.getChannels();
        int frameSize = format.getFrameSize();
        int frames = length / frameSize;
        if (frames <= 0) return;

        double squares = 0.0D;
        for (int frame = 0; frame < frames; frame++) {
            double mixed = 0.0D;
            for (int channel = 0; channel < channels; channel++) {
                int offset = frame * frameSize + channel * bytesPerSample;
                if (bytesPerSample == 3) {
                    // 24-bit little-endian: the top byte is left unmasked so its sign extends
                    // through the shift, e.g. bytes 00 00 80 give −8388608, which divides to −1.0.
                    int sample = (audio[offset] & 0xFF) | ((audio[offset + 1] & 0xFF) << 8) | (audio[offset + 2] << 16);
                    mixed += sample / 8_388_608.0D;
                } else {
                    // 16-bit little-endian with the sign carried by the high byte and the short
                    // cast; dividing by 32768 maps full scale to ±1.
                    int sample = (short) ((audio[offset] & 0xFF) | (audio[offset + 1] << 8));
                    mixed += sample / 32_768.0D;
                }
            }
            mixed /= channels;
            squares += mixed * mixed;
        }

        // For example an RMS of 0.1 with gain 1 gives 0.4, and any RMS from 0.25 up shows as 1.
        float measured = (float) Math.min(1.0D, Math.sqrt(squares / frames) * 4.0D * MicrophonePreferences.inputGain());
        // Exponential smoothing taking 28% of each new reading, so the meter rises and falls over
        // several reads instead of jumping.
        level = level * 0.72F + measured * 0.28F;
        int sourceOffset = 0;
        // Copies the read into the ring in up to two pieces, wrapping writePosition to 0 and
        // setting full when the end is reached; the length check keeps the loop from spinning on
        // an empty array.
        while (sourceOffset < length && recent.length > 0) {
            int count = Math.min(length - sourceOffset, recent.length - writePosition);
            System.arraycopy(audio, sourceOffset, recent, writePosition, count);
            sourceOffset += count;
            writePosition += count;
            if (writePosition >= recent.length) {
                writePosition = 0;
                full = true;
            }
        }
    }

    /**
     * Needs at least 100 frames recorded, e.g. 400 bytes at 48 kHz 16-bit stereo, and plays them
     * in the capture format so they sound as recorded; capture may keep running meanwhile.
     */
    void playRecent() {
        AudioFormat format = captureFormat;
        byte[] sample = snapshot();
        if (format == null || sample.length < format.getFrameSize() * 100) {
            status = "Parlez quelques secondes avant l'écoute";
            return;
        }
        play(sample, format, "Lecture du microphone terminée");
    }

    /**
     * Builds one second of 16 kHz mono 16-bit samples: a 523.25 Hz sine at amplitude 8500, with a
     * 900-sample (about 56 ms) linear fade at each end so the tone does not start or stop
     * abruptly.
     */
    void playTone() {
        AudioFormat toneFormat = format(16_000F, 16, 1);
        byte[] audio = new byte[(int) toneFormat.getSampleRate() * 2];
        for (int sample = 0; sample < toneFormat.getSampleRate(); sample++) {
            double envelope = Math.min(1.0D, Math.min(sample / 900.0D, (toneFormat.getSampleRate() - sample) / 900.0D));
            short value = (short) (Math.sin(2.0D * Math.PI * 523.25D * sample / toneFormat.getSampleRate()) * 8_500.0D * envelope);
            // Low byte first, matching the little-endian format.
            audio[sample * 2] = (byte) value;
            audio[sample * 2 + 1] = (byte) (value >>> 8);
        }
        play(audio, toneFormat, "Sortie audio opérationnelle");
    }

    /**
     * Returns at once; the playback thread owns the line, closed by try-with-resources, and
     * reports through status. Each call starts a separate thread, with nothing stopping an earlier
     * playback.
     */
    private void play(byte[] audio, AudioFormat format, String complete) {
        status = "Lecture en cours…";
        Thread playback = new Thread(() -> {
            try (SourceDataLine output = AudioDeviceManager.openOutput(format, MicrophonePreferences.outputDevice())) {
                output.start();
                output.write(audio, 0, audio.length);
                // drain waits until the written audio has played, so the completion status appears
                // only after the sound ends.
                output.drain();
                status = complete;
            } catch (Exception exception) {
                status = "Lecture impossible · " + safeMessage(exception);
            }
        }, "Voice-Destroy-Audio-Playback");
        playback.setDaemon(true);
        playback.start();
    }

    /**
     * Unrolls the ring into capture order. Before wrapping only bytes 0 to writePosition exist;
     * after wrapping the oldest byte sits at writePosition, e.g. length 8 and writePosition 3 give
     * recent[3..8) followed by recent[0..3).
     */
    private synchronized byte[] snapshot() {
        if (recent.length == 0) return new byte[0];
        if (!full) return Arrays.copyOf(recent, writePosition);
        byte[] result = new byte[recent.length];
        int tail = recent.length - writePosition;
        System.arraycopy(recent, writePosition, result, 0, tail);
        System.arraycopy(recent, 0, result, tail, writePosition);
        return result;
    }

    /**
     * Frame size is channels × bytes per sample, frame rate equals sample rate, and the final
     * false selects little-endian byte order.
     */
    private static AudioFormat format(float rate, int bits, int channels) {
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, bits, channels,
                channels * (bits / 8), rate, false);
    }

    private static String describe(AudioFormat format) {
        return Math.round(format.getSampleRate()) + " Hz · " + format.getSampleSizeInBits() + " bits · "
                + (format.getChannels() == 2 ? "stéréo" : "mono");
    }

    private static String safeMessage(Exception exception) {
        return exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
    }

    @Override
    public void close() {
        stop();
    }
}
