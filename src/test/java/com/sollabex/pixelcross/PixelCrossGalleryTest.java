/*
 * Drives the PixelCross gallery screen at 480 x 500, opened through the main config screen's
 * Gallery button. Before each test the gallery is emptied and refilled with the 16 built-in
 * designs and the cursor design is reset, so each tile index points to the same built-in every
 * time. Tiles are 32 px squares on a 37 px pitch, eight to a row, and index 16 is the add tile.
 * The tests cover selecting and applying tiles, the badges drawn on tiles, deleting with a
 * confirm, scrolling, share codes through the clipboard, and editing a design in the cursor
 * editor.
 */
package com.sollabex.pixelcross;

import static com.sollabex.StandinGame.click;
import static com.sollabex.StandinGame.drawn;
import static com.sollabex.StandinGame.key;
import static com.sollabex.StandinGame.press;
import static com.sollabex.StandinGame.widget;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollabex.StandinGame;
import com.sollabex.pixelcross.gui.PixelCrossConfigScreen;
import com.sollabex.pixelcross.gui.PixelCrossGalleryScreen;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** P9-P11: the gallery, its share codes and gallery edits. */
class PixelCrossGalleryTest {
    static Minecraft mc;
    // The gallery at 480 x 500: 8 columns of 32 px tiles, 5 px apart, from (95, 152).
    static final int LEFT = 95, TOP = 152;

    @BeforeAll
    static void start() {
        mc = StandinGame.start();
        mc.resize(480, 500);
    }

    @BeforeEach
    void open() {
        PixelCrossConfig.gallery.clear();
        // The gallery is cleared first so that restoreGalleryDefaults appends all 16 built-ins in
        // order.
        PixelCrossConfig.restoreGalleryDefaults();
        PixelCrossConfig.resetToDefault();
        mc.gui.setScreen(new PixelCrossConfigScreen(null));
        press("Gallery");
    }

    static void tile(int index) {
        // Index 10, for example, is col 2, row 1: (95 + 74 + 16, 152 + 37 + 16) = (185, 205).
        click(mc, LEFT + index % 8 * 37 + 16, TOP + index / 8 * 37 + 16, 0);
    }

    static void ctrl(int key) {
        mc.pressKey(GLFW.GLFW_KEY_LEFT_CONTROL);
        key(mc, key);
        mc.releaseKey(GLFW.GLFW_KEY_LEFT_CONTROL);
    }

    @Test
    void selectApplyBadgesAndRangedToggle() {
        assertEquals(16, PixelCrossConfig.gallery.size());
        // The apply buttons stay inactive until a tile is selected.
        assertFalse(widget("Apply Main").active);
        tile(2);
        assertTrue(widget("Apply Main").active);
        press("Apply Ranged");
        assertTrue(PixelCrossConfig.rangedCrosshair);
        assertArrayEquals(PixelCrossConfig.gallery.get(2), PixelCrossConfig.rangedPixels);
        tile(3);
        // The second click on the same tile counts as a double click.
        tile(3); // a double click applies as main
        assertArrayEquals(PixelCrossConfig.gallery.get(3), PixelCrossConfig.cursorPixels);
        var frame = mc.renderFrame();
        // The main badge is a 4 px wide gold fill, 3 px in from the left edge of tile 3.
        assertEquals(LEFT + 3 * 37 + 3, drawn(frame, "fill").stream().filter(d -> d.color() == 0xFFFFC94D && d.w() == 4)
                .findFirst().orElseThrow().x(), 0.01f);
        // The ranged badge is a blue fill, 7 px in from the right edge of tile 2.
        assertTrue(drawn(frame, "fill").stream().anyMatch(d -> d.color() == 0xFF6FC8FF && d.x() == LEFT + 2 * 37 + 32 - 7));
        press("Ranged Crosshair: ON");
        assertFalse(PixelCrossConfig.rangedCrosshair);
    }

