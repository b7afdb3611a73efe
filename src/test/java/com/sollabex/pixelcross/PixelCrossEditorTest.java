/*
 * Drives PixelCross's keys, the Mod Menu entry and the cursor editor with simulated input at 480 x
 * 500, checking PixelCrossConfig's fields and the saved properties file. options.txt binds toggle
 * to K and settings to O, and CleanHUD's cursor is switched off in its own file before the start.
 * @BeforeEach closes any screen, sets flat style, resets the design and opens the editor with O.
 * The symmetry, undo and redo icons are clicked by fixed coordinates, and ctrl() holds Control,
 * plus Shift if asked, around one key press.
 */
package com.sollabex.pixelcross;

import static com.sollabex.StandinGame.click;
import static com.sollabex.StandinGame.key;
import static com.sollabex.StandinGame.press;
import static com.sollabex.StandinGame.widget;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollabex.StandinGame;
import com.sollabex.pixelcross.gui.PixelCrossConfigScreen;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** P2-P8: PixelCross's keys, Mod Menu's button and the cursor editor. */
class PixelCrossEditorTest {
    static Minecraft mc;
    // The editor at 480 x 500: grid at (136, 28), palette at (354, 78), icon column at x 85.
    static final int GRID_X = 136, GRID_Y = 28;
    /**
     * Icons are 18 px squares, so +9 hits their centres. The column at x 85 holds symmetry and
     * undo, and x 107 holds redo.
     */
    static final int ICONS_X = 85, SYMMETRY_Y = 167, HISTORY_Y = 189, RIGHT_ICON_X = 107;

    @BeforeAll
    static void start() {
        mc = StandinGame.start("options.txt", "key_key.pixelcross.toggle:key.keyboard.k\nkey_key.pixelcross.settings:key.keyboard.o\n",
                "config/cleanhud.properties", "cursorEnabled=false\n");
        mc.resize(480, 500);
    }

    @BeforeEach
    void open() {
        mc.gui.setScreen(null);
        // Flat style keeps the coloured swatches and the opacity slider usable in each test.
        PixelCrossConfig.vanillaBlendStyle = false;
        PixelCrossConfig.resetToDefault();
        key(mc, GLFW.GLFW_KEY_O);
        mc.tick();
    }

    static void cell(int col, int row, int button) {
        click(mc, GRID_X + col * 16 + 8, GRID_Y + row * 16 + 8, button);
    }

    static int pixel(int col, int row) {
        return PixelCrossConfig.cursorPixels[row * 13 + col];
    }

    static void ctrl(int key, boolean shift) {
        mc.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        if (shift) mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        key(mc, key);
        mc.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        mc.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
    }

    @Test
    void keysToggleTheHudAndOpenTheEditorOverTheOpenScreen() {
        assertInstanceOf(PixelCrossConfigScreen.class, mc.gui.screen());
        // Esc closes the editor opened by @BeforeEach, so the K presses reach the HUD.
        key(mc, GLFW.GLFW_KEY_ESCAPE);
        key(mc, GLFW.GLFW_KEY_K);
        mc.tick();
        assertTrue(mc.gui.hud.isHidden());
        key(mc, GLFW.GLFW_KEY_K);
        mc.tick();
        assertFalse(mc.gui.hud.isHidden());
        key(mc, GLFW.GLFW_KEY_O);
        ModsScreen mods = new ModsScreen(null);
        mc.gui.setScreen(mods);
        mc.tick();
        press("Done");
        assertSame(mods, mc.gui.screen());
    }

    @Test
    void modMenuButtonOpensTheEditorOverModMenu() {
        key(mc, GLFW.GLFW_KEY_ESCAPE);
        key(mc, GLFW.GLFW_KEY_ESCAPE);
        // After two presses of Esc, the Mod Menu list is the open screen.
        assertInstanceOf(ModsScreen.class, mc.gui.screen());
        ModsScreen mods = (ModsScreen) mc.gui.screen();
        // Mod Menu's configure button opens the editor with that list as its parent, so Esc
        // returns to the same instance.
        press("Configure PixelCrossModMenu");
        assertInstanceOf(PixelCrossConfigScreen.class, mc.gui.screen());
        key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertSame(mods, mc.gui.screen());
    }

