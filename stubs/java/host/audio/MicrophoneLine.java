// Stand-in for the audio devices (Java Sound): a capture line that plays a WAV file in real time. See README "Stand-ins".
package host.audio;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Signed 16-bit little-endian PCM, mono or stereo, at 16 or 48 kHz. On its first start the line
 * opens the WAV file named by lorredor.microphone, converted to the line's format; reads are paced
 * so that no more audio is returned than the time since start holds, and give silence after the
 * file ends or without a file.
 */
final class MicrophoneLine extends StandInLine implements TargetDataLine {
    private static final AudioFormat[] FORMATS = {
            pcm16(16_000F, 1), pcm16(16_000F, 2), pcm16(48_000F, 1), pcm16(48_000F, 2)
    };
    static final DataLine.Info INFO = new DataLine.Info(TargetDataLine.class, FORMATS,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private AudioInputStream source;
    private boolean started;
    private volatile long delivered;
    private volatile long clockStart;

    MicrophoneLine(StandInMixer mixer, AudioFormat format) {
        super(mixer, INFO, format == null ? FORMATS[2] : format);
    }

    @Override
    boolean supports(AudioFormat candidate) {
        for (AudioFormat supported : FORMATS) {
            if (candidate.matches(supported)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void start() {
        if (!open || running) {
            return;
        }
        if (!started) {
            started = true;
            source = openFile();
        }
        // The clock restarts so that the audio already delivered counts as played.
        clockStart = System.nanoTime() - nanos(delivered);
        running = true;
    }

    @Override
    public synchronized void close() {
        super.close();
        closeSource();
        // A reopened line starts the file again.
        started = false;
        delivered = 0;
    }

    /** Blocks until the time since start covers the bytes asked for; returns 0 when stopped or interrupted. */
    @Override
    public int read(byte[] buffer, int offset, int length) {
        AudioFormat current = format;
        length -= length % current.getFrameSize();
        if (!running || length <= 0) {
            return 0;
        }
        long due = clockStart + nanos(delivered + length);
        for (long wait = due - System.nanoTime(); wait > 0; wait = due - System.nanoTime()) {
            if (!running) {
                return 0;
            }
            try {
                Thread.sleep(Math.min(wait / 1_000_000L + 1, 20L));
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return 0;
            }
        }
        synchronized (this) {
            if (!running) {
                return 0;
            }
            int filled = 0;
            while (source != null && filled < length) {
                int count;
                try {
                    count = source.read(buffer, offset + filled, length - filled);
                } catch (IOException exception) {
                    count = -1;
                }
                if (count < 0) {
                    closeSource();
                } else {
                    filled += count;
                }
            }
            Arrays.fill(buffer, offset + filled, offset + length, (byte) 0);
            delivered += length;
            frames = delivered / current.getFrameSize();
        }
        return length;
    }

    /** The bytes that the time since start holds and that have not been read yet. */
    @Override
    public int available() {
        if (!running) {
            return 0;
        }
        AudioFormat current = format;
        long ready = (long) ((System.nanoTime() - clockStart) / 1e9 * current.getFrameRate()) * current.getFrameSize() - delivered;
        return (int) Math.max(0, Math.min(ready, getBufferSize()));
    }

    private long nanos(long bytes) {
        AudioFormat current = format;
        return (long) (bytes / (double) current.getFrameSize() / current.getFrameRate() * 1e9);
    }

    private AudioInputStream openFile() {
        String name = System.getProperty("lorredor.microphone", "");
        if (name.isBlank() || name.equals("none")) {
            return null;
        }
        try {
            return AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(new File(name)));
        } catch (Exception exception) {
            System.out.println("[audio] microphone file " + name + " unreadable, silence instead: " + exception.getMessage());
            return null;
        }
    }

    private void closeSource() {
        if (source != null) {
            try {
                source.close();
            } catch (IOException ignored) {
                // Nothing more to read either way.
            }
            source = null;
        }
    }
}
