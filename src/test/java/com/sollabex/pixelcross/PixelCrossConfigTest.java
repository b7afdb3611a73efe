/*
 * Checks PixelCrossConfig's loading and saving, the PX1 share-code format, gallery restore, hotbar
 * clamping and grid edits, all against static state that the tests share. @BeforeAll starts the
 * game with a properties file of out-of-range values, a corrupt gallery code and a short pixel
 * line. The first test writes that file again and reloads it, so it doesn't depend on test order.
 * The share-code tests use the seventh built-in design from galleryDesigns() as a known 169-pixel
 * design.
 */
package com.sollabex.pixelcross;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sollabex.StandinGame;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P25 and the rules the PixelCross jobs rest on. */
class PixelCrossConfigTest {
    static final int[] RING = PixelCrossShareCode.galleryDesigns()[6];

    /**
     * Every line except the hud.text.creative entries and the two good gallery codes is out of
     * range or malformed. The final empty string makes the file end in a newline.
     */
    static final String BAD = String.join("\n",
            "textAnim=9", "autoHideDelay=0", "hotbarScale=5", "cursorScale=1.2", "cursorOpacity=300",
            "hud.boss.scale=3", "hud.text.creative.x=5", "hud.text.creative.linked=false",
            "gallery.count=3", "gallery.0=" + PixelCrossShareCode.encode(RING), "gallery.1=PX1:AAAA",
            "gallery.2=" + PixelCrossShareCode.encode(RING), "rangedPixels=1,2", "");

    @BeforeAll
    static void start() {
        StandinGame.start("config/pixelcross.properties", BAD);
    }

    @Test
    void loadingClampsNumbersAndDropsCorruptGalleryCodes() throws java.io.IOException {
        // The file is written again because savedSettingsReadBack may have saved over it.
        java.nio.file.Files.writeString(StandinGame.gameDir.resolve("config/pixelcross.properties"), BAD);
        PixelCrossConfig.load();
        // 9 comes back as 3, 0 as 1, 5 as 2, 1.2 as 1, 300 as 255 and the boss scale 3 as 2. The
        // PX1:AAAA code is dropped, which leaves 2 of the 3 gallery entries, and the two-entry
        // rangedPixels line is cleared to 169 zeros.
        assertEquals(3, PixelCrossConfig.textAnim);
        assertEquals(1, PixelCrossConfig.autoHideDelay);
        assertEquals(2f, PixelCrossConfig.hotbarScale);
        assertEquals(1f, PixelCrossConfig.cursorScale);
        assertEquals(255, PixelCrossConfig.cursorOpacity);
        assertEquals(2f, PixelCrossHudGroups.BOSS.scale);
        assertEquals(2, PixelCrossConfig.gallery.size());
        assertArrayEquals(new int[169], PixelCrossConfig.rangedPixels);
        // The creative profile of the text group comes in when the layout turns creative.
        PixelCrossHudGroups.editorTextCreative = true;
        PixelCrossHudGroups.TEXT.syncProfile();
        assertEquals(5, PixelCrossHudGroups.TEXT.offsetX);
        assertFalse(PixelCrossHudGroups.TEXT.isLinked());
        // Set back to null and synced again before the test ends.
        PixelCrossHudGroups.editorTextCreative = null;
        PixelCrossHudGroups.TEXT.syncProfile();
    }

    @Test
    void savedSettingsReadBack() {
        int designs = PixelCrossConfig.gallery.size();
        PixelCrossConfig.crosshairPulse = true;
        PixelCrossConfig.presets[1][7] = 0xFF123456;
        PixelCrossHudGroups.EFFECTS.offsetY = 33;
        // This saves, writes different values into the same fields, then loads. The saved values
        // must come back, and loading must not add the gallery designs a second time.
        PixelCrossConfig.save();
        PixelCrossConfig.crosshairPulse = false;
        PixelCrossConfig.presets[1][7] = 0;
        PixelCrossHudGroups.EFFECTS.offsetY = 0;
        PixelCrossConfig.load();
        assertEquals(true, PixelCrossConfig.crosshairPulse);
        assertEquals(0xFF123456, PixelCrossConfig.presets[1][7]);
        assertEquals(33, PixelCrossHudGroups.EFFECTS.offsetY);
        assertEquals(designs, PixelCrossConfig.gallery.size());
    }

