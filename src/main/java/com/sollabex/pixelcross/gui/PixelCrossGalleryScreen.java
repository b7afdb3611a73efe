/*
 * Shows saved crosshair designs as a scrollable grid of thumbnail tiles, followed by one extra
 * "add" tile that saves the editor's current design. Clicks, the mouse wheel and Ctrl+C/Ctrl+V
 * change the selected index and the scroll row; the buttons act on the selected design and hand
 * copies to the parent config screen. init derives the whole layout from the screen size and runs
 * again through rebuildWidgets after every list change, so the grid, the button states and the
 * ranged-toggle label all come from the current config. Deleting needs two clicks, timed with
 * System.nanoTime deadlines that the render pass checks each frame.
 */
package com.sollabex.pixelcross.gui;

import com.sollabex.pixelcross.PixelCrossConfig;
import com.sollabex.pixelcross.PixelCrossShareCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Big thumbnail gallery for crosshair reuse. Clicking a design selects it; the buttons
 * below apply designs to the main crosshair or ranged slot. "+" saves the design currently
 * open in the editor.
 */
public class PixelCrossGalleryScreen extends Screen {
    /**
     * Upper limit on columns; init picks fewer when the screen is too narrow for eight tiles plus
     * margins.
     */
    private static final int MAX_COLS = 8;
    private static final int TILE = 32;
    private static final int GAP = 5;
    private static final int THUMB_CELL = 2; // px per pattern pixel in a thumbnail
    private static final int ROW_H = 22;
    private static final int BTN_GAP = 4;

    private static final int HEADER_H = 28; // title + hint
    private static final int LEGEND_H = 17;
    private static final int GROUP_GAP = 7; // gap between groups
    private static final int BUTTONS_H = 3 * ROW_H + GROUP_GAP + 20; // 3 btn rows + gap + Done

    private static final int MAIN_COLOR = 0xFFFFC94D; // gold = main crosshair
    private static final int RANGED_COLOR = 0xFF6FC8FF; // blue = ranged crosshair

    private final PixelCrossConfigScreen parent;
    /**
     * Index into the gallery list, or -1 when nothing is selected; it can point past the end for a
     * moment, so every use goes through hasSelection.
     */
    private int selected;

    /**
     * Layout values that init fills in and that tileAt, the render pass and the scroll code read
     * back; scrollRow counts whole rows, not pixels.
     */
    private int cols = 1;
    private int gridLeft;
    private int gridTop;
    private int visibleRows = 1;
    private int scrollRow = 0;

    private int legendY;
    private int titleY;
    private final List<Button> selectionButtons = new ArrayList<>();
    private Button deleteButton;
    /**
     * System.nanoTime deadline for the second delete click; 0 means disarmed, and any change of
     * selection resets it to 0.
     */
    private long deleteArmedUntil = 0L;
    private Component statusMessage = null;
    private int statusColor = 0xFFFFFFFF;
    private long statusUntilNanos = 0L;

    public PixelCrossGalleryScreen(PixelCrossConfigScreen parent, int selected) {
        super(Component.translatable("pixelcross.gui.gallery.title"));
        this.parent = parent;
        // A negative argument means "select whatever matches the current main crosshair", which
        // can still give -1 when no gallery entry matches.
        this.selected = selected >= 0 ? selected : indexOf(PixelCrossConfig.mainPixels());
    }

    private static List<int[]> designs() {
        return PixelCrossConfig.gallery;
    }

    private static int indexOf(int[] pixels) {
        for (int i = 0; i < designs().size(); i++) {
            if (Arrays.equals(designs().get(i), pixels)) {
                return i;
            }
        }
        return -1;
    }

    private static int tileCount() {
        // The extra tile always sits at index designs().size(), and the click and render code test
        // for that exact index.
        return designs().size() + 1; // +1 for the save-current tile
    }

    private boolean hasSelection() {
        return selected >= 0 && selected < designs().size();
    }

