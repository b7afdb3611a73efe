package com.mojang.blaze3d.pipeline;

/** Stand-in for a render pipeline: only its name, which the frame's painter reads. */
public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