    @Test
    void shareCodesRejectWhatIsNotExactlyADesign() {
        String code = PixelCrossShareCode.encode(RING);
        // Leading spaces and a line break inside the code are ignored.
        assertArrayEquals(RING, PixelCrossShareCode.decode(" " + code.substring(0, 9) + "\n " + code.substring(9)));
        assertNull(PixelCrossShareCode.decode(null));
        // A different version prefix, bad characters, a cut-short code and a design of 170 or 168
        // pixels all decode to null.
        assertNull(PixelCrossShareCode.decode("PX2:" + code.substring(4)));
        assertNull(PixelCrossShareCode.decode("PX1:***"));
        assertNull(PixelCrossShareCode.decode(code.substring(0, code.length() - 6)));
        assertNull(PixelCrossShareCode.decode(PixelCrossShareCode.encode(new int[170])));
        assertNull(PixelCrossShareCode.decode(PixelCrossShareCode.encode(new int[168])));
    }

    @Test
    void restoreGalleryDefaultsKeepsTheBuiltInOrder() {
        int[][] builtIns = PixelCrossShareCode.galleryDesigns();
        int[] mine = new int[169];
        mine[0] = -1;
        PixelCrossConfig.gallery.clear();
        PixelCrossConfig.gallery.addAll(List.of(builtIns[0], mine, builtIns[2]));
        // Two of the 16 built-ins are present, so 14 are added. They go back in built-in order
        // around the user's design: index 1 gets builtIns[1], the user's design moves to 2,
        // builtIns[2] moves to 3 and builtIns[3] lands at 4.
        assertEquals(14, PixelCrossConfig.restoreGalleryDefaults());
        assertArrayEquals(builtIns[1], PixelCrossConfig.gallery.get(1));
        assertArrayEquals(mine, PixelCrossConfig.gallery.get(2));
        assertArrayEquals(builtIns[3], PixelCrossConfig.gallery.get(4));
        assertEquals(0, PixelCrossConfig.restoreGalleryDefaults());
    }

    @Test
    void clampHotbarToScreenKeepsTheStripAndItsLinkedBarsOnScreen() {
        PixelCrossConfig.hotbarScale = 1f;
        PixelCrossConfig.hotbarOffsetX = -75;
        PixelCrossConfig.clampHotbarToScreen(320, 240);
        // At scale 1 on a 320-wide screen, an offset of -75 is pulled in to -69.
        assertEquals(-69, PixelCrossConfig.hotbarOffsetX);
        // Linked, the bars above the hotbar keep it from going past the top.
        PixelCrossConfig.hotbarOffsetY = -230;
        PixelCrossConfig.clampHotbarToScreen(320, 240);
        // bounds()[1] is the top of the linked status bars, which stops at 0 to within half a
        // pixel.
        assertEquals(0f, PixelCrossStatusBars.bounds(320, 240)[1], 0.5f);
        // A strip wider than the screen keeps its offset.
        PixelCrossConfig.hotbarScale = 2f;
        PixelCrossConfig.hotbarOffsetX = 50;
        PixelCrossConfig.clampHotbarToScreen(320, 240);
        // At scale 2 the strip is wider than the screen, so the clamp leaves 50 as it is.
        assertEquals(50, PixelCrossConfig.hotbarOffsetX);
        // Put the hotbar back for the other tests.
        PixelCrossConfig.resetHotbar();
    }

    @Test
    void transformsAndFloodFill() {
        Arrays.fill(PixelCrossConfig.cursorPixels, 0);
        PixelCrossConfig.cursorPixels[1] = 7; // x 1, y 0
        PixelCrossConfig.rotate90();
        // Clockwise rotation moves row 0, col 1 to row 1, col 12, which is index 25.
        assertEquals(7, PixelCrossConfig.cursorPixels[13 + 12]);
        PixelCrossConfig.mirrorHorizontal();
        assertEquals(7, PixelCrossConfig.cursorPixels[13]);
        PixelCrossConfig.mirrorVertical();
        assertEquals(7, PixelCrossConfig.cursorPixels[11 * 13]);
        // The diagonal cells 0, 14 … 168 form a wall, so the fill from cell 1 covers the
        // upper-right triangle up to cell 12, while cell 13 below the wall stays 0.
        for (int i = 0; i < 13; i++) PixelCrossConfig.cursorPixels[i * 13 + i] = 0xFF000000;
        PixelCrossConfig.floodFill(1, 0xFFFF0000);
        assertEquals(0xFFFF0000, PixelCrossConfig.cursorPixels[12]);
        assertEquals(0, PixelCrossConfig.cursorPixels[13]);
    }
}
