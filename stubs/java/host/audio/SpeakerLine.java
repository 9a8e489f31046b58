// Stand-in for the audio devices (Java Sound): a playback line that appends to speaker.wav. See README "Stand-ins".
package host.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

/**
 * Signed 16-bit little-endian PCM at any rate and channel count. What is written is kept until
 * drain() or close(), then converted to 48 kHz mono and appended to lorredor.runDir/speaker.wav
 * (default "."), whose header is rewritten after every append. The file is started anew on the
 * first append of this process. Nothing waits for real time.
 */
final class SpeakerLine extends StandInLine implements SourceDataLine {
    static final DataLine.Info INFO = new DataLine.Info(SourceDataLine.class,
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));
    private static final AudioFormat FILE_FORMAT = pcm16(48_000F, 1);
    private static final int HEADER = 44;
    private static Path startedFile;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    SpeakerLine(StandInMixer mixer, AudioFormat format) {
        super(mixer, INFO, format == null ? FILE_FORMAT : format);
    }

    @Override
    boolean supports(AudioFormat candidate) {
        return candidate.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) && candidate.getSampleSizeInBits() == 16
                && !candidate.isBigEndian() && candidate.getChannels() > 0 && candidate.getSampleRate() > 0
                && candidate.getFrameSize() == candidate.getChannels() * 2;
    }

    /**
     * Never blocks and keeps any amount of audio, whereas a Java Sound line's write blocks until
     * the data fits in its buffer.
     */
    @Override
    public synchronized int write(byte[] buffer, int offset, int length) {
        if (!open) {
            return 0;
        }
        if (length % format.getFrameSize() != 0) {
            throw new IllegalArgumentException("Not a whole number of frames: " + length);
        }
        pending.write(buffer, offset, length);
        frames += length / format.getFrameSize();
        return length;
    }

    /**
     * Always the whole buffer, because nothing waits to be played; a Java Sound line reports only
     * the space left free.
     */
    @Override
    public int available() {
        return getBufferSize();
    }

    /**
     * Returns as soon as the kept audio is in the file, whereas Java Sound's drain blocks until
     * queued audio has played.
     */
    @Override
    public synchronized void drain() {
        byte[] audio = pending.toByteArray();
        pending.reset();
        if (audio.length > 0) {
            try {
                append(audio, format);
            } catch (IOException exception) {
                System.out.println("[audio] cannot write speaker.wav: " + exception.getMessage());
            }
        }
    }

    @Override
    public synchronized void flush() {
        pending.reset();
    }

    /**
     * The kept audio is saved, whereas closing a Java Sound line drops what has not played.
     */
    @Override
    public synchronized void close() {
        if (open) {
            drain();
        }
        super.close();
    }

    private static synchronized void append(byte[] audio, AudioFormat format) throws IOException {
        byte[] converted = audio;
        if (!format.matches(FILE_FORMAT)) {
            AudioInputStream input = new AudioInputStream(new ByteArrayInputStream(audio), format, audio.length / format.getFrameSize());
            try (AudioInputStream output = AudioSystem.getAudioInputStream(FILE_FORMAT, input)) {
                converted = output.readAllBytes();
            }
        }
        Path path = Path.of(System.getProperty("lorredor.runDir", ".")).resolve("speaker.wav");
        try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "rw")) {
            if (!path.equals(startedFile) || file.length() < HEADER) {
                startedFile = path;
                file.setLength(0);
                file.write(header(0));
            }
            file.seek(file.length());
            file.write(converted);
            long data = file.length() - HEADER;
            file.seek(0);
            file.write(header(data));
        }
    }

    private static byte[] header(long dataBytes) {
        ByteBuffer header = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(48_000).putInt(96_000).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataBytes);
        return header.array();
    }
}
