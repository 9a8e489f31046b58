// Stand-in for the audio devices (Java Sound): a mixer with one kind of data line. See README "Stand-ins".
package host.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

/** A microphone mixer offers capture (target) lines, a speaker mixer playback (source) lines. */
final class StandInMixer implements Mixer, PlainLine {
    private final Mixer.Info info;
    private final boolean microphone;
    private final DataLine.Info lineInfo;
    private final List<Line> openLines = new CopyOnWriteArrayList<>();
    private volatile boolean open;

    StandInMixer(String name, String description, boolean microphone) {
        this.info = new Mixer.Info(name, "LorreDor", description, "1.0") {};
        this.microphone = microphone;
        this.lineInfo = microphone ? MicrophoneLine.INFO : SpeakerLine.INFO;
    }

    void opened(Line line) {
        openLines.add(line);
    }

    void closed(Line line) {
        openLines.remove(line);
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return info;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return microphone ? new Line.Info[0] : new Line.Info[] {lineInfo};
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return microphone ? new Line.Info[] {lineInfo} : new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info wanted) {
        return microphone || !isLineSupported(wanted) ? new Line.Info[0] : new Line.Info[] {lineInfo};
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info wanted) {
        return !microphone || !isLineSupported(wanted) ? new Line.Info[0] : new Line.Info[] {lineInfo};
    }

    /** True when the wanted line class and every format it names are offered here. */
    @Override
    public boolean isLineSupported(Line.Info wanted) {
        return wanted != null && wanted.matches(lineInfo);
    }

    /** The line's default format is the wanted one when the request names exactly one. */
    @Override
    public Line getLine(Line.Info wanted) {
        // Lines are handed out without limit and this method never throws
        // LineUnavailableException, which the Java Sound Mixer interface lets getLine throw when
        // no matching line is free.
        if (!isLineSupported(wanted)) {
            throw new IllegalArgumentException("Line not supported by " + info.getName() + ": " + wanted);
        }
        AudioFormat format = null;
        if (wanted instanceof DataLine.Info data && data.getFormats().length == 1) {
            format = data.getFormats()[0];
        }
        return microphone ? new MicrophoneLine(this, format) : new SpeakerLine(this, format);
    }

    @Override
    public int getMaxLines(Line.Info wanted) {
        return isLineSupported(wanted) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return microphone ? new Line[0] : openLines.toArray(new Line[0]);
    }

    @Override
    public Line[] getTargetLines() {
        return microphone ? openLines.toArray(new Line[0]) : new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {}

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public boolean isOpen() {
        return open;
    }
}
