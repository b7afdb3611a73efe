package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/** Stand-in for a key event: GLFW key code and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean hasControlDown() {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    public boolean hasShiftDown() {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }
}
