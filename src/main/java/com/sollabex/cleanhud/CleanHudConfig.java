/*
 * Holds every setting as mutable static state, shared by the client setup, the cursor renderer and
 * the config screen, and persists it to a properties file in the loader's config directory. The
 * cursor is a 13×13 grid of ARGB ints stored row-major at index row * GRID_SIZE + col. Each
 * editing operation (reset, rotate, mirror, flood fill, preset load) writes into the existing
 * cursorPixels array, so its reference never changes. load parses and clamps values, and save
 * writes them back as booleans, integers and comma-separated hex pixel lines; both methods
 * silently ignore I/O errors.
 */
package com.sollabex.cleanhud;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class CleanHudConfig {
    public static final int GRID_SIZE = 13;

    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("cleanhud.properties");

    public static boolean cursorEnabled = true;
    public static boolean useModCrosshair = false;

    /**
     * Pixel size of each grid cell on screen; load clamps it to MIN_SCALE..MAX_SCALE.
     */
    public static int cursorScale = 1;

    /**
     * Multiplied into each pixel's own alpha at draw time, so 255 leaves pixels unchanged and 0
     * hides them all; load clamps it to 0..255.
     */
    public static int cursorOpacity = 255;

    public static final int MIN_SCALE = 1;
    public static final int MAX_SCALE = 6;

    /**
     * Final so that holders of the reference always see the current cursor; every update copies
     * into it.
     */
    public static final int[] cursorPixels = defaultPixels();

    public static final int PRESET_COUNT = 3;
    /**
     * Each preset starts as all zeros, which isPresetEmpty reports as empty.
     */
    public static final int[][] presets = new int[PRESET_COUNT][GRID_SIZE * GRID_SIZE];

    public static boolean vanillaBlendStyle = true;

    private CleanHudConfig() {
    }

    /**
     * Builds a white anti-aliased disc centred at cell (6, 6): full alpha within distance 2,
     * fading linearly to zero over the next unit. For example, cell row 5, col 8 has dx=2 and
     * dy=-1, so dist ≈ 2.236, and 255 * 0.764 rounds to 195.
     */
    private static int[] defaultPixels() {
        int[] px = new int[GRID_SIZE * GRID_SIZE];
        double center = (GRID_SIZE - 1) / 2.0;
        double radius = 2.0;
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                double dx = col - center;
                double dy = row - center;
                double dist = Math.sqrt(dx * dx + dy * dy);

                int alpha;
                if (dist <= radius) {
                    alpha = 255;
                } else if (dist <= radius + 1.0) {
                    alpha = (int) Math.round(255 * (radius + 1.0 - dist));
                } else {
                    alpha = 0;
                }
                if (alpha > 0) {
                    // White RGB is placed under the alpha byte; cells whose alpha is 0 stay as
                    // integer 0.
                    px[row * GRID_SIZE + col] = (alpha << 24) | 0x00FFFFFF;
                }
            }
        }
        return px;
    }

    public static void resetToDefault() {
        // The result is copied into the array instead of reassigned because cursorPixels is final.
        System.arraycopy(defaultPixels(), 0, cursorPixels, 0, cursorPixels.length);
    }

    /**
     * A preset counts as empty when every pixel's alpha byte is zero, whatever its RGB bits hold.
     */
    public static boolean isPresetEmpty(int slot) {
        for (int v : presets[slot]) {
            if ((v >>> 24) != 0) return false;
        }
        return true;
    }

    public static void savePreset(int slot) {
        // The slot must be in 0..PRESET_COUNT-1, or array indexing throws.
        System.arraycopy(cursorPixels, 0, presets[slot], 0, cursorPixels.length);
    }

    public static void loadPreset(int slot) {
        System.arraycopy(presets[slot], 0, cursorPixels, 0, cursorPixels.length);
    }

    /**
     * Rotates clockwise: destination (row, col) takes source (12 - col, row), so the top-left cell
     * moves to the top-right. A separate buffer is needed because writing in place would overwrite
     * cells that have not yet been read.
     */
    public static void rotate90() {
        int[] rotated = new int[cursorPixels.length];
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                int oldRow = (GRID_SIZE - 1) - col;
                int oldCol = row;
                rotated[row * GRID_SIZE + col] = cursorPixels[oldRow * GRID_SIZE + oldCol];
            }
        }
        System.arraycopy(rotated, 0, cursorPixels, 0, cursorPixels.length);
    }

    /**
     * Swaps left and right; each row reads its cells from the opposite column.
     */
    public static void mirrorHorizontal() {
        int[] mirrored = new int[cursorPixels.length];
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                int oldCol = (GRID_SIZE - 1) - col;
                mirrored[row * GRID_SIZE + col] = cursorPixels[row * GRID_SIZE + oldCol];
            }
        }
        System.arraycopy(mirrored, 0, cursorPixels, 0, cursorPixels.length);
    }

    public static void mirrorVertical() {
        // Swaps top and bottom; each column reads its cells from the opposite row.
        int[] mirrored = new int[cursorPixels.length];
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                int oldRow = (GRID_SIZE - 1) - row;
                mirrored[row * GRID_SIZE + col] = cursorPixels[oldRow * GRID_SIZE + col];
            }
        }
        System.arraycopy(mirrored, 0, cursorPixels, 0, cursorPixels.length);
    }

    /**
     * Breadth-first, 4-connected fill that recolours every cell reachable from startIndex whose
     * full ARGB value, alpha included, equals the start cell's value.
     */
    public static void floodFill(int startIndex, int newColor) {
        int targetColor = cursorPixels[startIndex];
        // Filling with the colour already present changes nothing, so the method returns at once.
        if (targetColor == newColor) return;

        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(startIndex);
        boolean[] visited = new boolean[cursorPixels.length];
        // Cells are marked visited when they are enqueued, so each cell enters the queue at most
        // once.
        visited[startIndex] = true;

        while (!queue.isEmpty()) {
            int idx = queue.poll();
            cursorPixels[idx] = newColor;
            int row = idx / GRID_SIZE;
            int col = idx % GRID_SIZE;

            int[][] neighbors = {{row - 1, col}, {row + 1, col}, {row, col - 1}, {row, col + 1}};
            for (int[] n : neighbors) {
                int nRow = n[0];
                int nCol = n[1];
                if (nRow >= 0 && nRow < GRID_SIZE && nCol >= 0 && nCol < GRID_SIZE) {
                    int nIdx = nRow * GRID_SIZE + nCol;
                    if (!visited[nIdx] && cursorPixels[nIdx] == targetColor) {
                        visited[nIdx] = true;
                        queue.add(nIdx);
                    }
                }
            }
        }
    }

    /**
     * Returns an all-zero array for a null or blank line or a wrong entry count; a single entry
     * that fails to parse stays 0 while the rest load.
     */
    private static int[] parsePixelLine(String line, int expectedLength) {
        int[] out = new int[expectedLength];
        if (line == null || line.isBlank()) return out;
        String[] parts = line.split(",");
        if (parts.length != expectedLength) return out;
        for (int i = 0; i < parts.length; i++) {
            try {
                // Long parsing accepts 8-digit hex above 7FFFFFFF, which Integer.parseInt would
                // reject, and the cast keeps the low 32 bits, so "FFFFFFFF" becomes -1.
                out[i] = (int) Long.parseLong(parts[i].trim(), 16);
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    private static String toPixelLine(int[] pixels) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pixels.length; i++) {
            if (i > 0) sb.append(',');
            // Each pixel is zero-padded to exactly 8 hex digits, matching what parsePixelLine
            // reads back.
            sb.append(String.format("%08X", pixels[i]));
        }
        return sb.toString();
    }

    public static void load() {
        // With no file on disk, every field keeps its default value.
        if (!Files.exists(FILE)) {
            return;
        }
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(FILE)) {
            props.load(in);

            cursorEnabled = Boolean.parseBoolean(props.getProperty("cursorEnabled", "true"));
            useModCrosshair = Boolean.parseBoolean(props.getProperty("useModCrosshair", "false"));
            vanillaBlendStyle = Boolean.parseBoolean(props.getProperty("vanillaBlendStyle", "true"));
            // The current value is the fallback, so a missing or non-numeric entry keeps the
            // default.
            cursorScale = parseIntSafe(props.getProperty("cursorScale"), cursorScale);
            cursorScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, cursorScale));

            cursorOpacity = parseIntSafe(props.getProperty("cursorOpacity"), cursorOpacity);
            cursorOpacity = Math.max(0, Math.min(255, cursorOpacity));
            String pixelsProp = props.getProperty("cursorPixels");
            // An absent key keeps the default disc, but a present yet malformed line zeroes the
            // whole cursor.
            if (pixelsProp != null) {
                int[] loaded = parsePixelLine(pixelsProp, cursorPixels.length);
                System.arraycopy(loaded, 0, cursorPixels, 0, cursorPixels.length);
            }

            for (int slot = 0; slot < PRESET_COUNT; slot++) {
                // A missing preset key defaults to an empty string, which parses to an all-zero,
                // empty preset.
                int[] preset = parsePixelLine(props.getProperty("preset" + slot, ""), presets[slot].length);
                System.arraycopy(preset, 0, presets[slot], 0, presets[slot].length);
            }
        } catch (IOException ignored) {
        }
    }

    private static int parseIntSafe(String value, int fallback) {
        if (value == null) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Rewrites the whole file from the current static values; a write failure is ignored and no
     * error is reported.
     */
    public static void save() {
        Properties props = new Properties();
        props.setProperty("cursorEnabled", Boolean.toString(cursorEnabled));
        props.setProperty("useModCrosshair", Boolean.toString(useModCrosshair));
        props.setProperty("cursorScale", Integer.toString(cursorScale));
        props.setProperty("cursorOpacity", Integer.toString(cursorOpacity));
        props.setProperty("vanillaBlendStyle", Boolean.toString(vanillaBlendStyle));
        props.setProperty("cursorPixels", toPixelLine(cursorPixels));
        for (int slot = 0; slot < PRESET_COUNT; slot++) {
            props.setProperty("preset" + slot, toPixelLine(presets[slot]));
        }
        try (OutputStream out = Files.newOutputStream(FILE)) {
            props.store(out, "CleanHUD settings");
        } catch (IOException ignored) {
        }
    }
}
