package com.sollabex.pixelcross;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Draws the pixel cursor in place of the vanilla crosshair, and measures its
 * footprint for the attack indicator and the hit marker.
 */
public final class PixelCrossCursorElement {
    // Half of the vanilla crosshair sprite's 15px extent.
    private static final float VANILLA_CROSSHAIR_HALF = 7.5f;

    private PixelCrossCursorElement() {
    }

    // Draws the cursor and hit marker while the HUD is hidden, in first person or when the
    // shoulder-surfing camera keeps the crosshair centered.
    static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        // This path draws only while the HUD is hidden, the cursor is enabled and the overlay is
        // not suppressed.
        if (!client.gui.hud.isHidden() || !PixelCrossConfig.cursorEnabled || PixelCrossConfig.suppressCursorOverlay) return;
        if (!client.options.getCameraType().isFirstPerson()
                && !PixelCrossShoulderSurfing.showsCenteredCrosshair()) return;
        drawInGame(graphics);
        // Passing true makes the flash gap follow the cursor's diagonal extent.
        PixelCrossHitmarker.draw(graphics, true); // the hit flash, if one is active
    }

    // Vanilla sprites recognized by the crosshair hook.
    private static final Identifier VANILLA_CROSSHAIR = Identifier.withDefaultNamespace("hud/crosshair");
    private static final Identifier INDICATOR_FULL = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_full");
    private static final Identifier INDICATOR_BACKGROUND = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_background");
    private static final Identifier INDICATOR_PROGRESS = Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_progress");
    // Fall rate of the attack-indicator shift, in GUI px per second.
    private static final float INDICATOR_RETURN_SPEED = 24f;

    public static boolean isVanillaCrosshairSprite(Identifier sprite) {
        return VANILLA_CROSSHAIR.equals(sprite);
    }

    public static boolean isAttackIndicatorSprite(Identifier sprite) {
        return INDICATOR_FULL.equals(sprite)
                || INDICATOR_BACKGROUND.equals(sprite)
                || INDICATOR_PROGRESS.equals(sprite);
    }

    /** Draws the mod crosshair. Returns false when drawing failed, so the caller
     *  can fall back to vanilla. */
    public static boolean drawModCrosshairSafely(GuiGraphicsExtractor graphics) {
        // Only Exception is caught. drawCursor pops the pose in a finally block, so a failed draw
        // leaves the matrix stack balanced for the vanilla fallback.
        try {
            renderCrosshair(graphics);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // The attack indicator is pushed down far enough to clear the cursor's lowest visible row.
    // The shift follows the animated scale upward at once and falls back at INDICATOR_RETURN_SPEED,
    // never below the current or the settled shift.
    private static float heldShift = 0f;
    private static long lastShiftNanos = System.nanoTime();

    public static int attackIndicatorShift() {
        long now = System.nanoTime();
        float dt = Math.min((now - lastShiftNanos) / 1_000_000_000f, 0.1f);
        lastShiftNanos = now;
        // Both shifts use the same grid math; only the animated scale differs.
        float current = shiftFor(PixelCrossCrosshairAnimator.lastScale());
        float settled = shiftFor(PixelCrossCrosshairAnimator.restScale());
        if (current >= heldShift) {
            heldShift = current;
        } else {
            // The shift falls at most 24 px/s and never goes under the current or the settled
            // shift. With dt capped at 0.1 s, one call drops at most 2.4 px.
            heldShift = Math.max(Math.max(current, settled), heldShift - INDICATOR_RETURN_SPEED * dt);
        }
        // The 0.01 slack keeps float noise from rounding up a whole pixel: 3.005 gives 3, not 4.
        return (int) Math.ceil(heldShift - 0.01f);
    }

    private static float shiftFor(float animScale) {
        int bottomRow = lowestVisibleRow();
        if (bottomRow < 0) return 0f; // nothing drawn at all
        float scale = PixelCrossConfig.cursorScale;
        int cell = Math.max(1, Math.round(scale)); // whole GUI px per cell
        // Example: cursorScale 1.5 gives cell 2 and factor 0.75. With bottomRow 12 the bottom edge
        // is (26 - 13) * 0.75 = 9.75 px below center, so the shift is 9.75 - 7.5 = 2.25.
        float factor = (scale / cell) * animScale; // same decomposition drawCursor uses
        float half = (PixelCrossConfig.GRID_SIZE * cell) / 2f;
        float extentBelowCenter = ((bottomRow + 1) * cell - half) * factor; // bottom edge below center (+down)
        return Math.max(0f, extentBelowCenter - VANILLA_CROSSHAIR_HALF);
    }

    /** Farthest distance from center, along the four diagonals, reached by a visible cursor cell. */
    public static float diagonalExtent() {
        int gridSize = PixelCrossConfig.GRID_SIZE;
        int[] pixels = PixelCrossConfig.pixelsForRender();
        boolean vanillaStyle = PixelCrossConfig.vanillaBlendStyle;
        float scale = PixelCrossConfig.cursorScale;
        int cell = Math.max(1, Math.round(scale)); // whole GUI px per cell
        float factor = (scale / cell) * PixelCrossCrosshairAnimator.lastScale(); // same decomposition drawCursor uses
        float half = (gridSize * cell) / 2f; // grid center, x and y alike
        float need = 0f;
        for (int row = 0; row < gridSize; row++)
            for (int col = 0; col < gridSize; col++) {
                int alpha = pixels[row * gridSize + col] >>> 24;
                // Uses the same visibility rule as drawPixels, so cells that are never drawn can't
                // widen the extent.
                if (alpha == 0 || (!vanillaStyle && alpha * PixelCrossConfig.cursorOpacity / 255 == 0)) continue;
                float x0 = (col * cell - half) * factor;
                float x1 = x0 + cell * factor;
                float y0 = (row * cell - half) * factor;
                float y1 = y0 + cell * factor;
                for (int sx = -1; sx <= 1; sx += 2)
                    for (int sy = -1; sy <= 1; sy += 2) {
                        float u0 = Math.min(sx * x0, sx * x1); // cell extent mirrored into this quadrant
                        float u1 = Math.max(sx * x0, sx * x1);
                        float v0 = Math.min(sy * y0, sy * y1);
                        float v1 = Math.max(sy * y0, sy * y1);
                        // On the ray u = v, the cell spans from max(u0, v0) to min(u1, v1). The
                        // 1px slack also counts cells that sit just beside the diagonal.
                        float far = Math.min(u1, v1); // farthest point of the cell on the diagonal ray
                        if (far > 0 && far > Math.max(u0, v0) - 1f) // cell reaches the diagonal, within 1px
                            need = Math.max(need, far);
                    }
            }
        return need;
    }

    /** Lowest row with a visible pixel, or -1 when none is visible. */
    private static int lowestVisibleRow() {
        int gridSize = PixelCrossConfig.GRID_SIZE;
        boolean vanillaStyle = PixelCrossConfig.vanillaBlendStyle;
        // Scans from the bottom row up, so the first visible hit is the lowest.
        for (int row = gridSize - 1; row >= 0; row--)
            for (int col = 0; col < gridSize; col++) {
                int alpha = PixelCrossConfig.pixelsForRender()[row * gridSize + col] >>> 24;
                if (alpha != 0 && (vanillaStyle || alpha * PixelCrossConfig.cursorOpacity / 255 != 0)) return row;
            }
        return -1;
    }

    // Draws the mod crosshair unless the overlay is suppressed.
    static void renderCrosshair(GuiGraphicsExtractor graphics) {
        if (PixelCrossConfig.suppressCursorOverlay) return;
        drawInGame(graphics);
    }

    /** In-game crosshair, centered, at the animated scale. */
    private static void drawInGame(GuiGraphicsExtractor graphics) {
        Window window = Minecraft.getInstance().getWindow();
        float centerX = window.getGuiScaledWidth() / 2f;
        float centerY = window.getGuiScaledHeight() / 2f;
        drawCursor(graphics, PixelCrossConfig.pixelsForRender(), centerX, centerY,
            PixelCrossConfig.cursorScale, PixelCrossCrosshairAnimator.currentScale(),
            PixelCrossConfig.vanillaBlendStyle);
    }

    /**
     * Draws the pixel cursor centered on {@code (centerX, centerY)} in GUI
     * pixels. {@code scale} is the GUI px per sprite pixel; {@code extraScale}
     * is a per-use multiplier on top (the in-game cursor passes its animated scale).
     */
    public static void drawCursor(GuiGraphicsExtractor graphics, float centerX, float centerY,
                                  float scale, float extraScale, boolean vanillaStyle) {
        // This overload draws PixelCrossConfig.cursorPixels, while the in-game path passes
        // pixelsForRender().
        drawCursor(graphics, PixelCrossConfig.cursorPixels, centerX, centerY, scale, extraScale, vanillaStyle);
    }

    /**
     * Draws an explicit pixel set (the live cursor, or a previewed profile's pixels). The opacity
     * still comes from the live config.
     */
    public static void drawCursor(GuiGraphicsExtractor graphics, int[] pixels, float centerX, float centerY,
                                  float scale, float extraScale, boolean vanillaStyle) {
        int gridSize = PixelCrossConfig.GRID_SIZE;
        // Cells are whole GUI px; the fractional rest of the scale goes into the pose.
        int cell = Math.max(1, Math.round(scale));
        float factor = (scale / cell) * extraScale;
        float half = (gridSize * cell) / 2f;
        // Center, scale and offset the grid through the pose.
        graphics.pose().pushMatrix();
        try {
            graphics.pose().translate(centerX, centerY);
            // Skipping a near-1 scale keeps whole-px cells on whole pixels.
            if (Math.abs(factor - 1f) > 0.001f) graphics.pose().scale(factor, factor);
            // This is applied after the scale, so half is in unscaled units and the grid's center
            // lands on (centerX, centerY).
            graphics.pose().translate(-half, -half);
            drawPixels(graphics, pixels, gridSize, cell, 0, 0, vanillaStyle);
        } finally {
            graphics.pose().popMatrix();
        }
    }

    // Fills each visible cell. Vanilla style draws white through the invert pipeline at the
    // pixel's own alpha; otherwise the pixel's color is drawn with its alpha scaled by the
    // cursor opacity.
    private static void drawPixels(GuiGraphicsExtractor graphics, int[] pixels, int gridSize, int cell, int left, int top, boolean vanillaStyle) {
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                int color = pixels[row * gridSize + col];
                int pixelAlpha = color >>> 24;
                if (pixelAlpha == 0) {
                    continue;
                }
                // Vanilla style ignores the opacity setting; pixel style multiplies it in.
                int finalAlpha = vanillaStyle ? pixelAlpha : pixelAlpha * PixelCrossConfig.cursorOpacity / 255;
                if (finalAlpha == 0) {
                    continue;
                }
                int x = left + col * cell;
                int y = top + row * cell;
                if (vanillaStyle) {
                    // Inverts what is behind the cell, like the vanilla crosshair.
                    int finalColor = (finalAlpha << 24) | 0xFFFFFF;
                    // The color is white, so only the alpha reaches the invert pipeline. The
                    // pixel's own RGB is ignored in this style.
                    graphics.fill(RenderPipelines.GUI_INVERT, x, y, x + cell, y + cell, finalColor);
                } else {
                    int finalColor = (finalAlpha << 24) | (color & 0x00FFFFFF);
                    graphics.fill(x, y, x + cell, y + cell, finalColor);
                }
            }
        }
    }

}
