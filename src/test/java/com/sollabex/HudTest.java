/*
 * Starts the game once with Shoulder Surfing loaded, and with both mods' configs moving the status
 * bars, effects, boss bar and creative text. The tests then check pixels of the last frame and
 * positions in each frame's draw records, on a 480 by 270 screen centred at (240, 135). reset
 * un-hides the HUD, turns the cursors and crosshair back off, and restores camera and game mode,
 * so tests can use F1 and F5 freely.
 */
package com.sollabex;

import static com.sollabex.StandinGame.drawn;
import static com.sollabex.StandinGame.key;
import static com.sollabex.StandinGame.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollabex.cleanhud.CleanHudConfig;
import com.sollabex.pixelcross.PixelCrossConfig;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.HitResult;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** C7, C8, P14, P17-P19, P24: the mods' layers on the stand-in's HUD. */
class HudTest {
    static Minecraft mc;
    /**
     * Holds RGB only, since rgb masks away alpha.
     */
    static final int WHITE = 0xFFFFFF;

    @BeforeAll
    static void start() {
        System.setProperty("standin.optionalMods", "shouldersurfing");
        // Sets a free status offset of (30, −20), effects x −100, a boss offset of (100, 50) and
        // an unlinked creative text profile at y −30; the tests below assert these.
        mc = StandinGame.start(
                "config/cleanhud.properties", "vanillaBlendStyle=false\ncursorScale=2\ncursorEnabled=false\n",
                "config/pixelcross.properties", "vanillaBlendStyle=false\ncursorScale=2\ncursorEnabled=false\n"
                        + "statusLinked=false\nstatusOffsetX=30\nstatusOffsetY=-20\n"
                        + "hud.effects.x=-100\nhud.boss.y=50\nhud.boss.x=100\n"
                        + "hud.text.creative.linked=false\nhud.text.creative.y=-30\n");
        mc.tick();
    }

    @AfterEach
    void reset() {
        // F1 hides the HUD through a toggle, so toggling again only when hidden restores it.
        if (mc.gui.hud.isHidden()) mc.gui.hud.toggle();
        CleanHudConfig.cursorEnabled = false;
        CleanHudConfig.useModCrosshair = false;
        PixelCrossConfig.cursorEnabled = false;
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.gameMode.type = GameType.SURVIVAL;
    }

    @Test
    void cleanHudCursorDrawsCentredOnlyWhileTheHudIsHidden() {
        CleanHudConfig.cursorEnabled = true;
        mc.renderFrame();
        // With the HUD showing, the CleanHud cursor stays off. After F1 hides the HUD, the centre
        // and a pixel 3 up and left turn white.
        assertNotEquals(WHITE, rgb(240, 135));
        key(mc, GLFW.GLFW_KEY_F1);
        GuiGraphicsExtractor frame = mc.renderFrame();
        assertEquals(WHITE, rgb(240, 135));
        assertEquals(WHITE, rgb(240 - 3, 135 - 3)); // scale 2: the disc reaches 2 cells out
        // The hidden HUD also drops the hotbar.
        assertTrue(drawn(frame, "sprite:minecraft:hud/hotbar").isEmpty());
        CleanHudConfig.cursorEnabled = false;
        mc.renderFrame();
        assertNotEquals(WHITE, rgb(240, 135));
    }

    @Test
    void cleanHudModCrosshairReplacesTheVanillaOne() {
        // One vanilla crosshair sprite is drawn while the mod crosshair is off. Turning it on
        // removes the sprite and whitens the centre.
        assertEquals(1, drawn(mc.renderFrame(), "sprite:minecraft:hud/crosshair").size());
        CleanHudConfig.useModCrosshair = true;
        GuiGraphicsExtractor frame = mc.renderFrame();
        assertTrue(drawn(frame, "sprite:minecraft:hud/crosshair").isEmpty());
        assertEquals(WHITE, rgb(240, 135));
    }

