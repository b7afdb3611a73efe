/*
 * Client entry point that loads the saved settings, registers two key mappings in a shared
 * category, and hooks the custom cursor into the HUD in two places. The custom cursor is attached
 * after the sleep overlay, and the vanilla crosshair is wrapped so it can be swapped for the
 * custom grid. At the end of each client tick both keys are drained: the toggle key flips HUD
 * visibility, and the settings key opens the config screen with the current screen as its parent.
 */
package com.sollabex.cleanhud;

import com.sollabex.cleanhud.gui.CleanHudConfigScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public class CleanHudClient implements ClientModInitializer {
    public static KeyMapping toggleKey;
    public static KeyMapping settingsKey;

    @Override
    public void onInitializeClient() {
        // Loading first means the static config fields already hold persisted values before any
        // HUD element registered below can read them.
        CleanHudConfig.load();

        KeyMapping.Category category = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("cleanhud", "main")
        );
        toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cleanhud.toggle",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            category
        ));
        settingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.cleanhud.settings",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            category
        ));

        HudElementRegistry.attachElementAfter(
            VanillaHudElements.SLEEP,
            Identifier.fromNamespaceAndPath("cleanhud", "cursor"),
            CleanHudCursorElement::render
        );

        // The wrapper reads useModCrosshair on every frame, so changing the setting takes effect
        // without re-registering; when it is off, the original vanilla crosshair is drawn
        // unchanged.
        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR, original ->
            (graphics, tickCounter) -> {
                if (CleanHudConfig.useModCrosshair) {
                    CleanHudCursorElement.renderCrosshair(graphics);
                } else {
                    original.extractRenderState(graphics, tickCounter);
                }
            }
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Looping on consumeClick handles every press queued since the last tick, so two
            // toggle presses within one tick toggle twice and cancel out.
            while (toggleKey.consumeClick()) {
                client.gui.hud.toggle();
            }
            while (settingsKey.consumeClick()) {
                // The screen visible at the moment of the press is handed to the config screen as
                // its parent.
                client.gui.setScreen(new CleanHudConfigScreen(client.gui.screen()));
            }
        });
    }
}
