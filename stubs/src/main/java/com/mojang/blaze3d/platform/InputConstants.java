package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

/** Stand-in for the key table: key codes are GLFW's, names as options.txt writes them. */
public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN);

    private InputConstants() {
    }

    public enum Type {
        KEYSYM, MOUSE
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }

    /** Reads "key.keyboard.o", "key.keyboard.f6", "key.keyboard.7" or "key.mouse.left"; else UNKNOWN. */
    public static Key getKey(String name) {
        // Only letters, digits, F1 to F12, space, tab, left alt and three mouse buttons are known
        // here; any other name, such as key.keyboard.enter, which the game's table knows, gives
        // UNKNOWN.
        if (name.startsWith("key.mouse.")) {
            return switch (name.substring(10)) {
                case "left" -> new Key(Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT);
                case "right" -> new Key(Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
                case "middle" -> new Key(Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
                default -> UNKNOWN;
            };
        }
        if (!name.startsWith("key.keyboard.")) return UNKNOWN;
        String k = name.substring(13);
        if (k.length() == 1 && Character.isLetterOrDigit(k.charAt(0))) {
            return new Key(Type.KEYSYM, Character.toUpperCase(k.charAt(0)));
        }
        if (k.matches("f([1-9]|1[0-2])")) {
            return new Key(Type.KEYSYM, GLFW.GLFW_KEY_F1 + Integer.parseInt(k.substring(1)) - 1);
        }
        return switch (k) {
            case "space" -> new Key(Type.KEYSYM, GLFW.GLFW_KEY_SPACE);
            case "tab" -> new Key(Type.KEYSYM, GLFW.GLFW_KEY_TAB);
            case "left.alt" -> new Key(Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT);
            default -> UNKNOWN;
        };
    }
}