    @Override
    protected void init() {
        // Fits as many 37 px column steps as the width minus a 30 px margin allows, adding back
        // one GAP because the last tile has none after it; a width of 200 gives (175)/37 = 4
        // columns, and 400 gives 10, capped at 8.
        cols = Math.max(1, Math.min(MAX_COLS, (width - 30 + GAP) / (TILE + GAP)));

        // --- Available grid height, then one tight composition block centered as a whole ---
        int fixedH = HEADER_H + GROUP_GAP + LEGEND_H + BUTTONS_H;
        // fixedH is 28+7+17+93 = 145, so a height of 300 gives (300-16-145+5)/37 = 3 visible rows;
        // at least one row is always kept, even when that overflows a very short screen.
        visibleRows = Math.max(1, (height - 16 - fixedH + GAP) / (TILE + GAP));
        int shownRows = Math.min(visibleRows, totalRows());
        int gridW = cols * TILE + (cols - 1) * GAP;
        int gridH = shownRows * TILE + (shownRows - 1) * GAP;
        // The button block is at least as wide as the grid and otherwise up to 260 px, so buttons
        // never end up narrower than the tiles above them.
        int blockW = Math.max(gridW, Math.min(width - 20, 260));
        int blockX = width / 2 - blockW / 2;
        // Centres the title, grid, legend and buttons as one vertical block, but never starts it
        // above y = 6.
        titleY = Math.max(6, (height - (fixedH + gridH)) / 2);
        gridLeft = width / 2 - gridW / 2; // tiles stay centered
        gridTop = titleY + HEADER_H;
        legendY = gridTop + gridH + GROUP_GAP;
        clampScroll();
        // Scrolling is clamped before the selected tile is brought into view, because column or
        // row counts can shrink after a resize.
        ensureVisible(selected);

        int thirdW = (blockW - 2 * BTN_GAP) / 3;
        // The last third takes any rounding remainder: with a 291 px block, thirdW is 94 and the
        // last button is 291 - 2*98 = 95, so the row ends exactly at the block edge.
        int lastThirdW = blockW - 2 * (thirdW + BTN_GAP);
        int halfW = (blockW - BTN_GAP) / 2;
        int x2 = blockX + thirdW + BTN_GAP;
        int x3 = x2 + thirdW + BTN_GAP;

        // init runs again on every rebuild, so the list is cleared here to keep buttons from a
        // previous layout out of it.
        selectionButtons.clear();
        // Buttons start below the legend row, which occupies legendY to legendY + LEGEND_H.
        int y = gridTop + gridH + LEGEND_H + GROUP_GAP;
        selectionButtons.add(addButton("pixelcross.gui.gallery.apply_main", blockX, y, thirdW,
                this::applyMain));
        selectionButtons.add(addButton("pixelcross.gui.gallery.apply_ranged", x2, y, thirdW,
                this::applyRanged));
        selectionButtons.add(addButton("pixelcross.gui.gallery.edit", x3, y, lastThirdW, () -> {
            if (hasSelection()) {
                parent.startGalleryEdit(selected);
                minecraft.gui.setScreen(parent);
            }
        }));
        y += ROW_H;
        selectionButtons.add(addButton("pixelcross.gui.copy_code", blockX, y, thirdW,
                this::copyCode));
        // Paste is left out of selectionButtons because it adds a new design and works with
        // nothing selected.
        addButton("pixelcross.gui.paste_code", x2, y, thirdW, this::pasteCode);
        deleteButton = addButton("pixelcross.gui.gallery.delete", x3, y, lastThirdW,
                this::deleteSelected);
        selectionButtons.add(deleteButton);
        y += ROW_H + GROUP_GAP;

        // The label is read once when the button is built, so the handler updates it itself; other
        // paths that can change the flag call rebuildWidgets instead.
        Button ranged = Button.builder(rangedText(), b -> {
            PixelCrossConfig.rangedCrosshair = !PixelCrossConfig.rangedCrosshair;
            b.setMessage(rangedText());
        }).pos(blockX, y).size(halfW, 20).build();
        ranged.setTooltip(Tooltip.create(Component.translatable("pixelcross.gui.ranged.tooltip")));
        addRenderableWidget(ranged);
        addButton("pixelcross.gui.gallery.restore", blockX + halfW + BTN_GAP, y,
                blockW - halfW - BTN_GAP, () -> {
                    int added = PixelCrossConfig.restoreGalleryDefaults();
                    PixelCrossConfig.save();
                    showStatus(added > 0 ? "pixelcross.gui.gallery.restored"
                            : "pixelcross.gui.gallery.nothing_to_restore",
                            added > 0 ? 0xFF80FF80 : 0xFFDDDDDD);
                    // Rebuilding reruns init so the tile count, scroll range and button states
                    // match the restored list.
                    rebuildWidgets();
                });
        y += ROW_H;
        addRenderableWidget(Button.builder(Component.translatable("pixelcross.gui.done"), b -> onClose())
                .pos(blockX, y).size(blockW, 20).build());

        // This must come after the delete button is created, because refreshButtons writes to it.
        refreshButtons();
    }

