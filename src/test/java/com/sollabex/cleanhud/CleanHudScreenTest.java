/*
 * Drives CleanHUD's key bindings and cursor editor with simulated key presses, clicks, drags and
 * scrolls in a 480 x 500 window, then checks CleanHudConfig's static fields and the saved
 * properties file. @BeforeEach closes any screen, forces vanilla blend style, resets the design
 * and opens the editor with the settings key J; H is the toggle key. The config lives in static
 * fields shared by every test, so tests that change scale, opacity or flags set them back at the
 * end. The helpers turn grid cells and palette indices into screen points at their centres.
 */
package com.sollabex.cleanhud;

import static com.sollabex.StandinGame.click;
import static com.sollabex.StandinGame.key;
import static com.sollabex.StandinGame.press;
import static com.sollabex.StandinGame.widget;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollabex.StandinGame;
import com.sollabex.cleanhud.gui.CleanHudConfigScreen;
import com.terraformersmc.modmenu.gui.ModsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** C2-C6, C9: CleanHUD's keys and cursor editor, driven as a player drives them. */
class CleanHudScreenTest {
    static Minecraft mc;
    // The editor at 480 x 500: grid at (136, 28), palette at (354, 78).
    static final int GRID_X = 136, GRID_Y = 28, PALETTE_X = 354, PALETTE_Y = 78;

    @BeforeAll
    static void start() {
        // options.txt binds toggle to H and settings to J before the game starts.
        mc = StandinGame.start("options.txt", "key_key.cleanhud.toggle:key.keyboard.h\nkey_key.cleanhud.settings:key.keyboard.j\n");
        mc.resize(480, 500);
    }

    @BeforeEach
    void open() {
        mc.gui.setScreen(null);
        // Each test starts in vanilla style, where the coloured swatches are locked and paint
        // stays white; pressing "Style: Vanilla" leaves that style.
        CleanHudConfig.vanillaBlendStyle = true;
        CleanHudConfig.resetToDefault();
        key(mc, GLFW.GLFW_KEY_J);
        mc.tick();
    }

    static void cell(int col, int row, int button) {
        // Cells are 16 px wide and +8 hits the centre. For example, col 2, row 1 gives (136 + 40,
        // 28 + 24) = (176, 52).
        click(mc, GRID_X + col * 16 + 8, GRID_Y + row * 16 + 8, button);
    }

    static void swatch(int i) {
        // Swatches sit two to a row, 19 px apart. Index 3 is col 1, row 1, so the click lands at
        // (354 + 19 + 8, 78 + 19 + 8) = (381, 105).
        click(mc, PALETTE_X + i % 2 * 19 + 8, PALETTE_Y + i / 2 * 19 + 8, 0);
    }

    static int pixel(int col, int row) {
        return CleanHudConfig.cursorPixels[row * 13 + col];
    }

    static void hex(String text) {
        // The first EditBox among the screen's children is the hex colour field.
        EditBox box = (EditBox) mc.gui.screen().children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        box.setValue(text);
        press("Apply Color");
    }

    @Test
    void toggleKeyFlipsTheHudOncePerQueuedPress() {
        mc.gui.setScreen(null);
        key(mc, GLFW.GLFW_KEY_H);
        mc.tick();
        assertTrue(mc.gui.hud.isHidden());
        // Presses are counted per tick: two presses queued in the same tick flip the HUD twice, so
        // it stays hidden.
        key(mc, GLFW.GLFW_KEY_H);
        key(mc, GLFW.GLFW_KEY_H);
        mc.tick();
        assertTrue(mc.gui.hud.isHidden());
        key(mc, GLFW.GLFW_KEY_H);
        mc.tick();
        assertFalse(mc.gui.hud.isHidden());
    }

