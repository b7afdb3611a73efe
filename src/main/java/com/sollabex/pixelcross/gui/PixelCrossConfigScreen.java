package com.sollabex.pixelcross.gui;

import com.sollabex.pixelcross.PixelCrossClient;
import com.sollabex.pixelcross.PixelCrossConfig;
import com.sollabex.pixelcross.PixelCrossCursorElement;

import java.util.ArrayDeque;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The cursor editor. What it can do:
 *
 *  - Paint: click or drag to draw; right-click erases. A checkerboard marks
 *    transparent cells. A live preview shows the current design.
 *  - Tools: eyedropper, bucket fill, rotate, horizontal/vertical flip and
 *    horizontal/vertical drawing symmetry.
 *  - Colors: a 12-color palette, plus a hex field that accepts RGB or ARGB
 *    (AARRGGBB). The eraser is a palette cell.
 *  - Presets: 3 slots; click loads, Shift+click saves, Ctrl+click clears.
 *  - Undo and redo (Ctrl+Z / Ctrl+Shift+Z / Ctrl+Y, or the arrow buttons).
 *  - Appearance: cursor on/off, crosshair, scale, opacity and a style toggle
 *    (Vanilla vs Flat), plus gallery, hotbar editor and animations screens.
 */
public class PixelCrossConfigScreen extends Screen {
    private static final int CELL = 16;
    private static final int SWATCH = 16;
    private static final int GAP = 3;
    private static final int ROW_H = 22;

    private static final int SIDE_BTN_W = 41;
    private static final int TOOL_BTN_W = 44;
    private static final int SQ = 19;
    private static final int SIDE_BTN_H = 18;
    private static final int PALETTE_COLS = 2;
    private static final int BLOCK_W = 290;

    private static final int PREVIEW_CELL = 3;

    /**
     * 12 colors laid out 2 per row in 6 rows. The last entry has alpha 0 and acts as the eraser.
     * Selecting it paints transparent cells.
     */
    private static final int[] PALETTE = {
            0xFFFFFFFF, 0xFF000000, 0xFF808080, 0xFFFF8080, 0xFF80FF9F, 0xFF80C4FF,
            0xFFFFF680, 0xFF80FFF3, 0xFFFF80E5, 0xFFFFC480, 0xFFC480FF, 0x00000000
    };

    private final Screen parent;

    private int gridX;
    private int gridY;
    private int paletteX;
    private int paletteY;
    // Shared "Preview" box center+top (right column, above the palette).
    // Computed in init(), read by the preview render.
    private int previewCenterX;
    private int previewTopY;
    private int currentColor = 0xFFFFFFFF;
    private boolean pickerMode = false;
    private boolean bucketMode = false;
    // When the whole editor no longer fits, it scrolls as one unit. This is
    // the vertical offset subtracted from every element, in pixels.
    private double scrollOffset = 0.0;
    private int maxScroll = 0;

    private EditBox hexField;

    // --- Right column tool buttons ---
    private int toolX;
    private int eyedropperY;
    private int bucketY;
    // Drawing symmetry: mirror every paint op across the vertical / horizontal
    // center line. Session-only.
    private static boolean symmetryH = false;
    private static boolean symmetryV = false;
    private int symmetryX;
    // Left icon column: rotate, flip, symmetry and history buttons.
    // Y values cached in init() for drawIcons() in the render phase.
    private int iconColX;
    private int rotateY;
    private int historyY;
    private int symmetryY;
    private int flipY;
    private final Button[] presetButtons = new Button[PixelCrossConfig.PRESET_COUNT];
    private CursorOpacitySlider opacitySlider;

    // Mutation history for ctrl+z / ctrl+shift+z. Each edit is recorded via a
    // pre-snapshot in recordIfChanged (no-op when the array didn't actually
    // change). Bounded deque; any fresh mutation clears the redo stack so the
    // timeline never branches.
    private static final int HISTORY_LIMIT = 50;
    private final ArrayDeque<int[]> undoStack = new ArrayDeque<>();
    private final ArrayDeque<int[]> redoStack = new ArrayDeque<>();
    // While a paint stroke is in progress we hold the "before" snapshot and
    // commit it to undoStack on mouseReleased -- otherwise every mouseDragged
    // sample would generate its own frame.
    private int[] strokeBefore = null;
    // Direct reference to the two buttons so we can grey them out (active=false)
    // when their stack is empty.
    private Button undoButton;
    private Button redoButton;