    private static Component rangedText() {
        return Component.translatable(PixelCrossConfig.rangedCrosshair
                ? "pixelcross.gui.ranged.on" : "pixelcross.gui.ranged.off");
    }

    private Button addButton(String key, int x, int y, int w, Runnable action) {
        Button button = Button.builder(Component.translatable(key), b -> action.run())
                .pos(x, y).size(w, 20).build();
        // Each translation key has a matching key with ".tooltip" appended for its hover text.
        button.setTooltip(Tooltip.create(Component.translatable(key + ".tooltip")));
        return addRenderableWidget(button);
    }

    private void refreshButtons() {
        for (Button button : selectionButtons) {
            button.active = hasSelection();
        }
        // The delete label shows the confirm text only while the arming deadline lies in the
        // future.
        boolean armed = System.nanoTime() < deleteArmedUntil;
        deleteButton.setMessage(Component.translatable(armed
                ? "pixelcross.gui.gallery.delete.confirm" : "pixelcross.gui.gallery.delete"));
    }

    private void applyMain() {
        if (hasSelection()) {
            // A clone is passed so the parent gets a separate array rather than the gallery's own
            // entry.
            parent.applyMain(designs().get(selected).clone());
            showStatus("pixelcross.gui.gallery.applied_main", MAIN_COLOR);
        }
    }

    private void applyRanged() {
        if (hasSelection()) {
            parent.applyRanged(designs().get(selected).clone());
            showStatus("pixelcross.gui.gallery.applied_ranged", RANGED_COLOR);
            // Applying to the ranged slot may turn the ranged crosshair on, and the toggle's label
            // was fixed when it was built.
            rebuildWidgets(); // surfaces the (possibly just enabled) ranged toggle state
        }
    }

    private void copyCode() {
        if (hasSelection()) {
            minecraft.keyboardHandler.setClipboard(PixelCrossShareCode.encode(designs().get(selected)));
            showStatus("pixelcross.gui.code_copied", 0xFF80FF80);
        }
    }

    private void pasteCode() {
        // A null result means the clipboard text did not decode; then nothing is added and a red
        // status is shown.
        int[] pasted = PixelCrossShareCode.decode(minecraft.keyboardHandler.getClipboard());
        if (pasted == null) {
            showStatus("pixelcross.gui.code_invalid", 0xFFFF8080);
            return;
        }
        addDesign(pasted);
        showStatus("pixelcross.gui.code_loaded", 0xFF80FF80);
    }

    /** Saves the design currently open in the editor as a new gallery entry. */
    private void addFromEditor() {
        addDesign(PixelCrossConfig.cursorPixels.clone());
        showStatus("pixelcross.gui.gallery.added", 0xFF80FF80);
    }

    /**
     * New entries are appended, so the new design becomes the last design tile, just before the
     * add tile, and is selected, saved and scrolled into view.
     */
    private void addDesign(int[] design) {
        designs().add(design);
        selected = designs().size() - 1;
        deleteArmedUntil = 0L; // selection changed: disarm deletion
        PixelCrossConfig.save();
        rebuildWidgets();
        ensureVisible(selected);
    }

    /** Two-step confirmation: the first click arms, the second within 3 s deletes. */
    private void deleteSelected() {
        if (!hasSelection()) {
            return;
        }
        // A first click, or a click after the 3 s window has run out, only arms the button; the
        // return skips the removal.
        if (System.nanoTime() >= deleteArmedUntil) {
            deleteArmedUntil = System.nanoTime() + 3_000_000_000L;
            refreshButtons();
            return;
        }
        deleteArmedUntil = 0L;
        designs().remove(selected);
        // Keeps the selection at the same position, or moves it back one when the last entry was
        // removed: deleting index 4 of 5 leaves 4 entries and selects 3, and emptying the list
        // gives -1.
        selected = Math.min(selected, designs().size() - 1);
        PixelCrossConfig.save();
        showStatus("pixelcross.gui.gallery.deleted", 0xFFDDDDDD);
        rebuildWidgets();
    }

