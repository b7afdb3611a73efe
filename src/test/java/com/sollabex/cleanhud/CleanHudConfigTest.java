/*
 * Checks how CleanHudConfig reads a bad properties file and how it edits its 13 x 13 pixel grid,
 * which is stored row by row in a 169-entry array. The @BeforeAll start writes out-of-range
 * numbers and malformed pixel lines to config/cleanhud.properties before the game starts, so the
 * loading test sees the clamped result. The other two tests fill cursorPixels themselves, so they
 * don't depend on that file.
 */
package com.sollabex.cleanhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollabex.StandinGame;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the CleanHUD editor and settings rest on. */
class CleanHudConfigTest {
    @BeforeAll
    static void start() {
        // cursorPixels gets three entries instead of 169, and preset0 gets 168 good entries plus
        // one unparsable one. The test can then tell a line of the wrong length, which is cleared,
        // from a bad entry, where only that pixel is zeroed.
        StandinGame.start("config/cleanhud.properties",
                "cursorScale=99\ncursorOpacity=-5\ncursorPixels=1,2,3\npreset0=" + "FFFFFFFF,".repeat(168) + "zz\n");
    }

    @Test
    void loadingClampsNumbersAndClearsAMalformedPixelLine() {
        // 99 comes back as the top of the range, 6, and -5 as 0.
        assertEquals(6, CleanHudConfig.cursorScale);
        assertEquals(0, CleanHudConfig.cursorOpacity);
        assertTrue(Arrays.stream(CleanHudConfig.cursorPixels).allMatch(p -> p == 0));
        // One bad entry zeros only that pixel.
        assertEquals(-1, CleanHudConfig.presets[0][0]);
        // Index 168 is the last cell, which held the "zz" entry.
        assertEquals(0, CleanHudConfig.presets[0][168]);
    }

    @Test
    void floodFillStaysInsideOneFourWayRegionOfTheExactColour() {
        Arrays.fill(CleanHudConfig.cursorPixels, 0);
        // A diagonal wall: cells touching only at corners don't join regions.
        for (int i = 0; i < 13; i++) CleanHudConfig.cursorPixels[i * 13 + i] = 0xFF000000;
        CleanHudConfig.cursorPixels[12] = 0x01000000; // same RGB, other alpha: another colour
        CleanHudConfig.floodFill(1, 0xFFFF0000);
        assertEquals(0xFFFF0000, CleanHudConfig.cursorPixels[11]);
        assertEquals(0x01000000, CleanHudConfig.cursorPixels[12]);
        assertEquals(0, CleanHudConfig.cursorPixels[13]);
        assertEquals(0xFF000000, CleanHudConfig.cursorPixels[14]);
    }

    @Test
    void rotateTurnsClockwiseAndMirrorsFlip() {
        Arrays.fill(CleanHudConfig.cursorPixels, 0);
        CleanHudConfig.cursorPixels[1] = 7; // row 0, col 1
        // Clockwise, (row r, col c) goes to (row c, col 12 - r), so row 0, col 1 lands at row 1,
        // col 12, which is index 25.
        CleanHudConfig.rotate90();
        assertEquals(7, CleanHudConfig.cursorPixels[13 + 12]); // row 1, col 12
        // The horizontal mirror maps col c to col 12 - c: col 12 becomes col 0, index 13.
        CleanHudConfig.mirrorHorizontal();
        assertEquals(7, CleanHudConfig.cursorPixels[13]);
        // The vertical mirror maps row r to row 12 - r: row 1 becomes row 11, index 143.
        CleanHudConfig.mirrorVertical();
        assertEquals(7, CleanHudConfig.cursorPixels[11 * 13]);
    }
}
