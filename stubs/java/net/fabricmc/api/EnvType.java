// Stand-in for Fabric Loader: EnvType. See README "Stand-ins".
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
