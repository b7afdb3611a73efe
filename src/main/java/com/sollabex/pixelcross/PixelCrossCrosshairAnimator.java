package com.sollabex.pixelcross;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.HitResult;

/**
 * The crosshair's size, driven by a damped spring so it overshoots a little
 * and settles. Left alone it rests at 1.0; attack pulses kick it, and
 * targeting an entity moves its rest size up.
 */
final class PixelCrossCrosshairAnimator {

    // m = 1, so stiffness == omega^2 and a damping *ratio* below 1 keeps the spring
    // underdamped - it overshoots once and settles. Changes perceived snappiness.
    private static final float STIFFNESS = 350f;
    private static final float DAMPING_RATIO = 0.70f;

    /**
     * With STIFFNESS 350, OMEGA is about 18.71 rad/s and DAMPING about 26.2. The overshoot peaks
     * roughly 60 ms after a kick.
     */
    private static final float OMEGA = (float) Math.sqrt(STIFFNESS);
    private static final float DAMPING = 2f * DAMPING_RATIO * OMEGA;

    // Normalize the kick so `pulseStrength` reads directly as the overshoot peak.
    // The spring's response to a velocity impulse v peaks at v * e^(-ζωtₚ)·sin(ω_d tₚ)/ω_d
    // - the largest swing it reaches above/below rest.
    private static final float PEAK_PER_VELOCITY = peakPerUnitVelocity();

    // Largest integration substep: a quarter of a 60 fps frame, so the stiff spring stays stable.
    private static final float MAX_STEP = (1f / 60f) * 0.25f;

    // While attack is held on a block, pulse again every this many ticks.
    private static final int MINING_PULSE_TICKS = 5;

    private static float size = 1f;
    private static float velocity = 0f;
    private static boolean pulseRequested = false;

    // Attack detection: pulse on the press edge, then keep pulsing while held on a block.
    private static boolean attackWasDown = false;
    private static int heldTicks = 0;

    private static long lastNanos = System.nanoTime();

    private PixelCrossCrosshairAnimator() {
    }

    static void tick(Minecraft client) {
        // Clearing attackWasDown here means an attack key still held when a screen closes counts
        // as a fresh press on the next tick, and so it pulses.
        if (!PixelCrossConfig.crosshairPulse || client.player == null || client.gui.screen() != null) {
            attackWasDown = false;
            heldTicks = 0;
            return;
        }

        boolean attackDown = client.options.keyAttack.isDown();
        if (attackDown && !attackWasDown) {
            pulseRequested = true; // attack pressed
            heldTicks = 0;
        } else if (attackDown) {
            heldTicks++;
            boolean onBlock = client.hitResult != null && client.hitResult.getType() == HitResult.Type.BLOCK;
            // heldTicks is 1 on the first held tick after the press, so mining pulses land at
            // ticks 5, 10, 15 and so on. At 20 ticks per second that is four a second.
            if (onBlock && heldTicks % MINING_PULSE_TICKS == 0) {
                pulseRequested = true; // continuous mining pulse
            }
        } else {
            heldTicks = 0;
        }
        attackWasDown = attackDown;
    }

    // Rest scale from the last currentScale() call, read by the attack-indicator shift.
    private static float lastRest = 1f;

    static float restScale() {
        return lastRest;
    }

    static float lastScale() {
        // Floor at 0.5 so a deeply-dipped spring value can't collapse or invert the cursor.
        return Math.max(0.5f, size);
    }

    /**
     * Advance the spring one step toward the resting scale (or the pulse) for
     * this frame and return the current cursor scale. Call once per frame
     * from the renderer.
     */
    static float currentScale() {
        long now = System.nanoTime();
        // Cap the step so a frame hitch can't fling the spring with a huge dt.
        float dt = Math.min((now - lastNanos) / 1_000_000_000f, 0.1f);
        lastNanos = now;

        // A fresh click kicks size upward on top of whatever it's doing, rather
        // than replaying the curve from the start. Bump the velocity so the peak
        // overshoot lands at ~crosshairPulseStrength above rest.
        if (pulseRequested) {
            pulseRequested = false;
            if (PixelCrossConfig.crosshairPulse) {
                // PEAK_PER_VELOCITY is about 0.0245, so a strength of 10 adds about 4.1 to
                // velocity. The peak lands at exactly that strength only when the kick starts from
                // rest.
                velocity += (PixelCrossConfig.crosshairPulseStrength / 100f) / PEAK_PER_VELOCITY;
            }
        }

        // Rest at 1.0, or larger by crosshairTargetStrength percent while the crosshair targets
        // an entity; the pulse rides the same spring, so the two animate together.
        Minecraft client = Minecraft.getInstance();
        boolean onTarget = PixelCrossConfig.crosshairTarget
                && client.hitResult != null
                && client.hitResult.getType() == HitResult.Type.ENTITY;
        float rest = 1f + (onTarget ? PixelCrossConfig.crosshairTargetStrength / 100f : 0f);
        // This is recorded before integrating, so restScale() always reports the rest this frame
        // steered toward.
        lastRest = rest;
        // Damped spring, integrated in small equal substeps so one large dt can't destabilize it.
        for (float remaining = dt; remaining > 0f;) {
            // Semi-implicit Euler: velocity is updated first, and the new velocity moves size. A
            // capped 0.1 s dt runs as 24 substeps of about 4.2 ms.
            float h = Math.min(remaining, MAX_STEP);
            float accel = STIFFNESS * (rest - size) - DAMPING * velocity;
            velocity += accel * h;
            size += velocity * h;
            remaining -= h;
        }

        // Once an idle spring has effectively settled at 1.0, snap to exactly
        // 1.0 and stop.
        if (rest == 1f && Math.abs(size - 1f) < 0.0005f && Math.abs(velocity) < 0.005f) {
            size = 1f;
            velocity = 0f;
        }

        // Uses the same 0.5 floor as lastScale(), so both report the same value for a given size.
        return Math.max(0.5f, size);
    }

    /**
     * Peak of the spring's impulse response per unit of initial velocity
     * - used to normalize the pulse kick so `pulseStrength` is the actual
     * overshoot.
     */
    private static float peakPerUnitVelocity() {
        double zeta = DAMPING_RATIO, omega = OMEGA;
        double omegaD = omega * Math.sqrt(1 - zeta * zeta);
        // The response's derivative is zero where tan(ωd·t) = ωd/(ζω), and atan2 gives that first
        // positive root.
        double tPeak = Math.atan2(omegaD, zeta * omega) / omegaD;
        return (float) (Math.exp(-zeta * omega * tPeak) * Math.sin(omegaD * tPeak) / omegaD);
    }
}