    @Test
    void symmetricPaintingAndMirroredBucket() {
        press("Clear");
        // With horizontal symmetry on, painting col 2 also paints its mirror col 12 - 2 = 10.
        click(mc, ICONS_X + 9, SYMMETRY_Y + 9, 0); // H symmetry on
        cell(2, 0, 0);
        assertEquals(0xFFFFFFFF, pixel(10, 0));
        // The axis line shows over the grid's middle column.
        assertEquals(1, StandinGame.drawn(mc.renderFrame(), "fill").stream()
                .filter(d -> d.color() == 0x99FFFF00 && d.w() == 2).count());
        // A wall down the middle; the bucket then fills both halves once each.
        click(mc, ICONS_X + 9, SYMMETRY_Y + 9, 0);
        // Column 6 is the axis, so a full column there splits the grid into two halves of six
        // columns each.
        for (int row = 0; row < 13; row++) cell(6, row, 0);
        click(mc, 354 + 19 + 8, 78 + 19 + 8, 0); // the pink swatch
        press("Fill");
        // Symmetry is off here, so only the left half fills and (12, 5) stays 0.
        cell(0, 5, 0);
        assertEquals(0xFFFF8080, pixel(0, 5));
        assertEquals(0, pixel(12, 5));
        // With symmetry back on, the fill also starts from the mirror cell (12, 5). That fills the
        // right half even though the clicked half is already pink.
        click(mc, ICONS_X + 9, SYMMETRY_Y + 9, 0);
        press("Fill");
        cell(0, 5, 0);
        assertEquals(0xFFFF8080, pixel(12, 5));
        // Eyedropper, then hex: an RGB entry is opaque, an invalid one changes nothing.
        press("Pick");
        // The eyedropper picks white from the wall and paints it over the pink at (0, 0).
        cell(6, 0, 0);
        cell(0, 0, 0);
        assertEquals(0xFFFFFFFF, pixel(0, 0));
        EditBox hex = (EditBox) mc.gui.screen().children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        // G isn't a hex digit, so the colour stays white.
        hex.setValue("12345G");
        press("Apply Color");
        cell(1, 1, 0);
        assertEquals(0xFFFFFFFF, pixel(1, 1));
        hex.setValue("80123456");
        press("Apply Color");
        cell(1, 1, 0);
        assertEquals(0x80123456, pixel(1, 1));
        click(mc, ICONS_X + 9, SYMMETRY_Y + 9, 0);
    }

    @Test
    void strokesUndoAsOneStepByButtonsAndKeys() {
        press("Clear");
        // One press, move and release across cols 0 to 2 is a single stroke, so one Ctrl+Z undoes
        // all three cells.
        mc.mousePress(GRID_X + 8, GRID_Y + 8, 0);
        mc.mouseMove(GRID_X + 16 + 8, GRID_Y + 8);
        mc.mouseMove(GRID_X + 2 * 16 + 8, GRID_Y + 8);
        mc.mouseRelease(GRID_X + 2 * 16 + 8, GRID_Y + 8, 0);
        ctrl(GLFW.GLFW_KEY_Z, false);
        assertEquals(0, pixel(0, 0));
        assertEquals(0, pixel(2, 0));
        // Ctrl+Shift+Z redoes the stroke, and so does Ctrl+Y below.
        ctrl(GLFW.GLFW_KEY_Z, true);
        assertEquals(0xFFFFFFFF, pixel(2, 0));
        ctrl(GLFW.GLFW_KEY_Z, false);
        ctrl(GLFW.GLFW_KEY_Y, false);
        assertEquals(0xFFFFFFFF, pixel(0, 0));
        // The left icon undoes and the right icon redoes.
        click(mc, ICONS_X + 9, HISTORY_Y + 9, 0);
        assertEquals(0, pixel(1, 0));
        click(mc, RIGHT_ICON_X + 9, HISTORY_Y + 9, 0);
        assertEquals(0xFFFFFFFF, pixel(1, 0));
        // Not while the hex field has focus.
        AbstractWidget hex = mc.gui.screen().children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        // Clicking the hex field focuses it, so Ctrl+Z goes to the text field and the grid is left
        // alone.
        click(mc, hex.getX() + 5, hex.getY() + 5, 0);
        ctrl(GLFW.GLFW_KEY_Z, false);
        assertEquals(0xFFFFFFFF, pixel(1, 0));
    }

