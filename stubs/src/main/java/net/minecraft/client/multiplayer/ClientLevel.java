package net.minecraft.client.multiplayer;

/** Stand-in for the loaded world; the stand-in game only needs that there is one. */
public final class ClientLevel {
}
