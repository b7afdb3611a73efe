/*
 * Drives the HUD layout editor of a headless game at 480 by 270 GUI pixels and checks the config
 * values each gesture leaves behind. start boots the shared client once, and open puts the config
 * screen up and presses HUD Layout before every test, so each test begins inside the editor. Input
 * goes through Minecraft's press, move and release methods. The tests then read the static
 * PixelCrossConfig and PixelCrossHudGroups fields. That state outlives a test, so the tests undo
 * their changes by reset calls or Escape. drag sends one press, two moves and a release, so the
 * screen gets mouseDragged twice.
 */
package com.sollabex.pixelcross;

import static com.sollabex.StandinGame.key;
import static com.sollabex.StandinGame.press;
import static com.sollabex.StandinGame.sleep;
import static com.sollabex.StandinGame.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollabex.StandinGame;
import com.sollabex.pixelcross.gui.PixelCrossConfigScreen;
import com.sollabex.pixelcross.gui.PixelCrossHotbarEditorScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** P13, P24: the HUD layout editor at 480 x 270. */
class PixelCrossLayoutEditorTest {
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = StandinGame.start();
    }

    @BeforeEach
    void open() {
        mc.gui.setScreen(new PixelCrossConfigScreen(null));
        press("HUD Layout");
    }

    /** Drags with the given button from one point to another, by way of the middle. */
    static void drag(int button, double x0, double y0, double x1, double y1) {
        mc.mousePress(x0, y0, button);
        // The halfway move gives the screen two drag steps rather than one jump.
        mc.mouseMove((x0 + x1) / 2, (y0 + y1) / 2);
        mc.mouseMove(x1, y1);
        mc.mouseRelease(x1, y1, button);
    }

    @Test
    void greyedWithoutAWorld() {
        var level = mc.level;
        // With no level, the config screen builds its HUD Layout button inactive; the level is put
        // back afterwards so the later tests still have a world.
        mc.level = null;
        mc.gui.setScreen(new PixelCrossConfigScreen(null));
        assertFalse(widget("HUD Layout").active);
        mc.level = level;
        mc.gui.setScreen(null);
    }

    @Test
    void dragSnapGridSizeAndDoneSaves() {
        assertInstanceOf(PixelCrossHotbarEditorScreen.class, mc.gui.screen());
        // The hotbar follows the pointer's travel: 237 - 200 gives X 37 and 212 - 262 gives Y -50.
        drag(0, 200, 262, 237, 212);
        assertEquals(37, PixelCrossConfig.hotbarOffsetX);
        assertEquals(-50, PixelCrossConfig.hotbarOffsetY);
        // Shift snaps the offset to 8 px.
        mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        // With button 1 the raw offset becomes 37 + 13 = 50 and -50 + 3 = -47, and Shift rounds
        // these to the multiples of 8, 48 and -48.
        drag(1, 237, 212, 250, 215);
        mc.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals(48, PixelCrossConfig.hotbarOffsetX);
        assertEquals(-48, PixelCrossConfig.hotbarOffsetY);
        // Near the screen's centre line the hotbar catches onto it.
        drag(0, 250, 215, 250 - 45, 215);
        assertEquals(0, PixelCrossConfig.hotbarOffsetX);
        mc.renderFrame();
        AbstractWidget size = widget("Size: 100%");
        // One click in the middle of the Size button steps from 100% to 125%, and while the groups
        // are linked it sets the status bars' scale as well.
        StandinGame.click(mc, size.getX() + size.getWidth() / 2.0, size.getY() + 5, 0);
        assertEquals(1.25f, PixelCrossConfig.hotbarScale, 0.01f);
        assertEquals(1.25f, PixelCrossConfig.statusScale, 0.01f);
        press("Done");
        assertInstanceOf(PixelCrossConfigScreen.class, mc.gui.screen());
        String saved = StandinGame.read("config/pixelcross.properties");
        assertTrue(saved.contains("hotbarOffsetY=-48") && saved.contains("hotbarScale=1.25"));
        // Done recorded the wanted place: a resize comes back to it.
        mc.gui.setScreen(null);
        mc.resize(480, 200);
        // The tick after each resize runs the END_CLIENT_TICK listeners with the new window size
        // in place.
        mc.tick();
        mc.resize(480, 270);
        mc.tick();
        assertEquals(-48, PixelCrossConfig.hotbarOffsetY);
        // Clears the -48 and 1.25 so that they do not carry into later tests, then records the
        // reset layout as the wanted place.
        PixelCrossConfig.resetHotbar();
        PixelCrossConfig.resetStatusBars();
        PixelCrossScreenFit.captureWanted();
    }

    @Test
    void unlinkEffectsLayoutSpectatorTabAndEscReverts() {
        press("Together");
        assertFalse(PixelCrossConfig.statusLinked);
        widget("Unlinked");
        // The bars, dragged on their own.
        drag(0, 200, 232, 200, 202);
        // The bars moved 232 - 202 = 30 px up on their own, so the hotbar's offset stays 0.
        assertEquals(-30, PixelCrossConfig.statusOffsetY);
        assertEquals(0, PixelCrossConfig.hotbarOffsetY);
        // The effects group toggles rows and columns instead of linking.
        drag(0, 480 - 12, 12, 480 - 12, 52);
        press("Effects: Rows");
        assertTrue(PixelCrossConfig.effectsVertical);
        assertEquals(40, PixelCrossHudGroups.EFFECTS.offsetY);
        // The spectator tab hides the vanilla HUD while it is open.
        press("Normal HUD");
        assertTrue(mc.gui.hud.isHidden());
        // Escape leaves without saving: the spectator tab's hiding, the unlinking, the effects
        // orientation and both offsets all go back.
        key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertFalse(mc.gui.hud.isHidden());
        assertTrue(PixelCrossConfig.statusLinked);
        assertFalse(PixelCrossConfig.effectsVertical);
        assertEquals(0, PixelCrossHudGroups.EFFECTS.offsetY);
        assertEquals(0, PixelCrossConfig.statusOffsetY);
    }

    @Test
    void resetGlidesBackAndTheTextPreviewSwitchesProfile() {
        drag(0, 200, 262, 160, 242);
        press("Reset");
        // Fifteen frames 20 ms apart give the reset glide about 300 ms of wall-clock time before
        // the offsets are checked.
        for (int i = 0; i < 15; i++) {
            sleep(20);
            mc.renderFrame();
        }
        assertEquals(0, PixelCrossConfig.hotbarOffsetX);
        assertEquals(0, PixelCrossConfig.hotbarOffsetY);
        // The item name: its creative preview moves the text box 14 px down.
        key(mc, GLFW.GLFW_KEY_2);
        mc.tick();
        float[] survival = PixelCrossHudGroups.TEXT.bounds(480, 270);
        // A drag that starts and ends 3 px below the top of the text box's bounds acts as a click
        // that selects the text group.
        drag(0, 240, survival[1] + 3, 240, survival[1] + 3);
        // The creative or survival toggle is the only visible child 20 px wide; orElseThrow fails
        // the test if it is not shown.
        AbstractWidget mode = mc.gui.screen().children().stream().filter(w -> w.getWidth() == 20 && w.visible).findFirst().orElseThrow();
        StandinGame.click(mc, mode.getX() + 5, mode.getY() + 5, 0);
        assertTrue(PixelCrossHudGroups.creativeLayout());
        assertEquals(survival[1] + 14, PixelCrossHudGroups.TEXT.bounds(480, 270)[1], 0.01f);
        key(mc, GLFW.GLFW_KEY_ESCAPE);
        // Escape also drops the editor's creative text preview.
        assertNull(PixelCrossHudGroups.editorTextCreative);
        mc.gui.setScreen(null);
    }
}