    private void showStatus(String key, int color) {
        statusMessage = Component.translatable(key);
        statusColor = color;
        // The message replaces the hint line for 2.5 s, checked against System.nanoTime in the
        // render pass.
        statusUntilNanos = System.nanoTime() + 2_500_000_000L;
    }

    // --- Scrolling ---------------------------------------------------------------------
    private int totalRows() {
        // Ceiling division that counts the add tile: 9 designs give 10 tiles, and with 8 columns
        // (10+7)/8 = 2 rows.
        return (tileCount() + cols - 1) / cols;
    }

    private void clampScroll() {
        // The outer max keeps scrollRow at 0 when every row fits and totalRows() - visibleRows is
        // negative.
        scrollRow = Math.max(0, Math.min(scrollRow, totalRows() - visibleRows));
    }

    private void ensureVisible(int index) {
        if (index < 0) {
            return;
        }
        // With 8 columns, index 20 is row 2; if rows 0 and 1 are shown, scrollRow becomes 2 - 2 +
        // 1 = 1 so that row is the last one visible.
        int row = index / cols;
        if (row < scrollRow) {
            scrollRow = row;
        } else if (row >= scrollRow + visibleRows) {
            scrollRow = row - visibleRows + 1;
        }
        clampScroll();
    }

    /** Tile index under the cursor, or -1 (gap, outside grid, or past the last tile). */
    private int tileAt(double mx, double my) {
        if (mx < gridLeft || my < gridTop) {
            return -1;
        }
        // Converts to a column and row of 37 px steps relative to the visible grid; the scroll
        // offset is added only when the index is built.
        int col = (int) ((mx - gridLeft) / (TILE + GAP));
        int row = (int) ((my - gridTop) / (TILE + GAP));
        if (col >= cols || row >= visibleRows) {
            return -1;
        }
        // Rejects points in the 5 px gap after each tile: an x offset of 35 gives column 0, but 35
        // is at or past the 32 px tile edge.
        if ((mx - gridLeft) - col * (TILE + GAP) >= TILE
                || (my - gridTop) - row * (TILE + GAP) >= TILE) {
            return -1;
        }
        int index = (row + scrollRow) * cols + col;
        // Cells in the last row past the final tile map to indices with no tile, so they count as
        // a miss.
        return index < tileCount() ? index : -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button (0) is handled; other buttons and misses go to the normal widget
        // handling.
        if (event.button() == 0) {
            int tile = tileAt(event.x(), event.y());
            if (tile >= 0) {
                if (tile == designs().size()) {
                    addFromEditor();
                } else {
                    // Clicking the already selected tile keeps an armed delete armed; choosing
                    // another tile disarms it.
                    if (tile != selected) {
                        deleteArmedUntil = 0L; // selection changed: disarm deletion
                    }
                    selected = tile;
                    refreshButtons();
                    // A double click selects the tile and then applies it straight to the main
                    // crosshair.
                    if (doubleClick) {
                        applyMain();
                    }
                }
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (totalRows() > visibleRows) {
            // Moves exactly one row per wheel event whatever its size; scrolling up (positive
            // amount) lowers scrollRow, toward the top.
            scrollRow -= (int) Math.signum(verticalAmount);
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Ctrl+C and Ctrl+V act on the gallery's copy and paste; every other key falls through to
        // the default screen handling.
        if (event.hasControlDown()) {
            if (event.key() == GLFW.GLFW_KEY_C) {
                copyCode();
                return true;
            }
            if (event.key() == GLFW.GLFW_KEY_V) {
                pasteCode();
                return true;
            }
        }
        return super.keyPressed(event);
    }

    // --- Rendering ---------------------------------------------------------------------
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Times out an armed delete here, because refreshButtons otherwise runs only on clicks and
        // the label would keep showing the confirm text.
        if (deleteArmedUntil != 0L && System.nanoTime() >= deleteArmedUntil) {
            deleteArmedUntil = 0L; // confirmation timed out
            refreshButtons();
        }
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(font, getTitle(), width / 2, titleY, 0xFFFFFFFF);
        if (statusMessage != null && System.nanoTime() < statusUntilNanos) {
            graphics.centeredText(font, statusMessage, width / 2, titleY + 12, statusColor);
        } else {
            graphics.centeredText(font, Component.translatable("pixelcross.gui.gallery.hint"),
                    width / 2, titleY + 12, 0xFFAAAAAA);
        }

        int[] main = PixelCrossConfig.mainPixels();
        int[] ranged = PixelCrossConfig.rangedArray();
        int hovered = tileAt(mouseX, mouseY);
        // Draws only the visible window of tiles; positions are taken relative to first, so the
        // top visible row is drawn at gridTop.
        int first = scrollRow * cols;
        int last = Math.min(tileCount(), first + visibleRows * cols);
        for (int i = first; i < last; i++) {
            int x = gridLeft + (i - first) % cols * (TILE + GAP);
            int y = gridTop + (i - first) / cols * (TILE + GAP);
            boolean hover = i == hovered;
            if (i == designs().size()) {
                drawAddTile(graphics, x, y, hover);
            } else {
                int[] design = designs().get(i);
                boolean isSelected = i == selected;
                drawTile(graphics, x, y, design, hover, isSelected);

                // Badges — decoupled from the selection ring so one design can hold both.
                boolean isMain = Arrays.equals(design, main);
                // The ranged badge appears only while the ranged crosshair is enabled, so a
                // disabled ranged slot marks nothing.
                boolean isRanged = PixelCrossConfig.rangedCrosshair && Arrays.equals(design, ranged);
                if (isMain) {
                    graphics.fill(x + 3, y + 3, x + 7, y + 7, MAIN_COLOR);
                }
                if (isRanged) {
                    graphics.fill(x + TILE - 7, y + 3, x + TILE - 3, y + 7, RANGED_COLOR);
                }
                // The badge tooltip names each role the hovered design holds, in the same colours
                // as its badges.
                if (hover && (isMain || isRanged)) {
                    List<Component> lines = new ArrayList<>();
                    if (isMain) {
                        lines.add(Component.translatable("pixelcross.gui.gallery.legend_main")
                                .withColor(MAIN_COLOR));
                    }
                    if (isRanged) {
                        lines.add(Component.translatable("pixelcross.gui.gallery.legend_ranged")
                                .withColor(RANGED_COLOR));
                    }
                    graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
                }
            }
        }
        // The add tile gets its own tooltip, set outside the loop because it has no design or
        // badges.
        if (hovered == designs().size()) {
            graphics.setTooltipForNextFrame(font,
                    Component.translatable("pixelcross.gui.gallery.add.tooltip"), mouseX, mouseY);
        }
        drawScrollbar(graphics);
        drawLegend(graphics);
    }

    private void drawTile(GuiGraphicsExtractor graphics, int x, int y, int[] design,
                          boolean hover, boolean isSelected) {
        graphics.fill(x, y, x + TILE, y + TILE, hover ? 0xA0262626 : 0x90000000);
        if (isSelected) {
            // A selected tile gets a solid white ring one pixel outside the tile, so it is drawn
            // over the gap and not over the thumbnail area.
            outline(graphics, x - 1, y - 1, TILE + 2, TILE + 2, 0xFFFFFFFF);
            outline(graphics, x, y, TILE, TILE, 0x60FFFFFF); // faint inner hairline for contrast
        } else {
            outline(graphics, x, y, TILE, TILE, hover ? 0xB0FFFFFF : 0x40FFFFFF);
        }

        int size = PixelCrossConfig.GRID_SIZE;
        // With THUMB_CELL = 2, each pattern pixel becomes a 2x2 block, and the thumbnail is
        // centred by the integer halves of the leftover space.
        int thumb = size * THUMB_CELL;
        int left = x + (TILE - thumb) / 2;
        int top = y + (TILE - thumb) / 2;
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                // Reads the design row by row, so the array must hold at least GRID_SIZE *
                // GRID_SIZE entries.
                int color = design[r * size + c];
                // Pixels whose top (alpha) byte is zero are skipped, so empty cells show the tile
                // background.
                if (color >>> 24 != 0) {
                    int px = left + c * THUMB_CELL;
                    int py = top + r * THUMB_CELL;
                    graphics.fill(px, py, px + THUMB_CELL, py + THUMB_CELL, color);
                }
            }
        }
    }

