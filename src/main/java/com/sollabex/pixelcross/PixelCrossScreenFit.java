package com.sollabex.pixelcross;

import com.sollabex.pixelcross.gui.PixelCrossHotbarEditorScreen;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

/**
 * Keeps the hotbar, status bars and HUD groups on screen when the GUI-scaled
 * window size changes: on each size change the wanted positions are restored,
 * then clamped to the new screen, so shrinking and growing back returns
 * elements to where they were placed.
 */
public final class PixelCrossScreenFit {
  private PixelCrossScreenFit() {
  }

  /**
   * -1 never equals a real size, so the first tick always processes.
   */
  private static int lastW = -1, lastH = -1;
  private static boolean haveWanted = false;
  // the positions restored before clamping on every size change
  private static int wantedHotbarX, wantedHotbarY, wantedBarsX, wantedBarsY;

  /**
   * Records the current positions as the ones to restore after a resize.
   */
  public static void captureWanted() {
    wantedHotbarX = PixelCrossConfig.hotbarOffsetX;
    wantedHotbarY = PixelCrossConfig.hotbarOffsetY;
    wantedBarsX = PixelCrossConfig.statusOffsetX;
    wantedBarsY = PixelCrossConfig.statusOffsetY;
    haveWanted = true;
    PixelCrossHudGroups.captureWanted();
    lastW = -1; // force the next tick to check the size against this fresh want
  }

  static void tick(Minecraft mc) {
    // positions are left alone while the editor is open
    if (mc.gui.screen() instanceof PixelCrossHotbarEditorScreen) return;
    Window win = mc.getWindow();
    int w = win.getGuiScaledWidth(), h = win.getGuiScaledHeight();
    // Only size changes reach the restore and clamp below.
    if (w == lastW && h == lastH) return;
    lastW = w;
    lastH = h;
    // captureWanted resets lastW to -1, so the size is stored again here. Without that, the next
    // tick would run the whole process again.
    if (!haveWanted) { captureWanted(); lastW = w; lastH = h; } // first size seen: the current positions become the wanted ones
    // restore the wanted positions, then clamp them to the new size
    PixelCrossConfig.hotbarOffsetX = wantedHotbarX;
    PixelCrossConfig.hotbarOffsetY = wantedHotbarY;
    PixelCrossConfig.statusOffsetX = wantedBarsX;
    PixelCrossConfig.statusOffsetY = wantedBarsY;
    // The clamp changes only the live offsets; the wanted values stay as captured.
    PixelCrossConfig.clampHotbarToScreen(w, h);
    PixelCrossStatusBars.clampToScreen(w, h);
    // HUD groups too
    PixelCrossHudGroups.restoreWantedAndClamp(w, h);
  }

  /**
   * The wanted positions if captured, otherwise the live offsets.
   */
  static int savedHotbarX() { return haveWanted ? wantedHotbarX : PixelCrossConfig.hotbarOffsetX; }
  static int savedHotbarY() { return haveWanted ? wantedHotbarY : PixelCrossConfig.hotbarOffsetY; }
  static int savedBarsX() { return haveWanted ? wantedBarsX : PixelCrossConfig.statusOffsetX; }
  static int savedBarsY() { return haveWanted ? wantedBarsY : PixelCrossConfig.statusOffsetY; }
}
