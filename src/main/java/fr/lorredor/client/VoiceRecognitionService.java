/*
 * Turns spoken audio into item requests by running every active language pack's Vosk recognizer on
 * the same 16 kHz mono stream. start() launches one daemon worker. It either reads the local
 * microphone, trying capture formats in order and downsampling them, or drains frames that the
 * voice-chat plugin pushes through sharedAudioSink. Both paths feed processRecognitionAudio, which
 * applies gain, updates the level meter and ring buffer, and passes final or throttled partial
 * transcripts to handleResult for matching and sending. The running flag and worker field
 * coordinate stop() with each worker's cleanup, and only the current worker resets shared state.
 * The test methods replay buffered audio or a tone on their own daemon threads and report through
 * audioTestStatus.
 */
package fr.lorredor.client;

import com.google.gson.JsonParser;
import com.sun.jna.Native;

import fr.lorredor.network.SpokenItemPayload;
import fr.lorredor.voice.VoixVoiceChatPlugin;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.vosk.Model;
import org.vosk.Recognizer;

@Environment(EnvType.CLIENT)
final class VoiceRecognitionService {
    /**
     * Every recognizer is opened at this rate, and all audio is converted to it before
     * acceptWaveForm; the playback tests also use it.
     */
    private static final float RECOGNITION_RATE = 16_000F;
    /**
     * openBestMicrophone tries these in order and takes the first one that opens. Each rate is 6,
     * 3 or 1 times 16 kHz, which PcmDownsampler requires.
     */
    private static final AudioFormat[] CAPTURE_FORMATS = new AudioFormat[] {
        pcmFormat(96_000F, 24, 2), pcmFormat(96_000F, 24, 1),
        pcmFormat(48_000F, 16, 2), pcmFormat(48_000F, 16, 1), pcmFormat(16_000F, 16, 1)
    };
    private final class_310 client;
    private final LanguageItemMatcher matcher;
    /**
     * Immutable copy; one ModelSession is opened per pack, in this order.
     */
    private final List<LanguagePackManager.ActivePack> languagePacks;
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Bounded to 40 frames; when it is full, acceptSharedAudio drops the oldest frame, so a
     * lagging worker loses old audio rather than new.
     */
    private final ArrayBlockingQueue<short[]> sharedAudio = new ArrayBlockingQueue<>(40);
    /**
     * Held in a field so setClientAudioSink and clearClientAudioSink always receive the same
     * instance.
     */
    private final Consumer<short[]> sharedAudioSink = this::acceptSharedAudio;
    private volatile Thread worker;
    /**
     * lastSend and lastItem debounce repeated sends of the same target in handleResult.
     */
    private volatile long lastSend;
    private volatile long lastPartialCheck;
    private volatile String lastItem = "";
    /**
     * Last partial transcript reported per language; it is removed when that language's recognizer
     * produces a final result.
     */
    private final Map<String, String> lastPartials = new ConcurrentHashMap<>();
    private volatile String captureDescription = "Initialisation du microphone…";
    private volatile float inputLevel;
    private volatile long lastAudioFrame;
    private volatile String lastTranscript = "Aucune phrase reconnue";
    private volatile String audioTestStatus = "Prêt pour les tests audio";
    /**
     * The 64 most recent smoothed levels, oldest first; read and written only under this object's
     * monitor.
     */
    private final float[] levelHistory = new float[64];
    /**
     * Ring buffer of amplified 16 kHz 16-bit mono audio: 96,000 bytes is 48,000 samples, or 3
     * seconds. recentWritePosition is the next write index, and recentAudioFull turns true after
     * the first wrap.
     */
    private final byte[] recentAudio = new byte[96_000];
    private int recentWritePosition;
    private boolean recentAudioFull;

    VoiceRecognitionService(class_310 client, LanguageItemMatcher matcher, List<LanguagePackManager.ActivePack> languagePacks) {
        this.client = client;
        this.matcher = matcher;
        this.languagePacks = List.copyOf(languagePacks);
    }

