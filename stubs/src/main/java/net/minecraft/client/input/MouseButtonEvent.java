package net.minecraft.client.input;

/** Stand-in for a mouse button event at a GUI position. */
public record MouseButtonEvent(double x, double y, int button) {
}
