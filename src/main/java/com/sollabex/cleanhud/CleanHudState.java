package com.sollabex.cleanhud;

/** Shared hud visibility state. */
public final class CleanHudState {
    /**
     * Starts false, so the hud counts as shown until set.
     */
    public static boolean hidden = false;

    private CleanHudState() {
    }
}
