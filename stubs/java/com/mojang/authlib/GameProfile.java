// Stand-in for authlib: GameProfile, a player's id and name. See README "Stand-ins".
package com.mojang.authlib;

import java.util.UUID;

public final class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
}
