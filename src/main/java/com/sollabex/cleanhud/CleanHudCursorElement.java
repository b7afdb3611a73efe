/*
 * Draws the 13×13 config grid centred on the GUI, with each cell filled as a scale × scale square.
 * Drawing is reached by two paths. The HUD element draws only while the HUD is hidden and the
 * cursor is enabled. The crosshair path draws without checks, because the crosshair wrapper
 * already decides when to call it.
 */
package com.sollabex.cleanhud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

final class CleanHudCursorElement {
    private CleanHudCursorElement() {
    }

    static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        // The cursor appears only while the normal HUD is hidden, acting as a stand-alone aim
        // mark.
        if (!client.gui.hud.isHidden() || !CleanHudConfig.cursorEnabled) return;
        draw(graphics);
    }

    static void renderCrosshair(GuiGraphicsExtractor graphics) {
        draw(graphics);
    }

    private static void draw(GuiGraphicsExtractor graphics) {
        int gridSize = CleanHudConfig.GRID_SIZE;
        int scale = CleanHudConfig.cursorScale;
        int totalSize = gridSize * scale;

        // Integer division centres the grid, and an odd leftover pixel goes to the right or
        // bottom. For example, a width of 427 at scale 2 gives a total of 26 and startX = 401 / 2
        // = 200.
        int startX = (graphics.guiWidth() - totalSize) / 2;
        int startY = (graphics.guiHeight() - totalSize) / 2;

        boolean vanillaStyle = CleanHudConfig.vanillaBlendStyle;

        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                int color = CleanHudConfig.cursorPixels[row * gridSize + col];
                int pixelAlpha = color >>> 24;
                if (pixelAlpha == 0) continue;

                // Pixel alpha is scaled by the global opacity. At opacity 128, a pixel with alpha
                // 195 gives 24960 / 255 = 97, and any result of 0 is skipped.
                int finalAlpha = pixelAlpha * CleanHudConfig.cursorOpacity / 255;
                if (finalAlpha == 0) continue;

                int x = startX + col * scale;
                int y = startY + row * scale;

                // Vanilla style ignores the stored RGB and draws white through the GUI_INVERT
                // pipeline; the other style keeps the stored colour with a normal fill.
                if (vanillaStyle) {
                    int finalColor = (finalAlpha << 24) | 0x00FFFFFF;
                    graphics.fill(RenderPipelines.GUI_INVERT, x, y, x + scale, y + scale, finalColor);
                } else {
                    int finalColor = (finalAlpha << 24) | (color & 0x00FFFFFF);
                    graphics.fill(x, y, x + scale, y + scale, finalColor);
                }
            }
        }
    }
}