    public PixelCrossConfigScreen(Screen parent) {
        super(Component.translatable("pixelcross.gui.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int size = PixelCrossConfig.GRID_SIZE;
        int gridPx = size * CELL;
        // Palette block sized to its 2-column grid.
        int paletteRows = (PALETTE.length + PALETTE_COLS - 1) / PALETTE_COLS;
        int paletteBlockH = paletteRows * SWATCH + (paletteRows - 1) * GAP;

        // Preview box at the top of the right column, above the palette.
        final int previewPx = size * PREVIEW_CELL;
        // The 13 * 3 = 39 px preview is enlarged to a 47 px box.
        final int previewReservePx = previewPx + 8; // 4px padding top + bottom
        // Height of the left button group, used to center it on the grid.
        final int leftGroupH = 153;
        // Vertical layout: grid → hints → hexField row → button rows → done.
        final int hintsH = 6 + 10            // 2 hint lines
                + 14;                        // gap below hints
        // Layout uses a LOGICAL grid origin (gridY0, independent of scroll) so
        // every stacked row below the grid is computed in one consistent space,
        // then shifted by the scroll offset when placed.
        final int gridY0 = 28;
        final int gridBottom = gridY0 + gridPx;
        final int hexFieldH = 20;
        final int hexRowY0 = gridBottom + hintsH;
        final int rowsBlockH = 7 * ROW_H;
        int doneY = hexRowY0 + rowsBlockH;
        // Everything to lay out top-to-bottom. The editor scrolls as ONE unit
        // when it doesn't fit.
        int contentBottom = doneY + hexFieldH + 10;

        // The content ends at 450 logical px: a grid of 28 + 208, hints 30, then 7 rows of 22 and
        // the last row's 20 + 10. The editor scrolls only when the height is under 460. A height
        // of 400 gives maxScroll = 60.
        maxScroll = Math.max(0, contentBottom - (height - 10));
        // The offset is clamped again on every init, because a resize can shrink maxScroll below
        // the current offset.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        final int off = (int) scrollOffset;

        gridX = this.width / 2 - gridPx / 2;
        gridY = gridY0 - off;

        // Left button column, vertically centered on the pixel grid.
        final int leftX = gridX - SIDE_BTN_W - 10;
        int leftY = gridY + Math.max(0, (gridPx - leftGroupH) / 2);

        // Preset column (top): click loads, Shift+click saves, Ctrl+click clears.
        for (int i = 0; i < PixelCrossConfig.PRESET_COUNT; i++) {
            final int slot = i;
            int by = leftY + i * (ROW_H - 1);
            presetButtons[i] = Button.builder(presetButtonText(slot), b -> {
                        // Ctrl is checked before Shift, so Ctrl+Shift+click clears. A plain click
                        // on an empty slot does nothing.
                        if (Minecraft.getInstance().hasControlDown()) {
                            PixelCrossConfig.clearPreset(slot);
                            PixelCrossConfig.save();
                        } else if (Minecraft.getInstance().hasShiftDown()) {
                            PixelCrossConfig.savePreset(slot);
                        } else if (!PixelCrossConfig.isPresetEmpty(slot)) {
                            // Loading goes through edit(), so it can be undone like any other
                            // change.
                            edit(() -> PixelCrossConfig.loadPreset(slot));
                        }
                        b.setMessage(presetButtonText(slot));
                        b.setTooltip(presetTooltip(slot));
                    }).pos(leftX, by).size(SIDE_BTN_W, SIDE_BTN_H).build();
            presetButtons[i].setTooltip(presetTooltip(i));
            addRenderableWidget(presetButtons[i]);
        }

        int sqRightX = leftX + SQ + GAP;
        // Icon buttons below the presets: rotate, flip pair, symmetry pair,
        // undo/redo pair.
        int transformY = leftY + 3 * (ROW_H - 1) + 6;
        iconColX = leftX;
        rotateY = transformY;
        addRenderableWidget(tip(Button.builder(Component.literal(""),
                        b -> edit(PixelCrossConfig::rotate90))
                .pos(leftX, transformY).size(SIDE_BTN_W, SIDE_BTN_H).build(),
                "pixelcross.gui.rotate.tooltip"));
        flipY = transformY + SIDE_BTN_H + GAP;
        addRenderableWidget(tip(Button.builder(Component.literal(""),
                        b -> edit(PixelCrossConfig::mirrorHorizontal))
                .pos(leftX, flipY).size(SQ, SQ).build(),
                "pixelcross.gui.flip_h.tooltip"));
        addRenderableWidget(tip(Button.builder(Component.literal(""),
                        b -> edit(PixelCrossConfig::mirrorVertical))
                .pos(sqRightX, flipY).size(SQ, SQ).build(),
                "pixelcross.gui.flip_v.tooltip"));
        symmetryX = leftX;
        symmetryY = flipY + SQ + GAP;
        addRenderableWidget(tip(Button.builder(Component.literal(""),
                        b -> symmetryH = !symmetryH)
                .pos(leftX, symmetryY).size(SQ, SQ).build(),
                "pixelcross.gui.symmetry_h.tooltip"));
        addRenderableWidget(tip(Button.builder(Component.literal(""),
                        b -> symmetryV = !symmetryV)
                .pos(sqRightX, symmetryY).size(SQ, SQ).build(),
                "pixelcross.gui.symmetry_v.tooltip"));
        historyY = symmetryY + SQ + GAP;
        undoButton = tip(addRenderableWidget(Button.builder(Component.literal(""),
                        b -> undo())
                .pos(leftX, historyY).size(SQ, SQ).build()),
                "pixelcross.gui.undo.tooltip");
        redoButton = tip(addRenderableWidget(Button.builder(Component.literal(""),
                        b -> redo())
                .pos(sqRightX, historyY).size(SQ, SQ).build()),
                "pixelcross.gui.redo.tooltip");
        updateHistoryButtons();

        // Right side: the Preview box above the palette, then the
        // eyedropper and bucket buttons.
        int rightX = gridX + gridPx + 10;
        final int ctrlW = 140;
        // Right column width: the 2-column palette.
        final int rightColW = 35;
        previewCenterX = rightX + rightColW / 2;
        previewTopY = gridY;               // matches the grid's top
        paletteX = rightX;
        paletteY = previewTopY + previewReservePx + GAP;
        // Eyedropper + Bucket below the palette, centered in the column.
        toolX = previewCenterX - TOOL_BTN_W / 2;
        int toolY = paletteY + paletteBlockH + GAP;
        eyedropperY = toolY;
        bucketY = toolY + SIDE_BTN_H + GAP;
        tip(addRenderableWidget(Button.builder(Component.translatable("pixelcross.gui.eyedropper"),
                        b -> {
                            // Eyedropper and bucket are mutually exclusive. Turning one on turns
                            // the other off.
                            pickerMode = !pickerMode;
                            bucketMode = false;
                        })
                .pos(toolX, eyedropperY).size(TOOL_BTN_W, SIDE_BTN_H).build()),
                "pixelcross.gui.eyedropper.tooltip");
        tip(addRenderableWidget(Button.builder(Component.translatable("pixelcross.gui.bucket"),
                        b -> {
                            bucketMode = !bucketMode;
                            pickerMode = false;
                        })
                .pos(toolX, bucketY).size(TOOL_BTN_W, SIDE_BTN_H).build()),
                "pixelcross.gui.bucket.tooltip");

        // Everything below the grid scrolls with it: shift the logical
        // hex/buttons/done rows by the scroll offset.
        final int hexRowY = hexRowY0 - off;

        // Hex field and its Apply button on one centered row.
        int blockX = this.width / 2 - BLOCK_W / 2;
        hexField = new EditBox(font, blockX, hexRowY, ctrlW, hexFieldH, Component.literal("Hex"));
        hexField.setMaxLength(8);
        // init runs again on every scroll and resize, so the field is reset to this value each
        // time. currentColor is a field and survives.
        hexField.setValue("FFFFFF");
        addRenderableWidget(hexField);
        tip(addRenderableWidget(Button.builder(Component.translatable("pixelcross.gui.apply_color"),
                        b -> applyHexColor()).pos(blockX + ctrlW + 10, hexRowY)
                .size(ctrlW, hexFieldH).build()),
                "pixelcross.gui.apply_color.tooltip");

        // Row 1: Cursor toggle | Clear.
        int rowY = hexRowY + ROW_H;
        addRenderableWidget(tip(Button.builder(cursorButtonText(), button -> {
                    PixelCrossConfig.cursorEnabled = !PixelCrossConfig.cursorEnabled;
                    button.setMessage(cursorButtonText());
                }).pos(blockX, rowY).size(ctrlW, hexFieldH).build(),
                "pixelcross.gui.cursor.tooltip"));
        tip(addRenderableWidget(Button.builder(Component.translatable("pixelcross.gui.clear"),
                        b -> edit(() -> Arrays.fill(PixelCrossConfig.cursorPixels, 0)))
                .pos(blockX + ctrlW + 10, rowY).size(ctrlW, hexFieldH).build()),
                "pixelcross.gui.clear.tooltip");

        // Row 2. Normal mode: Edit Target toggle | Gallery.
        // Gallery-edit mode: Save | Cancel.
        rowY += ROW_H;
        if (PixelCrossConfig.galleryEditIndex >= 0) {
            tip(addRenderableWidget(Button.builder(
                                    Component.translatable("pixelcross.gui.gallery_edit.save"), b -> finishGalleryEdit(true))
                            .pos(blockX, rowY).size(ctrlW, hexFieldH).build()),
                    "pixelcross.gui.gallery_edit.save.tooltip");
            tip(addRenderableWidget(Button.builder(
                                    Component.translatable("pixelcross.gui.gallery_edit.cancel"), b -> finishGalleryEdit(false))
                            .pos(blockX + ctrlW + 10, rowY).size(ctrlW, hexFieldH).build()),
                    "pixelcross.gui.gallery_edit.cancel.tooltip");
        } else {
            tip(addRenderableWidget(Button.builder(editTargetText(), button -> {
                        PixelCrossConfig.setEditingRanged(!PixelCrossConfig.editingRanged);
                        // The stacks hold snapshots of the previously targeted design. Keeping
                        // them would let undo write that design into the other one.
                        clearHistory(); // edits now hit the other design; stale pre-images gone
                        button.setMessage(editTargetText());
                    }).pos(blockX, rowY).size(ctrlW, hexFieldH).build()),
                    "pixelcross.gui.edit_target.tooltip");
            tip(addRenderableWidget(Button.builder(Component.translatable("pixelcross.gui.gallery"),
                            b -> Minecraft.getInstance().gui.setScreen(new PixelCrossGalleryScreen(this, -1)))
                    .pos(blockX + ctrlW + 10, rowY).size(ctrlW, hexFieldH).build()),
                    "pixelcross.gui.gallery.tooltip");
        }

        // Row 3: Crosshair toggle | Move hotbar.
        rowY += ROW_H;
        addRenderableWidget(tip(Button.builder(crosshairButtonText(), button -> {
                    PixelCrossConfig.useModCrosshair = !PixelCrossConfig.useModCrosshair;
                    // The hook is requested only when switching on. Switching off just clears the
                    // flag.
                    if (PixelCrossConfig.useModCrosshair) PixelCrossClient.maybeHookCrosshair();
                    button.setMessage(crosshairButtonText());
                }).pos(blockX, rowY).size(ctrlW, hexFieldH).build(),
                "pixelcross.gui.crosshair.tooltip"));
        // The hotbar editor needs a live world; disabled with a tooltip when
        // there is none.
        Button moveHotbar = addRenderableWidget(Button.builder(
                        Component.translatable("pixelcross.gui.move_hotbar"),
                        b -> Minecraft.getInstance().gui.setScreen(new PixelCrossHotbarEditorScreen(this)))
                .pos(blockX + ctrlW + 10, rowY).size(ctrlW, hexFieldH).build());
        // Checked only when the layout is built. A world that loads or unloads while this screen
        // is open changes the button only after the next init.
        boolean inWorld = Minecraft.getInstance().level != null;
        moveHotbar.active = inWorld;
        moveHotbar.setTooltip(tipOf(inWorld
                ? "pixelcross.gui.move_hotbar.tooltip"
                : "pixelcross.gui.move_hotbar.no_world"));

        // Row 4: Animations (full width).
        rowY += ROW_H;
        tip(addRenderableWidget(Button.builder(
                        Component.translatable("pixelcross.gui.animations"),
                        b -> Minecraft.getInstance().gui.setScreen(
                                new PixelCrossAnimationsScreen(this)))
                .pos(blockX, rowY).size(BLOCK_W, hexFieldH).build()),
                "pixelcross.gui.animations.tooltip");

        // Scale + Opacity on one row.
        rowY += ROW_H;
        addRenderableWidget(new CursorScaleSlider(blockX, rowY, ctrlW, hexFieldH));
        opacitySlider = addRenderableWidget(new CursorOpacitySlider(blockX + ctrlW + 10, rowY, ctrlW, hexFieldH));
        // Style toggle.
        rowY += ROW_H;
        addRenderableWidget(tip(Button.builder(blendStyleButtonText(), b -> {
                    PixelCrossConfig.vanillaBlendStyle = !PixelCrossConfig.vanillaBlendStyle;
                    // Switching INTO Vanilla resets a current color that the
                    // style doesn't allow back to white.
                    if (PixelCrossConfig.vanillaBlendStyle
                            && !isAllowedInVanillaStyle(this.currentColor)) {
                        this.currentColor = 0xFFFFFFFF;
                    }
                    b.setMessage(blendStyleButtonText());
                    // Re-evaluate active/inactive on the opacity slider once
                    // the style flag changes.
                    opacitySlider.refreshLock();
                }).pos(blockX, rowY).size(ctrlW, hexFieldH).build(),
                "pixelcross.gui.style.tooltip"));
        // Reset button on the same row.
        tip(addRenderableWidget(Button.builder(Component.translatable("pixelcross.gui.reset"),
                        b -> edit(PixelCrossConfig::resetToDefault))
                .pos(blockX + ctrlW + 10, rowY).size(ctrlW, hexFieldH).build()),
                "pixelcross.gui.reset.tooltip");

        // Done.
        rowY += ROW_H;
        addRenderableWidget(Button.builder(Component.translatable("pixelcross.gui.done"), button -> onClose())
                .pos(blockX, rowY).size(BLOCK_W, hexFieldH).build());
    }

    private static Component editTargetText() {
        return Component.translatable(PixelCrossConfig.editingRanged
                ? "pixelcross.gui.edit_target.ranged" : "pixelcross.gui.edit_target.normal");
    }

    /** Apply a design to the main cursor: written straight into mainPixels()
     *  while the ranged design is being edited, otherwise an undoable edit of
     *  the current design. */
    void applyMain(int[] design) {
        if (PixelCrossConfig.editingRanged) {
            System.arraycopy(design, 0, PixelCrossConfig.mainPixels(), 0, design.length);
        } else {
            edit(() -> System.arraycopy(design, 0, PixelCrossConfig.cursorPixels, 0, design.length));
        }
    }

    void applyRanged(int[] design) {
        // When Ranged is the current target, cursorPixels IS the ranged
        // design, so the change goes through the undo history.
        if (PixelCrossConfig.editingRanged) {
            edit(() -> System.arraycopy(design, 0, PixelCrossConfig.cursorPixels, 0, design.length));
        } else {
            System.arraycopy(design, 0, PixelCrossConfig.rangedArray(), 0, design.length);
        }
        // Set in both branches: applying a ranged design always turns the ranged crosshair on.
        PixelCrossConfig.rangedCrosshair = true;
    }

    /** Enter gallery-edit mode on design `index` (called from the gallery). */
    void startGalleryEdit(int index) {
        PixelCrossConfig.beginGalleryEdit(index);
        // Same reason as the edit-target toggle: any history from before the gallery edit belongs
        // to a different design.
        clearHistory();
    }

    private void finishGalleryEdit(boolean save) {
        // Read before endGalleryEdit, so the gallery reopens on the design that was just being
        // edited.
        int index = PixelCrossConfig.galleryEditIndex;
        PixelCrossConfig.endGalleryEdit(save);
        clearHistory();
        if (save) PixelCrossConfig.save();
        Minecraft.getInstance().gui.setScreen(new PixelCrossGalleryScreen(this, index));
    }

    private void clearHistory() {
        undoStack.clear();
        redoStack.clear();
        updateHistoryButtons();
    }

    /** Short-lived notice shown in place of the title. */
    private Component statusMessage = null;
    private int statusColor = 0xFFFFFFFF;
    private long statusUntilNanos = 0L;

    private void showStatus(String key, int color) {
        statusMessage = Component.translatable(key);
        statusColor = color;
        // 2.5 s after now. The render pass compares against System.nanoTime() and falls back to
        // the normal title afterwards.
        statusUntilNanos = System.nanoTime() + 2_500_000_000L;
    }

    private Component cursorButtonText() {
        return Component.translatable(PixelCrossConfig.cursorEnabled
                ? "pixelcross.gui.cursor.on" : "pixelcross.gui.cursor.off");
    }

    private Component crosshairButtonText() {
        return Component.translatable(PixelCrossConfig.useModCrosshair
                ? "pixelcross.gui.crosshair.mod" : "pixelcross.gui.crosshair.vanilla");
    }

    private Component blendStyleButtonText() {
        return Component.translatable(PixelCrossConfig.vanillaBlendStyle
                ? "pixelcross.gui.style.vanilla" : "pixelcross.gui.style.flat");
    }

    private static boolean isAllowedInVanillaStyle(int argb) {
        // Vanilla style accepts exactly opaque white or any color whose alpha byte is 0. The RGB
        // bits of a transparent value are ignored.
        return argb == 0xFFFFFFFF || (argb >>> 24) == 0;
    }

    // Bit patterns for the left-column icons; '#' is a pixel, '.' is empty.
    // The vertical variants of the flip and symmetry icons are drawn
    // transposed; redo is the undo icon mirrored.
    private static final String[] ICON_SYMMETRY = {
            ".....#.....",
            "..#..#..#..",
            ".##..#..##.",
            "###########",
            ".##..#..##.",
            "..#..#..#..",
            ".....#....."
    };
    private static final String[] ICON_FLIP = {
            ".....#.",
            "#######",
            ".....#.",
            ".......",
            ".#.....",
            "#######",
            ".#....."
    };
    private static final String[] ICON_UNDO = {
            "..#......",
            ".##......",
            "#######..",
            ".##....#.",
            "..#.....#",
            "........#",
            "........#",
            ".......#.",
            "..#####.."
    };

    private static final String[] ICON_ROTATE = {
            "...####.#",
            ".##....##",
            ".#....###",
            "#........",
            "#........",
            "#.......#",
            ".#.....#.",
            ".##...##.",
            "...###..."
    };

    /** Render a 1-bit icon centered at (cx, cy). Each '#' is a 1-pixel
     *  box at icon-coordinate (x, y) -> screen-coordinate
     *  (cx - width/2 + x_t, cy - height/2 + y_t) where the t pair is
     *  (x,y) or (y,x) per `transpose`. `mirror` flips x after the transpose. */
    private static void drawIcon(GuiGraphicsExtractor g,
                                 String[] icon, int cx, int cy,
                                 boolean transpose, boolean mirror, int color) {
        int rows = icon.length;
        int cols = icon[0].length();
        // Transposing swaps width and height before centering. The mirror step then uses the
        // post-transpose width, so it flips the displayed x axis.
        int w = transpose ? rows : cols;
        int h = transpose ? cols : rows;
        int left = cx - w / 2;
        // Integer halving: the 9-wide undo icon starts 4 px left of cx, and the 7-wide flip icon
        // starts 3 px left.
        int top = cy - h / 2;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (icon[r].charAt(c) != '#') continue;
                int x = transpose ? r : c;
                int y = transpose ? c : r;
                if (mirror) x = w - 1 - x;
                g.fill(left + x, top + y, left + x + 1, top + y + 1, color);
            }
        }
    }

