package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

/** Stand-in for the fluid tags. */
public final class FluidTags {
    public static final TagKey<Fluid> WATER = new TagKey<>("water");

    private FluidTags() {
    }
}
