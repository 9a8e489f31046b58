// Stand-in for the audio devices (Java Sound): what the microphone and speaker lines share. See README "Stand-ins".
package host.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;

/** Open/close, start/stop, format and position bookkeeping; no controls, no listeners. */
abstract class StandInLine implements DataLine, PlainLine {
    private final StandInMixer mixer;
    private final DataLine.Info info;
    volatile AudioFormat format;
    volatile boolean open;
    volatile boolean running;
    volatile long frames;

    StandInLine(StandInMixer mixer, DataLine.Info info, AudioFormat format) {
        this.mixer = mixer;
        this.info = info;
        this.format = format;
    }

    abstract boolean supports(AudioFormat candidate);

    static AudioFormat pcm16(float rate, int channels) {
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16, channels, channels * 2, rate, false);
    }

    public void open(AudioFormat wanted) throws LineUnavailableException {
        if (wanted == null || !supports(wanted)) {
            throw new LineUnavailableException("Format not supported by " + mixer.getMixerInfo().getName() + ": " + wanted);
        }
        if (open) {
            return;
        }
        format = wanted;
        frames = 0;
        open = true;
        mixer.opened(this);
    }

    /**
     * The requested buffer size is ignored, unlike Java Sound, where it asks for that size.
     */
    public void open(AudioFormat wanted, int bufferSize) throws LineUnavailableException {
        open(wanted);
    }

    @Override
    public void open() throws LineUnavailableException {
        open(format);
    }

    @Override
    public void close() {
        running = false;
        open = false;
        mixer.closed(this);
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void start() {
        // No START event reaches anyone, since listeners are dropped.
        running = open;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Active whenever running, even with no audio moving, unlike Java Sound, where a started line
     * can be inactive.
     */
    @Override
    public boolean isActive() {
        return running;
    }

    @Override
    public void drain() {}

    @Override
    public void flush() {}

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    /** A tenth of a second. */
    @Override
    public int getBufferSize() {
        AudioFormat current = format;
        return current == null ? 0 : Math.max(1, Math.round(current.getFrameRate() / 10F)) * current.getFrameSize();
    }

    @Override
    public int getFramePosition() {
        return (int) frames;
    }

    @Override
    public long getLongFramePosition() {
        return frames;
    }

    @Override
    public long getMicrosecondPosition() {
        AudioFormat current = format;
        return current == null ? 0 : (long) (frames * 1_000_000D / current.getFrameRate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
    }
}
