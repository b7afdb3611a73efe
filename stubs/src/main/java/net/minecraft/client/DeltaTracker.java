package net.minecraft.client;

/** Stand-in for the frame's timing; the stand-in game draws whole ticks. */
public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
