package net.minecraft.util;

/** Stand-in for one line of styled text: the plain string and its colour, if any. */
public record FormattedCharSequence(String text, Integer color) {
}
