/*
 * Runs the game through StandinGame at 480 by 270, with Immersive Hotbar loaded and the mod
 * crosshair on. Each test drives keys, the mouse and ticks, then checks the frame's draw records
 * and pixels. The client and settings are static and carry over between tests, so reset puts
 * toggled settings, the hit result, attack strength and effects back after each one. Timed checks
 * use framesFor, which renders real frames for a wall-clock span so the mod's clocks advance.
 */
package com.sollabex;

import static com.sollabex.StandinGame.drawn;
import static com.sollabex.StandinGame.key;
import static com.sollabex.StandinGame.rgb;
import static com.sollabex.StandinGame.sleep;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollabex.pixelcross.PixelCrossConfig;
import com.sollabex.pixelcross.gui.PixelCrossHotbarEditorScreen;

import derp.immersivehotbar.config.ImmersiveHotbarConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.HitResult;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** P15, P16, P20-P23: the mod's mixins connect its hooks to the stand-in's drawing. */
class HooksTest {
    static Minecraft mc;

    @BeforeAll
    static void start() {
        // Set before start so the optional mod is loaded; the text animation test reads its
        // config.
        System.setProperty("standin.optionalMods", "immersive-hotbar");
        // Both config files are written before start. Cursor scale 4 and the mod crosshair being
        // on are what the cell widths below assume.
        mc = StandinGame.start(
                "config/cleanhud.properties", "cursorEnabled=false\n",
                "config/pixelcross.properties", "vanillaBlendStyle=false\ncursorScale=4\nuseModCrosshair=true\n");
        mc.tick();
    }

    @AfterEach
    void reset() {
        // Restored after each test so that test order does not matter.
        PixelCrossConfig.crosshairPulse = PixelCrossConfig.crosshairTarget = PixelCrossConfig.crosshairHitmarker = false;
        PixelCrossConfig.autoHideMode = 0;
        PixelCrossConfig.textAnim = 0;
        PixelCrossConfig.hotbarAnimations = false;
        mc.hitResult = new HitResult(HitResult.Type.MISS);
        mc.player.attackStrength = 1f;
        mc.player.effects.clear();
    }

    /** Width of the cursor's cells in the frame (4 px at rest, cursor scale 4). */
    static float cellWidth(GuiGraphicsExtractor frame) {
        // Cursor cells are opaque white fills. A width above 2 skips the 1 by 1 hit dots, and 0
        // means no cursor was drawn.
        return (float) drawn(frame, "fill").stream().filter(d -> d.color() == 0xFFFFFFFF && d.w() > 2)
                .mapToDouble(GuiGraphicsExtractor.Drawn::w).max().orElse(0);
    }

