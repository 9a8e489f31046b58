// Stand-in for Fabric Loader: ModInitializer, the main entrypoint. See README "Stand-ins".
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
