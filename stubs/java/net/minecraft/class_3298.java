// Stand-in for Minecraft 1.21.1 (intermediary names): Resource, one asset file. See README "Stand-ins".
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class class_3298 {
    private final URL url;

    class_3298(URL url) {
        this.url = url;
    }

    public BufferedReader method_43039() throws IOException {
        return new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
    }
}
