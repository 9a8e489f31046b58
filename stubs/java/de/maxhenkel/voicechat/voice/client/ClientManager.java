// Stand-in for Simple Voice Chat (internals reached by reflection): holds the running voice client. See README "Stand-ins".
package de.maxhenkel.voicechat.voice.client;

public final class ClientManager {
    private static volatile ClientVoicechat client;

    private ClientManager() {}

    /** The running client, or null when none runs. */
    public static ClientVoicechat getClient() {
        return client;
    }

    /** Host side: starts a new client (and its capture thread), stopping any previous one. */
    public static synchronized void startClient() {
        stopClient();
        client = new ClientVoicechat();
        client.start();
    }

    public static synchronized void stopClient() {
        ClientVoicechat previous = client;
        client = null;
        if (previous != null) {
            previous.close();
        }
    }
}
