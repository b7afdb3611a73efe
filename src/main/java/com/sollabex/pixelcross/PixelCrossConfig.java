package com.sollabex.pixelcross;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * All saved settings: the cursor shape, the on/off toggle and how large it is drawn.
 *
 * <p>The cursor is stored as a grid of {@value #GRID_SIZE}x{@value #GRID_SIZE} ARGB
 * pixels, row by row, so every pixel can be a different shade. The grid editor lets
 * the player paint transparency, which is what makes arbitrary shapes (a letter, an
 * arrow, a whole picture) possible despite the fixed square grid - edge pixels with
 * alpha other than 255 read as anti-aliasing.
 */
public final class PixelCrossConfig {
    /** The cursor is drawn on a square grid this many pixels wide (an odd number keeps a center pixel). */
    public static final int GRID_SIZE = 13;

    /** Number of preset slots available in the editor. */
    public static final int PRESET_COUNT = 3;

    /** The only scales the cursor uses; loaded values snap to the nearest one. */
    public static final float[] SCALE_STEPS = {0.5F, 1.0F, 1.5F, 2.0F, 2.5F, 3.0F, 3.5F, 4.0F, 4.5F, 5.0F};

    /** Smallest cursor scale (0.5x - halves every pixel). */
    public static final float MIN_SCALE = SCALE_STEPS[0];

    /** Largest cursor scale. */
    public static final float MAX_SCALE = SCALE_STEPS[SCALE_STEPS.length - 1];

    /** Smallest scale the hotbar layout editor allows (0.5x - up to -50%). */
    public static final float MIN_HOTBAR_SCALE = 0.5F;

    /** Largest scale the hotbar layout editor allows (2x - up to +100%). */
    public static final float MAX_HOTBAR_SCALE = 2.0F;

    /** Screen-pixel grid the hotbar snaps its position to while it is being moved. */
    public static final int HOTBAR_GRID_CELL = 8;

    /** Screen-pixel radius within which a dragged hotbar snaps onto the hotbar grid. */
    public static final int HOTBAR_SNAP_THRESHOLD = 4;

    /** Hotbar width in screen pixels at scale 1. */
    public static final int HOTBAR_W = 182;

    /** Hotbar height in screen pixels at scale 1. */
    public static final int HOTBAR_H = 22;

    /** Horizontal hotbar offset from its default bottom-center position, screen pixels. */
    public static int hotbarOffsetX = 0;

    /** Vertical hotbar offset from its default bottom-center position, screen pixels. */
    public static int hotbarOffsetY = 0;

    /** Scale of the hotbar strip. */
    public static float hotbarScale = 1.0F;

    /** Whether the status bars ride with the hotbar as a pair - on by default. When off the strips move independently. */
    public static boolean statusLinked = true;

    /** Status-bar strip horizontal offset. */
    public static int statusOffsetX = 0;

    /** Status-bar strip vertical offset. */
    public static int statusOffsetY = 0;

    /** Scale of the status-bar strip. */
    public static float statusScale = 1.0F;

    /** Whether the hotbar animates when the selected slot changes. */
    public static boolean hotbarAnimations = false;

    /** Fastest the hotbar slide-in animation can be tuned - milliseconds. */
    public static final int MIN_SLIDE_MS = 50;

    /** Slowest the hotbar slide-in animation can be tuned - milliseconds. */
    public static final int MAX_SLIDE_MS = 300;

    // ----- crosshair effects -----

    /** Weakest crosshair pulse the settings screen allows - barely noticeable. */
    public static final int MIN_PULSE_STRENGTH = 10;

    /** Strongest crosshair pulse the settings screen allows - clearly alive. */
    public static final int MAX_PULSE_STRENGTH = 60;

    /** Weakest target pop the settings screen allows. */
    public static final int MIN_TARGET_STRENGTH = 5;

    /** Strongest target pop the settings screen allows. */
    public static final int MAX_TARGET_STRENGTH = 50;

    /** Whether the hotbar slide springs past its resting place before settling. */
    public static boolean hotbarSpring = false;

    /** How long a hotbar roll takes to slide and fade in, in milliseconds. */
    public static int hotbarSlideMs = 100;

    /** Whether rolling off one end of the hotbar continues into the other, or stops at the ends. On by default. */
    public static boolean hotbarWrap = true;

    /** Whether the crosshair pulses. */
    public static boolean crosshairPulse = false;

    /** How far the crosshair swells per pulse, as a percentage of its size. */
    public static int crosshairPulseStrength = 30;

    /** Whether the crosshair grows when you aim at a target. */
    public static boolean crosshairTarget = false;

    /** How large the crosshair grows on a target, as a percentage. */
    public static int crosshairTargetStrength = 20;

    /** Whether a landed hit flicks short arms out from the crosshair, then snaps them back. */
    public static boolean crosshairHitmarker = false;

    /** Selected text animation style, 0 to {@link #TEXT_ANIM_COUNT} - 1. */
    public static int textAnim = 0;

    /** Number of text animation styles. */
    public static final int TEXT_ANIM_COUNT = 4;

    /** Duration of the text animation, in milliseconds. */
    public static int textAnimMs = 250;

    /**
     * Lower bound for textAnimMs when loading.
     */
    public static final int MIN_TEXT_ANIM_MS = 100;

    /**
     * Upper bound for textAnimMs when loading.
     */
    public static final int MAX_TEXT_ANIM_MS = 600;

    /** Selected HUD auto-hide mode, 0 to {@link #AUTO_HIDE_COUNT} - 1. */
    public static int autoHideMode = 0;

    /** Number of auto-hide modes. */
    public static final int AUTO_HIDE_COUNT = 4;

    /** Opacity percentage the HUD fades to in the semi-transparent auto-hide mode. */
    public static int autoHideSemiOpacity = 30;

    /**
     * Lower bound for autoHideSemiOpacity when loading.
     */
    public static final int MIN_SEMI_OPACITY = 10;

    /**
     * Upper bound for autoHideSemiOpacity when loading.
     */
    public static final int MAX_SEMI_OPACITY = 90;

    /** Fade-out time of the semi-transparent auto-hide mode, in milliseconds. */
    public static int autoHideSemiOutMs = 500;

    /** Fade-in time of the semi-transparent auto-hide mode, in milliseconds. */
    public static int autoHideSemiInMs = 200;

    /**
     * Upper bound for both semi-transparent fade times. Their lower bound is MIN_AUTO_HIDE_MS.
     */
    public static final int MAX_SEMI_MS = 2000;

    /** Seconds of inactivity before the HUD hides. */
    public static int autoHideDelay = 3;

    /**
     * Lower bound for autoHideDelay, in seconds.
     */
    public static final int MIN_AUTO_HIDE_DELAY = 1;

    /**
     * Upper bound for autoHideDelay, in seconds.
     */
    public static final int MAX_AUTO_HIDE_DELAY = 10;

    /** Auto-hide fade duration, in milliseconds. */
    public static int autoHideFadeMs = 300;

    /** Auto-hide slide duration, in milliseconds. */
    public static int autoHideSlideMs = 300;

    /**
     * Lower bound shared by autoHideFadeMs, autoHideSlideMs and the semi-transparent fade times.
     */
    public static final int MIN_AUTO_HIDE_MS = 100;

    /**
     * Upper bound for autoHideFadeMs and autoHideSlideMs.
     */
    public static final int MAX_AUTO_HIDE_MS = 1000;

    /** Overall HUD opacity, as a percentage. */
    public static int hudOpacity = 100;

    /**
     * Lower bound for hudOpacity when loading.
     */
    public static final int MIN_HUD_OPACITY = 10;

    /**
     * Upper bound for hudOpacity when loading.
     */
    public static final int MAX_HUD_OPACITY = 100;

    /** Whether the cursor overlay is suppressed. Off by default. */
    public static boolean suppressCursorOverlay = false;

    /**
     * Resolved once, when the class initializes, under the loader's config directory.
     */
    private static final Path FILE =
            FabricLoader.getInstance().getConfigDir().resolve("pixelcross.properties");

    /** Whether the cursor gets drawn at all. */
    public static boolean cursorEnabled = true;

    /** Whether the cursor is drawn blended the way vanilla's crosshair is. */
    public static boolean vanillaBlendStyle = true;

    /** Whether this cursor is drawn in place of vanilla's crosshair while the HUD is shown. */
    public static boolean useModCrosshair = false;

    /** Single-axis scale applied to the whole grid. */
    public static float cursorScale = 1.0F;

    /** Overall opacity (0-255), multiplied into every pixel's own alpha. */
    public static int cursorOpacity = 255;

    /** The cursor design: GRID_SIZE x GRID_SIZE ARGB pixels, row-major. Alpha < 255 = see-through. */
    public static final int[] cursorPixels = defaultPixels();

    /** The ranged cursor design, kept separately so holding a ranged weapon can swap shapes. */
    public static final int[] rangedPixels = PixelCrossShareCode.defaultRangedPixels();

    /** Whether holding a ranged weapon switches to the ranged cursor. Off by default. */
    public static boolean rangedCrosshair = false;

    /** Whether the status effect icons line up in columns instead of rows. Off by default. */
    public static boolean effectsVertical = false;

    /**
     * Whether the editor is working with the ranged design instead.
     *
     * <p>Rather than branch every editor operation on one more axis, the two
     * designs trade places: {@link #cursorPixels} always holds whichever design
     * is being edited, and switching swaps the arrays' contents once. Saving
     * goes through {@link #mainPixels} and {@link #rangedArray}, so each design
     * lands under its own key either way.
     */
    public static boolean editingRanged = false;

    /** The three preset slots, same pixel format. Empty by default. */
    public static final int[][] presets = new int[PRESET_COUNT][GRID_SIZE * GRID_SIZE];

    /** The gallery of saved designs, starting with the built-in ones. */
    public static final List<int[]> gallery = new ArrayList<>(Arrays.asList(PixelCrossShareCode.galleryDesigns()));

    /**
     * Which gallery design the editor is holding, or -1.
     *
     * <p>Editing swaps the design into {@link #cursorPixels} and stashes what was
     * there - see {@link #beginGalleryEdit} and {@link #endGalleryEdit}. Not
     * persisted.
     */
    public static int galleryEditIndex = -1;

    /** What {@link #cursorPixels} held before - so backing out can put it back intact. */
    private static int[] galleryEditStash = null;

    /**
     * Everything here is static; there are no instances.
     */
    private PixelCrossConfig() {
    }

    /**
     * Builds the starting design: a small white disc of radius 2 in the middle of
     * the grid, with an anti-aliased edge.
     */
    private static int[] defaultPixels() {
        int[] px = new int[GRID_SIZE * GRID_SIZE];
        // For a 13-pixel grid the center is 6.0 and the radius 2.0, so full cells are those within
        // 2 of (6, 6) and the edge ring runs out to 3.
        final double center = (GRID_SIZE - 1) / 2.0;
        final double radius = (GRID_SIZE - 1) / 6.0; // 2.0 for a 13px grid
        for (int y = 0; y < GRID_SIZE; y++) {
            for (int x = 0; x < GRID_SIZE; x++) {
                // Antialiased disc edge: cells fully inside/outside snap to
                // 0/255, cells straddling the boundary get intermediate alpha
                // proportional to coverage.
                double d = Math.sqrt((x - center) * (x - center) + (y - center) * (y - center));
                int alpha;
                // Example: cell (8, 7) lies sqrt(5) ≈ 2.236 from the center, giving alpha
                // round(255 * 0.764) = 195.
                if (d <= radius) alpha = 255;
                else if (d <= radius + 1) alpha = (int) Math.round(255 * (radius + 1 - d));
                else alpha = 0;
                // Fully transparent cells stay exactly 0 rather than white with zero alpha.
                if (alpha > 0) px[y * GRID_SIZE + x] = (alpha << 24) | 0x00FFFFFF;
            }
        }
        return px;
    }

    /**
     * Switches the editor between the regular design and the ranged one.
     *
     * <p>A swap rather than two code paths: everything that edits or draws
     * works on {@link #cursorPixels}, and only this method needs to know a second
     * design exists.
     */
    public static void setEditingRanged(boolean ranged) {
        // Without this check a repeated call with the same value would swap the designs back the
        // wrong way round.
        if (ranged == editingRanged) return;
        // The clone is needed because the next line overwrites cursorPixels before its old
        // contents reach rangedPixels.
        int[] tmp = cursorPixels.clone();
        System.arraycopy(rangedPixels, 0, cursorPixels, 0, cursorPixels.length);
        System.arraycopy(tmp, 0, rangedPixels, 0, rangedPixels.length);
        editingRanged = ranged;
    }

    /** The regular design, wherever it currently lives. */
    public static int[] mainPixels() {
        if (editingRanged) return rangedPixels;
        // While a gallery edit is open, cursorPixels holds the gallery design, and the stash holds
        // whichever design was in the grid before.
        return galleryEditStash != null ? galleryEditStash : cursorPixels;
    }

    /** The ranged design, wherever it currently lives. */
    public static int[] rangedArray() {
        // Mirror of mainPixels: with editingRanged on, the ranged design sits in cursorPixels or,
        // during a gallery edit, in the stash.
        if (!editingRanged) return rangedPixels;
        return galleryEditStash != null ? galleryEditStash : cursorPixels;
    }

    /** Opens a gallery design in the grid, stashing the design that was there. */
    public static void beginGalleryEdit(int index) {
        // This runs before the index check, so an out-of-range index still closes an open edit
        // (keeping its changes) and then opens nothing.
        endGalleryEdit(true); // never leave a previous design stranded in the swap
        if (index < 0 || index >= gallery.size()) return;
        // The stash must be taken before the copy below replaces the grid contents.
        galleryEditStash = cursorPixels.clone();
        System.arraycopy(gallery.get(index), 0, cursorPixels, 0, cursorPixels.length);
        galleryEditIndex = index;
    }

    /** Puts the stashed design back, optionally keeping the edits in the gallery. */
    public static void endGalleryEdit(boolean keep) {
        if (galleryEditStash == null) return;
        // If the edited slot is no longer inside the gallery, the edits are dropped, but the stash
        // is still restored below.
        if (keep && galleryEditIndex >= 0 && galleryEditIndex < gallery.size()) {
            System.arraycopy(cursorPixels, 0, gallery.get(galleryEditIndex), 0, cursorPixels.length);
        }
        // The stash goes back whether or not the edits were kept, so the grid always returns to
        // its pre-edit design.
        System.arraycopy(galleryEditStash, 0, cursorPixels, 0, cursorPixels.length);
        galleryEditStash = null;
        galleryEditIndex = -1;
    }

    /**
     * Puts back any built-in gallery design that has been deleted.
     *
     * <p>Each missing design is inserted just after the previous built-in design
     * that is still present, keeping the built-in order.</p>
     *
     * @return how many designs were put back
     */
    public static int restoreGalleryDefaults() {
        int added = 0;
        int insertAt = 0;
        for (int[] design : PixelCrossShareCode.galleryDesigns()) {
            int found = -1;
            for (int i = 0; i < gallery.size(); i++) {
                // Matching is by pixel content, not identity, so a built-in counts as present
                // wherever it sits and however it got there.
                if (Arrays.equals(gallery.get(i), design)) { found = i; break; }
            }
            if (found < 0) {
                // Example: built-ins A, B, C and gallery [A, X, C]. A is found at 0, so B goes in
                // at 1, giving [A, B, X, C], and C is found at 3. Returns 1.
                gallery.add(Math.min(insertAt, gallery.size()), design);
                insertAt++;
                added++;
            } else {
                // A later missing design goes right after the last built-in found, even if user
                // designs come before it.
                insertAt = found + 1;
            }
        }
        return added;
    }

    /**
     * The design the renderer should draw right now: the ranged design while the
     * ranged crosshair is on and a ranged weapon is held, the regular one otherwise.
     */
    public static int[] pixelsForRender() {
        // Reading through mainPixels and rangedArray keeps the right design on screen while the
        // editor has the arrays swapped.
        return rangedCrosshair && PixelCrossShareCode.holdingRangedWeapon()
                ? rangedArray() : mainPixels();
    }

    /** Resets the pixel design to the default, keeping scale, opacity, offset and toggles. */
    public static void resetToDefault() {
        // The default must match the design in the grid, because cursorPixels holds the ranged one
        // while editingRanged is on.
        int[] fresh = editingRanged ? PixelCrossShareCode.defaultRangedPixels() : defaultPixels();
        System.arraycopy(fresh, 0, cursorPixels, 0, cursorPixels.length);
    }

    /** Resets the hotbar strip to its default position and scale. */
    public static void resetHotbar() {
        hotbarOffsetX = 0;
        hotbarOffsetY = 0;
        hotbarScale = 1.0F;
    }

    /** Returns the status-bar strip to its default place at scale 1, linked to the hotbar. */
    public static void resetStatusBars() {
        statusLinked = true;
        statusOffsetX = 0;
        statusOffsetY = 0;
        statusScale = 1.0F;
    }

    /**
     * Keeps the hotbar strip from being dragged or resized entirely off-screen.
     * Centered horizontally, bottom-aligned.
     *
     * <p>With the bars linked the combined bounds of both are kept on screen too.
     */
    public static void clampHotbarToScreen(int screenWidth, int screenHeight) {
        float cx = screenWidth / 2.0F;
        // 11 is half of HOTBAR_H, so this is the vertical center of an unmoved hotbar at scale 1.
        float cy = screenHeight - 11.0F; // hotbar center, unscaled

        float halfW = HOTBAR_W * hotbarScale / 2.0F;
        float halfH = HOTBAR_H * hotbarScale / 2.0F;

        // Clamping is only done on an axis where the strip fits; a strip wider than the screen
        // keeps its offset.
        if (halfW * 2.0F <= screenWidth) {
            float left = cx - halfW + hotbarOffsetX;
            float right = cx + halfW + hotbarOffsetX;
            // Example: width 320, scale 1, offset -75 gives left = 160 - 91 - 75 = -6, so the
            // offset becomes -69 and the left edge sits at 0.
            if (left < 0) hotbarOffsetX -= Math.round(left);
            else if (right > screenWidth) hotbarOffsetX -= Math.round(right - screenWidth);
        }

        if (halfH * 2.0F <= screenHeight) {
            float top = cy - halfH + hotbarOffsetY;
            float bottom = cy + halfH + hotbarOffsetY;
            if (top < 0) hotbarOffsetY -= Math.round(top);
            else if (bottom > screenHeight) hotbarOffsetY -= Math.round(bottom - screenHeight);
        }

        if (statusLinked) {
            // The linked pair clamps as one rectangle.
            float[] b = PixelCrossStatusBars.bounds(screenWidth, screenHeight);
            // The pair is corrected by moving the hotbar offsets. Rounding up pushes it at least
            // fully back on screen. Only the top edge is checked vertically.
            if (b[1] < 0) hotbarOffsetY += (int) Math.ceil(-b[1]);

            // As with the hotbar alone, the horizontal correction is skipped when the combined
            // width exceeds the screen.
            if (b[2] - b[0] <= screenWidth) {
                if (b[0] < 0) hotbarOffsetX += (int) Math.ceil(-b[0]);
                else if (b[2] > screenWidth) hotbarOffsetX -= (int) Math.ceil(b[2] - screenWidth);
            }
        }
    }

    /** Whether a preset slot holds no pixels at all. */
    public static boolean isPresetEmpty(int slot) {
        // Only alpha counts. The unsigned shift isolates it even when the top bit is set, so a
        // slot of colored but fully transparent pixels is still empty.
        for (int v : presets[slot]) if ((v >>> 24) != 0) return false;
        return true;
    }

    /** Snapshots the current design into a preset slot. */
    public static void savePreset(int slot) {
        // slot must be 0 to PRESET_COUNT - 1, as in the other preset methods.
        System.arraycopy(cursorPixels, 0, presets[slot], 0, cursorPixels.length);
    }

    /** Clears a preset slot. */
    public static void clearPreset(int slot) {
        Arrays.fill(presets[slot], 0);
    }

    /** Loads a preset slot into the design. */
    public static void loadPreset(int slot) {
        System.arraycopy(presets[slot], 0, cursorPixels, 0, cursorPixels.length);
    }

    /**
     * Rotates the design 90 degrees clockwise.
     * A rotation maps the square grid onto itself exactly - no pixel is lost.
     */
    public static void rotate90() {
        // Each transform writes into a fresh array, because in-place writes would overwrite source
        // pixels before they are read.
        int[] out = new int[cursorPixels.length];
        for (int y = 0; y < GRID_SIZE; y++) {
            for (int x = 0; x < GRID_SIZE; x++) {
                // Clockwise: source (x, y) lands at destination (GRID_SIZE - 1 - y, x)
                out[x * GRID_SIZE + (GRID_SIZE - 1 - y)] = cursorPixels[y * GRID_SIZE + x];
            }
        }
        System.arraycopy(out, 0, cursorPixels, 0, cursorPixels.length);
    }

    /** Mirrors the design left to right. */
    public static void mirrorHorizontal() {
        int[] out = new int[cursorPixels.length];
        for (int y = 0; y < GRID_SIZE; y++) {
            for (int x = 0; x < GRID_SIZE; x++) {
                out[y * GRID_SIZE + x] = cursorPixels[y * GRID_SIZE + (GRID_SIZE - 1 - x)];
            }
        }
        System.arraycopy(out, 0, cursorPixels, 0, cursorPixels.length);
    }

    /** Mirrors the design top to bottom. */
    public static void mirrorVertical() {
        int[] out = new int[cursorPixels.length];
        for (int y = 0; y < GRID_SIZE; y++) {
            for (int x = 0; x < GRID_SIZE; x++) {
                out[y * GRID_SIZE + x] = cursorPixels[(GRID_SIZE - 1 - y) * GRID_SIZE + x];
            }
        }
        System.arraycopy(out, 0, cursorPixels, 0, cursorPixels.length);
    }

    /**
     * Flood-fill: recolors the contiguous region of pixels that share the color of
     * {@code startIndex} (orthogonal adjacency) to {@code newColor}. Does nothing if
     * the region is already {@code newColor}.
     */
    public static void floodFill(int startIndex, int newColor) {
        // startIndex must be within 0 to GRID_SIZE * GRID_SIZE - 1, because it is used as an index
        // unchecked.
        final int targetColor = cursorPixels[startIndex];
        if (targetColor == newColor) return;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(startIndex);
        boolean[] visited = new boolean[cursorPixels.length];
        // Marking pixels when they are queued, not when they are taken, keeps each pixel in the
        // queue at most once, so there are at most 169 entries.
        visited[startIndex] = true;
        while (!queue.isEmpty()) {
            // poll takes from the head while add appends to the tail, so the fill runs
            // breadth-first. The order has no effect on the result.
            int i = queue.poll();
            cursorPixels[i] = newColor;
            int x = i % GRID_SIZE;
            int y = i / GRID_SIZE;
            int[][] neighbors = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
            for (int[] n : neighbors) {
                int nx = n[0], ny = n[1];
                if (nx < 0 || nx >= GRID_SIZE || ny < 0 || ny >= GRID_SIZE) continue;
                int ni = ny * GRID_SIZE + nx;
                if (visited[ni]) continue;
                // The comparison is against the color captured before any writes, with exact ARGB
                // equality: the same color at a different alpha is a separate region.
                if (cursorPixels[ni] == targetColor) {
                    visited[ni] = true;
                    queue.add(ni);
                }
            }
        }
    }

    /** Parses a comma-separated hex line into a pixel array (zero at any unparseable spot). */
    private static int[] parsePixelLine(String line, int expectedLength) {
        int[] out = new int[expectedLength];
        if (line == null || line.isBlank()) {
            return out;
        }
        String[] parts = line.split(",");
        // A line of the wrong length yields an all-transparent design, not a partly filled one.
        if (parts.length != expectedLength) {
            return out; // corrupt length (e.g. a grid size that no longer matches): start blank
        }
        for (int i = 0; i < parts.length; i++) {
            try {
                // Parsing as long and then narrowing keeps all 32 bits. Integer.parseInt would
                // reject values above 7FFFFFFF. Example: "FFFFFFFF" becomes -1, opaque white.
                out[i] = (int) Long.parseLong(parts[i].trim(), 16);
            } catch (NumberFormatException ignored) {
                // keep transparent
            }
        }
        return out;
    }

    /** Serializes a pixel array to a comma-separated hex line. */
    private static String toPixelLine(int[] pixels) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pixels.length; i++) {
            if (i > 0) sb.append(',');
            // Exactly eight uppercase digits, with negative ints printed as their two's-complement
            // bits (-1 prints as FFFFFFFF), which parsePixelLine reads back unchanged.
            sb.append(String.format("%08X", pixels[i]));
        }
        return sb.toString();
    }

    /** Loads the saved settings from disk, if any exist. Missing keys keep their defaults. */
    public static void load() {
        if (!Files.exists(FILE)) {
            return;
        }
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(FILE)) {
            props.load(in);

            // Booleans fall back to fixed literals that match the field defaults, and any text
            // other than "true" (case-insensitive) reads as false. Numbers instead fall back to
            // the field's current value.
            cursorEnabled = Boolean.parseBoolean(props.getProperty("cursorEnabled", "true"));
            useModCrosshair = Boolean.parseBoolean(props.getProperty("useModCrosshair", "false"));
            vanillaBlendStyle = Boolean.parseBoolean(props.getProperty("vanillaBlendStyle", "true"));
            hotbarAnimations = Boolean.parseBoolean(props.getProperty("hotbarAnimations", "false"));
            hotbarSpring = Boolean.parseBoolean(props.getProperty("hotbarSpring", "false"));
            hotbarWrap = Boolean.parseBoolean(props.getProperty("hotbarWrap", "true"));
            crosshairPulse = Boolean.parseBoolean(props.getProperty("crosshairPulse", "false"));
            crosshairTarget = Boolean.parseBoolean(props.getProperty("crosshairTarget", "false"));
            crosshairHitmarker = Boolean.parseBoolean(props.getProperty("crosshairHitmarker", "false"));
            // Each number is clamped after parsing, so a hand-edited value outside the editor's
            // range lands at the nearest bound.
            textAnim = clamp(parseIntSafe(props.getProperty("textAnim"), textAnim), 0, TEXT_ANIM_COUNT - 1);
            textAnimMs = clamp(parseIntSafe(props.getProperty("textAnimMs"), textAnimMs), MIN_TEXT_ANIM_MS, MAX_TEXT_ANIM_MS);
            autoHideMode = clamp(parseIntSafe(props.getProperty("autoHideMode"), autoHideMode), 0, AUTO_HIDE_COUNT - 1);
            autoHideDelay = clamp(parseIntSafe(props.getProperty("autoHideDelay"), autoHideDelay), MIN_AUTO_HIDE_DELAY, MAX_AUTO_HIDE_DELAY);
            autoHideFadeMs = clamp(parseIntSafe(props.getProperty("autoHideFadeMs"), autoHideFadeMs), MIN_AUTO_HIDE_MS, MAX_AUTO_HIDE_MS);
            autoHideSlideMs = clamp(parseIntSafe(props.getProperty("autoHideSlideMs"), autoHideSlideMs), MIN_AUTO_HIDE_MS, MAX_AUTO_HIDE_MS);
            hudOpacity = clamp(parseIntSafe(props.getProperty("hudOpacity"), hudOpacity), MIN_HUD_OPACITY, MAX_HUD_OPACITY);
            autoHideSemiOpacity = clamp(parseIntSafe(props.getProperty("autoHideSemiOpacity"),
                    autoHideSemiOpacity), MIN_SEMI_OPACITY, MAX_SEMI_OPACITY);
            // Both semi-transparent fade times share the range MIN_AUTO_HIDE_MS to MAX_SEMI_MS,
            // i.e. 100 to 2000 ms.
            autoHideSemiOutMs = clamp(parseIntSafe(props.getProperty("autoHideSemiOutMs"),
                    autoHideSemiOutMs), MIN_AUTO_HIDE_MS, MAX_SEMI_MS);
            autoHideSemiInMs = clamp(parseIntSafe(props.getProperty("autoHideSemiInMs"),
                    autoHideSemiInMs), MIN_AUTO_HIDE_MS, MAX_SEMI_MS);
            hotbarSlideMs = clamp(parseIntSafe(props.getProperty("hotbarSlideMs"), hotbarSlideMs), MIN_SLIDE_MS, MAX_SLIDE_MS);
            crosshairPulseStrength = clamp(parseIntSafe(props.getProperty("crosshairPulseStrength"),
                    crosshairPulseStrength), MIN_PULSE_STRENGTH, MAX_PULSE_STRENGTH);
            crosshairTargetStrength = clamp(parseIntSafe(props.getProperty("crosshairTargetStrength"),
                    crosshairTargetStrength), MIN_TARGET_STRENGTH, MAX_TARGET_STRENGTH);
            // Example: 1.2 loads as 1.0. An exact tie such as 1.25 keeps the lower step.
            cursorScale = nearestScaleStep(parseFloatSafe(props.getProperty("cursorScale"), cursorScale));
            cursorOpacity = parseIntSafe(props.getProperty("cursorOpacity"), cursorOpacity);
            cursorOpacity = Math.max(0, Math.min(255, cursorOpacity));
            // Offsets are not range-checked here, because bounding them needs the screen size;
            // clampHotbarToScreen does that.
            hotbarOffsetX = parseIntSafe(props.getProperty("hotbarOffsetX"), hotbarOffsetX);
            hotbarOffsetY = parseIntSafe(props.getProperty("hotbarOffsetY"), hotbarOffsetY);
            hotbarScale = parseFloatSafe(props.getProperty("hotbarScale"), hotbarScale);
            hotbarScale = Math.max(MIN_HOTBAR_SCALE, Math.min(MAX_HOTBAR_SCALE, hotbarScale));
            statusLinked = Boolean.parseBoolean(props.getProperty("statusLinked", "true"));
            statusOffsetX = parseIntSafe(props.getProperty("statusOffsetX"), statusOffsetX);
            statusOffsetY = parseIntSafe(props.getProperty("statusOffsetY"), statusOffsetY);
            statusScale = parseFloatSafe(props.getProperty("statusScale"), statusScale);
            statusScale = Math.max(MIN_HOTBAR_SCALE, Math.min(MAX_HOTBAR_SCALE, statusScale));

            String pixelsProp = props.getProperty("cursorPixels");
            if (pixelsProp != null) {
                int[] loaded = parsePixelLine(pixelsProp, cursorPixels.length);
                // The copy goes through mainPixels, so the design lands in whichever array
                // currently holds it, even mid-edit.
                System.arraycopy(loaded, 0, mainPixels(), 0, cursorPixels.length);
            }

            String rangedProp = props.getProperty("rangedPixels");
            if (rangedProp != null) {
                int[] loaded = parsePixelLine(rangedProp, rangedPixels.length);
                System.arraycopy(loaded, 0, rangedArray(), 0, rangedPixels.length);
            }
            rangedCrosshair = Boolean.parseBoolean(props.getProperty("rangedCrosshair", "false"));
            effectsVertical = Boolean.parseBoolean(props.getProperty("effectsVertical", "false"));

            for (int i = 0; i < PRESET_COUNT; i++) {
                // A missing preset key reads as "", giving a blank slot.
                int[] loaded = parsePixelLine(props.getProperty("preset" + i, ""), presets[i].length);
                System.arraycopy(loaded, 0, presets[i], 0, presets[i].length);
            }
            // The gallery is persisted as share codes, one key per design. A
            // missing count keeps the built-in designs.
            int galleryCount = parseIntSafe(props.getProperty("gallery.count"), -1);
            if (galleryCount >= 0) {
                gallery.clear();
                for (int i = 0; i < galleryCount; i++) {
                    int[] design = PixelCrossShareCode.decode(props.getProperty("gallery." + i));
                    if (design != null) gallery.add(design); // a corrupted entry shrinks the gallery, not breaks it
                }
            }

            PixelCrossHudGroups.load(props);

        } catch (IOException ignored) {
            // unreadable settings just fall back to defaults; the next save rewrites them
        }

    }

    /** The scale a saved value should load at: the nearest step, so hand-edited files still land somewhere sane. */
    public static float nearestScaleStep(float value) {
        // Ties keep the earlier step because the comparison is strict. NaN matches nothing and
        // yields the smallest step.
        float best = SCALE_STEPS[0];
        for (float step : SCALE_STEPS) {
            if (Math.abs(step - value) < Math.abs(best - value)) best = step;
        }
        return best;
    }

    /** "1", "1.5", "2"... - the multiplier as a person writes it. */
    public static String scaleLabel(float value) {
        // Example: 2.0 gives "2", 1.5 gives "1.5".
        return value == Math.rint(value) ? Integer.toString((int) value) : Float.toString(value);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** {@link Integer#parseInt} with the fallback built in. */
    static int parseIntSafe(String value, int fallback) {
        // Surrounding whitespace is ignored, so " 12 " parses as 12.
        if (value == null) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Float twin of {@link #parseIntSafe}. */
    static float parseFloatSafe(String value, float fallback) {
        if (value == null) return fallback;
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Writes current settings to disk as a small properties file. */
    public static void save() {
        Properties props = new Properties();
        props.setProperty("cursorEnabled", Boolean.toString(cursorEnabled));
        props.setProperty("useModCrosshair", Boolean.toString(useModCrosshair));
        props.setProperty("hotbarAnimations", Boolean.toString(hotbarAnimations));
        props.setProperty("hotbarSpring", Boolean.toString(hotbarSpring));
        props.setProperty("hotbarSlideMs", Integer.toString(hotbarSlideMs));
        props.setProperty("hotbarWrap", Boolean.toString(hotbarWrap));
        props.setProperty("crosshairPulse", Boolean.toString(crosshairPulse));
        props.setProperty("crosshairPulseStrength", Integer.toString(crosshairPulseStrength));
        props.setProperty("crosshairTarget", Boolean.toString(crosshairTarget));
        props.setProperty("crosshairHitmarker", Boolean.toString(crosshairHitmarker));
        props.setProperty("textAnim", Integer.toString(textAnim));
        props.setProperty("textAnimMs", Integer.toString(textAnimMs));
        props.setProperty("autoHideMode", Integer.toString(autoHideMode));
        props.setProperty("autoHideDelay", Integer.toString(autoHideDelay));
        props.setProperty("autoHideFadeMs", Integer.toString(autoHideFadeMs));
        props.setProperty("autoHideSlideMs", Integer.toString(autoHideSlideMs));
        props.setProperty("hudOpacity", Integer.toString(hudOpacity));
        props.setProperty("autoHideSemiOpacity", Integer.toString(autoHideSemiOpacity));
        props.setProperty("autoHideSemiOutMs", Integer.toString(autoHideSemiOutMs));
        props.setProperty("autoHideSemiInMs", Integer.toString(autoHideSemiInMs));
        props.setProperty("crosshairTargetStrength", Integer.toString(crosshairTargetStrength));
        props.setProperty("cursorScale", Float.toString(cursorScale));
        props.setProperty("cursorOpacity", Integer.toString(cursorOpacity));
        props.setProperty("vanillaBlendStyle", Boolean.toString(vanillaBlendStyle));
        // These values come from PixelCrossScreenFit; load reads the same keys back into
        // hotbarOffsetX and hotbarOffsetY.
        props.setProperty("hotbarOffsetX", Integer.toString(PixelCrossScreenFit.savedHotbarX()));
        props.setProperty("hotbarOffsetY", Integer.toString(PixelCrossScreenFit.savedHotbarY()));
        props.setProperty("hotbarScale", Float.toString(hotbarScale));
        props.setProperty("statusLinked", Boolean.toString(statusLinked));
        props.setProperty("statusOffsetX", Integer.toString(PixelCrossScreenFit.savedBarsX()));
        props.setProperty("statusOffsetY", Integer.toString(PixelCrossScreenFit.savedBarsY()));
        props.setProperty("statusScale", Float.toString(statusScale));
        // Saving through mainPixels and rangedArray writes each design under its own key, whatever
        // is in the grid.
        props.setProperty("cursorPixels", toPixelLine(mainPixels()));
        props.setProperty("rangedPixels", toPixelLine(rangedArray()));
        props.setProperty("rangedCrosshair", Boolean.toString(rangedCrosshair));
        props.setProperty("effectsVertical", Boolean.toString(effectsVertical));
        for (int i = 0; i < PRESET_COUNT; i++) {
            props.setProperty("preset" + i, toPixelLine(presets[i]));
        }
        props.setProperty("gallery.count", Integer.toString(gallery.size()));
        for (int i = 0; i < gallery.size(); i++) {
            props.setProperty("gallery." + i, PixelCrossShareCode.encode(gallery.get(i)));
        }
        PixelCrossHudGroups.save(props);
        try (OutputStream out = Files.newOutputStream(FILE)) {
            props.store(out, "PixelCross settings");
        } catch (IOException ignored) {
            // couldn't write the settings file; not worth crashing the game over
        }
    }
}