    private void drawIcons(GuiGraphicsExtractor g) {
        int onColor = 0xFFFFFFFF;
        int offColor = 0xFF808080;
        // Icon centers for the wide button and the left/right square buttons.
        int fullCx = iconColX + SIDE_BTN_W / 2;
        int leftCx = iconColX + SQ / 2;
        // The right square button starts SQ + GAP = 22 px to the right, so its center is iconColX
        // + 31.
        int rightCx = iconColX + SQ + GAP + SQ / 2;
        // A relative offset. It is added to each row's top Y.
        int cy = SQ / 2;
        // Rotate button: icon + "90°" label, centered as a group.
        String labelText = "90\u00B0";
        int iw = ICON_ROTATE[0].length();
        int lw = font.width(labelText) - 1; // font.width overcounts the trailing spacing
        int groupW = iw + 2 + lw;
        // The icon, a 2 px gap and the label are centered together inside the 41 px rotate button.
        int groupLeft = iconColX + (SIDE_BTN_W - groupW) / 2;
        int textTop = rotateY + 5;
        int midY = textTop + 3;             // vertical middle of the label
        drawIcon(g, ICON_ROTATE, groupLeft + iw / 2, midY, false, false, onColor);
        g.text(font, labelText, groupLeft + iw + 2, textTop, onColor);
        // Flip pair: horizontal (direct) + vertical (transposed).
        drawIcon(g, ICON_FLIP, leftCx, flipY + cy, false, false, onColor);
        drawIcon(g, ICON_FLIP, rightCx, flipY + cy, true, false, onColor);
        // Symmetry pair: both are the mirror icon, transposed for the
        // vertical one.
        drawIcon(g, ICON_SYMMETRY, leftCx, symmetryY + cy, false, false, onColor);
        drawIcon(g, ICON_SYMMETRY, rightCx, symmetryY + cy, true, false, onColor);
        // Undo/Redo pair: gray out the icon when there's no history on
        // that side.
        drawIcon(g, ICON_UNDO, leftCx, historyY + cy, false, false,
                 undoStack.isEmpty() ? offColor : onColor);
        drawIcon(g, ICON_UNDO, rightCx, historyY + cy, false, true,
                 redoStack.isEmpty() ? offColor : onColor);
    }