    boolean isRunning() { return running.get(); }
    String captureDescription() { return captureDescription; }
    /**
     * Reports zero once no frame has arrived for 1.5 s, so the meter falls when capture stalls.
     */
    float inputLevel() { return hasRecentAudio() ? inputLevel : 0F; }
    boolean hasRecentAudio() { return lastAudioFrame > 0 && System.currentTimeMillis() - lastAudioFrame < 1_500L; }
    /**
     * Cloned under the lock so the caller gets a consistent copy that monitorAudio cannot change.
     */
    synchronized float[] levelHistory() { return levelHistory.clone(); }
    String lastTranscript() { return lastTranscript; }
    String audioTestStatus() { return audioTestStatus; }

    /**
     * Sets a description and returns when no pack is active. The compareAndSet lets only one
     * caller start a worker while one is already running.
     */
    void start() {
        if (languagePacks.isEmpty()) {
            captureDescription = "Aucune langue installée ou active";
            return;
        }
        if (!running.compareAndSet(false, true)) return;
        captureDescription = "Initialisation du microphone…";
        boolean shared = VoixVoiceChatPlugin.isClientAvailable();
        worker = new Thread(shared ? this::listenSharedVoiceChat : this::listenLocalMicrophone,
            shared ? "Voix-Disparition-VoiceChat" : "Voix-Disparition-Micro");
        worker.setDaemon(true);
        worker.start();
    }

    void stop() {
        running.set(false);
        // Unhooks the sink before interrupting, so no more frames are queued. The worker's finally
        // block also clears it, unless start() has handed the sink and flag to a newer worker.
        VoixVoiceChatPlugin.clearClientAudioSink(sharedAudioSink);
        sharedAudio.clear();
        captureDescription = "Microphone coupé";
        if (worker != null) worker.interrupt();
    }

    /**
     * Reads 20 ms blocks from the best microphone format until stopped or interrupted, and
     * downsamples each block before recognition.
     */
    private void listenLocalMicrophone() {
        if (!modelsPresent()) return;
        List<ModelSession> sessions = new ArrayList<>();
        try (TargetDataLine microphone = openBestMicrophone()) {
            // Sessions are opened after the microphone, so a failure here still closes the line
            // through try-with-resources.
            sessions = openSessions();
            AudioFormat format = microphone.getFormat();
            // Throws IllegalArgumentException for an unsupported format; the catch below reports
            // it through fail.
            PcmDownsampler downsampler = new PcmDownsampler(format);
            microphone.start();
            announceFormat(format);
            // Reads 20 ms of audio per iteration.
            int sourceFrames = Math.max(1, Math.round(format.getSampleRate() / 50F));
            byte[] buffer = new byte[sourceFrames * format.getFrameSize()];

            while (running.get() && !Thread.currentThread().isInterrupted()) {
                int count = microphone.read(buffer, 0, buffer.length);
                if (count <= 0) continue;
                // For that 96 kHz block, convert averages six frames per output sample, giving 320
                // samples (640 bytes).
                byte[] recognitionAudio = downsampler.convert(buffer, count);
                processRecognitionAudio(sessions, recognitionAudio);
            }
            microphone.stop();
        } catch (Exception | LinkageError exception) {
            fail("Micro/reconnaissance indisponible : " + exception.getMessage());
        } finally {
            closeSessions(sessions);
            // A worker replaced by stop() and start() must not clear the flag the new worker
            // depends on.
            if (worker == Thread.currentThread()) running.set(false);
        }
    }

    private void listenSharedVoiceChat() {
        if (!modelsPresent()) return;
        // The sink is installed before the sessions open, so frames can queue while the models
        // load.
        VoixVoiceChatPlugin.setClientAudioSink(sharedAudioSink);
        captureDescription = "Simple Voice Chat · 48 kHz / 16 bits · " + languagePacks.size() + " langue(s)";
        List<ModelSession> sessions = new ArrayList<>();
        try {
            sessions = openSessions();
            while (running.get() && !Thread.currentThread().isInterrupted()) {
                // The 250 ms timeout lets the loop recheck the running flag even when no audio
                // arrives.
                short[] frame = sharedAudio.poll(250, TimeUnit.MILLISECONDS);
                if (frame == null) continue;
                processRecognitionAudio(sessions, downsampleVoiceChat(frame));
            }
        } catch (InterruptedException ignored) {
            // Restores the interrupt status cleared by poll.
            Thread.currentThread().interrupt();
        } catch (Exception | LinkageError exception) {
            fail("Flux Simple Voice Chat indisponible : " + exception.getMessage());
        } finally {
            closeSessions(sessions);
            // A worker replaced by stop() and start() leaves the sink, queue and flag to the new one.
            if (worker == Thread.currentThread()) {
                VoixVoiceChatPlugin.clearClientAudioSink(sharedAudioSink);
                sharedAudio.clear();
                running.set(false);
            }
        }
    }

