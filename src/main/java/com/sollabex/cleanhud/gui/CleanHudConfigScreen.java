/*
 * Provides an in-game editor for the cursor image held in CleanHudConfig. It offers a clickable
 * pixel grid, a colour palette with eyedropper and bucket tools, preset slots, rotate and mirror
 * buttons, and toggles and sliders for the cursor and crosshair settings. init() computes every
 * position from the screen size and the scroll offset and stores the ones the mouse handlers and
 * renderer need, so hit testing and drawing use the same layout. Mouse presses go first to the
 * grid, then to the palette, then to the widgets, and drags keep painting only while a grid stroke
 * is held. Edits go straight into CleanHudConfig's static state, and closing the screen saves it.
 */
package com.sollabex.cleanhud.gui;

import com.sollabex.cleanhud.CleanHudConfig;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * currentColor, pickerMode and bucketMode live on the screen instance, not in CleanHudConfig. They
 * start fresh for each new screen but survive re-layouts through init(), which never resets them.
 */
public class CleanHudConfigScreen extends Screen {

    /**
     * Side of one editor cell in screen pixels. The grid is GRID_SIZE * CELL square, and paintAt
     * divides mouse offsets by this value to find a cell.
     */
    private static final int CELL = 16;
    private static final int SWATCH = 16;
    private static final int GAP = 3;
    /**
     * Vertical step between rows of the main column; six rows are placed below the grid.
     */
    private static final int ROW_H = 22;

    private static final int SIDE_BTN_W = 44;
    private static final int SIDE_BTN_H = 18;
    private static final int PALETTE_COLS = 2;
    /**
     * Width of the main column under the grid. Half-width controls get (290 - 10) / 2 = 140
     * pixels, with a 10-pixel gap between each pair.
     */
    private static final int BLOCK_W = 290;

    //white, black, grey, a set of pastel tones and a transparent (eraser) swatch
    private static final int[] PALETTE = {
            0xFFFFFFFF, 0xFF000000,
            0xFF808080, 0xFFFF8080,
            0xFF80FF9F, 0xFF80C4FF,
            0xFFFFF680, 0xFF80FFF3,
            0xFFFF80E5, 0xFFFFC480,
            0xFFC480FF, 0x00000000
    };

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;

    /**
     * Layout anchors written by init() and read by paintAt, mouseClicked and extractRenderState;
     * they already include the scroll shift.
     */
    private int gridX, gridY, paletteX, paletteY;
    private int previewCenterX, previewTopY;
    /**
     * Colour used by left-click painting and by the bucket, in ARGB form; a value with alpha 0
     * acts as an eraser.
     */
    private int currentColor = 0xFFFFFFFF;
    /**
     * The two one-shot tools exclude each other: each tool button turns the other off, and a left
     * click on the grid consumes the armed one.
     */
    private boolean pickerMode = false;
    private boolean bucketMode = false;
    //set while a press that began on the grid is held, so only such drags paint
    private boolean stroke = false;

    //the column can be taller than the screen, so init() lays the widgets out
    //shifted up by scrollOffset
    private double scrollOffset = 0;
    /**
     * Largest allowed scrollOffset, zero when the whole column fits; every init() recomputes it.
     */
    private int maxScroll = 0;

    private EditBox hexField;

    //fixed positions of the tool buttons, for drawing the active-tool outline
    private int toolX, eyedropperY, bucketY;

    private final Button[] presetButtons = new Button[CleanHudConfig.PRESET_COUNT];