    /** Eraser indicator inside a palette cell: an X. */
    private static void drawEraserX(GuiGraphicsExtractor g,
                                    int sx, int sy, int color) {
        int arm = 8;
        // With SWATCH 16 and arm 8, the X starts 4 px into the cell on both axes. The two loops
        // draw the two diagonals.
        int x0 = sx + (SWATCH - arm) / 2;
        int y0 = sy + (SWATCH - arm) / 2;
        for (int i = 0; i < arm; i++) {
            g.fill(x0 + i, y0 + i, x0 + i + 1, y0 + i + 1, color);
            g.fill(x0 + arm - 1 - i, y0 + i, x0 + arm - i, y0 + i + 1, color);
        }
    }

    /** Tooltip from a lang key. */
    private static Tooltip tipOf(String key) {
        return Tooltip.create(Component.translatable(key));
    }

    /** Attach a lang-key tooltip to an existing button; returns it for
     *  chaining into addRenderableWidget. */
    private static Button tip(Button b, String key) {
        b.setTooltip(tipOf(key));
        return b;
    }

    /** Tooltip for a preset slot: its letter and whether it is empty. */
    private static Tooltip presetTooltip(int slot) {
        // Slots 0..2 map to the letters A..C.
        String name = String.valueOf((char) ('A' + slot));
        String state = PixelCrossConfig.isPresetEmpty(slot)
                ? "pixelcross.gui.preset.empty" : "pixelcross.gui.preset.saved";
        return Tooltip.create(
                Component.translatable("pixelcross.gui.preset.tooltip",
                        name, Component.translatable(state)));
    }