    /**
     * Runs on whatever thread invokes the sink; it ignores frames while stopped, as well as null
     * or empty frames.
     */
    private void acceptSharedAudio(short[] audio) {
        if (!running.get() || audio == null || audio.length == 0) return;
        // Drops the oldest frame when the queue is full.
        if (!sharedAudio.offer(audio)) {
            sharedAudio.poll();
            sharedAudio.offer(audio);
        }
    }

    // Converts 48 kHz samples to 16 kHz little-endian PCM by averaging groups of three.
    private static byte[] downsampleVoiceChat(short[] source) {
        // A 960-sample frame gives 320 output samples (640 bytes). Up to two leftover samples are
        // dropped. A mean of three shorts always fits in a short, so no clamp is needed.
        int samples = source.length / 3;
        byte[] output = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            int value = (source[i * 3] + source[i * 3 + 1] + source[i * 3 + 2]) / 3;
            // Low byte first, matching the little-endian 16-bit format that the recognizers and
            // the playback line use.
            output[i * 2] = (byte) value;
            output[i * 2 + 1] = (byte) (value >>> 8);
        }
        return output;
    }

    /**
     * Gain is applied in place before monitoring, so the meter, the ring buffer and the
     * recognizers all see the amplified samples.
     */
    private void processRecognitionAudio(List<ModelSession> sessions, byte[] recognitionAudio) {
        if (recognitionAudio.length == 0) return;
        amplifyPcm16(recognitionAudio, MicrophonePreferences.inputGain());
        monitorAudio(recognitionAudio);
        // A single 120 ms throttle covers all sessions, so partials are queried at most about
        // eight times a second.
        boolean inspectPartial = System.currentTimeMillis() - lastPartialCheck >= 120L;
        if (inspectPartial) lastPartialCheck = System.currentTimeMillis();

        for (ModelSession session : sessions) {
            Recognizer recognizer = session.recognizer();
            // Vosk returns true when it detects the end of an utterance. Clearing the stored
            // partial then lets the next utterance repeat the same words as a partial.
            if (recognizer.acceptWaveForm(recognitionAudio, recognitionAudio.length)) {
                lastPartials.remove(session.language());
                handleResult(session.language(), extractField(recognizer.getResult(), "text"), false);
            } else if (inspectPartial) {
                String partial = extractField(recognizer.getPartialResult(), "partial");
                String previous = lastPartials.getOrDefault(session.language(), "");
                // A partial is reported only when it is non-blank and differs from the last one
                // reported for that language.
                if (!partial.isBlank() && !partial.equals(previous)) {
                    lastPartials.put(session.language(), partial);
                    handleResult(session.language(), partial, true);
                }
            }
        }
    }

    /**
     * Stops at the first pack whose model directory is missing, reporting it through fail, which
     * also clears running.
     */
    private boolean modelsPresent() {
        for (LanguagePackManager.ActivePack pack : languagePacks) {
            if (!Files.isDirectory(pack.model())) {
                fail("Modèle vocal introuvable pour " + pack.id());
                return false;
            }
        }
        return true;
    }

    /**
     * A model whose recognizer fails to open is closed at once. Any failure then closes every
     * session already opened and rethrows, so the caller gets either a complete list or nothing
     * open.
     */
    private List<ModelSession> openSessions() throws Exception {
        List<ModelSession> result = new ArrayList<>();
        try {
            for (LanguagePackManager.ActivePack pack : languagePacks) {
                Model model = new Model(pack.model().toString());
                try { result.add(new ModelSession(pack.id(), model, new Recognizer(model, RECOGNITION_RATE))); }
                catch (Exception exception) { model.close(); throw exception; }
            }
            return result;
        } catch (Exception exception) { closeSessions(result); throw exception; }
    }

    /**
     * Closes the recognizer before its model. Each failure is swallowed so the remaining resources
     * are still closed.
     */
    private static void closeSessions(List<ModelSession> sessions) {
        for (ModelSession session : sessions) {
            try { session.recognizer().close(); } catch (Exception ignored) {}
            try { session.model().close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Any failure on one format falls through to the next. Only after all five fail is
     * LineUnavailableException thrown.
     */
    private static TargetDataLine openBestMicrophone() throws LineUnavailableException {
        for (AudioFormat format : CAPTURE_FORMATS) {
            try { return AudioDeviceManager.openInput(format, MicrophonePreferences.inputDevice()); }
            catch (Exception ignored) {}
        }
        throw new LineUnavailableException("aucun format compatible (96 kHz, 48 kHz ou 16 kHz)");
    }

    private void announceFormat(AudioFormat format) {
        int rate = Math.round(format.getSampleRate());
        int bits = format.getSampleSizeInBits();
        int channels = format.getChannels();
        captureDescription = rate + " Hz · " + bits + " bits · " + (channels == 2 ? "stéréo" : "mono");
        // The message is posted through client.execute and only shown when client.field_1724 is
        // non-null at that time.
        client.execute(() -> {
            if (client.field_1724 != null) client.field_1724.method_7353(class_2561.method_43470(
                "§d[Voix] §7Capture : " + rate + " Hz, " + bits + " bits, " + (channels == 2 ? "stéréo" : "mono") + "."), false);
        });
    }

    /**
     * Signed little-endian PCM with frame rate equal to sample rate; for example, 24-bit stereo
     * gives 6-byte frames.
     */
    private static AudioFormat pcmFormat(float rate, int bits, int channels) {
        int frameSize = channels * (bits / 8);
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, bits, channels, frameSize, rate, false);
    }

    /**
     * lastTranscript is updated even when nothing matches; partials get a trailing ellipsis.
     */
    private void handleResult(String language, String text, boolean partial) {
        if (text == null || text.isBlank()) return;
        lastTranscript = language.toUpperCase(Locale.ROOT) + " · " + (partial ? text + " …" : text);
        matcher.match(language, text).ifPresent(match -> {
            long now = System.currentTimeMillis();
            String id = match.id().toString();
            String target = match.type() + ":" + id;
            // The same type:id is ignored within 2 s of the last send. For example, a send at t=0
            // blocks a repeat at t=1,500 ms but not at t=2,100 ms, which also stops a partial and
            // its final result from sending twice.
            if (target.equals(lastItem) && now - lastSend < 2_000L) return;
            lastItem = target;
            lastSend = now;
            // lastItem and lastSend are already updated here, so the debounce applies even if the
            // send below is skipped.
            client.execute(() -> {
                // Sends only when client.method_1562() is non-null and the payload channel accepts
                // sends; history and feedback are recorded only after a send.
                if (client.method_1562() != null
                    && ClientPlayNetworking.canSend(SpokenItemPayload.ID)) {
                    ClientPlayNetworking.send(new SpokenItemPayload(match.type(), id, text));
                    ManagerClientState.addHistory(text, match.alias() + " → " + match.type() + ":" + id);
                    if (client.field_1724 != null) {
                        client.field_1724.method_7353(class_2561.method_43470(
                            "§d[Voix] §7Entendu : « " + text + " »"), true);
                    }
                }
            });
        });
    }

    /**
     * Re-decodes the recognizer's string via RecognitionText using JNA's default encoding before
     * parsing it with Gson. Malformed JSON or a missing field yields "", which handleResult
     * ignores.
     */
    private static String extractField(String json, String field) {
        try {
            String utf8Json = RecognitionText.decodeNativeUtf8(json, Native.getDefaultStringEncoding());
            return JsonParser.parseString(utf8Json).getAsJsonObject().get(field).getAsString();
        } catch (Exception ignored) { return ""; }
    }

    /**
     * Gains between 0.99 and 1.01 count as unity and leave the buffer untouched. For example, a
     * sample of 20,000 at gain 2.0 becomes 40,000 and is clamped to 32,767. A trailing odd byte is
     * left unchanged.
     */
    private static void amplifyPcm16(byte[] audio, float gain) {
        if (gain > 0.99F && gain < 1.01F) return;
        for (int i = 0; i + 1 < audio.length; i += 2) {
            short source = (short) ((audio[i] & 0xFF) | (audio[i + 1] << 8));
            int amplified = Math.round(source * gain);
            amplified = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, amplified));
            audio[i] = (byte) amplified;
            audio[i + 1] = (byte) (amplified >>> 8);
        }
    }

    /**
     * Clearing running makes the worker loop exit; the status text keeps the message for display.
     */
    private void fail(String message) {
        running.set(false);
        captureDescription = "Erreur : " + message;
        client.execute(() -> { if (client.field_1724 != null) client.field_1724.method_7353(class_2561.method_43470("§c[Voix] " + message), false); });
    }

    void playRecentAudio() {
        // The snapshot is taken on the calling thread, so playback is unaffected by audio captured
        // afterwards.
        byte[] sample = recentAudioSnapshot();
        // 3,200 bytes is 1,600 samples, or 0.1 s at 16 kHz.
        if (sample.length < 3_200) { audioTestStatus = "Pas encore assez de son enregistré"; return; }
        audioTestStatus = "Lecture des dernières secondes…";
        Thread playback = new Thread(() -> {
            AudioFormat format = pcmFormat(RECOGNITION_RATE, 16, 1);
            try (SourceDataLine speakers = AudioDeviceManager.openOutput(format, MicrophonePreferences.outputDevice())) {
                speakers.start();
                speakers.write(sample, 0, sample.length);
                speakers.drain();
                audioTestStatus = "Lecture micro terminée";
            } catch (Exception exception) { audioTestStatus = "Lecture impossible : " + exception.getMessage(); }
        }, "Voix-Disparition-Test-Micro");
        playback.setDaemon(true);
        playback.start();
    }

    void playTestTone() {
        audioTestStatus = "Test des haut-parleurs…";
        Thread tone = new Thread(() -> {
            AudioFormat format = pcmFormat(RECOGNITION_RATE, 16, 1);
            // Half a second of a 440 Hz tone with short fade-in and fade-out.
            byte[] audio = new byte[(int) RECOGNITION_RATE];
            for (int sample = 0; sample < audio.length / 2; sample++) {
                // Ramps over 800 samples (50 ms) at each end; for example, sample 400 gets an
                // envelope of 0.5.
                double envelope = Math.min(1D, Math.min(sample / 800D, (audio.length / 2 - sample) / 800D));
                // A peak of 9,000 is about 27% of the 16-bit maximum.
                short value = (short) (Math.sin(2D * Math.PI * 440D * sample / RECOGNITION_RATE) * 9_000D * envelope);
                audio[sample * 2] = (byte) value;
                audio[sample * 2 + 1] = (byte) (value >>> 8);
            }
            try (SourceDataLine speakers = AudioDeviceManager.openOutput(format, MicrophonePreferences.outputDevice())) {
                speakers.start();
                speakers.write(audio, 0, audio.length);
                speakers.drain();
                audioTestStatus = "Haut-parleurs opérationnels";
            } catch (Exception exception) { audioTestStatus = "Test impossible : " + exception.getMessage(); }
        }, "Voix-Disparition-Test-Haut-Parleurs");
        tone.setDaemon(true);
        tone.start();
    }

    /**
     * Called once per recognition chunk on the worker thread. The lock shares this object's
     * monitor with levelHistory() and recentAudioSnapshot().
     */
    private synchronized void monitorAudio(byte[] audio) {
        if (audio.length < 2) return;
        lastAudioFrame = System.currentTimeMillis();
        double squares = 0D;
        int samples = audio.length / 2;
        for (int i = 0; i < samples; i++) {
            short value = (short) ((audio[i * 2] & 0xFF) | (audio[i * 2 + 1] << 8));
            double normalized = value / 32_768D;
            squares += normalized * normalized;
        }
        // RMS is taken on samples scaled to [-1, 1), multiplied by 4 and capped at 1, so an RMS of
        // 0.25 or more reads as full scale.
        float rms = (float) Math.min(1D, Math.sqrt(squares / samples) * 4D);
        // Exponential smoothing: from 0, a constant RMS of 1 gives 0.32, then 0.5376.
        inputLevel = inputLevel * 0.68F + rms * 0.32F;
        // Shifts the history left by one, dropping the oldest entry.
        System.arraycopy(levelHistory, 1, levelHistory, 0, levelHistory.length - 1);
        levelHistory[levelHistory.length - 1] = inputLevel;
        // Keeps the latest audio in a ring buffer for playback tests.
        int sourceOffset = 0;
        // A chunk that crosses the end of the buffer is copied in two pieces, and the write
        // position wraps to 0.
        while (sourceOffset < audio.length) {
            int count = Math.min(audio.length - sourceOffset, recentAudio.length - recentWritePosition);
            System.arraycopy(audio, sourceOffset, recentAudio, recentWritePosition, count);
            recentWritePosition += count;
            sourceOffset += count;
            if (recentWritePosition == recentAudio.length) {
                recentWritePosition = 0;
                recentAudioFull = true;
            }
        }
    }

    /**
     * Before the first wrap, it returns only the bytes written so far. After wrapping, it returns
     * the bytes from the write position to the end followed by those from the start, putting them
     * in oldest-first order.
     */
    private synchronized byte[] recentAudioSnapshot() {
        if (!recentAudioFull) return Arrays.copyOf(recentAudio, recentWritePosition);
        byte[] result = new byte[recentAudio.length];
        int tail = recentAudio.length - recentWritePosition;
        System.arraycopy(recentAudio, recentWritePosition, result, 0, tail);
        System.arraycopy(recentAudio, 0, result, tail, recentWritePosition);
        return result;
    }

    @Environment(EnvType.CLIENT)
    private record ModelSession(String language, Model model, Recognizer recognizer) {}

    @Environment(EnvType.CLIENT)
    private static final class PcmDownsampler {
        private final int channels;
        private final int bytesPerSample;
        private final int frameSize;
        private final int framesPerOutput;

        private PcmDownsampler(AudioFormat format) {
            this.channels = format.getChannels();
            this.bytesPerSample = format.getSampleSizeInBits() / 8;
            this.frameSize = format.getFrameSize();
            // The ratio is rounded, then checked below within 0.001. At 48 kHz it is 3 and passes.
            // At 44.1 kHz it rounds to 3, but 2.76 is 0.24 away, so that rate is rejected.
            this.framesPerOutput = Math.max(1, Math.round(format.getSampleRate() / RECOGNITION_RATE));
            boolean supportedEncoding = !format.isBigEndian()
                && (bytesPerSample == 2 || bytesPerSample == 3);
            boolean integerRatio = !(Math.abs((format.getSampleRate() / RECOGNITION_RATE) - framesPerOutput) > 0.001F);
            if (!supportedEncoding || !integerRatio) {
                throw new IllegalArgumentException("format PCM non convertible : " + format);
            }
        }

        // Mixes all channels and averages consecutive frames down to 16 kHz mono.
        private byte[] convert(byte[] source, int length) {
            // Trailing bytes that do not form whole frames, and frames short of a full group, are
            // ignored. At 96 kHz stereo each output sample averages 6 frames × 2 channels = 12
            // values, summed in a long.
            int sourceFrames = length / frameSize;
            int outputSamples = sourceFrames / framesPerOutput;
            byte[] output = new byte[outputSamples * 2];
            for (int sample = 0; sample < outputSamples; sample++) {
                long sum = 0L;
                int firstFrame = sample * framesPerOutput;
                for (int frame = 0; frame < framesPerOutput; frame++) {
                    int frameOffset = (firstFrame + frame) * frameSize;
                    for (int channel = 0; channel < channels; channel++) {
                        int offset = frameOffset + channel * bytesPerSample;
                        sum += readAs16Bit(source, offset);
                    }
                }
                int mixed = (int) (sum / (framesPerOutput * channels));
                mixed = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
                output[sample * 2] = (byte) mixed;
                output[sample * 2 + 1] = (byte) (mixed >>> 8);
            }
            return output;
        }

        /**
         * Keeps the top 16 bits of a 24-bit sample after sign-extending it. For example, bytes 00
         * 00 80 become 0x800000, then 0xFF800000, which shifts to -32,768.
         */
        private int readAs16Bit(byte[] source, int offset) {
            if (bytesPerSample == 2) {
                return (short) ((source[offset] & 0xFF) | (source[offset + 1] << 8));
            }
            int value = (source[offset] & 0xFF)
                | ((source[offset + 1] & 0xFF) << 8)
                | ((source[offset + 2] & 0xFF) << 16);
            if ((value & 0x00800000) != 0) value |= 0xFF000000;
            return value >> 8;
        }
    }
}
