// Stand-in for Fabric API: PacketSender handed to join events. See README "Stand-ins".
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