    /** Preset button label: the slot letter, marked with * when occupied. */
    private Component presetButtonText(int slot) {
        String name = String.valueOf((char) ('A' + slot));
        return Component.literal(PixelCrossConfig.isPresetEmpty(slot) ? name : name + "*");
    }

    private void applyHexColor() {
        String s = hexField.getValue().replace("#", "").trim();
        if (s.isEmpty()) return;
        try {
            // At most 8 digits fit here (the field's max length), so the value never exceeds 32
            // bits and the int cast below keeps every digit. For example, "80FF0000" becomes
            // 0x80FF0000: alpha 0x80, red 0xFF.
            long v = Long.parseLong(s, 16);
            int argb;
            // The digit count, not the value, picks the format. "FF8000" becomes 0xFFFF8000, but
            // "00FF8000" becomes alpha 0x00, which is fully transparent.
            if (s.length() <= 6) {
                // Up to 6 hex digits = opaque RGB (alpha forced on).
                argb = (int) (0xFF000000L | v);
            } else {
                // 7-8 hex digits = AARRGGBB.
                argb = (int) v;
            }
            // Vanilla style only admits opaque white or fully transparent colors, so any other
            // parsed color falls back to white instead of being rejected.
            if (PixelCrossConfig.vanillaBlendStyle && !isAllowedInVanillaStyle(argb)) {
                argb = 0xFFFFFFFF;
            }
            currentColor = argb;
        } catch (NumberFormatException ignored) {
            // invalid hex -> ignore
        }
    }

