package com.sollabex.pixelcross;

import net.minecraft.resources.Identifier;

/**
 * Slide animation of the hotbar selection highlight. It moves between slots
 * over time and, with wrapping on, crosses from one end of the bar to the
 * other the short way, with a ghost highlight fading in on the far side.
 */
public final class PixelCrossHotbarOverlay {
    /**
     * ghostX() returns this value whenever no wrap ghost is drawn.
     */
    public static final int NO_GHOST = Integer.MIN_VALUE;
    private static final Identifier HOTBAR_SELECTION = Identifier.withDefaultNamespace("hud/hotbar_selection");

    private PixelCrossHotbarOverlay() {
    }

    /** True for the sprite the slide tracks. */
    public static boolean isSelectionSprite(Identifier sprite) {
        return HOTBAR_SELECTION.equals(sprite);
    }

    /** One slider for the hotbar and one for the spectator bar. */
    public static final Slider HOTBAR = new Slider();
    public static final Slider SPECTATOR = new Slider();


    /**
     * Animated x of one selection highlight. {@link #ghostX()} is {@link #NO_GHOST}
     * while no wrap ghost is drawn.
     */
    public static final class Slider {
        private boolean initialized = false;
        /**
         * The current hop runs from {@code fromX} to {@code destX} as {@code t} goes from 0
         * to 1; {@code targetX} is the vanilla x being chased.
         */
        private float fromX, destX;
        private int targetX;
        private float t = 1f, current;
        private boolean wrapping = false;

        /** x of the wrap ghost, or NO_GHOST while not wrapping. */
        private int ghostX = NO_GHOST;

        private float primaryAlpha = 1f;
        private float ghostAlpha = 0f;

        private long lastNanos = System.nanoTime();

        public int ghostX() { return ghostX; }

        public float primaryAlpha() { return primaryAlpha; }

        public float ghostAlpha() { return ghostAlpha; }

        /**
         * Returns the x to draw the selection at, given vanilla's {@code vanillaX}. Snaps
         * when animations are off, on first use, or after more than 250ms without a call;
         * otherwise slides over {@code hotbarSlideMs}. With wrapping on, a 160px jump goes
         * the short way across the bar's edge (a 180px span), and a ghost on the far side
         * cross-fades in while the primary fades out.
         */
        public int animateSelectionX(int vanillaX) {
            long now = System.nanoTime();
            // A gap over 250 ms between calls snaps instead of sliding from an outdated position.
            boolean stale = now - lastNanos > 250_000_000L;
            float dt = Math.min((now - lastNanos) / 1_000_000_000f, 0.1f);
            lastNanos = now;
            // These reset on every call; only a wrapping hop sets a ghost and a cross-fade below.
            ghostX = NO_GHOST;
            primaryAlpha = 1f;
            ghostAlpha = 0f;

            if (!initialized || stale || !PixelCrossConfig.hotbarAnimations) {
                initialized = true;
                snapTo(vanillaX);
                return vanillaX; // no animation
            }

            if (vanillaX != targetX) {
                // Start the new hop from where the highlight is shown now; mid-wrap, that
                // position is taken relative to the slot being chased.
                float from = wrapping ? current - (destX - targetX) : current;
                int prevTarget = targetX;
                float dest = vanillaX;
                wrapping = false;
                // A jump between the two end slots goes across the edge instead of along the bar.
                if (PixelCrossConfig.hotbarWrap) {
                    // Example: moving from 260 to 100 aims the primary at 280, 20 px past the old
                    // end, while the ghost slides from 80 to 100.
                    if (prevTarget - vanillaX == 160) { dest = vanillaX + 180; wrapping = true; }
                    else if (vanillaX - prevTarget == 160) { dest = vanillaX - 180; wrapping = true; }
                }
                fromX = from;
                destX = dest;
                targetX = vanillaX;
                t = 0f;
            }

            // Example: a hotbarSlideMs of 120 finishes in about 7 to 8 frames at 60 fps.
            if (t < 1f) t = Math.min(1f, t + dt / (PixelCrossConfig.hotbarSlideMs / 1000f));

            // Finishing snaps to targetX, which also ends wrapping and drops the shifted destX.
            if (t >= 1f) { snapTo(targetX); return targetX; }

            float ease = PixelCrossConfig.hotbarSpring ? easeOutBack(t) : easeOut(t);
            current = fromX + (destX - fromX) * ease;

            if (wrapping) {
                // ghost = the same highlight one span over, on the side of the real target
                float cross = destX > targetX ? -180 : 180;
                ghostX = Math.round(current + cross);
                // cross-fade from the primary to the ghost as the hop progresses
                float p = Math.max(0f, Math.min(1f, ease));
                primaryAlpha = 1f - p;
                ghostAlpha = p;
            }
            return Math.round(current);
        }

        private void snapTo(int x) {
            fromX = x; destX = x; targetX = x;
            current = x;
            t = 1f;
            wrapping = false;
        }
    }

    private static float easeOut(float t) {
        // Quadratic ease-out: t 0.5 gives 0.75.
        return 1f - (1f - t) * (1f - t);
    }

    /** Ease-out that overshoots slightly past 1 before settling. */
    private static float easeOutBack(float t) {
        final float c1 = 1.70158f, c3 = c1 + 1f;
        // With c1 at 1.70158, the curve peaks near 1.10 at t of about 0.58, a 10% overshoot of the
        // hop.
        float u = t - 1f;
        return 1f + c3 * u * u * u + c1 * u * u;
    }

}