    @Test
    void settingsKeyOpensTheEditorOverTheOpenScreenAndEscSavesAndGoesBack() {
        assertInstanceOf(CleanHudConfigScreen.class, mc.gui.screen());
        // Esc closes the editor back to its null parent and writes the properties file.
        key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.gui.screen());
        assertTrue(StandinGame.read("config/cleanhud.properties").contains("cursorScale="));
        // A press queued before a screen opened: the editor comes up over that screen.
        key(mc, GLFW.GLFW_KEY_J);
        ModsScreen mods = new ModsScreen(null);
        mc.gui.setScreen(mods);
        mc.tick();
        assertInstanceOf(CleanHudConfigScreen.class, mc.gui.screen());
        press("Done");
        assertSame(mods, mc.gui.screen());
    }

    @Test
    void paintEraseDragPickAndHex() {
        // Vanilla style locks the coloured swatches.
        swatch(3);
        cell(0, 0, 0);
        assertEquals(0xFFFFFFFF, pixel(0, 0));
        press("Style: Vanilla");
        swatch(3);
        cell(0, 0, 0);
        assertEquals(0xFFFF8080, pixel(0, 0));
        // Pressing on col 1, moving to col 3 and releasing paints both ends of the drag with the
        // current colour.
        mc.mousePress(GRID_X + 16 + 8, GRID_Y + 8, 0);
        mc.mouseMove(GRID_X + 3 * 16 + 8, GRID_Y + 8);
        mc.mouseRelease(GRID_X + 3 * 16 + 8, GRID_Y + 8, 0);
        assertEquals(0xFFFF8080, pixel(1, 0));
        assertEquals(0xFFFF8080, pixel(3, 0));
        // Button 1, the right button, erases the cell to 0.
        cell(0, 0, 1);
        assertEquals(0, pixel(0, 0));

        hex("00FF00");
        cell(5, 0, 0);
        assertEquals(0xFF00FF00, pixel(5, 0));
        // Eight hex digits are read as ARGB. Six digits are read as RGB with full alpha, so 00FF00
        // gives 0xFF00FF00.
        hex("8000FF00");
        cell(5, 1, 0);
        assertEquals(0x8000FF00, pixel(5, 1));
        // Neither an invalid string nor an empty one changes the colour, so row 2 still gets
        // 0x8000FF00.
        hex("XYZ");
        hex("");
        cell(5, 2, 0);
        assertEquals(0x8000FF00, pixel(5, 2));

        // The eyedropper takes a painted colour once, then turns itself off.
        press("Pick");
        cell(1, 0, 0);
        // After picking at col 1, the next click paints instead of picking again.
        cell(7, 0, 0);
        assertEquals(0xFFFF8080, pixel(7, 0));
        // Switching back to vanilla style forces white.
        press("Style: Flat");
        cell(8, 0, 0);
        assertEquals(0xFFFFFFFF, pixel(8, 0));
    }

    @Test
    void bucketClearResetAndTransforms() {
        press("Style: Vanilla");
        swatch(3);
        // Filling at the bottom-right corner recolours the transparent region joined to it, which
        // reaches the bottom-left corner too. The white default design in the centre stays.
        press("Fill");
        cell(12, 12, 0);
        assertEquals(0xFFFF8080, pixel(0, 12));
        assertEquals(0xFFFFFFFF, pixel(6, 6));
        press("Clear");
        assertTrue(java.util.Arrays.stream(CleanHudConfig.cursorPixels).allMatch(p -> p == 0));
        cell(0, 0, 0);
        // The rotation moves row 0, col 0 to row 0, col 12.
        press("⟳90°");
        assertEquals(0xFFFF8080, pixel(12, 0));
        // The horizontal mirror brings col 12 back to col 0.
        press("↔");
        assertEquals(0xFFFF8080, pixel(0, 0));
        // The vertical mirror sends row 0 to row 12.
        press("↕");
        assertEquals(0xFFFF8080, pixel(0, 12));
        // Reset restores the default design, with a white centre and an empty corner.
        press("Reset");
        assertEquals(0xFFFFFFFF, pixel(6, 6));
        assertEquals(0, pixel(0, 12));
    }

    @Test
    void scrollBarShowsOnAShortWindowAndLabelsAreDrawn() {
        // At 270 px high the editor no longer fits, so the scroll bar appears, and one wheel notch
        // down moves every widget up 16 px.
        mc.resize(480, 270);
        int doneY = widget("Done").getY();
        mc.mouseScroll(240, 100, -1);
        assertEquals(doneY - 16, widget("Done").getY());
        var frame = mc.renderFrame();
        assertEquals(1, StandinGame.drawn(frame, "text:Scroll for more").size());
        // The editor's own labels carry an alpha byte; with none they draw nothing.
        for (String label : new String[] {"CleanHUD Cursor Editor", "Left click", "Shift-click", "Preview", "X", "Scroll for more"}) {
            // Shifting right by 24 keeps only the alpha byte, and 0xFF is fully opaque.
            assertEquals(0xFF, StandinGame.drawn(frame, "text:" + label).get(0).color() >>> 24, label);
        }
        mc.resize(480, 500);
        // At 500 px high the editor fits again and the hint is gone.
        assertTrue(StandinGame.drawn(mc.renderFrame(), "text:Scroll for more").isEmpty());
    }

    @Test
    void presetsSaveOnShiftClickAndLoadOnClick() {
        press("B");
        assertArrayEquals(CleanHudConfig.presets[2], new int[169]);
        int[] before = CleanHudConfig.cursorPixels.clone();
        // Loading from an empty slot leaves the grid as it was.
        press("C");
        assertArrayEquals(before, CleanHudConfig.cursorPixels); // an empty slot does nothing
        mc.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Shift-click saves the grid into A, and the button label gains a "*" to mark the slot as
        // saved.
        press("A");
        mc.releaseKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals("A*", widget("A*").getMessage().getString());
        press("Clear");
        // A plain click on the saved slot loads the design back over the cleared grid.
        press("A*");
        assertArrayEquals(before, CleanHudConfig.cursorPixels);
    }

    @Test
    void optionsAndPersistence() {
        press("Cursor: ON");
        assertFalse(CleanHudConfig.cursorEnabled);
        press("Crosshair: Vanilla");
        assertTrue(CleanHudConfig.useModCrosshair);
        AbstractWidget scale = widget("Scale: 1");
        // Dragging the scale slider from near its left edge to its right end sets the maximum, 6.
        mc.mousePress(scale.getX() + 5, scale.getY() + 5, 0);
        mc.mouseMove(scale.getX() + scale.getWidth(), scale.getY() + 5);
        mc.mouseRelease(scale.getX() + scale.getWidth(), scale.getY() + 5, 0);
        assertEquals(6, CleanHudConfig.cursorScale);
        AbstractWidget opacity = widget("Opacity: 100%");
        // A click at the middle gives 128 of 255, which the label shows as 50%.
        click(mc, opacity.getX() + opacity.getWidth() / 2.0, opacity.getY() + 5, 0);
        assertEquals(128, CleanHudConfig.cursorOpacity);
        assertEquals("Opacity: 50%", opacity.getMessage().getString());
        // Esc saves the options that were just changed.
        key(mc, GLFW.GLFW_KEY_ESCAPE);
        String saved = StandinGame.read("config/cleanhud.properties");
        assertTrue(saved.contains("cursorScale=6") && saved.contains("cursorOpacity=128") && saved.contains("cursorEnabled=false"));

        CleanHudConfig.cursorScale = 2;
        // After the field is changed to 2, reloading brings back the saved 6.
        CleanHudConfig.load();
        assertEquals(6, CleanHudConfig.cursorScale);
        assertFalse(CleanHudConfig.cursorEnabled);
        // Put the shared statics back to their defaults for the other tests.
        CleanHudConfig.cursorEnabled = true;
        CleanHudConfig.useModCrosshair = false;
        CleanHudConfig.cursorOpacity = 255;
        CleanHudConfig.cursorScale = 1;
    }
}
