// Stand-in for Fabric Loader: ClientModInitializer, the client entrypoint. See README "Stand-ins".
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