    private static void drawAddTile(GuiGraphicsExtractor graphics, int x, int y, boolean hover) {
        graphics.fill(x, y, x + TILE, y + TILE, hover ? 0x70262626 : 0x50000000);
        int line = hover ? 0xB0FFFFFF : 0x40FFFFFF;
        // Makes a dashed border: every 4 px, a dash up to 2 px long on all four edges, with
        // Math.min keeping the dash inside the tile.
        for (int i = 0; i < TILE; i += 4) {
            int len = Math.min(2, TILE - i);
            graphics.fill(x + i, y, x + i + len, y + 1, line);
            graphics.fill(x + i, y + TILE - 1, x + i + len, y + TILE, line);
            graphics.fill(x, y + i, x + 1, y + i + len, line);
            graphics.fill(x + TILE - 1, y + i, x + TILE, y + i + len, line);
        }
        int plus = hover ? 0xFFFFFFFF : 0xFFAAAAAA;
        int mid = TILE / 2;
        // Two 10x2 bars crossed at the tile centre draw the plus sign, brighter while hovered.
        graphics.fill(x + mid - 5, y + mid - 1, x + mid + 5, y + mid + 1, plus);
        graphics.fill(x + mid - 1, y + mid - 5, x + mid + 1, y + mid + 5, plus);
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        int total = totalRows();
        if (total <= visibleRows) {
            return;
        }
        // The bar sits one gap to the right of the last column, and its height spans all visible
        // rows even when fewer tiles are shown.
        int x = gridLeft + cols * (TILE + GAP);
        int h = visibleRows * TILE + (visibleRows - 1) * GAP;
        graphics.fill(x, gridTop, x + 2, gridTop + h, 0x40FFFFFF);
        // The thumb is sized in proportion to visible rows over total rows, at least 8 px: 2 of 4
        // rows over h = 69 gives 34 px, and at scrollRow 1 of a maximum 2 it starts (69-34)*1/2 =
        // 17 px down.
        int thumbH = Math.max(8, h * visibleRows / total);
        int thumbY = gridTop + (h - thumbH) * scrollRow / (total - visibleRows);
        graphics.fill(x, thumbY, x + 2, thumbY + thumbH, 0xFFDDDDDD);
    }

