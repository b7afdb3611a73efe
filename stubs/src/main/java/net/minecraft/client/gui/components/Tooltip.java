package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for a widget's tooltip: its text. */
public record Tooltip(Component message) {
    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
