package com.sollabex.pixelcross;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Ambient alpha for the HUD.
 *
 * <p>{@link #current} is the multiplier render helpers read when they draw; the group
 * matrix pass pushes and pops it around a group's render. While it is {@code 1f},
 * {@link #apply} returns its input untouched.
 *
 * <p>Items cannot be faded through {@link #apply}, so a group under fade records its item
 * states here with the alpha in effect; weak keys let the states be collected freely.
 */
public final class PixelCrossHudAlpha {
    /** Multiplier applied by the primitives right now. */
    public static float current = 1f;

    private static final Map<Object, Float> ITEM_ALPHA = new WeakHashMap<>();

    /** The alpha the current scope multiplies into item tints. */
    public static float itemInFlight = 1f;

    private PixelCrossHudAlpha() {}

    /** Pushes the ambient alpha (clamped to 0-1); returns the value to restore later. */
    public static float push(float alpha) {
        float previous = current;
        // Nested pushes multiply: 0.5 inside an outer 0.5 gives 0.25. The alpha is clamped to 0-1
        // first.
        current = previous * Math.max(0f, Math.min(1f, alpha));
        return previous;
    }

    /**
     * Pass the value the matching push returned, and pop in the reverse order of the pushes.
     */
    public static void pop(float previous) {
        current = previous;
    }

    /** Multiplies {@link #current} into an ARGB color's alpha byte. */
    public static int apply(int color) {
        return multiply(color, current);
    }

    /** Scales {@code color}'s alpha byte by {@code alpha}, RGB untouched; at 1 or more the color is returned as is. */
    public static int multiply(int color, float alpha) {
        if (alpha >= 1f) return color;
        // The unsigned shift keeps the alpha byte in 0-255. For example, 0x80 at alpha 0.5 becomes
        // 64.
        int a = Math.round((color >>> 24) * alpha);
        return (a << 24) | (color & 0xFFFFFF);
    }

    /** Associates {@code itemState} with the current ambient alpha. No-op at 1f. */
    public static void tagItem(Object itemState) {
        // Only faded states are stored, so itemAlpha falls back to 1f for everything else.
        if (current < 1f) ITEM_ALPHA.put(itemState, current);
    }

    public static float itemAlpha(Object itemState) {
        Float alpha = ITEM_ALPHA.get(itemState);
        return alpha != null ? alpha : 1f;
    }

    /** White tint whose alpha is pre-multiplied into every channel. */
    public static int premultipliedWhite(float alpha) {
        int a = Math.round(255f * Math.max(0f, Math.min(1f, alpha)));
        // Every channel equals the scaled alpha. For example, alpha 0.5 gives 128, which is
        // 0x80808080.
        return (a << 24) | (a << 16) | (a << 8) | a;
    }

    /** End-of-frame reset of the tagged item alphas. */
    public static void endFrame() {
        ITEM_ALPHA.clear();
    }
}