    /**
     * A press and a release, each followed by a tick, so the game sees a left-click attack.
     */
    static void attack() {
        mc.mousePress(10, 10, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        mc.tick();
        mc.mouseRelease(10, 10, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        mc.tick();
    }

    @Test
    void modCrosshairReplacesTheSpriteAndPushesTheAttackIndicatorDown() {
        // Half charge keeps the attack indicator on screen.
        mc.player.attackStrength = 0.5f;
        GuiGraphicsExtractor frame = framesFor(300);
        assertTrue(drawn(frame, "sprite:minecraft:hud/crosshair_attack_indicator_background").size() == 1);
        assertTrue(drawn(frame, "sprite:minecraft:hud/crosshair:").isEmpty() && drawn(frame, "sprite:minecraft:hud/crosshair").size() == 2);
        // The white pixel at the middle of the 480 by 270 frame is the mod crosshair.
        assertEquals(0xFFFFFF, rgb(240, 135));
        // Vanilla puts it at 135 - 7 + 16; the cursor's lowest visible row reaches 2.5 px past the vanilla crosshair.
        assertEquals(147f, drawn(frame, "sprite:minecraft:hud/crosshair_attack_indicator_background").get(0).y(), 0.01f);
        // With the hotbar editor open, neither crosshair sprites nor cursor cells are drawn.
        // Escape then closes the editor.
        mc.gui.setScreen(new PixelCrossHotbarEditorScreen(null));
        frame = mc.renderFrame();
        assertTrue(drawn(frame, "sprite:minecraft:hud/crosshair").isEmpty());
        assertEquals(0, cellWidth(frame), 0.01f);
        mc.pressKey(GLFW.GLFW_KEY_ESCAPE);
        mc.releaseKey(GLFW.GLFW_KEY_ESCAPE);
    }

    @Test
    void attackPulsesTargetGrowsAndHitsFlash() {
        PixelCrossConfig.crosshairPulse = true;
        mc.renderFrame();
        attack();
        float peak = 0;
        // Samples every 15 ms and keeps the widest cell, since the pulse is brief and a single
        // frame could miss its peak.
        for (int i = 0; i < 8; i++) {
            sleep(15);
            peak = Math.max(peak, cellWidth(mc.renderFrame()));
        }
        assertTrue(peak > 4.4f, "pulse peak " + peak);
        PixelCrossConfig.crosshairTarget = true;
        mc.hitResult = new HitResult(HitResult.Type.ENTITY);
        // Over an entity, after 800 ms the target state holds the 4 px cell at 4 × 1.2 = 4.8.
        assertEquals(4f * 1.2f, cellWidth(framesFor(800)), 0.05f);
        PixelCrossConfig.crosshairHitmarker = true;
        // The hitmarker shows only after an attack: 0 dots before it and 8 after.
        assertEquals(0, HudTest.dots(mc.renderFrame()));
        attack();
        assertEquals(8, HudTest.dots(mc.renderFrame()));
    }

    /** Frames for about the given time, so the auto-hide clock runs. */
    static GuiGraphicsExtractor framesFor(long millis) {
        GuiGraphicsExtractor frame = mc.renderFrame();
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            sleep(20);
            frame = mc.renderFrame();
        }
        return frame;
    }

    static GuiGraphicsExtractor.Drawn hotbar(GuiGraphicsExtractor frame) {
        return drawn(frame, "sprite:minecraft:hud/hotbar").get(0);
    }

    @Test
    void autoHideFadesSlidesOrDimsTheHotbarAndActivityWakesIt() {
        // Key 2 then a tick count as activity and start the idle clock. With mode 1, the hotbar,
        // items and heart container all reach alpha 0.
        PixelCrossConfig.autoHideDelay = 1;
        PixelCrossConfig.autoHideMode = 1;
        key(mc, GLFW.GLFW_KEY_2);
        mc.tick();
        GuiGraphicsExtractor frame = framesFor(1600);
        assertEquals(0, hotbar(frame).color() >>> 24);
        assertTrue(drawn(frame, "item:").stream().allMatch(d -> d.color() >>> 24 == 0));
        assertEquals(0, drawn(frame, "sprite:minecraft:hud/heart/container").get(0).color() >>> 24);
        // Switching back wakes the HUD, and within 500 ms everything is opaque again.
        key(mc, GLFW.GLFW_KEY_1);
        mc.tick();
        frame = framesFor(500);
        assertEquals(255, hotbar(frame).color() >>> 24);
        assertTrue(drawn(frame, "item:").stream().allMatch(d -> d.color() >>> 24 == 255));

        PixelCrossConfig.autoHideMode = 2;
        PixelCrossConfig.autoHideSlideMs = 100;
        // Mode 2 slides the hotbar instead: vanilla's top of 270 − 22 = 248, plus 30, gives 278.
        assertEquals(270 - 22 + 30, hotbar(framesFor(1500)).y(), 0.01f);

        PixelCrossConfig.autoHideMode = 3;
        PixelCrossConfig.autoHideSemiOpacity = 40;
        key(mc, GLFW.GLFW_KEY_2);
        mc.tick();
        // Mode 3 dims to 40 percent: round(255 × 0.4) = 102.
        assertEquals(Math.round(255 * 0.4f), hotbar(framesFor(2200)).color() >>> 24);
        key(mc, GLFW.GLFW_KEY_1);
        mc.tick();
    }

    static List<GuiGraphicsExtractor.Drawn> selection(GuiGraphicsExtractor frame) {
        return drawn(frame, "sprite:minecraft:hud/hotbar_selection");
    }

    @Test
    void selectionSlidesBetweenSlotsAndWrapsWithAGhost() {
        PixelCrossConfig.hotbarAnimations = true;
        PixelCrossConfig.hotbarSlideMs = 300;
        mc.renderFrame();
        key(mc, GLFW.GLFW_KEY_5);
        sleep(30);
        // Slots are 20 px apart, with slot 1 at 148 and slot 5 at 228. So 30 ms into the 300 ms
        // slide, x lies strictly between them.
        float x = selection(mc.renderFrame()).get(0).x();
        assertTrue(x > 148 && x < 228, "selection at " + x);
        framesFor(400);
        assertEquals(228f, selection(mc.renderFrame()).get(0).x(), 0.01f);
        key(mc, GLFW.GLFW_KEY_1);
        framesFor(400);
        // Going from slot 1 to slot 9 wraps, drawing the moving selection and its ghost.
        key(mc, GLFW.GLFW_KEY_9);
        sleep(30);
        assertEquals(2, selection(mc.renderFrame()).size());
        key(mc, GLFW.GLFW_KEY_1);
    }

    @Test
    void textAnimationFadesTheNewItemNameAndPausesImmersiveHotbar() {
        PixelCrossConfig.textAnim = 1;
        PixelCrossConfig.textAnimMs = 600;
        mc.tick();
        // Once a tick runs with any text animation on, Immersive Hotbar's tooltip and overlay
        // animations are off. A tick with it off restores them.
        assertFalse(ImmersiveHotbarConfig.immersiveToolTip);
        assertFalse(ImmersiveHotbarConfig.animateOverlayMessages);
        key(mc, GLFW.GLFW_KEY_2);
        mc.tick();
        mc.renderFrame();
        sleep(20);
        // 20 ms into the 600 ms fade the new name is still partly transparent; after 700 ms it is
        // opaque.
        int early = drawn(mc.renderFrame(), "text:Iron Pickaxe").get(0).color() >>> 24;
        assertTrue(early < 255, "alpha " + early);
        int late = drawn(framesFor(700), "text:Iron Pickaxe").get(0).color() >>> 24;
        assertEquals(255, late);
        PixelCrossConfig.textAnim = 0;
        mc.tick();
        assertTrue(ImmersiveHotbarConfig.immersiveToolTip);
        assertTrue(ImmersiveHotbarConfig.animateOverlayMessages);
        key(mc, GLFW.GLFW_KEY_1);
    }

    static List<GuiGraphicsExtractor.Drawn> icons(String name) {
        return drawn(mc.renderFrame(), "sprite:minecraft:mob_effect/" + name);
    }

    @Test
    void effectIconsGoInArrivalRowsOrColumns() {
        // Moved away from the top-right corner, the rows open rightwards.
        com.sollabex.pixelcross.PixelCrossHudGroups.EFFECTS.offsetX = -400;
        try {
            mc.player.effects.add(new MobEffectInstance(MobEffects.SPEED, true));
            mc.renderFrame();
            mc.player.effects.add(new MobEffectInstance(MobEffects.POISON, true));
            mc.player.effects.add(new MobEffectInstance(MobEffects.STRENGTH, true));
            framesFor(800);
            // An offset of −400 puts the row start at 480 − 25 − 400 + 3 = 58, with strength there
            // and speed one 25 px step right. Poison goes on the next row, at y 1 + 26 + 3 = 30.
            assertEquals(480 - 25 - 400 + 3, icons("strength").get(0).x(), 0.01f); // newest first
            assertEquals(480 - 25 - 400 + 25 + 3, icons("speed").get(0).x(), 0.01f);
            assertEquals(1 + 26 + 3, icons("poison").get(0).y(), 0.01f);
        } finally {
            // Restored even when an assertion fails, since the group offsets are static and
            // shared.
            com.sollabex.pixelcross.PixelCrossHudGroups.EFFECTS.offsetX = 0;
        }
        PixelCrossConfig.effectsVertical = true;
        try {
            framesFor(800);
            // Vertical layout puts strength at 480 − 25 + 3 = 458 and speed 25 px below it. Poison
            // goes in a column 26 px further left, at 432.
            assertEquals(480 - 25 + 3, icons("strength").get(0).x(), 0.01f);
            assertEquals(1 + 25 + 3, icons("speed").get(0).y(), 0.01f);
            assertEquals(480 - 25 - 26 + 3, icons("poison").get(0).x(), 0.01f);
        } finally {
            PixelCrossConfig.effectsVertical = false;
        }
    }
}
