package com.sollabex.pixelcross.gui;

import com.sollabex.pixelcross.PixelCrossClient;
import com.sollabex.pixelcross.PixelCrossConfig;
import com.sollabex.pixelcross.PixelCrossHudGroup;
import com.sollabex.pixelcross.PixelCrossHudGroups;
import com.sollabex.pixelcross.PixelCrossScreenFit;
import com.sollabex.pixelcross.PixelCrossStatusBars;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Editor for the HUD layout. Edits go straight into the live config so the world behind shows the
 * result; only Done saves, and every other exit puts back the values captured when the editor
 * opened.
 */
public class PixelCrossHotbarEditorScreen extends Screen {

    private static final float FADE_SECONDS = 0.15f;
    // How see-through the panel gets while dragging an element, so the element
    // under it stays visible to line it up. Nearly fully transparent: just enough
    // to know the panel is still there.
    private static final float DRAGGING_ALPHA = 0.1f;
    private static final float RESET_SLIDE_SECONDS = 0.2f; // Reset's quick glide back to center/size

    private static final float SNAP_GLIDE_SECONDS = 0.1f;   // the short catch-up glide onto the center
    private static final float GUIDE_FLASH_SECONDS = 0.35f; // how long the axis line brightens on landing

    // How opaque the axis lines are. Low on purpose: they clearly show a hit without
    // washing out the element being lined up against them.
    private static final int GUIDE_ALPHA = 77; // ≈ 30%

    private enum Tab { NORMAL, SPECTATOR }

	private Tab tab = Tab.NORMAL;

	private final Screen parent;
	private final Item hotbar = new HotbarItem();
	private final Item bars = new BarsItem();
	private final PairItem pair = new PairItem();
    private final List<Item> normalItems = new ArrayList<>();
    private final List<Item> spectatorItems = new ArrayList<>();
    private Item selected;

    // The button the element is being dragged with (0 = LMB, 1 = RMB).
    private int dragButton = 0;

    // The element being dragged, whichever item it is.
    private Item dragging = null;
    private double dragStartMouseX, dragStartMouseY;
    private int dragStartX, dragStartY;

    // Top of this block's column; tabs and panels sit relative to it.
    private int panelTop = 0;

    // The panel fades; 1 = fully opaque, 0 = transparent.
    private float panelAlpha = 1.0f;

    // Real elapsed time between frames drives the animations.
    private long lastFrameNanos = System.nanoTime();

    // Reset glides from `fromX/Y/Scale` back to the default; `resetSlideT` runs 0 -> 1.
    private float resetSlideT = 1.0f;
	private float flashX = 0f, flashY = 0f;

	private ScaleSlider scaleSlider;

	private Button linkButton;
	private Button tabButton;

    // Survival/Creative text mode for the selected text group. Shown only on text.
	private Button textModeButton;

    private GroupItem textItem;

    // True only while we hid the vanilla HUD ourselves (in Spectator, so our
    // spectator set shows alone), so leaving the editor puts it back.
    private boolean hudHiddenByUs = false;

    // The screen center each axis is currently snapped to; NaN means that axis is idle.
    private float guideX = Float.NaN;
    private float guideY = Float.NaN;

	// Panel widgets that need to fade together.
	private final List<AbstractWidget> panelWidgets = new ArrayList<>();

	// The layout toggles at their opened values, put back when the editor is left without Done.
	private boolean confirmedLinkedBars;
	private boolean confirmedEffectsVertical;

    private boolean confirmed = false;

    public PixelCrossHotbarEditorScreen(Screen parent) {
        super(Component.translatable("pixelcross.gui.hotbar.title"));
        this.parent = parent;
        normalItems.add(hotbar);
        normalItems.add(bars);
        textItem = new GroupItem(PixelCrossHudGroups.TEXT, "pixelcross.gui.hud.text_scale");
        normalItems.add(textItem);
        normalItems.add(new GroupItem(PixelCrossHudGroups.EFFECTS, "pixelcross.gui.hud.effects_scale"));
        normalItems.add(new GroupItem(PixelCrossHudGroups.BOSS, "pixelcross.gui.hud.boss_scale"));
        // Spectator text follows the spectator hotbar as its leader.
        GroupItem spectatorHotbar = new GroupItem(PixelCrossHudGroups.SPECTATOR, "pixelcross.gui.hud.spectator_scale");
        spectatorItems.add(spectatorHotbar);
        spectatorItems.add(new GroupItem(PixelCrossHudGroups.SPECTATOR_TEXT, "pixelcross.gui.hud.spectator_text_scale", spectatorHotbar));
        // Snapshots from both tabs, taken before any edit, are what Cancel and other exits
        // restore.
        for (Item item : allItems()) item.snapshot();
        // Remember layout booleans separately from numeric Reset values.
        this.confirmedLinkedBars = PixelCrossConfig.statusLinked;
        this.confirmedEffectsVertical = PixelCrossConfig.effectsVertical;
        // Open on the tab the player is in; Spectator is selected via the tab button.
        LocalPlayer p = Minecraft.getInstance().player;
        this.tab = (p != null && p.isSpectator()) ? Tab.SPECTATOR : Tab.NORMAL;
        // Start each editor visit from Survival; creative is never saved as a selected mode.
        PixelCrossHudGroups.editorTextCreative = false;
        PixelCrossHudGroups.TEXT.syncProfile();
    }

    private List<Item> allItems() {
        List<Item> all = new ArrayList<>(normalItems);
        all.addAll(spectatorItems);
        return all;
    }

	// The normal-mode set, or the spectator-only set, per the active tab.
    private List<Item> tabItems() {
        return tab == Tab.NORMAL ? normalItems : spectatorItems;
    }

