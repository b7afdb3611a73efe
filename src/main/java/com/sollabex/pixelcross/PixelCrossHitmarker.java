package com.sollabex.pixelcross;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.phys.HitResult;

/**
 * The hit flash: a brief flare around the crosshair when attack is pressed
 * while targeting an entity. Gated by {@link PixelCrossConfig#crosshairHitmarker}.
 */
public final class PixelCrossHitmarker {

    private static final float DURATION_SECONDS = 0.25f;
    private static final int GAP = 3; // px from center to the near edge of the flared corners
    private static final int LENGTH = 2; // how far each corner flares beyond the GAP

    private static long hitNanos = 0; // 0 = no active flash (System.nanoTime() is never 0 in practice)
    private static boolean attackWasDown = false;

    private PixelCrossHitmarker() {
    }

    /** Detect the attack press that lands on an entity, and start the flash. */
    static void tick(Minecraft client) {
        // As in the crosshair animator, clearing attackWasDown makes an attack still held when a
        // screen closes count as a new press.
        if (!PixelCrossConfig.crosshairHitmarker || client.player == null || client.gui.screen() != null) {
            attackWasDown = false;
            return;
        }

        boolean attackDown = client.options.keyAttack.isDown();
        // Only the press edge starts a flash, so holding attack on an entity flares once.
        if (attackDown && !attackWasDown
                && client.hitResult != null
                && client.hitResult.getType() == HitResult.Type.ENTITY) {
            hitNanos = System.nanoTime();
        }
        attackWasDown = attackDown;
    }

    /**
     * Draw the eased-out flash around the center if one is active, in GUI
     * scaled coordinates.
     */
    public static void draw(GuiGraphicsExtractor graphics, boolean modCrosshair) {
        if (!PixelCrossConfig.crosshairHitmarker || hitNanos == 0) return;

        // t runs from 0 to 1 over the 0.25 s flash.
        float t = (System.nanoTime() - hitNanos) / 1_000_000_000f / DURATION_SECONDS;
        if (t >= 1f) { return; }

        // Bright at impact, eased to nothing.
        int alpha = Math.round(255f * (1f - t * t));
        int color = (alpha << 24) | 0x00FFFFFF;

        // With the mod crosshair, start the gap just outside the cursor's own
        // diagonal extent instead of a fixed gap; otherwise use the plain GAP.
        int baseGap = GAP;
        if (modCrosshair) {
            float extent = PixelCrossCursorElement.diagonalExtent();
            // Example: an extent of 6.2 gives ceil(6.7) = 7. GAP 3 stays the floor.
            baseGap = Math.max(GAP, (int) Math.ceil(extent + 0.5f));
        }
        // The drift runs from 0 to 2 px. Rounding makes it 0 until t 0.25, 1 until 0.75, then 2.
        int gap = baseGap + Math.round(t * LENGTH); // brief outward drift as it fades

        Window window = Minecraft.getInstance().getWindow();
        float cx = window.getGuiScaledWidth() / 2f;
        float cy = window.getGuiScaledHeight() / 2f;

        graphics.pose().pushMatrix();
        try {
            graphics.pose().translate(cx, cy);
            // 1px dots stepping out along each 45 degree diagonal, one run per quadrant,
            // so nothing crosses the cursor.
            for (int i = 0; i < LENGTH; i++) {
                // Each fill is one 1x1 pixel whose inner corner sits d px from center on both
                // axes. With LENGTH 2, each corner gets two dots.
                int d = gap + i;
                graphics.fill(-d - 1, -d - 1, -d, -d, color);     // top-left
                graphics.fill(d, -d - 1, d + 1, -d, color);      // top-right
                graphics.fill(-d - 1, d, -d, d + 1, color);      // bottom-left
                graphics.fill(d, d, d + 1, d + 1, color);       // bottom-right
            }
        } finally {
            graphics.pose().popMatrix();
        }
    }
}
