// Stand-in for Fabric Loader: FabricLoader, the config folder under the run folder. See README "Stand-ins".
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(".");

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }
    public Path getConfigDir() { return gameDir.resolve("config"); }
    public Path getGameDir() { return gameDir; }
    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }
}