    // The creative text preview hides the status bars while the text item is selected.
    private boolean barsHidden() {
        // The flag can be null, so only a real TRUE counts.
        return tab == Tab.NORMAL && selected == textItem && Boolean.TRUE.equals(PixelCrossHudGroups.editorTextCreative);
    }

    /**
     * Small groups come first and the hotbar, bars or pair come last, so a group lying over the
     * hotbar gets the click instead of the larger element under it.
     */
    private List<Item> hitOrder() {
        List<Item> items = visibleItems();
        List<Item> ordered = new ArrayList<>();
        for (Item item : items) if (!isHotbarOrBars(item)) ordered.add(item);
        for (Item item : items) if (isHotbarOrBars(item)) ordered.add(item);
        return ordered;
    }

    /**
     * While linked, the pair takes the hotbar's slot and stands in for both parts. The max(0, …)
     * guards indexOf returning -1 when the hotbar is not in the list. Bars may already be gone
     * because the creative preview hid them.
     */
    private List<Item> visibleItems() {
        List<Item> items = new ArrayList<>(tabItems());
        if (barsHidden()) items.remove(bars);
        if (tab == Tab.NORMAL && PixelCrossConfig.statusLinked) {
            int at = items.indexOf(hotbar);
            items.remove(hotbar); items.remove(bars); items.add(Math.max(0, at), pair);
        }
        return items;
    }

    /**
     * Maps a selection to what the current link state allows: a part becomes the pair when linked,
     * and the pair falls back to its last clicked part when unlinked.
     */
    private Item effective(Item item) {
        if ((item == hotbar || item == bars) && PixelCrossConfig.statusLinked) return pair;
        if (item == pair && !PixelCrossConfig.statusLinked) return pair.lastPart;
        return item;
    }

    private boolean isHotbarOrBars(Item item) {
        return item == hotbar || item == bars || item == pair;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // No background, so the world stays visible.
    }

    @Override
    protected void init() {
        PixelCrossClient.maybeHookHotbar();
        PixelCrossConfig.suppressCursorOverlay = true;
        PixelCrossClient.maybeHookCrosshair();
        PixelCrossStatusBars.editorPreview = true;
        clampAll();
        // The pair is never in a tab list, so its presence is checked through the hotbar.
        if (selected == null || !tabItems().contains(selected == pair ? hotbar : selected)) selected = tabItems().get(0);
        selected = effective(selected);

        // Center the panel block vertically.
        this.panelTop = height / 2 - 66;

        // init runs again on resize; start the fade list fresh.
        panelWidgets.clear();

        // Two 108px columns with a 4px gap fill exactly BLOCK_W (220). For example, width 400 puts
        // col1X at 90, col2X at 202, and the right edge at 310.
        final int W = 110;
        int col1X = width / 2 - W;
        final int cw = W - 2;
        int col2X = col1X + cw + 4;

        // Switch between normal gameplay and spectator mode for profile editing.
        tabButton = addPanel(Button.builder(tabText(),
                button -> switchTab(tab == Tab.NORMAL ? Tab.SPECTATOR : Tab.NORMAL))
                .pos(col1X, panelTop + 12).size(cw * 2 + 4, 20).build());
        tabButton.setTooltip(tipOf("pixelcross.gui.hud.tab.tooltip"));
        // In spectator, the vanilla HUD is hidden so our set stands alone;
        // set it here rather than on a per-frame poll.
        updateHudVisibility();

        // Scale slider on the left, link toggle on the right.
        scaleSlider = addPanel(new ScaleSlider(col1X, panelTop + 36, cw));
        linkButton = addPanel(Button.builder(Component.literal(""), button -> {
            resetSlideT = 1f; // a manual link toggle takes over and stops any Reset glide
            // Unlinking the pair selects the part that was last clicked.
            if (selected == pair) { pair.toggleLink(); selected = pair.lastPart; }
            else {
                selected.toggleLink();
                selected = effective(selected);
            }
            clampAll();
            refreshSelection();
        }).pos(col2X, panelTop + 36).size(cw, 20).build());
        // The preview flag is null outside the editor; init runs again on resize, so it is turned
        // back into a boolean here.
        if (PixelCrossHudGroups.editorTextCreative == null) PixelCrossHudGroups.editorTextCreative = false;
        textModeButton = addPanel(Button.builder(Component.literal(""), button -> {
            // UI-only preview: do not write any config or status-bar hide state.
            PixelCrossHudGroups.editorTextCreative = !PixelCrossHudGroups.editorTextCreative;
            PixelCrossHudGroups.TEXT.syncProfile();
            resetSlideT = 1f;
            clampAll(); // keep the text box on-screen in the new mode
            refreshSelection();
        }).pos(col1X + BLOCK_W + 4, panelTop + 36).size(20, 20).build());
        textModeButton.setTooltip(tipOf("pixelcross.gui.hud.text_mode.tooltip"));

        Button resetButton = addPanel(Button.builder(Component.translatable("pixelcross.gui.hotbar.reset"), button -> {
            // A quick glide back to center and the default size; Done still saves or Cancel reverts.
            for (Item item : tabItems()) item.startReset();
            resetSlideT = 0f;
        }).pos(col1X, panelTop + 36 + ROW_H).size(cw, 20).build());
        resetButton.setTooltip(tipOf("pixelcross.gui.hotbar.reset.tooltip"));

        // Only Done saves; Escape and other exits revert the preview.
        addPanel(Button.builder(Component.translatable("pixelcross.gui.done"), button -> { confirmed = true; onClose(); }).pos(col2X, panelTop + 36 + ROW_H).size(cw, 20).build());

        refreshSelection();
    }