    @Test
    void historyKeepsFiftySteps() {
        press("Clear");
        // These are 55 single-cell strokes over rows 0 to 4. History holds 50, so 60 undos remove
        // strokes 5 to 54, while the first five (cols 0 to 4 of row 0) stay painted.
        for (int i = 0; i < 55; i++) cell(i % 13, i / 13, 0);
        for (int i = 0; i < 60; i++) ctrl(GLFW.GLFW_KEY_Z, false);
        assertEquals(0xFFFFFFFF, pixel(4, 0)); // the five oldest strokes are gone from history
        assertEquals(0, pixel(5, 0));
    }

    @Test
    void presetsLoadUndoablySaveAndClearWithTheirTooltips() {
        int[] design = PixelCrossConfig.cursorPixels.clone();
        mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        press("A");
        mc.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals("Preset A: saved", widget("A*").getTooltip().message().getString());
        press("Clear");
        // Loading a preset is one undo step, so Ctrl+Z brings back the cleared grid.
        press("A*");
        assertArrayEquals(design, PixelCrossConfig.cursorPixels);
        ctrl(GLFW.GLFW_KEY_Z, false);
        assertTrue(Arrays.stream(PixelCrossConfig.cursorPixels).allMatch(p -> p == 0));
        mc.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        // Ctrl-click clears the slot: the label loses its "*", and the saved preset0 line starts
        // with an all-zero pixel.
        press("A*");
        mc.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals("Preset A: empty", widget("A").getTooltip().message().getString());
        assertTrue(StandinGame.read("config/pixelcross.properties").contains("preset0=00000000,"));
    }

    @Test
    void editTargetSwapsToTheRangedDesign() {
        int[] main = PixelCrossConfig.cursorPixels.clone();
        // The button shows the current target. Pressing it swaps the grid to the ranged design,
        // which is the built-in default after reset, and pressing again swaps back while keeping
        // the edit in rangedPixels.
        press("Editing: Main");
        assertArrayEquals(PixelCrossShareCode.defaultRangedPixels(), PixelCrossConfig.cursorPixels);
        cell(0, 0, 0);
        press("Editing: Ranged");
        assertArrayEquals(main, PixelCrossConfig.cursorPixels);
        assertEquals(0xFFFFFFFF, PixelCrossConfig.rangedPixels[0]);
        // Clear the painted cell so the ranged design doesn't carry over to other tests.
        PixelCrossConfig.rangedPixels[0] = 0;
    }

    @Test
    void opacityIsLockedInVanillaStyleAndClosingSaves() {
        AbstractWidget opacity = widget("Opacity: 100%");
        // A click 10 px in sets the opacity below 40 of 255.
        click(mc, opacity.getX() + 10, opacity.getY() + 5, 0);
        assertTrue(PixelCrossConfig.cursorOpacity < 40);
        // In vanilla style the opacity slider is disabled and shows 100%.
        press("Style: Flat");
        assertFalse(opacity.active);
        assertEquals("Opacity: 100%", opacity.getMessage().getString());
        AbstractWidget scale = widget("Scale: 1x");
        // A click 4 px from the right end gives the top scale, 5.
        click(mc, scale.getX() + scale.getWidth() - 4, scale.getY() + 5, 0);
        assertEquals(5f, PixelCrossConfig.cursorScale);
        // Done saves as well as closing.
        press("Done");
        String saved = StandinGame.read("config/pixelcross.properties");
        assertTrue(saved.contains("cursorScale=5.0") && saved.contains("vanillaBlendStyle=true"));
        // Put the shared statics back for the other tests.
        PixelCrossConfig.cursorScale = 1f;
        PixelCrossConfig.cursorOpacity = 255;
    }
}
