package com.sollabex.pixelcross;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Optional Shoulder Surfing integration, read by reflection when the mod is
 * loaded. Reflection resolves once; any missing API leaves the integration
 * off (no suppression).
 */
public final class PixelCrossShoulderSurfing {
  private PixelCrossShoulderSurfing() {}

  private static boolean resolved = false;
  private static Object crosshairRenderer;
  private static Object instance;
  private static Method isShoulderSurfing;
  private static Method isCrosshairVisible;
  private static Method isCrosshairDynamic;

  /**
   * True only while shoulder surfing with Shoulder Surfing's own crosshair
   * visible and not dynamic. False when Shoulder Surfing is absent or any
   * call fails.
   */
  public static boolean showsCenteredCrosshair() {
    if (!resolve()) return false;
    try {
      // Unboxing a null result throws, which the catch turns into false.
      return (Boolean) isShoulderSurfing.invoke(instance)
          && (Boolean) isCrosshairVisible.invoke(crosshairRenderer)
          && !(Boolean) isCrosshairDynamic.invoke(crosshairRenderer);
    } catch (ReflectiveOperationException | RuntimeException e) {
      return false;
    }
  }

  private static boolean resolve() {
    // Resolution runs only once, even after a failure; later calls reuse the outcome.
    if (resolved) return instance != null;
    resolved = true;
    // When the mod is absent, none of its classes are touched.
    if (!FabricLoader.getInstance()
        .isModLoaded("shouldersurfing")) return false;
    try {
      Class<?> iss = Class.forName(
          "com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing");
      Class<?> icr = Class.forName(
          "com.github.exopandora.shouldersurfing.api.client.renderer.ICrosshairRenderer");
      Object inst = iss.getMethod("getInstance").invoke(null);
      isShoulderSurfing = iss.getMethod("isShoulderSurfing");
      crosshairRenderer = iss.getMethod("getCrosshairRenderer").invoke(inst);
      isCrosshairVisible = icr.getMethod("isCrosshairVisible");
      isCrosshairDynamic = icr.getMethod("isCrosshairDynamic");
      // instance is assigned last, so any earlier failure leaves it null and the integration off.
      instance = inst;
    } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
      instance = null;
    }
    return instance != null;
  }
}