    /** Paint (or erase, pick, fill) at the cell under the cursor; false when
     *  the point is outside the grid. */
    private boolean paintAt(double mouseX, double mouseY, int button) {
        int size = PixelCrossConfig.GRID_SIZE;
        int gridPx = size * CELL;
        // The bounds are half-open, so x and y always come out in 0..12 and idx stays in 0..168.
        if (mouseX < gridX || mouseX >= gridX + gridPx || mouseY < gridY || mouseY >= gridY + gridPx) {
            return false;
        }
        int x = (int) ((mouseX - gridX) / CELL);
        int y = (int) ((mouseY - gridY) / CELL);
        int idx = y * size + x;
        if (pickerMode) {
            // Only the left button picks. Any other button still consumes the click and leaves
            // picker mode on.
            if (button == 0) {
                int picked = PixelCrossConfig.cursorPixels[idx];
                // Transparent cells leave the current color unchanged.
                if (picked >>> 24 != 0) {
                    currentColor = PixelCrossConfig.vanillaBlendStyle && !isAllowedInVanillaStyle(picked)
                            ? 0xFFFFFFFF : picked;
                }
                pickerMode = false;
            }
            return true;
        }
        if (bucketMode) {
            if (button == 0) {
                // Fill once per mirrored cell.
                for (int i : symmetricIndices(y, x)) {
                    PixelCrossConfig.floodFill(i, currentColor);
                }
                bucketMode = false;
            }
            return true;
        }
        // A right-click writes 0, which is fully transparent, so the checkerboard shows through.
        int color = button == 1 ? 0x00000000 : currentColor;
        for (int i : symmetricIndices(y, x)) PixelCrossConfig.cursorPixels[i] = color;
        return true;
    }

