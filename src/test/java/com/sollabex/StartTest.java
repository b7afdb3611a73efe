/*
 * Starts the game once with configs written beforehand, then checks what loading both mods left
 * behind. It covers the order and state of the registered key mappings, where the HUD layers sit,
 * the loaded settings, and that mixin methods were merged into their targets.
 */
package com.sollabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollabex.cleanhud.CleanHudConfig;
import com.sollabex.pixelcross.PixelCrossClient;
import com.sollabex.pixelcross.PixelCrossConfig;

import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** C1, P1: the host's loader starts both mods from fabric.mod.json. */
class StartTest {
    @BeforeAll
    static void start() {
        // Uses non-default values for both mods, so loading shows in the settings test.
        // hotbarOffsetX=12 also counts as a moved hotbar.
        StandinGame.start(
                "config/cleanhud.properties", "cursorScale=4\nuseModCrosshair=true\n",
                "config/pixelcross.properties", "cursorScale=2.5\nhotbarOffsetX=12\ntextAnim=2\n");
    }

    @Test
    void bothModsRegisterTheirUnboundKeys() {
        List<String> names = KeyMappingHelper.REGISTERED.stream().map(KeyMapping::getName).toList();
        // CleanHud's two keys register before PixelCross's, so index 0 belongs to CleanHud and
        // index 3 to PixelCross.
        assertEquals(List.of("key.cleanhud.toggle", "key.cleanhud.settings", "key.pixelcross.toggle", "key.pixelcross.settings"), names);
        // All four keys start unbound.
        assertTrue(KeyMappingHelper.REGISTERED.stream().allMatch(KeyMapping::isUnbound));
        assertEquals("cleanhud:main", KeyMappingHelper.REGISTERED.get(0).getCategory().id().toString());
        assertEquals("pixelcross:main", KeyMappingHelper.REGISTERED.get(3).getCategory().id().toString());
    }

    @Test
    void layersSitWhereFabricPutsThem() {
        List<String> layers = HudElementRegistry.layers().stream().map(Identifier::toString).toList();
        int sleep = layers.indexOf("minecraft:sleep");
        // Both cursor layers come straight after the sleep layer, CleanHud's first.
        assertEquals(List.of("minecraft:sleep", "cleanhud:cursor", "pixelcross:cursor"), layers.subList(sleep, sleep + 3));
        int hotbar = layers.indexOf("minecraft:hotbar");
        // PixelCross places its own layers directly before the hotbar, armor bar and effects
        // layers, and directly after the hotbar and effects layers.
        assertEquals("pixelcross:hotbar_fx_begin", layers.get(hotbar - 1));
        assertEquals("pixelcross:hotbar_fx_end", layers.get(hotbar + 1));
        int armor = layers.indexOf("minecraft:armor_bar");
        assertEquals("pixelcross:bars_begin_armor_bar", layers.get(armor - 1));
        int effects = layers.indexOf("minecraft:mob_effects");
        assertEquals("pixelcross:effects_begin_mob_effects", layers.get(effects - 1));
        assertEquals("pixelcross:effects_end_mob_effects", layers.get(effects + 1));
    }

    @Test
    void settingsWrittenBeforehandAreLoaded() {
        assertEquals(4, CleanHudConfig.cursorScale);
        assertTrue(CleanHudConfig.useModCrosshair);
        assertEquals(2.5f, PixelCrossConfig.cursorScale);
        assertEquals(2, PixelCrossConfig.textAnim);
        // A moved hotbar needs the hotbar wrapper from the start.
        assertNotNull(PixelCrossClient.hotbarOriginal);
    }

    @Test
    void theModsMixinsAreApplied() {
        for (Class<?> target : List.of(net.minecraft.client.gui.GuiGraphicsExtractor.class, net.minecraft.client.gui.Hud.class)) {
            // Applied mixins add their pixelcross$-prefixed methods to the target class, which
            // reflection over declared methods finds. The class name labels a failure.
            assertTrue(java.util.Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().contains("pixelcross$")), target.getName());
        }
    }
}