    /** Legend row aligned with the key dots: ■ main, ■ ranged. */
    private void drawLegend(GuiGraphicsExtractor graphics) {
        Component mainText = Component.translatable("pixelcross.gui.gallery.legend_main");
        Component rangedText = Component.translatable("pixelcross.gui.gallery.legend_ranged");
        // Each entry is a 4 px swatch, a 3 px gap, then the text; entries are 14 px apart and the
        // pair is centred as a whole.
        int mainW = 7 + font.width(mainText);
        int rangedW = 7 + font.width(rangedText);
        int total = mainW + 14 + rangedW;
        int x = width / 2 - total / 2;
        int textY = legendY;
        graphics.fill(x, textY + 2, x + 4, textY + 6, MAIN_COLOR);
        graphics.text(font, mainText, x + 7, textY, 0xFFAAAAAA);
        x += mainW + 14;
        graphics.fill(x, textY + 2, x + 4, textY + 6, RANGED_COLOR);
        graphics.text(font, rangedText, x + 7, textY, 0xFFAAAAAA);
    }

    private static void outline(GuiGraphicsExtractor graphics, int x, int y, int w, int h, int color) {
        // The side edges leave out the corner pixels that the top and bottom edges already cover,
        // so translucent colours are not blended twice there.
        graphics.fill(x, y, x + w, y + 1, color);
        graphics.fill(x, y + h - 1, x + w, y + h, color);
        graphics.fill(x, y + 1, x + 1, y + h - 1, color);
        graphics.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    @Override
    public void onClose() {
        // Closing returns to the parent config screen instead of leaving the menus.
        minecraft.gui.setScreen(parent);
    }
}
