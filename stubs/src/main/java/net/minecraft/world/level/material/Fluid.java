package net.minecraft.world.level.material;

/** Stand-in for a fluid type; only tags name fluids here. */
public final class Fluid {
    private Fluid() {
    }
}