    @Test
    void pixelCrossCursorWhileHiddenFollowsCameraAndWeapon() {
        PixelCrossConfig.cursorEnabled = true;
        key(mc, GLFW.GLFW_KEY_F1);
        mc.renderFrame();
        assertEquals(WHITE, rgb(242, 135)); // cell (7, 6) of the default disc
        // Shoulder Surfing keeps its centred crosshair in the back camera; the front one draws nothing.
        key(mc, GLFW.GLFW_KEY_F5);
        mc.renderFrame();
        assertEquals(WHITE, rgb(242, 135));
        key(mc, GLFW.GLFW_KEY_F5);
        mc.renderFrame();
        assertNotEquals(WHITE, rgb(242, 135));
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        // A bow with the ranged crosshair on: the ring, with cell (7, 6) empty and (9, 6) set.
        PixelCrossConfig.rangedCrosshair = true;
        key(mc, GLFW.GLFW_KEY_3);
        mc.renderFrame();
        assertNotEquals(WHITE, rgb(242, 135));
        assertEquals(WHITE, rgb(246, 135));
        PixelCrossConfig.rangedCrosshair = false;
        key(mc, GLFW.GLFW_KEY_1);
    }

    @Test
    void hitFlashShowsAfterAnAttackOnAnEntityWhileHidden() {
        PixelCrossConfig.cursorEnabled = true;
        PixelCrossConfig.crosshairHitmarker = true;
        key(mc, GLFW.GLFW_KEY_F1);
        // No dots show before the attack.
        assertTrue(dots(mc.renderFrame()) == 0);
        mc.hitResult = new HitResult(HitResult.Type.ENTITY);
        // A left-click with an entity hit result while the HUD is hidden; the tick processes the
        // press and brings 8 dots.
        mc.mousePress(100, 100, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        mc.tick();
        mc.mouseRelease(100, 100, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(8, dots(mc.renderFrame()));
        mc.hitResult = new HitResult(HitResult.Type.MISS);
        PixelCrossConfig.crosshairHitmarker = false;
    }

    /** The hit flash's one-pixel dots. */
    static long dots(GuiGraphicsExtractor frame) {
        // Counts 1 by 1 fills with nonzero alpha, so faded-out dots do not count.
        return drawn(frame, "fill").stream().filter(d -> d.w() == 1 && d.h() == 1 && d.color() >>> 24 > 0).count();
    }

    @Test
    void hotbarDrawsAtItsOffsetAndScale() {
        // The layout editor installs the hotbar wrapper when it opens; so does a moved hotbar at start.
        com.sollabex.pixelcross.PixelCrossClient.maybeHookHotbar();
        PixelCrossConfig.hotbarOffsetX = -40;
        PixelCrossConfig.hotbarScale = 1.5f;
        try {
            GuiGraphicsExtractor.Drawn hotbar = drawn(mc.renderFrame(), "sprite:minecraft:hud/hotbar").get(0);
            // Vanilla's 182 px hotbar at scale 1.5 is 273 px wide, centred at 240 − 40 = 200.
            assertEquals(273f, hotbar.w(), 0.01f);
            assertEquals(200f, hotbar.x() + hotbar.w() / 2, 0.01f);
            // Scaled about its middle row, 11 px above the bottom: the bottom edge sits 5.5 px lower.
            assertEquals(275.5f, hotbar.y() + hotbar.h(), 0.01f);
        } finally {
            // Puts the offset and scale back even if an assertion fails.
            PixelCrossConfig.resetHotbar();
        }
    }

    @Test
    void freeStatusBarsUseTheirOwnOffsetAndLinkedOnesFollowTheHotbar() {
        GuiGraphicsExtractor.Drawn heart = drawn(mc.renderFrame(), "sprite:minecraft:hud/heart/container").get(0);
        // Unlinked bars use their own offset: 240 − 91 + 30 = 179 and 270 − 39 − 20 = 211.
        assertEquals(240 - 91 + 30, heart.x(), 0.01f);
        assertEquals(270 - 39 - 20, heart.y(), 0.01f);
        // Linked bars ignore that offset and follow the hotbar: x is back at 149 and y is 270 − 39
        // − 10 = 221.
        PixelCrossConfig.statusLinked = true;
        PixelCrossConfig.hotbarOffsetY = -10;
        try {
            heart = drawn(mc.renderFrame(), "sprite:minecraft:hud/heart/container").get(0);
            assertEquals(240 - 91, heart.x(), 0.01f);
            assertEquals(270 - 39 - 10, heart.y(), 0.01f);
        } finally {
            PixelCrossConfig.statusLinked = false;
            PixelCrossConfig.hotbarOffsetY = 0;
        }
    }

    @Test
    void hudGroupsDrawMovedAndTheTextUsesItsCreativeProfile() {
        mc.player.effects.add(new MobEffectInstance(MobEffects.SPEED, true));
        mc.gui.hud.bossName = net.minecraft.network.chat.Component.literal("Boss");
        try {
            GuiGraphicsExtractor frame = mc.renderFrame();
            // Effects sit at 480 − 25 − 100 = 355, and the boss bar at x 249, y 12 + 50 = 62.
            assertEquals(480 - 25 - 100, drawn(frame, "sprite:minecraft:hud/effect_background").get(0).x(), 0.01f);
            GuiGraphicsExtractor.Drawn boss = drawn(frame, "sprite:minecraft:boss_bar/purple_background").get(0);
            assertEquals(240 - 91 + 100, boss.x(), 0.01f);
            assertEquals(12 + 50, boss.y(), 0.01f);
        } finally {
            mc.player.effects.clear();
            mc.gui.hud.bossName = null;
        }
        // The linked item name follows the hotbar.
        PixelCrossConfig.hotbarOffsetY = -10;
        key(mc, GLFW.GLFW_KEY_2);
        mc.tick();
        // The name's y is 270 − 59 − 10 = 201, vanilla's 211 moved 10 up with the hotbar.
        assertEquals(270 - 59 - 10, drawn(mc.renderFrame(), "text:Iron Pickaxe").get(0).y(), 0.01f);
        PixelCrossConfig.hotbarOffsetY = 0;
        // In creative the text sits 14 lower and takes its own, unlinked profile.
        mc.gameMode.type = GameType.CREATIVE;
        key(mc, GLFW.GLFW_KEY_1);
        mc.tick();
        // The hotbar offset is back to 0, so only the creative profile moves the text: 270 − 59 +
        // 14 − 30 = 195.
        assertEquals(270 - 59 + 14 - 30, drawn(mc.renderFrame(), "text:Diamond Sword").get(0).y(), 0.01f);
    }

    @Test
    void afterAResizeElementsAreClampedAndComeBack() {
        PixelCrossConfig.hotbarOffsetX = 100;
        // Records the current offsets as the wanted ones that the later widening returns to.
        com.sollabex.pixelcross.PixelCrossScreenFit.captureWanted();
        mc.tick();
        mc.resize(300, 270);
        mc.tick();
        // On a 300 px screen the hotbar may sit at most 300 − 91 − 150 = 59 right of centre, and
        // the boss group is clamped to the same value.
        assertEquals(300 - 91 - 150, PixelCrossConfig.hotbarOffsetX);
        assertEquals(300 - 91 - 150, com.sollabex.pixelcross.PixelCrossHudGroups.BOSS.offsetX);
        mc.resize(480, 270);
        mc.tick();
        // Widening back restores the wanted 100 for both.
        assertEquals(100, PixelCrossConfig.hotbarOffsetX);
        assertEquals(100, com.sollabex.pixelcross.PixelCrossHudGroups.BOSS.offsetX);
        PixelCrossConfig.hotbarOffsetX = 0;
        // Captures the zero offset so later tests start from it.
        com.sollabex.pixelcross.PixelCrossScreenFit.captureWanted();
    }
}