    /** The brush-index mirror set for the active symmetry toggles: the
     *  original cell plus each enabled reflection (both = 4 cells; if the
     *  mirrored cell lands on a center line it's just a duplicate, harmless). */
    private static int[] symmetricIndices(int y, int x) {
        int s = PixelCrossConfig.GRID_SIZE;
        // Mirror coordinates on the 13-wide grid: column x maps to 12 - x. For example, x = 2 with
        // H symmetry gives indices {2, 10} in row 0. The center column 6 maps to itself.
        int mx = s - 1 - x, my = s - 1 - y;
        if (symmetryH && symmetryV) return new int[] {y * s + x, y * s + mx, my * s + x, my * s + mx};
        if (symmetryH) return new int[] {y * s + x, y * s + mx};
        if (symmetryV) return new int[] {y * s + x, my * s + x};
        return new int[] {y * s + x};
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Snapshot before painting; the stroke is committed to the undo
        // history on mouse release.
        int[] before = snapshot();
        if (paintAt(event.x(), event.y(), event.button())) {
            strokeBefore = before;
            return true;
        }
        for (int i = 0; i < PALETTE.length; i++) {
            int col = i % PALETTE_COLS;
            int row = i / PALETTE_COLS;
            int x = paletteX + col * (SWATCH + GAP);
            int y = paletteY + row * (SWATCH + GAP);
            if (event.x() >= x && event.x() < x + SWATCH && event.y() >= y && event.y() < y + SWATCH) {
                // A locked swatch still consumes the click so it doesn't fall through to widgets
                // underneath. It just leaves the color unchanged.
                if (!PixelCrossConfig.vanillaBlendStyle || isAllowedInVanillaStyle(PALETTE[i])) {
                    currentColor = PALETTE[i];
                }
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (strokeBefore != null) {
            // Picker clicks and strokes that repaint cells with their existing color leave the
            // array equal, so nothing is recorded.
            recordIfChanged(strokeBefore);
            strokeBefore = null;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Ctrl+Z = undo, Ctrl+Shift+Z (or Ctrl+Y) = redo. Skipped while the
        // hex field is focused.
        if (event.hasControlDown() && (hexField == null || !hexField.isFocused())) {
            if (event.key() == GLFW.GLFW_KEY_Z) {
                if (event.hasShiftDown()) redo();
                else undo();
                return true;
            }
            if (event.key() == GLFW.GLFW_KEY_Y) {
                redo();
                return true;
            }
        }
        return super.keyPressed(event);
    }

    private static int[] snapshot() {
        return PixelCrossConfig.cursorPixels.clone();
    }

    /** Run an array-mutating action with one undo step around it. */
    private void edit(Runnable action) {
        int[] before = snapshot();
        action.run();
        recordIfChanged(before);
    }

    /** Record `before` on the undo stack if the array actually differs from
     *  the current state, and invalidate any pending redo (a fresh edit
     *  moves the timeline forward). No-op when nothing changed so clicks
     *  that change nothing don't accumulate empty undos. */
    private void recordIfChanged(int[] before) {
        // Arrays.equals compares the contents, so an action that rewrites cells with the same
        // values adds no undo step.
        if (Arrays.equals(before, PixelCrossConfig.cursorPixels)) return;
        // push adds at the head, so removeLast drops the oldest frame. History keeps at most 50
        // steps.
        undoStack.push(before);
        while (undoStack.size() > HISTORY_LIMIT) undoStack.removeLast();
        redoStack.clear();
        updateHistoryButtons();
    }

    private void undo() {
        if (undoStack.isEmpty()) return;
        // The current state goes onto the opposite stack before restoring, so undo followed by
        // redo returns to the exact same array.
        redoStack.push(snapshot());
        restore(undoStack.pop());
    }

    private void redo() {
        if (redoStack.isEmpty()) return;
        undoStack.push(snapshot());
        restore(redoStack.pop());
    }

    private void restore(int[] data) {
        // Copy INTO the live array so every other reference to it sees the
        // restored content.
        System.arraycopy(data, 0, PixelCrossConfig.cursorPixels, 0, PixelCrossConfig.cursorPixels.length);
        updateHistoryButtons();
    }

    private void updateHistoryButtons() {
        if (undoButton != null) undoButton.active = !undoStack.isEmpty();
        if (redoButton != null) redoButton.active = !redoStack.isEmpty();
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Picker and bucket act once per click. Excluding them here keeps a drag from re-picking
        // or re-filling on every sample. Only a press that began on the grid, and so took the
        // stroke snapshot, paints.
        if (strokeBefore != null && !pickerMode && !bucketMode && paintAt(event.x(), event.y(), event.button())) return true;
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amountX, double amountY) {
        if (maxScroll > 0) {
            // Scroll the whole editor and re-run the layout.
            scrollOffset -= amountY * 16;
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            // resize runs init again, which rebuilds every widget at the new offset and re-clamps
            // it. Each wheel notch moves 16 px.
            resize(this.width, this.height);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, amountX, amountY);
    }

    /** 1px rectangle border. */
    private static void outline(GuiGraphicsExtractor g,
                                int x, int y, int bw, int bh, int color) {
        // Top, bottom, left and right 1 px edges. bw and bh must be at least 1.
        g.fill(x, y, x + bw, y + 1, color);
        g.fill(x, y + bh - 1, x + bw, y + bh, color);
        g.fill(x, y, x + 1, y + bh, color);
        g.fill(x + bw - 1, y, x + bw, y + bh, color);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // While a status notice is active it replaces the title.
        if (statusMessage != null && System.nanoTime() < statusUntilNanos) {
            g.centeredText(font, statusMessage, this.width / 2, 10, statusColor);
        } else if (PixelCrossConfig.galleryEditIndex >= 0) {
            // Gallery-edit mode: the title names the design being edited.
            g.centeredText(font,
                    Component.translatable("pixelcross.gui.gallery_edit.title",
                            PixelCrossConfig.galleryEditIndex + 1),
                    this.width / 2, 10, 0xFFFFC94D);
        } else {
            g.centeredText(font, this.getTitle(), this.width / 2, 10, 0xFFFFFFFF);
        }

        int size = PixelCrossConfig.GRID_SIZE;
        int gridPx = size * CELL;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int px = gridX + x * CELL;
                int py = gridY + y * CELL;
                // 2-tone gray checkerboard behind each cell: its transparency
                // reference.
                boolean dark = ((x + y) % 2) == 0;
                g.fill(px, py, px + CELL, py + CELL, dark ? 0xFF3A3A3A : 0xFF4A4A4A);
                int color = PixelCrossConfig.cursorPixels[y * size + x];
                // Cells with alpha 0 draw only the checker. Partly transparent colors blend over
                // it.
                if ((color >>> 24) != 0) {
                    g.fill(px, py, px + CELL, py + CELL, color);
                }
                // Thin cell border.
                outline(g, px, py, CELL, CELL, 0xFF1A1A1A);
            }
        }
        // Symmetry center lines over the grid: translucent yellow, always
        // visible while a symmetry toggle is on.
        if (symmetryH || symmetryV) {
            int axis = 0x99FFFF00;
            // The centers sit 104 px in, the middle of the center cell (96..112). The lines are 2
            // px wide, straddling that center.
            int cx = gridX + gridPx / 2;
            int cy = gridY + gridPx / 2;
            // The H toggle mirrors columns, so its axis is the vertical line. The V toggle mirrors
            // rows, so its axis is the horizontal line.
            if (symmetryH) g.fill(cx - 1, gridY, cx + 1, gridY + gridPx, axis);
            if (symmetryV) g.fill(gridX, cy - 1, gridX + gridPx, cy + 1, axis);
        }

        // Hints under the grid (one centered line each).
        int gridCenterX = gridX + gridPx / 2;
        g.centeredText(font, Component.translatable("pixelcross.gui.hint1"), gridCenterX, gridY + gridPx + 5, 0xFFFFFFFF);
        g.centeredText(font, Component.translatable("pixelcross.gui.hint2"), gridCenterX, gridY + gridPx + 15, 0xFFFFFFFF);

        // "Preview" box in the right column, showing the cursor as drawn in game.
        int previewInner = size * PREVIEW_CELL;
        int previewX = previewCenterX - previewInner / 2;
        int pad = 4;
        int boxX = previewX - pad;
        int boxY = previewTopY - pad;
        int boxW = previewInner + pad * 2;
        int boxH = previewInner + pad * 2;
        g.centeredText(font, Component.translatable("pixelcross.gui.preview"), previewCenterX, previewTopY - 14, 0xFFAAAAAA);
        g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xFF202020);
        outline(g, boxX, boxY, boxW, boxH, 0xFF000000);
        float cursX = previewX + previewInner / 2f;
        float cursY = previewTopY + previewInner / 2f;
        // Clip the cursor to the box interior so a large scale doesn't
        // bleed into neighbouring elements.
        g.enableScissor(boxX + 1, boxY + 1, boxX + boxW - 1, boxY + boxH - 1);
        try {
            PixelCrossCursorElement.drawCursor(g, cursX, cursY, PixelCrossConfig.cursorScale, 1f,
                    PixelCrossConfig.vanillaBlendStyle);
        } finally {
            g.disableScissor();
        }

        // Palette swatches.
        for (int i = 0; i < PALETTE.length; i++) {
            int col = i % PALETTE_COLS;
            int row = i / PALETTE_COLS;
            int x = paletteX + col * (SWATCH + GAP);
            int y = paletteY + row * (SWATCH + GAP);
            int c = PALETTE[i];
            boolean locked = PixelCrossConfig.vanillaBlendStyle && !isAllowedInVanillaStyle(c);
            // The eraser (transparent) cell shows the grid's checker color
            // with an X; colored cells show the color itself. Locked cells
            // are dimmed.
            if ((c >>> 24) == 0) {
                g.fill(x, y, x + SWATCH, y + SWATCH, 0xFF3A3A3A);
                drawEraserX(g, x, y, 0xFFFFFFFF);
            } else {
                g.fill(x, y, x + SWATCH, y + SWATCH, c);
            }
            // The 0xB0 alpha overlay darkens swatches that Vanilla style would reject. Their
            // clicks are consumed without changing the color.
            if (locked) g.fill(x, y, x + SWATCH, y + SWATCH, 0xB0202020);
            // Selected = white ring, locked = gray ring, default = black.
            int ring = locked ? 0xFF5A5A5A : (c == currentColor ? 0xFFFFFFFF : 0xFF000000);
            outline(g, x, y, SWATCH, SWATCH, ring);
        }

        if (pickerMode) outline(g, toolX, eyedropperY, TOOL_BTN_W, SIDE_BTN_H, 0xFFFFFF00);
        if (bucketMode) outline(g, toolX, bucketY, TOOL_BTN_W, SIDE_BTN_H, 0xFFFFFF00);
        drawIcons(g);
        if (symmetryH) outline(g, symmetryX, symmetryY, SQ, SQ, 0xFFFFFF00);
        if (symmetryV) outline(g, symmetryX + SQ + GAP, symmetryY, SQ, SQ, 0xFFFFFF00);

        // Scroll affordance: when the editor overflows, paint a thin scrollbar
        // on the right edge.
        if (maxScroll > 0) {
            int barX = this.width - 8;
            int barY = 20;
            int barH = this.height - 10 - barY;
            g.fill(barX, barY, barX + 4, barY + barH, 0xFF202020);
            float frac = (float) (scrollOffset / maxScroll);
            // The knob is proportional to the visible fraction and at least 20 px tall. For
            // example, height 400 gives barH = 370 and maxScroll = 60, so knobH = 370 * 370 / 430
            // = 318.
            int knobH = Math.max(20, barH * barH / (barH + maxScroll));
            // frac runs from 0 at the top to 1 at maxScroll, so the knob travels barH - knobH px.
            int knobY = barY + (int) ((barH - knobH) * frac);
            g.fill(barX, knobY, barX + 4, knobY + knobH, 0xFFAAAAAA);
            g.text(font, Component.translatable("pixelcross.gui.scroll_hint"), 10, this.height - 12, 0xFF888888);
        }
    }