    /** Flip between Normal and Spectator profiles, selecting the new tab's first item. */
    private void switchTab(Tab newTab) {
        if (tab == newTab) return;
        tab = newTab;
        resetSlideT = 1f; // a manual tab switch takes over and stops any Reset glide
        // In the normal tab this turns into the pair while hotbar and bars are linked.
        selected = effective(tabItems().get(0));
        tabButton.setMessage(tabText());
        updateHudVisibility();
        refreshSelection();
    }

    private Component tabText() {
        return Component.translatable(
            tab == Tab.NORMAL ? "pixelcross.gui.hud.tab.normal" : "pixelcross.gui.hud.tab.spectator");
    }

    // The spectator set stands alone only while the vanilla HUD is hidden, so hide
    // it on entering Spectator and restore it on leaving, but only if we were the
    // ones who hid it. Called from init and `switchTab` rather than polled every frame.
    private void updateHudVisibility() {
        Hud hud = minecraft.gui.hud;
        boolean wantHidden = tab == Tab.SPECTATOR;
        // The HUD is hidden only if it was showing. A HUD the player had already hidden is left
        // alone, so leaving the editor will not toggle it back on.
        if (wantHidden && !hudHiddenByUs && !hud.isHidden()) {
            hud.toggle();
            hudHiddenByUs = true;
        } else if (!wantHidden && hudHiddenByUs) {
            if (hud.isHidden()) hud.toggle();
            hudHiddenByUs = false;
        }
    }

    // Put the hidden HUD back if we hid it, e.g. on leaving the editor.
    private void restoreHud() {
        if (hudHiddenByUs) {
            Hud hud = minecraft.gui.hud;
            if (hud.isHidden()) hud.toggle();
            hudHiddenByUs = false;
        }
    }

    @Override
    public void removed() {
        // Revert a preview that was left some other way than onClose;
        // onClose has already saved or reverted and sets `closing`.
        if (!closing) {
            for (Item item : allItems()) item.restore();
            PixelCrossConfig.statusLinked = confirmedLinkedBars;
            PixelCrossConfig.effectsVertical = confirmedEffectsVertical;
        }
        PixelCrossConfig.suppressCursorOverlay = false;
        PixelCrossStatusBars.editorPreview = false;
        restoreHud();
        // Back to null, marking the preview as inactive outside the editor.
        PixelCrossHudGroups.editorTextCreative = null;
        PixelCrossStatusBars.editorHidden = false;
        super.removed();
    }

    private boolean closing = false;

    // A center grabs within CENTER_CATCH px and, once held, lets go only past CENTER_HOLD px.
    private static final int CENTER_CATCH = 8;
    private static final int CENTER_HOLD = 14;

    private void refreshSelection() {
        if (selected == pair) pair.captureRatio();
        if (textModeButton != null) textModeButton.visible = selected == textItem;
        scaleSlider.syncFromConfig();
        scaleSlider.setTooltip(tipOf(selected.scaleTooltipKey()));
        linkButton.active = selected.linkable();
        linkButton.setMessage(selected.linkText());
        linkButton.setTooltip(tipOf(selected.linkTooltipKey()));
    }

    private <T extends AbstractWidget> T addPanel(T widget) {
        addRenderableWidget(widget);
        panelWidgets.add(widget);
        return widget;
    }

    private static Tooltip tipOf(String key) {
        return Tooltip.create(Component.translatable(key));
    }

    private void clampAll() {
        PixelCrossConfig.clampHotbarToScreen(width, height);
        PixelCrossStatusBars.clampToScreen(width, height);
        for (PixelCrossHudGroup group : PixelCrossHudGroups.ALL) {
            group.clampToScreen(width, height);
        }
    }

