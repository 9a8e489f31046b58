// Stand-in for Simple Voice Chat (API): one 20 ms microphone frame on the client. See README "Stand-ins".
package de.maxhenkel.voicechat.api.events;

public final class ClientSoundEvent {
    private final short[] rawAudio;

    public ClientSoundEvent(short[] rawAudio) {
        this.rawAudio = rawAudio;
    }

    /** 960 samples of 48 kHz mono 16-bit audio. */
    public short[] getRawAudio() {
        return rawAudio;
    }
}