    @Override
    public void removed() {
        // Persist whenever the editor screen closes.
        PixelCrossConfig.save();
        super.removed();
    }

    @Override
    public void onClose() {
        // A still-active gallery-edit session ends saved.
        PixelCrossConfig.endGalleryEdit(true);
        // Leaving the screen always targets the main cursor again.
        PixelCrossConfig.setEditingRanged(false);
        PixelCrossConfig.save();
        Minecraft.getInstance().gui.setScreen(parent);
    }

    /** Cursor scale slider over the fixed step set. */
    private static final class CursorScaleSlider extends AbstractSliderButton {
        CursorScaleSlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.literal(""), sliderValueFor(PixelCrossConfig.cursorScale));
            updateMessage();
        }

        private static double sliderValueFor(float scale) {
            // Maps the saved scale to its nearest step's index, normalized to 0..1. With 5 steps,
            // index 2 gives 0.5. An unmatched value falls back to the first step.
            float[] steps = PixelCrossConfig.SCALE_STEPS;
            for (int i = 0; i < steps.length; i++) {
                if (steps[i] == PixelCrossConfig.nearestScaleStep(scale)) return (double) i / (steps.length - 1);
            }
            return 0.0;
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable("pixelcross.gui.scale",
                    PixelCrossConfig.scaleLabel(PixelCrossConfig.cursorScale)));
        }

        @Override
        protected void applyValue() {
            float[] steps = PixelCrossConfig.SCALE_STEPS;
            // Rounding snaps the slider to the nearest step. The clamp guards the index at the 0
            // and 1 ends.
            int i = (int) Math.round(value * (steps.length - 1));
            PixelCrossConfig.cursorScale = steps[Math.max(0, Math.min(steps.length - 1, i))];
            updateMessage();
        }
    }

    /** Slider for the cursor opacity (0..255). Locked with a 100% display
     *  whenever vanillaBlendStyle is on. */
    private static final class CursorOpacitySlider extends AbstractSliderButton {
        CursorOpacitySlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.literal(""), PixelCrossConfig.cursorOpacity / 255.0);
            refreshLock();
        }

        void refreshLock() {
            // Called from the constructor and from the style toggle, so the lock always follows
            // the current vanillaBlendStyle.
            this.active = !PixelCrossConfig.vanillaBlendStyle;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Vanilla style shows 100% and locks the slider but leaves cursorOpacity itself
            // untouched, so switching back to Flat restores the saved value.
            int displayPct = PixelCrossConfig.vanillaBlendStyle ? 100
                    : Math.round(PixelCrossConfig.cursorOpacity * 100f / 255f);
            setMessage(Component.translatable("pixelcross.gui.opacity", displayPct));
        }

        @Override
        protected void applyValue() {
            // 0..1 maps to 0..255. A value of 0.5 gives round(127.5) = 128, which displays as 50%.
            PixelCrossConfig.cursorOpacity = (int) Math.round(value * 255.0);
            updateMessage();
        }
    }
}