    // Hit-test an arbitrary rect directly, since the hotbar and status bars
    // are drawn by us rather than widgets.
    private static boolean inside(float[] b, double mouseX, double mouseY) {
        // Half-open rect: the right and bottom edges belong to the next pixel.
        return mouseX >= b[0] && mouseX < b[2] && mouseY >= b[1] && mouseY < b[3];
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Right button always drags (an LMB press could be eaten by a button);
        // LMB goes to the buttons first.
        boolean right = event.button() == 1;
        if (!right && super.mouseClicked(event, doubleClick)) return true;
        if (event.button() == 0 || right) {
            for (Item item : hitOrder()) {
                if (inside(item.bounds(), event.x(), event.y())) {
                    // Manually selecting an element takes over from a Reset glide.
                    resetSlideT = 1f;
                    // A click on the pair remembers which part was hit. That part is selected
                    // after unlinking. Bars count only while they are drawn.
                    if (item == pair) pair.lastPart = inside(bars.bounds(), event.x(), event.y()) && !barsHidden() ? bars : hotbar;
                    if (selected != item) {
                        // Leaving the text item drops the creative preview back to Survival, so
                        // the bars come back.
                        if (selected == textItem && item != textItem) {
                            PixelCrossHudGroups.editorTextCreative = false;
                            PixelCrossHudGroups.TEXT.syncProfile();
                        }
                        selected = item;
                        refreshSelection();
                    }
                    // Linked items drag their leader, so the start position comes from the proxy,
                    // not from the clicked item.
                    dragging = item.dragProxy();
                    dragButton = event.button();
                    dragStartMouseX = event.x();
                    dragStartMouseY = event.y();
                    dragStartX = dragging.x();
                    dragStartY = dragging.y();
                    float[] b = dragging.bounds();
                    // An element already centered (within 0.5px) starts out held, so the wider
                    // hold radius applies from the first move.
                    dragging.snapX.grab(Math.abs((b[0] + b[2]) / 2f - width / 2f) < 0.5f);
                    dragging.snapY.grab(Math.abs((b[1] + b[3]) / 2f - height / 2f) < 0.5f);
                    guideX = dragging.snapX.line; guideY = dragging.snapY.line;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (dragging == null) return super.mouseDragged(event, deltaX, deltaY);
        // Raw offset from the drag start; Shift snaps it to an 8px grid.
        int newX = dragStartX + (int) Math.round(event.x() - dragStartMouseX);
        int newY = dragStartY + (int) Math.round(event.y() - dragStartMouseY);
        if (Minecraft.getInstance().hasShiftDown()) {
            int step = PixelCrossConfig.HOTBAR_GRID_CELL;
            // Rounds to the nearest multiple of 8. For example, 13 becomes 16 and -3 becomes 0.
            newX = Math.round((float) newX / step) * step;
            newY = Math.round((float) newY / step) * step;
        }
        float[] b = dragging.bounds();
        // The bounds are shifted by the proposed move, so the snap test sees where the element
        // would land.
        float moveX = newX - dragging.x(), moveY = newY - dragging.y();
		// Starts, centers and ends after the move; snapAxis tests the center.
        float[] hitX = snapAxis(new float[] { b[0] + moveX, (b[0] + b[2]) / 2f + moveX, b[2] + moveX }, width / 2f, guideX);
        float[] hitY = snapAxis(new float[] { b[1] + moveY, (b[1] + b[3]) / 2f + moveY, b[3] + moveY }, height / 2f, guideY);
        boolean snapX = hitX != null, snapY = hitY != null;
        // Adds the signed shift onto the center. For example, a box center at 195 with screen
        // center 200 moves newX by +5.
        if (snapX) newX += Math.round(hitX[1]);
        if (snapY) newY += Math.round(hitY[1]);
        // Name whichever center we grab (or drop).
        guideX = snapX ? hitX[0] : Float.NaN;
        guideY = snapY ? hitY[0] : Float.NaN;
        // The axis decides whether to jump or glide. It sets the position itself, so newX/newY are
        // not written here.
        dragging.snapX.drag(snapX ? hitX[0] : Float.NaN, newX);
        dragging.snapY.drag(snapY ? hitY[0] : Float.NaN, newY);
        clampAll();
        return true;
    }

    /** If the center feature is near the screen center, return that line plus the signed shift onto it; else null. */
	private static float[] snapAxis(float[] features, float screenCenter, float current) {
        // Once held on the center, a wider radius keeps jitter from dropping it.
        float shift = screenCenter - features[1];
        // Held only when the line already snapped is this same center. The exact float compare
        // works because guideX/Y are assigned from this very value.
        boolean held = !Float.isNaN(current) && current == screenCenter;
        return Math.abs(shift) <= (held ? CENTER_HOLD : CENTER_CATCH) ? new float[] { screenCenter, shift } : null;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Only the button that grabbed ends the drag; releasing the other must not drop it.
        if (dragging != null && event.button() == dragButton) {
            dragging.snapX.release();
            dragging.snapY.release();
            dragging = null;
            guideX = Float.NaN;
            guideY = Float.NaN;
            clampAll();
        }
        return super.mouseReleased(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // One real-time frame step drives the snap glide, guide flash and panel fade.
        long frameNow = System.nanoTime();
        // Seconds since the last frame, from wall time, so animation speed does not depend on
        // frame rate.
        float dt = (frameNow - lastFrameNanos) / 1_000_000_000f;
        lastFrameNanos = frameNow;

        // Reset: ease every element back at once to centered + default size.
        if (resetSlideT < 1f) {
            // Goes 0 to 1 over 0.2 s. The ease-out curve e = 1-(1-t)² gives e = 0.75 at t = 0.5.
            resetSlideT = Math.min(1f, resetSlideT + dt / RESET_SLIDE_SECONDS);
            float e = 1f - (1f - resetSlideT) * (1f - resetSlideT);
            for (Item item : tabItems()) item.resetStep(e);
            if (resetSlideT >= 1f) {
                // resetStep rounds offsets, so the last step writes the defaults exactly.
                for (Item item : tabItems()) item.resetDefaults(); // land exactly on the defaults
            }
            clampAll();
            refreshSelection();
        }

        // Both tabs tick, so a glide started before a tab switch still finishes.
        for (Item item : allItems()) {
            item.snapX.tick(dt);
            item.snapY.tick(dt);
        }
        // A flash set to 1 fades back to rest over 0.35 s.
        flashX = Math.max(0f, flashX - dt / GUIDE_FLASH_SECONDS);
        flashY = Math.max(0f, flashY - dt / GUIDE_FLASH_SECONDS);
        // Keep the selection on the pair while hotbar and bars are linked, and on a single part when not.
        Item effectiveSelection = effective(selected);
        if (effectiveSelection != selected) { selected = effectiveSelection; refreshSelection(); }
        // Keep the status bars hidden during Creative, including while dragging.
        PixelCrossStatusBars.editorHidden = barsHidden();

        // Black at alpha 0x33, about 20%, behind everything.
        graphics.fill(0, 0, width, height, 0x33000000);
        // Show where the OTHER elements are too, so the selected one lines up with them;
		// draw their ghosts before the active element and its interactive widgets.
        if (tab == Tab.NORMAL) {
            PixelCrossStatusBars.drawEditorGhosts(graphics, width, height);
            PixelCrossHudGroups.drawNormalGhosts(graphics, width, height);
        } else {
            PixelCrossHudGroups.drawSpectatorGhost(graphics, width, height, 0.9f);
        }
        // Translucent center guides (brighten on a snap).
        graphics.verticalLine(width / 2, 0, height, guideColor(flashX));
        graphics.horizontalLine(0, width, height / 2, guideColor(flashY));
        // A slow pulsing white outline on the selected element (and while dragging).
        double pulse = 0.5 + 0.5 * Math.sin(frameNow / 1_000_000_000.0 * Math.PI * 2.0 / 1.4);
        // The shift binds before the |, giving (alpha << 24) | white.
        int outlineColor = (int) Math.round(96 + 159 * pulse) << 24 | 0xFFFFFF;
        for (Item item : visibleItems()) {
            // Linked items whose proxy is being dragged are outlined too, since they move with it.
            boolean moving = dragging != null && item.dragProxy() == dragging;
            if (item != selected && !moving) continue;
            outlineAround(graphics, item.bounds(), outlineColor);
        }
        // While dragging, the panel thins toward transparent so the element stays in view,
		// and fades back in afterwards.
        float target = dragging != null ? DRAGGING_ALPHA : 1.0f;
        // A linear fade over FADE_SECONDS per full step. Going from 1 to 0.1 takes 0.9 × 0.15 =
        // 0.135 s.
        float maxStep = dt / FADE_SECONDS;
        if (panelAlpha < target) {
            panelAlpha = Math.min(panelAlpha + maxStep, target);
        } else if (panelAlpha > target) {
            panelAlpha = Math.max(panelAlpha - maxStep, target);
        }
        for (AbstractWidget widget : panelWidgets) {
            widget.setAlpha(panelAlpha);
        }

        super.extractRenderState(graphics, mouseX, mouseY, delta);

        // Icons on the tab button (eye/sword) and the text-mode button (creative glyph
		// or survival heart). Tinted like their label so they fade
        // with the panel.
        int labelColor = Math.round(panelAlpha * 255) << 24 | 0xFFFFFF;
        drawIcon(graphics, tab == Tab.NORMAL ? ICON_SWORD : ICON_EYE, tabButton.getX() + 12, tabButton.getY() + 9, labelColor);
        Component selectedLine;
        if (selected == textItem) {
            selectedLine = Component.translatable("pixelcross.gui.hud.selected_mode", Component.translatable(selected.nameKey()),
                    Component.translatable(Boolean.TRUE.equals(PixelCrossHudGroups.editorTextCreative)
                            ? "pixelcross.gui.hud.mode.creative" : "pixelcross.gui.hud.mode.survival"));
        } else {
            selectedLine = Component.translatable("pixelcross.gui.hud.selected", Component.translatable(selected.nameKey()));
        }
        graphics.centeredText(font,
                selectedLine,
                width / 2, panelTop + SELECTED_Y, labelColor);
        if (textModeButton.visible) {
                drawIconCentered(graphics, Boolean.TRUE.equals(PixelCrossHudGroups.editorTextCreative) ? ICON_CREATIVE : ICON_HEART,
                    textModeButton.getX(), textModeButton.getY(), 20, 18, labelColor);
        }

        // Instruction text at the bottom of the block.
        int hy = panelTop + HINTS_Y;
        for (String key : new String[]{"pixelcross.gui.hotbar.hint1", "pixelcross.gui.hotbar.hint2", "pixelcross.gui.hotbar.hint3"}) {
            // Hints wrap to the block width and stack 10px per line.
            for (FormattedCharSequence line : font.split(Component.translatable(key), BLOCK_W)) {
                graphics.centeredText(font, line, width / 2, hy, labelColor);
                hy += HINT_LINE_H;
            }
        }
    }

    // Tiny pixel icons (one char = one pixel) for the tab and text-mode buttons.
    private static final String[] ICON_EYE = {
        "...#####...", ".##.....##.", "#...###...#", "#..#####..#",
        "#...###...#", ".##.....##.", "...#####..." };
    private static final String[] ICON_HEART = {
        ".###..###.", "##########", "##########", "##########",
        ".########.", "..######..", "...####...", "....##...." };
    private static final String[] ICON_CREATIVE = {
        "....#....", "..##.##..", "##.....##", "#.##.##.#", "#...#...#",
        "#...#...#", "#...#...#", ".##.#.##.", "...###..." };
    // A pixel sword (diagonal blade + crossguard), drawn on the normal tab.
    private static final String[] ICON_SWORD = {
        ".......##", "......###", ".....###.", "....###..",
        ".#.###...", "..###....", "..##.....", ".#..#....", "#........" };

    private static void drawIconCentered(GuiGraphicsExtractor graphics, String[] icon, int cx, int cy, int areaW, int areaH, int color) {
        // Float centering allows half-pixel offsets. For example, a 9-wide icon in a 20-wide area
        // starts 5.5px in.
        float left = cx + (areaW - icon[0].length()) / 2.0f, top = cy + (areaH - icon.length) / 2.0f;
        graphics.pose().pushMatrix();
        // finally pops the matrix even if a fill throws, so the pose stack stays balanced.
        try {
            graphics.pose().translate(left, top);
            for (int row = 0; row < icon.length; row++)
                for (int col = 0; col < icon[row].length(); col++)
                    if (icon[row].charAt(col) == '#') graphics.fill(col, row, col + 1, row + 1, color);
        } finally { graphics.pose().popMatrix(); }
    }

    /** Draws a pixel icon centered on (cx, cy), one char = one pixel. */
    private static void drawIcon(GuiGraphicsExtractor graphics, String[] icon, int cx, int cy, int color) {
        // Integer halving: a 9-wide icon starts 4px left of cx.
        int left = cx - icon[0].length() / 2, top = cy - icon.length / 2;
        for (int row = 0; row < icon.length; row++)
            for (int col = 0; col < icon[row].length(); col++)
                if (icon[row].charAt(col) == '#') graphics.fill(left + col, top + row, left + col + 1, top + row + 1, color);
    }

    @Override
    public void onClose() {
        closing = true; // tell removed() this is the save/cancel path, not a world transition
        if (confirmed) {
            // Done path: saves the current config. Cancel restores the snapshots and both layout
            // flags.
            PixelCrossScreenFit.captureWanted();
            PixelCrossConfig.save();
        } else {
            for (Item item : allItems()) item.restore();
            PixelCrossConfig.statusLinked = confirmedLinkedBars;
            PixelCrossConfig.effectsVertical = confirmedEffectsVertical;
        }
        PixelCrossConfig.suppressCursorOverlay = false;
        PixelCrossStatusBars.editorPreview = false;
        restoreHud();
        PixelCrossHudGroups.editorTextCreative = null;
        PixelCrossStatusBars.editorHidden = false;
        minecraft.gui.setScreen(parent);
    }

    private static final int BLOCK_W = 220;
    private static final int ROW_H = 24;
    private static final int SELECTED_Y = 0;
    private static final int HINTS_Y = 83;
    private static final int HINT_LINE_H = 10;

    /**
     * Wraps one element's offset and scale. saved* hold the values at open for cancel; from* hold
     * the start of a Reset glide.
     */
    private abstract class Item {
        final SnapAxis snapX = new SnapAxis(true, this);
        final SnapAxis snapY = new SnapAxis(false, this);
        private int savedX, savedY, fromX, fromY;
        private float savedScale, fromScale;
        private boolean savedLinked;

        abstract float[] bounds();
        abstract int x(); abstract void setX(int value);
        abstract int y(); abstract void setY(int value);
        abstract float scale(); abstract void setScale(float value);
        abstract String nameKey();
        abstract String scaleTooltipKey();
        abstract void resetDefaults();

        boolean linkable() { return false; }
        boolean linked() { return false; }
        void setLinked(boolean value) { }
        void toggleLink() { }
        Component linkText() { return Component.translatable("pixelcross.gui.hud.no_link"); }
        String linkTooltipKey() { return "pixelcross.gui.hud.no_link.tooltip"; }
        // Dragging a linked item drives its leader, so every entry point names the drag target here.
        Item dragProxy() { return linked() ? hotbar : this; }
        void snapshot() {
            savedX = x(); savedY = y(); savedScale = scale(); savedLinked = linked();
        }
        void restore() {
            setLinked(savedLinked); setX(savedX); setY(savedY); setScale(savedScale);
        }
        void startReset() { fromX = x(); fromY = y(); fromScale = scale(); }
        void resetStep(float e) {
            // Offsets go toward 0 and scale toward 1; resetDefaults then lands the exact defaults.
            setX(Math.round(lerp(fromX, 0f, e))); setY(Math.round(lerp(fromY, 0f, e)));
            setScale(lerp(fromScale, 1f, e));
        }
    }

    private final class HotbarItem extends Item {
        @Override float[] bounds() {
            // The hotbar is 182×22 at scale 1, centered horizontally with its center 11px above
            // the bottom edge. At width 400 and scale 1 it spans x 109..291.
            float cx = width / 2f, cy = height - 11f, s = PixelCrossConfig.hotbarScale;
            float hw = s * PixelCrossConfig.HOTBAR_W / 2f, hh = s * PixelCrossConfig.HOTBAR_H / 2f, x = cx + PixelCrossConfig.hotbarOffsetX, y = cy + PixelCrossConfig.hotbarOffsetY;
            return new float[] { x - hw, y - hh, x + hw, y + hh };
        }
        @Override int x() { return PixelCrossConfig.hotbarOffsetX; }
        @Override void setX(int value) { PixelCrossConfig.hotbarOffsetX = value; }
        @Override int y() { return PixelCrossConfig.hotbarOffsetY; }
        @Override void setY(int value) { PixelCrossConfig.hotbarOffsetY = value; }
        @Override float scale() { return PixelCrossConfig.hotbarScale; }
        @Override void setScale(float value) { PixelCrossConfig.hotbarScale = value; }
        @Override String nameKey() { return "pixelcross.gui.hud.name.hotbar"; }
        @Override String scaleTooltipKey() { return "pixelcross.gui.hotbar.scale.tooltip"; }
        @Override void resetDefaults() { PixelCrossConfig.resetHotbar(); }
        @Override boolean linkable() { return true; }
        /**
         * Only ever links: a linked hotbar is selected as the pair, which has its own toggle.
         */
        @Override void toggleLink() { PixelCrossConfig.statusLinked = true; }
        @Override Component linkText() { return Component.translatable("pixelcross.gui.hud.linked.off"); }
        @Override String linkTooltipKey() { return "pixelcross.gui.hud.hotbar_linked.tooltip"; }
    }

    private final class PairItem extends Item {
        /**
         * The part to select once the pair is unlinked. It defaults to the hotbar.
         */
        Item lastPart = hotbar;
        private float barsRatio = 1f;
        /**
         * Keeps the bars' size relative to the hotbar. For example, 1.2 / 0.8 gives 1.5. The 0.01
         * floor avoids dividing by zero.
         */
        void captureRatio() { barsRatio = PixelCrossConfig.statusScale / Math.max(0.01f, PixelCrossConfig.hotbarScale); }
        @Override float[] bounds() {
            // The union of both parts, or just the hotbar while the bars are hidden.
            float[] h = hotbar.bounds(); if (barsHidden()) return h; float[] b = bars.bounds(); return new float[] { Math.min(h[0], b[0]), Math.min(h[1], b[1]), Math.max(h[2], b[2]), Math.max(h[3], b[3]) };
        }
        @Override int x() { return hotbar.x(); } @Override void setX(int value) { hotbar.setX(value); }
        @Override int y() { return hotbar.y(); } @Override void setY(int value) { hotbar.setY(value); }
        /**
         * Bars follow at the captured ratio, clamped to 0.5..2. With a ratio of 1.5 and a hotbar
         * at 1.6, the bars get 2.0, not 2.4.
         */
        @Override float scale() { return hotbar.scale(); } @Override void setScale(float value) { hotbar.setScale(value); bars.setScale(Math.max(PixelCrossConfig.MIN_HOTBAR_SCALE, Math.min(PixelCrossConfig.MAX_HOTBAR_SCALE, value * barsRatio))); }
        @Override String nameKey() { return "pixelcross.gui.hud.name.hotbar_bars"; }
        @Override String scaleTooltipKey() { return "pixelcross.gui.hud.hotbar_bars_scale.tooltip"; }
        @Override void resetDefaults() { hotbar.resetDefaults(); bars.resetDefaults(); }
        @Override Item dragProxy() { return hotbar; }
        @Override boolean linkable() { return true; }
        @Override boolean linked() { return true; }
        @Override void toggleLink() { PixelCrossStatusBars.unlinkKeepingPosition(width, height); }
        @Override Component linkText() { return Component.translatable("pixelcross.gui.hud.together"); }
        @Override String linkTooltipKey() { return "pixelcross.gui.hud.pair_linked.tooltip"; }
        /**
         * The pair holds no state of its own; the hotbar and bars snapshot and restore themselves.
         */
        @Override void snapshot() { }
        @Override void restore() { }
    }

    private final class BarsItem extends Item {
        @Override float[] bounds() { return PixelCrossStatusBars.bounds(width, height); }
        @Override int x() { return PixelCrossConfig.statusOffsetX; }
        @Override void setX(int value) { PixelCrossConfig.statusOffsetX = value; }
        @Override int y() { return PixelCrossConfig.statusOffsetY; }
        @Override void setY(int value) { PixelCrossConfig.statusOffsetY = value; }
        @Override float scale() { return PixelCrossConfig.statusScale; }
        @Override void setScale(float value) { PixelCrossConfig.statusScale = value; }
        @Override String nameKey() { return "pixelcross.gui.hud.name.bars"; }
        @Override String scaleTooltipKey() { return "pixelcross.gui.hotbar.bars_scale.tooltip"; }
        @Override void resetDefaults() { PixelCrossConfig.resetStatusBars(); }
        @Override boolean linkable() { return true; }
        @Override boolean linked() { return PixelCrossConfig.statusLinked; }
        @Override void setLinked(boolean value) { PixelCrossConfig.statusLinked = value; }
        @Override void toggleLink() {
            if (PixelCrossConfig.statusLinked) PixelCrossStatusBars.unlinkKeepingPosition(width, height);
            else PixelCrossConfig.statusLinked = true;
        }
        @Override Component linkText() {
            return Component.translatable(PixelCrossConfig.statusLinked ? "pixelcross.gui.hud.linked.on" : "pixelcross.gui.hud.linked.off");
        }
        @Override String linkTooltipKey() { return "pixelcross.gui.hotbar.bars_linked.tooltip"; }
    }

    private final class GroupItem extends Item {
        private final PixelCrossHudGroup group; private final String scaleKey;
        private final Item leader; private Object groupSnapshot;

        GroupItem(PixelCrossHudGroup group, String scaleKey) { this(group, scaleKey, null); }
        GroupItem(PixelCrossHudGroup group, String scaleKey, Item leader) {
            this.group = group; this.scaleKey = scaleKey; this.leader = leader;
        }

        /**
         * A linked group follows its leader, or the hotbar when it has none.
         */
        @Override Item dragProxy() { return linked() ? (leader != null ? leader : hotbar) : this; }

        @Override float[] bounds() { return group.bounds(width, height); }
        @Override void snapshot() { groupSnapshot = group.snapshotAll(); }
        @Override void restore() { group.restoreAll(groupSnapshot); }
        @Override int x() { group.syncProfile(); return group.offsetX; } @Override void setX(int value) { group.offsetX = value; }
        @Override int y() { group.syncProfile(); return group.offsetY; } @Override void setY(int value) { group.offsetY = value; }
        @Override float scale() { group.syncProfile(); return group.scale; } @Override void setScale(float value) { group.scale = value; }
        @Override String nameKey() { return "pixelcross.gui.hud.name." + group.key; }
        @Override String scaleTooltipKey() { return scaleKey + ".tooltip"; }
        /**
         * Resetting effects also returns their layout to horizontal.
         */
        @Override void resetDefaults() { group.reset(); if (isEffects()) PixelCrossConfig.effectsVertical = false; }

        private boolean isEffects() { return group == PixelCrossHudGroups.EFFECTS; }
        // The effects button is always active: it flips the horizontal/vertical arrangement instead.
        @Override boolean linkable() { return group.linkable || isEffects(); }
        @Override boolean linked() { return group.isLinked(); }
        @Override void setLinked(boolean value) { group.linked = value; }
        @Override void toggleLink() {
            if (isEffects()) { PixelCrossConfig.effectsVertical = !PixelCrossConfig.effectsVertical; return; }
            if (group.isLinked()) group.unlinkKeepingPosition(width, height); else group.linked = true;
        }
        @Override Component linkText() {
            if (isEffects()) return Component.translatable(PixelCrossConfig.effectsVertical
                ? "pixelcross.gui.hud.effects_layout.vertical" : "pixelcross.gui.hud.effects_layout.horizontal");
            if (!group.linkable) return super.linkText();
            return Component.translatable(group.isLinked() ? "pixelcross.gui.hud.linked.on" : "pixelcross.gui.hud.linked.off");
        }
        @Override String linkTooltipKey() {
            if (isEffects()) return "pixelcross.gui.hud.effects_layout.tooltip";
            return group.linkable ? "pixelcross.gui.hud." + group.key + "_linked.tooltip" : super.linkTooltipKey();
        }
    }

    /** Snap one axis (X = true) onto the screen's matching center, with its own glide. */
    private final class SnapAxis {
        /**
         * line is the center currently held (NaN when free). from and target are the glide's
         * endpoints.
         */
        private final boolean horizontal; private final Item item; private float line = Float.NaN;
        private int from, target; private float glide = 1f;
        SnapAxis(boolean horizontal, Item item) { this.horizontal = horizontal; this.item = item; }
        private int get() { return horizontal ? item.x() : item.y(); }
        private void set(int value) { if (horizontal) item.setX(value); else item.setY(value); }

        void grab(boolean alreadyOnCenter) {
            // Clears any glide left over from an earlier drag.
            line = alreadyOnCenter ? (horizontal ? width / 2f : height / 2f) : Float.NaN; glide = 1f;
        }

        void drag(float newLine, int value) {
            boolean nowSnapped = !Float.isNaN(newLine);
            // Only a newly grabbed center starts a glide and a flash. Float.compare treats NaN as
            // equal to NaN, so going from free to a center counts as new.
            if (nowSnapped && Float.compare(newLine, line) != 0) {
                from = get(); glide = 0f;
                // Flash the guide of the center that was just hit.
                if (horizontal && newLine == width / 2f) flashX = 1f;
                else if (!horizontal && newLine == height / 2f) flashY = 1f;
            }
            // Leaving a center drops the glide, and the element follows the mouse directly.
            if (!nowSnapped) glide = 1f;
            this.line = newLine;
            this.target = value;
            if (glide >= 1f) set(value); // direct-follow while free or held continuously
        }

        void tick(float dt) {
            if (glide >= 1f) return;
            glide = Math.min(1f, glide + dt / SNAP_GLIDE_SECONDS);
            // Ease-out toward target, clamping every step so the glide cannot leave the screen.
            float e = 1f - (1f - glide) * (1f - glide); set(Math.round(lerp(from, target, e))); clampAll();
        }

        /**
         * Finishes a glide in progress at once, so the element ends on the snapped spot.
         */
        void release() { if (glide < 1f) { set(target); glide = 1f; } }
    }

    private final class ScaleSlider extends AbstractSliderButton {
        private boolean ready = false;

        ScaleSlider(int x, int y, int width) {
            super(x, y, width, 20, Component.literal(""), 0.0);
            // Set only after super returns, so the guarded updateMessage does nothing during
            // construction.
            this.ready = true;
            syncFromConfig();
        }

        /**
         * Slider 0..1 maps to scale 0.5..2.0. For example, 1.0 gives 0.333 and 2.0 gives 1.0.
         */
        private double sliderValueFor(float scale) {
            float range = PixelCrossConfig.MAX_HOTBAR_SCALE - PixelCrossConfig.MIN_HOTBAR_SCALE;
            return (scale - PixelCrossConfig.MIN_HOTBAR_SCALE) / range;
        }

        /** Follow whichever element is now selected, whether it grew or shrank. */
        void syncFromConfig() {
            if (PixelCrossHotbarEditorScreen.this.selected == null) {
                return;
            }
            this.value = sliderValueFor(PixelCrossHotbarEditorScreen.this.selected.scale());
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The vanilla ctor may call this before our fields exist, so guard it.
            if (!this.ready || PixelCrossHotbarEditorScreen.this.selected == null) {
                return;
            }
            this.setMessage(Component.translatable(
                "pixelcross.gui.hud.size",
                Math.round(PixelCrossHotbarEditorScreen.this.selected.scale() * 100f)
            ));
        }

        @Override
        protected void applyValue() {
            resetSlideT = 1f; // manual adjust takes over and stops any Reset glide
            float range = PixelCrossConfig.MAX_HOTBAR_SCALE - PixelCrossConfig.MIN_HOTBAR_SCALE;
            // Inverse of sliderValueFor: a slider value of 0.5 gives scale 1.25.
            PixelCrossHotbarEditorScreen.this.selected.setScale(PixelCrossConfig.MIN_HOTBAR_SCALE + (float) (value * range));
            clampAll();
            updateMessage();
        }
    }

    private static void outlineAround(GuiGraphicsExtractor graphics, float[] b, int color) {
        int l = Math.round(b[0]), t = Math.round(b[1]), r = Math.round(b[2]), btm = Math.round(b[3]);
        // Drawn one pixel outside the bounds on every side, so it does not cover the element's
        // edge.
        graphics.outline(l - 1, t - 1, r - l + 2, btm - t + 2, color);
    }

    /** A live axis guide: white, fading from GUIDE_ALPHA at rest to full on a snap. */
    private static int guideColor(float flash) {
        // Alpha 77 at rest, 255 at a fresh snap, and about 166 halfway through the fade.
        int a = Math.round(GUIDE_ALPHA + (255 - GUIDE_ALPHA) * flash);
        return a << 24 | 0xFFFFFF;
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
