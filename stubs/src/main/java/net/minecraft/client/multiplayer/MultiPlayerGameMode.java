package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

/** Stand-in for the client's game mode. */
public final class MultiPlayerGameMode {
    public GameType type;

    public MultiPlayerGameMode(GameType type) {
        this.type = type;
    }

    public boolean canHurtPlayer() {
        return type == GameType.SURVIVAL || type == GameType.ADVENTURE;
    }
}