    public CleanHudConfigScreen(Screen parent) {
        super(Component.translatable("cleanhud.gui.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int gridSize = CleanHudConfig.GRID_SIZE;
        int gridPixelSize = gridSize * CELL;
        // Ceiling division: 12 swatches in 2 columns give 6 rows, so the block is 6 * 16 + 5 * 3 =
        // 111 pixels high.
        int paletteRows = (PALETTE.length + PALETTE_COLS - 1) / PALETTE_COLS;
        int paletteBlockH = paletteRows * SWATCH + (paletteRows - 1) * GAP;
        //room above the palette for the cursor preview
        int previewReserve = gridSize * 3 + 8;

        // Height of the six left-hand buttons, three presets and three transforms, at 21 pixels
        // each: 126. leftY uses it to centre the group against the grid.
        int leftGroupH = 6 * (SIDE_BTN_H + GAP);

        //the column's total height (logical, content at zero scroll)
        int logicalGridY = 28;
        // These offsets mirror the drawing code: hints sit at gridPixelSize + 5 and + 15 below the
        // grid top, then come the widget rows. In total contentHeight = gridPixelSize + 220: 58
        // above the first row, six rows of 22, and 30 of bottom margin.
        int instructionY1 = logicalGridY + gridPixelSize + 6;
        int instructionY2 = instructionY1 + 10;
        int logicalRowStart = instructionY2 + 14;
        int contentHeight = logicalRowStart + 6 * ROW_H + 20 + 10;

        // Example: a 256-pixel grid (grid size 16) on a 300-pixel-high screen gives content 476
        // high and maxScroll 476 - 290 = 186. A tall enough screen gives 0, which disables
        // scrolling.
        maxScroll = Math.max(0, contentHeight - (this.height - 10));
        // Clamping here keeps a stored offset valid after the window changes size, because init()
        // runs again on resize.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        // Every widget and anchor below moves up by this whole-pixel shift, so the layout itself
        // scrolls instead of being translated at draw time.
        int shift = (int) scrollOffset;

        this.gridX = this.width / 2 - gridPixelSize / 2;
        this.gridY = logicalGridY - shift;

        int leftX = this.gridX - SIDE_BTN_W - 10;
        // When the grid is shorter than the button group, the max keeps the group top-aligned with
        // the grid instead of starting above it.
        int leftY = this.gridY + Math.max(0, (gridPixelSize - leftGroupH) / 2);

        //3 preset buttons (slot letter + asterisk when saved; click=load, shift=save)
        for (int i = 0; i < CleanHudConfig.PRESET_COUNT; i++) {
            // Copied into a final local so each lambda captures its own slot number.
            final int slot = i;
            int by = leftY + i * (SIDE_BTN_H + GAP);
            // Shift-click stores the current image in the slot. A plain click loads the slot only
            // if it holds something, so clicking an empty slot just refreshes the label.
            presetButtons[i] = this.addRenderableWidget(Button.builder(presetButtonText(slot), b -> {
                if (Minecraft.getInstance().hasShiftDown()) {
                    CleanHudConfig.savePreset(slot);
                } else if (!CleanHudConfig.isPresetEmpty(slot)) {
                    CleanHudConfig.loadPreset(slot);
                }
                // The label is rebuilt from isPresetEmpty after either action, so it follows the
                // slot's new state.
                b.setMessage(presetButtonText(slot));
            }).pos(leftX, by).size(SIDE_BTN_W, SIDE_BTN_H).build());
        }

        //3 transform buttons (rotate / mirror)
        int transformY = leftY + 3 * (SIDE_BTN_H + GAP) + 6;
        // The transforms sit 6 pixels below the presets and call straight into CleanHudConfig;
        // their labels never change.
        this.addRenderableWidget(Button.builder(Component.literal("⟳90°"), b -> CleanHudConfig.rotate90())
                .pos(leftX, transformY).size(SIDE_BTN_W, SIDE_BTN_H).build());
        this.addRenderableWidget(Button.builder(Component.literal("↔"), b -> CleanHudConfig.mirrorHorizontal())
                .pos(leftX, transformY + SIDE_BTN_H + GAP).size(SIDE_BTN_W, SIDE_BTN_H).build());
        this.addRenderableWidget(Button.builder(Component.literal("↕"), b -> CleanHudConfig.mirrorVertical())
                .pos(leftX, transformY + 2 * (SIDE_BTN_H + GAP)).size(SIDE_BTN_W, SIDE_BTN_H).build());

        //right: preview, 2-column palette and the tool buttons
        int rightX = this.gridX + gridPixelSize + 10;
        // Width of two swatches plus the gap between them: 2 * 19 - 3 = 35.
        int rightColW = PALETTE_COLS * (SWATCH + GAP) - GAP;
        this.previewCenterX = rightX + rightColW / 2;
        this.previewTopY = this.gridY;
        this.paletteX = rightX;
        // The palette starts below the space reserved for the preview, and that space is sized for
        // a preview drawn at scale 3.
        this.paletteY = this.previewTopY + previewReserve + GAP;

        // The 44-pixel tool buttons are centred on the 35-pixel palette column, not aligned with
        // its left edge.
        this.toolX = this.previewCenterX - SIDE_BTN_W / 2;
        int toolY = this.paletteY + paletteBlockH + GAP;
        this.eyedropperY = toolY;
        this.bucketY = toolY + SIDE_BTN_H + GAP;
        this.addRenderableWidget(Button.builder(Component.translatable("cleanhud.gui.eyedropper"), b -> {
            // Toggling flips this tool and always clears the other, so at most one tool is armed.
            this.pickerMode = !this.pickerMode;
            this.bucketMode = false;
        }).pos(this.toolX, this.eyedropperY).size(SIDE_BTN_W, SIDE_BTN_H).build());
        this.addRenderableWidget(Button.builder(Component.translatable("cleanhud.gui.bucket"), b -> {
            this.bucketMode = !this.bucketMode;
            this.pickerMode = false;
        }).pos(this.toolX, this.bucketY).size(SIDE_BTN_W, SIDE_BTN_H).build());

        //main column below the grid
        int rowY = logicalRowStart - shift;
        int blockX = this.width / 2 - BLOCK_W / 2;
        int halfW = (BLOCK_W - 10) / 2;
        this.hexField = new EditBox(this.font, blockX, rowY, halfW, 20, Component.literal("Hex"));
        // Eight digits allow an explicit alpha byte in AARRGGBB form; applyHexColor treats six or
        // fewer as opaque RGB.
        this.hexField.setMaxLength(8);
        this.hexField.setValue("FFFFFF");
        this.addRenderableWidget(this.hexField);
        this.addRenderableWidget(
                Button.builder(Component.translatable("cleanhud.gui.apply_color"), b -> applyHexColor())
                        .pos(blockX + halfW + 10, rowY)
                        .size(halfW, 20)
                        .build()
        );

        rowY += ROW_H;
        this.addRenderableWidget(
                Button.builder(cursorButtonText(), b -> {
                            // Each toggle flips the static flag, then relabels its own button from
                            // the new value.
                            CleanHudConfig.cursorEnabled = !CleanHudConfig.cursorEnabled;
                            b.setMessage(cursorButtonText());
                        })
                        .pos(blockX, rowY)
                        .size(halfW, 20)
                        .build()
        );
        // Clear sets every pixel to 0. That is fully transparent, so the grid and the preview both
        // skip those pixels when drawing.
        this.addRenderableWidget(
                Button.builder(Component.translatable("cleanhud.gui.clear"), b -> Arrays.fill(CleanHudConfig.cursorPixels, 0))
                        .pos(blockX + halfW + 10, rowY)
                        .size(halfW, 20)
                        .build()
        );

        rowY += ROW_H;
        this.addRenderableWidget(
                Button.builder(crosshairButtonText(), b -> {
                            CleanHudConfig.useModCrosshair = !CleanHudConfig.useModCrosshair;
                            b.setMessage(crosshairButtonText());
                        })
                        .pos(blockX, rowY)
                        .size(BLOCK_W, 20)
                        .build()
        );

        rowY += ROW_H;
        // Both sliders write to CleanHudConfig as they move, so the preview follows them live.
        this.addRenderableWidget(new CursorScaleSlider(blockX, rowY, BLOCK_W, 20));
        rowY += ROW_H;
        this.addRenderableWidget(new CursorOpacitySlider(blockX, rowY, BLOCK_W, 20));

        rowY += ROW_H;
        this.addRenderableWidget(
                Button.builder(blendStyleButtonText(), b -> {
                            // Switching to the vanilla style coerces only currentColor; pixels
                            // already on the grid stay as they are.
                            CleanHudConfig.vanillaBlendStyle = !CleanHudConfig.vanillaBlendStyle;
                            //the vanilla blend style can't use the current colour; fall back to white
                            if (CleanHudConfig.vanillaBlendStyle && !isAllowedInVanillaStyle(this.currentColor)) {
                                this.currentColor = 0xFFFFFFFF;
                            }
                            b.setMessage(blendStyleButtonText());
                        })
                        .pos(blockX, rowY)
                        .size(halfW, 20)
                        .build()
        );
        this.addRenderableWidget(
                Button.builder(Component.translatable("cleanhud.gui.reset"), b -> CleanHudConfig.resetToDefault())
                        .pos(blockX + halfW + 10, rowY)
                        .size(halfW, 20)
                        .build()
        );

        rowY += ROW_H;
        // Done goes through onClose, so it saves the same way as closing the screen.
        this.addRenderableWidget(
                Button.builder(Component.translatable("cleanhud.gui.done"), b -> this.onClose())
                        .pos(blockX, rowY)
                        .size(BLOCK_W, 20)
                        .build()
        );
    }

    /**
     * The label helpers read the current static flag on each call, so calling one after a toggle
     * gives the new state.
     */
    private Component cursorButtonText() {
        return Component.translatable(CleanHudConfig.cursorEnabled ? "cleanhud.gui.cursor.on" : "cleanhud.gui.cursor.off");
    }

    private Component crosshairButtonText() {
        return Component.translatable(CleanHudConfig.useModCrosshair ? "cleanhud.gui.crosshair.mod" : "cleanhud.gui.crosshair.vanilla");
    }

    private Component blendStyleButtonText() {
        return Component.translatable(CleanHudConfig.vanillaBlendStyle ? "cleanhud.gui.style.vanilla" : "cleanhud.gui.style.flat");
    }

    //the vanilla blend style only allows white or fully transparent pixels
    private static boolean isAllowedInVanillaStyle(int color) {
        // Any colour with alpha 0 passes whatever its RGB bits are: 0x00123456 passes, while
        // 0xFF808080 fails.
        return color == 0xFFFFFFFF || (color >>> 24) == 0;
    }

    private Component presetButtonText(int slot) {
        // Slot 0 becomes "A" and slot 1 "B"; a saved slot gets a trailing asterisk, as in "A*".
        String letter = String.valueOf((char) ('A' + slot));
        return Component.literal(CleanHudConfig.isPresetEmpty(slot) ? letter : letter + "*");
    }

    private void applyHexColor() {
        // Accepts an optional "#" and surrounding spaces.
        String text = this.hexField.getValue().replace("#", "").trim();
        // Empty input leaves currentColor unchanged; unparsable input does the same through the
        // ignored exception.
        if (text.isEmpty()) {
            return;
        }
        try {
            // Parsing into a long lets an eight-digit value above 0x7FFFFFFF, such as FF00FF00,
            // succeed before it is narrowed to int.
            long parsed = Long.parseLong(text, 16);
            int color;
            // Up to six digits get full alpha OR-ed in, so "80FF00" becomes 0xFF80FF00. Longer
            // input keeps its own top bits as alpha, so "8080FF00" gets alpha 0x80.
            if (text.length() <= 6) {
                color = (int) (0xFF000000L | parsed);
            } else {
                color = (int) parsed;
            }
            // In the vanilla style, any colour other than white or transparent is replaced by
            // white, matching the palette lock.
            if (CleanHudConfig.vanillaBlendStyle && !isAllowedInVanillaStyle(color)) {
                color = 0xFFFFFFFF;
            }
            this.currentColor = color;
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Returns true whenever the point lies on the grid, even if nothing changed, so callers treat
     * the event as consumed. False passes the event on to the palette and widgets.
     */
    private boolean paintAt(double mouseX, double mouseY, int button) {
        int gridSize = CleanHudConfig.GRID_SIZE;
        int gridPixelSize = gridSize * CELL;
        // Half-open bounds: the pixel at gridX + gridPixelSize is already outside.
        if (mouseX < this.gridX || mouseX >= this.gridX + gridPixelSize || mouseY < this.gridY || mouseY >= this.gridY + gridPixelSize) {
            return false;
        }
        // Example: a point 40 pixels right of and 20 below the grid corner lands in col 2, row 1,
        // which is index gridSize + 2 of the row-major pixel array.
        int col = (int) ((mouseX - this.gridX) / CELL);
        int row = (int) ((mouseY - this.gridY) / CELL);
        int index = row * gridSize + col;
        if (this.pickerMode) {
            //only non-transparent cells are picked up
            if (button == 0) {
                int picked = CleanHudConfig.cursorPixels[index];
                if ((picked >>> 24) != 0) {
                    //colours the vanilla blend style can't use fall back to white
                    this.currentColor = CleanHudConfig.vanillaBlendStyle && !isAllowedInVanillaStyle(picked)
                            ? 0xFFFFFFFF : picked;
                }
                // The eyedropper disarms after one left click even on a transparent cell, in which
                // case currentColor stays as it was.
                this.pickerMode = false;
            }
            return true;
        }
        if (this.bucketMode) {
            if (button == 0) {
                // Passes the clicked cell's index and currentColor to floodFill, then disarms
                // after one use.
                CleanHudConfig.floodFill(index, this.currentColor);
                this.bucketMode = false;
            }
            return true;
        }
        // Right button (1) erases to 0; any other button paints currentColor.
        CleanHudConfig.cursorPixels[index] = button == 1 ? 0 : this.currentColor;
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The grid is checked first, and a hit there also starts the stroke that mouseDragged
        // requires.
        if (paintAt(event.x(), event.y(), event.button())) {
            this.stroke = true;
            return true;
        }
        // Uses the same arithmetic as the palette drawing: swatch i sits at column i % 2, row i /
        // 2.
        for (int i = 0; i < PALETTE.length; i++) {
            int col = i % PALETTE_COLS;
            int row = i / PALETTE_COLS;
            int sx = this.paletteX + col * (SWATCH + GAP);
            int sy = this.paletteY + row * (SWATCH + GAP);
            if (event.x() >= sx && event.x() < sx + SWATCH && event.y() >= sy && event.y() < sy + SWATCH) {
                // A locked swatch still returns true, so the click is consumed without changing
                // the colour.
                if (!CleanHudConfig.vanillaBlendStyle || isAllowedInVanillaStyle(PALETTE[i])) {
                    this.currentColor = PALETTE[i];
                }
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        //plain draw/erase strokes while dragging; the one-shot tools would spray,
        //so they stay click-only
        if (this.stroke && !this.pickerMode && !this.bucketMode && paintAt(event.x(), event.y(), event.button())) {
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends the stroke, including one made outside the grid.
        this.stroke = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (this.maxScroll > 0) {
            // Each wheel step moves 16 pixels. A positive amount (scrolling up) reduces the
            // offset, which is then clamped to 0..maxScroll.
            this.scrollOffset -= verticalAmount * 16.0;
            this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.maxScroll));
            // resize rebuilds the widgets through init(), which reads scrollOffset and lays
            // everything out at the new position.
            this.resize(this.width, this.height);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Draws a one-pixel border inside the w by h box as four fills: top, bottom, left, right.
     */
    private static void outline(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int color) {
        graphics.fill(x, y, x + w, y + 1, color);
        graphics.fill(x, y + h - 1, x + w, y + h, color);
        graphics.fill(x, y, x + 1, y + h, color);
        graphics.fill(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The super call runs first, so everything below is drawn after the background and
        // widgets.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(this.font, this.getTitle(), this.width / 2, 10, 0xFFFFFFFF);

        int gridSize = CleanHudConfig.GRID_SIZE;
        int gridPixelSize = gridSize * CELL;
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                int x = this.gridX + col * CELL;
                int y = this.gridY + row * CELL;
                // Alternating checkerboard shades show through transparent and translucent cells;
                // a pixel is drawn over them only when its alpha is non-zero.
                boolean dark = (row + col) % 2 == 0;
                graphics.fill(x, y, x + CELL, y + CELL, dark ? 0xFF3A3A3A : 0xFF4A4A4A);
                int color = CleanHudConfig.cursorPixels[row * gridSize + col];
                if ((color >>> 24) != 0) {
                    graphics.fill(x, y, x + CELL, y + CELL, color);
                }
                outline(graphics, x, y, CELL, CELL, 0xFF1A1A1A);
            }
        }
        int gridCenterX = this.gridX + gridPixelSize / 2;
        graphics.centeredText(this.font, Component.translatable("cleanhud.gui.hint1"), gridCenterX, this.gridY + gridPixelSize + 5, 0xFFAAAAAA);
        graphics.centeredText(this.font, Component.translatable("cleanhud.gui.hint2"), gridCenterX, this.gridY + gridPixelSize + 15, 0xFFAAAAAA);

        // The room beside the grid and above the palette fits the preview up to scale 3, so
        // larger scales preview at 3.
        int previewScale = Math.min(CleanHudConfig.cursorScale, 3);
        int previewSize = gridSize * previewScale;
        int previewX = this.previewCenterX - previewSize / 2;
        int pad = 4;
        graphics.centeredText(this.font, Component.translatable("cleanhud.gui.preview"), this.previewCenterX, this.previewTopY - 14, 0xFFAAAAAA);
        // Dark backing box padded 4 pixels on every side of the preview.
        graphics.fill(previewX - pad, this.previewTopY - pad, previewX + previewSize + pad, this.previewTopY + previewSize + pad, 0xFF202020);
        outline(graphics, previewX - pad, this.previewTopY - pad, previewSize + pad * 2, previewSize + pad * 2, 0xFF000000);
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                int color = CleanHudConfig.cursorPixels[row * gridSize + col];
                int alpha = color >>> 24;
                if (alpha == 0) {
                    continue;
                }
                // Preview alpha combines the pixel's alpha with the opacity setting: alpha 255 at
                // opacity 128 gives 128, and alpha 128 at opacity 128 gives 64. A result of 0
                // skips the cell.
                int finalAlpha = (alpha * CleanHudConfig.cursorOpacity) / 255;
                if (finalAlpha == 0) {
                    continue;
                }
                // Keeps the pixel's RGB bits and replaces only the alpha byte.
                int finalColor = (finalAlpha << 24) | (color & 0x00FFFFFF);
                int x = previewX + col * previewScale;
                int y = this.previewTopY + row * previewScale;
                graphics.fill(x, y, x + previewScale, y + previewScale, finalColor);
            }
        }

        for (int i = 0; i < PALETTE.length; i++) {
            int col = i % PALETTE_COLS;
            int row = i / PALETTE_COLS;
            int sx = this.paletteX + col * (SWATCH + GAP);
            int sy = this.paletteY + row * (SWATCH + GAP);
            int c = PALETTE[i];
            //swatches the vanilla blend style cannot use are dimmed
            boolean locked = CleanHudConfig.vanillaBlendStyle && !isAllowedInVanillaStyle(c);
            // The transparent swatch is shown as an "X" on dark grey, because a fill in its own
            // colour would draw nothing.
            if ((c >>> 24) == 0) {
                graphics.fill(sx, sy, sx + SWATCH, sy + SWATCH, 0xFF3A3A3A);
                graphics.text(this.font, "X", sx + 4, sy + 4, 0xFFFFFFFF);
            } else {
                graphics.fill(sx, sy, sx + SWATCH, sy + SWATCH, c);
            }
            if (locked) {
                graphics.fill(sx, sy, sx + SWATCH, sy + SWATCH, 0xB0202020);
            }
            // Border priority: locked swatches are grey even when selected; otherwise white marks
            // the swatch equal to currentColor, and black marks the rest.
            int borderColor = locked ? 0xFF5A5A5A : (c == this.currentColor ? 0xFFFFFFFF : 0xFF000000);
            outline(graphics, sx, sy, SWATCH, SWATCH, borderColor);
        }

        // A yellow outline over the button marks the armed tool, using the positions saved by
        // init().
        if (this.pickerMode) {
            outline(graphics, this.toolX, this.eyedropperY, SIDE_BTN_W, SIDE_BTN_H, 0xFFFFFF00);
        }
        if (this.bucketMode) {
            outline(graphics, this.toolX, this.bucketY, SIDE_BTN_W, SIDE_BTN_H, 0xFFFFFF00);
        }

        if (this.maxScroll > 0) {
            //draw a simple scroll bar on the right edge to indicate there's more content
            int barX = this.width - 8;
            int barTop = 20;
            int barBottom = this.height - 10;
            int barHeight = barBottom - barTop;
            graphics.fill(barX, barTop, barX + 4, barBottom, 0xFF202020);
            
            //calculate thumb size and position based on scroll progress
            float progress = (float) (this.scrollOffset / this.maxScroll);
            // The thumb shrinks as the hidden part grows, but never below 20 pixels. Example: a
            // 300-pixel screen gives barHeight 270, and with maxScroll 186 the thumb is 72900 /
            // 456 = 159 high.
            int thumbHeight = Math.max(20, (barHeight * barHeight) / (barHeight + this.maxScroll));
            // At progress 0.5 in that example, the thumb top sits at 20 + 111 * 0.5 = 75.
            int thumbY = barTop + (int) ((barHeight - thumbHeight) * progress);
            
            //draw the scroller thumb
            graphics.fill(barX, thumbY, barX + 4, thumbY + thumbHeight, 0xFFAAAAAA);
            
            //draw a scrolling hint on the bottom left
            graphics.text(this.font, Component.translatable("cleanhud.gui.scroll_hint"), 10, this.height - 12, 0xFF888888);
        }
    }

    @Override
    public void onClose() {
        // Saving before returning to the parent keeps all edits, whether the screen is left with
        // Done or closed another way.
        CleanHudConfig.save();
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * Maps the integer cursorScale range MIN_SCALE..MAX_SCALE onto the slider's 0..1 value.
     */
    private static final class CursorScaleSlider extends AbstractSliderButton {
        CursorScaleSlider(int x, int y, int width, int height) {
            // The starting value comes from the current scale, so the knob opens where the setting
            // is.
            super(x, y, width, height, Component.literal(""), sliderValueFor(CleanHudConfig.cursorScale));
            this.updateMessage();
        }

        private static double sliderValueFor(int scale) {
            int range = CleanHudConfig.MAX_SCALE - CleanHudConfig.MIN_SCALE;
            // Example: with MIN_SCALE 1 and MAX_SCALE 5, scale 3 gives 2 / 4 = 0.5.
            return (double) (scale - CleanHudConfig.MIN_SCALE) / range;
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable("cleanhud.gui.scale", CleanHudConfig.cursorScale));
        }

        @Override
        protected void applyValue() {
            int range = CleanHudConfig.MAX_SCALE - CleanHudConfig.MIN_SCALE;
            // Rounding snaps the knob to the nearest whole scale; in the 1..5 example, a value of
            // 0.6 gives 1 + round(2.4) = 3.
            CleanHudConfig.cursorScale = CleanHudConfig.MIN_SCALE + (int) Math.round(this.value * range);
            this.updateMessage();
        }
    }

    private static final class CursorOpacitySlider extends AbstractSliderButton {
        CursorOpacitySlider(int x, int y, int width, int height) {
            // Opacity 0..255 maps linearly onto 0..1.
            super(x, y, width, height, Component.literal(""), CleanHudConfig.cursorOpacity / 255.0);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Shown as a percentage, so opacity 128 displays as 50.
            int percent = Math.round(CleanHudConfig.cursorOpacity * 100.0f / 255.0f);
            this.setMessage(Component.translatable("cleanhud.gui.opacity", percent));
        }

        @Override
        protected void applyValue() {
            // A value of 0.5 stores round(127.5) = 128.
            CleanHudConfig.cursorOpacity = (int) Math.round(this.value * 255.0);
            this.updateMessage();
        }
    }
}
