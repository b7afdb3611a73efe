package com.sollabex.pixelcross;

import com.sollabex.pixelcross.gui.PixelCrossConfigScreen;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public class PixelCrossClient implements ClientModInitializer {
    // Default unbound (-1). Players wire them to a real key in the Controls screen, then
    // press the bound key to toggle the HUD or open this mod's settings.
    public static KeyMapping toggleKey;
    public static KeyMapping settingsKey;

    @Override
    public void onInitializeClient() {
        // Loaded first because shouldHookCrosshair and shouldHookHotbar read the config.
        PixelCrossConfig.load();

        // Register a custom category
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("pixelcross", "main")
        );

        // One bindable key to toggle the HUD, another to open this mod's settings.
        toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pixelcross.toggle",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                category
        ));
        // UNKNOWN leaves both keys unbound until the player assigns them.
        settingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.pixelcross.settings",
                InputConstants.Type.KEYSYM,
                InputConstants.UNKNOWN.getValue(),
                category
        ));

        HudElementRegistry.attachElementAfter(
                VanillaHudElements.SLEEP, // after sleep
                Identifier.fromNamespaceAndPath("pixelcross", "cursor"),
                PixelCrossCursorElement::render 
        );

        // Wrap the vanilla crosshair element to suppress it. The hook is installed eagerly
        // when something that needs it from boot is enabled, and otherwise the moment it
        // first matters while running. 
        if (shouldHookCrosshair()) hookCrosshair();
        // The hotbar wrapper is only needed when its offset or scale differs from the default.
        // maybeHookHotbar can install it later.
        if (shouldHookHotbar()) hookHotbar();

        // Status bar elements.
        PixelCrossStatusBars.register();
        // Per-group HUD layout.
        PixelCrossHudGroups.register();
        // Hotbar auto-hide/slide-out timing.
        PixelCrossAutoHide.register();

        // Run on every client tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            PixelCrossCrosshairAnimator.tick(client);
            PixelCrossScreenFit.tick(client);
            PixelCrossAutoHide.tick(client);
            PixelCrossHitmarker.tick(client);
            PixelCrossTextAnim.tick();

            // One-key visibility toggle.
            while (toggleKey.consumeClick()) {
                // The loop drains every queued press, so two presses in one tick toggle twice.
                client.gui.hud.toggle();
            }

            // Open the config screen with the current screen as its parent.
            while (settingsKey.consumeClick()) {
                // The current screen, possibly null, becomes the parent that the config screen
                // returns to.
                client.gui.setScreen(new PixelCrossConfigScreen(client.gui.screen()));
            }
        });
    }

    private static boolean shouldHookCrosshair() {
        return PixelCrossConfig.suppressCursorOverlay;
    }

    private static void hookCrosshair() {
        // Guards against a second replaceElement, which would wrap the existing wrapper again.
        if (crosshairHooked) return;
        crosshairHooked = true;
        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR, original -> (graphics, tracker) -> {
            // Read on every frame, so turning the option off after hooking simply passes through
            // to the original.
            if (PixelCrossConfig.suppressCursorOverlay) return;
            original.extractRenderState(graphics, tracker);
        });
    }

    /** Installs the crosshair wrapper if it is not installed yet. */
    public static void maybeHookCrosshair() {
        hookCrosshair();
    }

    private static boolean shouldHookHotbar() {
        return PixelCrossConfig.hotbarOffsetX != 0
                || PixelCrossConfig.hotbarOffsetY != 0
                || PixelCrossConfig.hotbarScale != 1f;
    }

    private static void hookHotbar() {
        if (hotbarHooked) return;
        hotbarHooked = true;
        HudElementRegistry.replaceElement(VanillaHudElements.HOTBAR, original -> {
            // Captured here for renderHotbar to call.
            hotbarOriginal = original;
            return PixelCrossClient::renderHotbar;
        });
    }

    /** Installs the hotbar wrapper if it is not installed yet. */
    public static void maybeHookHotbar() {
        hookHotbar();
    }

    /** The replaced hotbar element, captured by the hook. */
    public static HudElement hotbarOriginal;
    private static boolean hotbarHooked = false;
    private static boolean crosshairHooked = false;

    /**
     * Renders the original hotbar with the configured offset applied (and scaled around its
     * centre) via the pose matrix, undone after.
     */
    public static void renderHotbar(GuiGraphicsExtractor graphics, DeltaTracker tracker) {
        // Null until the replaceElement factory has run.
        if (hotbarOriginal == null) return;
        boolean transformed = PixelCrossConfig.hotbarOffsetX != 0
                || PixelCrossConfig.hotbarOffsetY != 0
                || PixelCrossConfig.hotbarScale != 1f;
        // Apply + undo the transform. The finally block keeps a failed extraction from
        // leaking the matrix push into the rest of the frame.
        graphics.pose().pushMatrix();
        // The push happens unconditionally, so the pop in finally always has a partner.
        try {
            if (transformed) {
                // The offset is applied outside the scale, so it is never scaled itself.
                graphics.pose().translate(PixelCrossConfig.hotbarOffsetX, PixelCrossConfig.hotbarOffsetY);
                if (PixelCrossConfig.hotbarScale != 1f) {
                    Window win = Minecraft.getInstance().getWindow();
                    float cx = win.getGuiScaledWidth() / 2f;
                    // Pivot at the hotbar's vertical centre so the top/bottom expand symmetrically.
                    float cy = win.getGuiScaledHeight() - 11f;
                    // Scale about (cx, cy): a point p ends at cx,cy + scale·(p − c). For example,
                    // with height 240 and scale 1.5, cy = 229 and the bottom edge at 240 moves to
                    // 245.5.
                    graphics.pose().translate(cx, cy);
                    graphics.pose().scale(PixelCrossConfig.hotbarScale, PixelCrossConfig.hotbarScale);
                    graphics.pose().translate(-cx, -cy);
                }
            }
            hotbarOriginal.extractRenderState(graphics, tracker);
        } finally {
            graphics.pose().popMatrix();
        }
    }
}