    @Test
    void deleteNeedsAConfirmAndRestorePutsBuiltInsBack() {
        int[] second = PixelCrossConfig.gallery.get(1);
        tile(1);
        // The first press only turns the button into "Sure?", and the second press deletes.
        press("Delete");
        assertEquals(16, PixelCrossConfig.gallery.size());
        press("Sure?");
        assertEquals(15, PixelCrossConfig.gallery.size());
        // Restore puts the deleted design back at its old index and saves a count of 16.
        press("Restore Built-ins");
        assertArrayEquals(second, PixelCrossConfig.gallery.get(1));
        assertTrue(StandinGame.read("config/pixelcross.properties").contains("gallery.count=16"));
    }

    @Test
    void plusTileAddsTheCurrentDesignAndTheWheelScrolls() {
        // The add tile appends the current grid at the end of the gallery.
        tile(16);
        assertEquals(17, PixelCrossConfig.gallery.size());
        assertArrayEquals(PixelCrossConfig.cursorPixels, PixelCrossConfig.gallery.get(16));
        // Two rows fit at this height: the wheel moves the view one row down.
        mc.resize(480, 240);
        // At 240 px high only two rows fit, and the first row of tiles starts at y 6 + 28 = 34.
        // After one notch down the top row shown is row 1, so the first tile there is index 8.
        int top = 6 + 28;
        mc.mouseScroll(240, 100, -1);
        click(mc, 95 + 16, top + 16, 0);
        press("Apply Main");
        assertArrayEquals(PixelCrossConfig.gallery.get(8), PixelCrossConfig.cursorPixels);
        mc.resize(480, 500);
    }

    @Test
    void shareCodesCopyAndPasteAndAnInvalidOneAddsNothing() {
        tile(5);
        // Ctrl+C copies the selected design's PX1 code, and Ctrl+V adds the decoded design at the
        // end of the gallery.
        ctrl(GLFW.GLFW_KEY_C);
        String code = mc.keyboardHandler.getClipboard();
        assertTrue(code.startsWith("PX1:"));
        ctrl(GLFW.GLFW_KEY_V);
        assertEquals(17, PixelCrossConfig.gallery.size());
        assertArrayEquals(PixelCrossConfig.gallery.get(5), PixelCrossConfig.gallery.get(16));
        mc.keyboardHandler.setClipboard("PX1:not-a-design");
        press("Paste Code");
        assertEquals(17, PixelCrossConfig.gallery.size());
        // An invalid paste adds nothing and shows its message in 0xFFFF8080.
        assertEquals(0xFFFF8080, drawn(mc.renderFrame(), "text:Not a valid code").get(0).color());
    }

    @Test
    void galleryEditSavesOrCancelsAndTheGridComesBack() {
        int[] grid = PixelCrossConfig.cursorPixels.clone();
        tile(4);
        // Edit opens the cursor editor on the design at index 4, which the editor's heading shows
        // as "design 5".
        press("Edit");
        assertInstanceOf(PixelCrossConfigScreen.class, mc.gui.screen());
        assertEquals(1, drawn(mc.renderFrame(), "text:Editing gallery design 5").size());
        click(mc, 136 + 8, 28 + 8, 0);
        // Cancel returns to the gallery and leaves both the design and the main grid unchanged.
        press("Cancel");
        assertInstanceOf(PixelCrossGalleryScreen.class, mc.gui.screen());
        assertEquals(0, PixelCrossConfig.gallery.get(4)[0]);
        assertArrayEquals(grid, PixelCrossConfig.cursorPixels);
        press("Edit");
        click(mc, 136 + 8, 28 + 8, 0);
        // Save writes the edit into the gallery design, and the main grid is again left as it was.
        press("Save");
        assertEquals(0xFFFFFFFF, PixelCrossConfig.gallery.get(4)[0]);
        assertArrayEquals(grid, PixelCrossConfig.cursorPixels);
    }
}
