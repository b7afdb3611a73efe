/*
 * Builds a sub-screen of animation settings as grouped columns of buttons and sliders, each
 * reading and writing a static PixelCrossConfig field through getter and setter lambdas. Toggle
 * and cycle clicks change the value and then call rebuildWidgets, which runs init again. Each run
 * re-reads the config to decide which controls are active and, for the auto-hide mode, which
 * sliders exist at all. Rendering draws a translucent panel and header behind each recorded group,
 * then the widgets, the title and a wrapped hint below the Done button. The config is saved when
 * the screen closes or is removed.
 */
package com.sollabex.pixelcross.gui;

import com.sollabex.pixelcross.PixelCrossConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Sub-painel de animações: transição da hotbar, auto-ocultação, feedback
 * da mira e animação do texto — agrupado e adaptativo (4 colunas largas ou 3).
 */
public class PixelCrossAnimationsScreen extends Screen {
    /**
     * Layout sizes in pixels; TOP is the y of the first row in each column, and HEADER_H plus PAD
     * give the space kept above it for the group header.
     */
    private static final int MAX_COL_W = 140, COL_GAP = 8, ROW_H = 22, TOP = 42, HEADER_H = 12, PAD = 4, DONE_W = 200;
    private final Screen parent;
    /**
     * Recomputed by each init and shared as the width of every toggle, cycle button and slider.
     */
    private int colW = MAX_COL_W;
    /**
     * All four slots are filled even in three-column mode, where slot 3 is not used.
     */
    private final int[] colX = new int[4];
    /**
     * Panel rectangle for one column group; h spans its rows only, and the header is drawn above
     * y.
     */
    private record Group(int x, int y, int w, int h, String headerKey) {}
    private final List<Group> groups = new ArrayList<>();
    private int contentBottom = TOP;

    public PixelCrossAnimationsScreen(Screen parent) { super(Component.translatable("pixelcross.gui.anim.title")); this.parent = parent; }

    @Override
    protected void init() {
        // init runs again on every rebuild, so without this the panels would pile up.
        groups.clear();
        // prefere 4 colunas: só cai para 3 se a tela não comporta 4 colunas confortáveis.
        final int MIN_COL_W = 130;
        boolean fourColumns = ((width - 20) - 3 * COL_GAP) / 4 >= MIN_COL_W;
        int cols = fourColumns ? 4 : 3;
        colW = Math.min(MAX_COL_W, (width - 20 - COL_GAP * (cols - 1)) / cols);
        int totalW = colW * cols + COL_GAP * (cols - 1);
        // Centres the whole block of columns horizontally.
        colX[0] = width / 2 - totalW / 2;
        for (int i = 1; i < 4; i++) colX[i] = colX[i - 1] + colW + COL_GAP;

        int x, y, start;

        // col 0 — transição da hotbar
        x = colX[0]; y = TOP; start = y;
        // Snapshot of the slide toggle that enables the three controls below it; a toggle click
        // rebuilds, so it is always current.
        boolean smooth = PixelCrossConfig.hotbarAnimations;
        add(toggle(x, y, "pixelcross.gui.anim.slide", () -> PixelCrossConfig.hotbarAnimations, v -> PixelCrossConfig.hotbarAnimations = v), true); y += ROW_H;
        add(toggle(x, y, "pixelcross.gui.anim.spring", () -> PixelCrossConfig.hotbarSpring, v -> PixelCrossConfig.hotbarSpring = v), smooth); y += ROW_H;
        add(new IntSlider(x, y, colW, PixelCrossConfig.MIN_SLIDE_MS, PixelCrossConfig.MAX_SLIDE_MS, 10, () -> PixelCrossConfig.hotbarSlideMs, v -> PixelCrossConfig.hotbarSlideMs = v, "pixelcross.gui.anim.slide_time"), smooth); y += ROW_H;
        add(toggle(x, y, "pixelcross.gui.anim.wrap", () -> PixelCrossConfig.hotbarWrap, v -> PixelCrossConfig.hotbarWrap = v), smooth); y += ROW_H;
        groups.add(new Group(x, start, colW, y - start, "pixelcross.gui.anim.hotbar"));
        // The y after the last row, which is the bottom of this column.
        int colH0 = y;

        // col 1 — auto-ocultação (sub-opções do modo escolhido)
        x = colX[1]; y = TOP; start = y;
        // The mode decides the rows. 0 disables the delay slider, 2 adds the fade and slide
        // sliders, 3 adds the three semi sliders, and any other value adds nothing. So this
        // column's height changes with the mode.
        int m = PixelCrossConfig.autoHideMode;
        add(cycle(x, y, "pixelcross.gui.anim.autohide", PixelCrossConfig.AUTO_HIDE_COUNT, () -> PixelCrossConfig.autoHideMode, v -> PixelCrossConfig.autoHideMode = v), true); y += ROW_H;
        add(new IntSlider(x, y, colW, PixelCrossConfig.MIN_AUTO_HIDE_DELAY, PixelCrossConfig.MAX_AUTO_HIDE_DELAY, 1, () -> PixelCrossConfig.autoHideDelay, v -> PixelCrossConfig.autoHideDelay = v, "pixelcross.gui.anim.autohide_delay"), m != 0); y += ROW_H;
        if (m == 2) {
            add(new IntSlider(x, y, colW, PixelCrossConfig.MIN_AUTO_HIDE_MS, PixelCrossConfig.MAX_AUTO_HIDE_MS, 50, () -> PixelCrossConfig.autoHideFadeMs, v -> PixelCrossConfig.autoHideFadeMs = v, "pixelcross.gui.anim.autohide_fade"), true); y += ROW_H;
            add(new IntSlider(x, y, colW, PixelCrossConfig.MIN_AUTO_HIDE_MS, PixelCrossConfig.MAX_AUTO_HIDE_MS, 50, () -> PixelCrossConfig.autoHideSlideMs, v -> PixelCrossConfig.autoHideSlideMs = v, "pixelcross.gui.anim.autohide_slide"), true); y += ROW_H;
        } else if (m == 3) {
            add(new IntSlider(x, y, colW, PixelCrossConfig.MIN_AUTO_HIDE_MS, PixelCrossConfig.MAX_SEMI_MS, 50, () -> PixelCrossConfig.autoHideSemiOutMs, v -> PixelCrossConfig.autoHideSemiOutMs = v, "pixelcross.gui.anim.semi_out"), true); y += ROW_H;
            add(new IntSlider(x, y, colW, PixelCrossConfig.MIN_SEMI_OPACITY, PixelCrossConfig.MAX_SEMI_OPACITY, 5, () -> PixelCrossConfig.autoHideSemiOpacity, v -> PixelCrossConfig.autoHideSemiOpacity = v, "pixelcross.gui.anim.semi_opacity"), true); y += ROW_H;
            add(new IntSlider(x, y, colW, PixelCrossConfig.MIN_AUTO_HIDE_MS, PixelCrossConfig.MAX_SEMI_MS, 50, () -> PixelCrossConfig.autoHideSemiInMs, v -> PixelCrossConfig.autoHideSemiInMs = v, "pixelcross.gui.anim.semi_in"), true); y += ROW_H;
        }
        groups.add(new Group(x, start, colW, y - start, "pixelcross.gui.anim.autohide_header"));
        int colH1 = y;

        // col 2 — feedback da mira
        x = colX[2]; y = TOP; start = y;
        // Each strength slider is enabled only while its own toggle is on.
        boolean pulseOn = PixelCrossConfig.crosshairPulse, targetOn = PixelCrossConfig.crosshairTarget;
        add(toggle(x, y, "pixelcross.gui.anim.pulse", () -> PixelCrossConfig.crosshairPulse, v -> PixelCrossConfig.crosshairPulse = v), true); y += ROW_H;
        add(new IntSlider(x, y, colW, PixelCrossConfig.MIN_PULSE_STRENGTH, PixelCrossConfig.MAX_PULSE_STRENGTH, 5, () -> PixelCrossConfig.crosshairPulseStrength, v -> PixelCrossConfig.crosshairPulseStrength = v, "pixelcross.gui.anim.pulse_size"), pulseOn); y += ROW_H;
        add(toggle(x, y, "pixelcross.gui.anim.target", () -> PixelCrossConfig.crosshairTarget, v -> PixelCrossConfig.crosshairTarget = v), true); y += ROW_H;
        add(new IntSlider(x, y, colW, PixelCrossConfig.MIN_TARGET_STRENGTH, PixelCrossConfig.MAX_TARGET_STRENGTH, 5, () -> PixelCrossConfig.crosshairTargetStrength, v -> PixelCrossConfig.crosshairTargetStrength = v, "pixelcross.gui.anim.target_size"), targetOn); y += ROW_H;
        add(toggle(x, y, "pixelcross.gui.anim.hitmarker", () -> PixelCrossConfig.crosshairHitmarker, v -> PixelCrossConfig.crosshairHitmarker = v), true); y += ROW_H;
        groups.add(new Group(x, start, colW, y - start, "pixelcross.gui.anim.crosshair"));
        int colH2 = y;

        // col 3 (ou abaixo do col 2, em modo de 3 colunas) — animação do texto
        if (fourColumns) { x = colX[3]; y = TOP; } else { y += ROW_H; }
        start = y;
        add(cycle(x, y, "pixelcross.gui.anim.text_mode", PixelCrossConfig.TEXT_ANIM_COUNT, () -> PixelCrossConfig.textAnim, v -> PixelCrossConfig.textAnim = v), true); y += ROW_H;
        // The duration slider is disabled while the text mode is 0.
        add(new IntSlider(x, y, colW, PixelCrossConfig.MIN_TEXT_ANIM_MS, PixelCrossConfig.MAX_TEXT_ANIM_MS, 25, () -> PixelCrossConfig.textAnimMs, v -> PixelCrossConfig.textAnimMs = v, "pixelcross.gui.anim.text_time"), PixelCrossConfig.textAnim != 0); y += ROW_H;
        groups.add(new Group(x, start, colW, y - start, "pixelcross.gui.anim.text"));
        int colH3 = y;

        // The tallest column sets where the Done button and hint go, so no column overlaps them.
        contentBottom = Math.max(colH0, Math.max(colH1, Math.max(colH2, colH3)));
        addRenderableWidget(Button.builder(Component.translatable("pixelcross.gui.done"), b -> onClose())
                .pos(width / 2 - DONE_W / 2, contentBottom + PAD * 2).size(DONE_W, 20).build());
    }

    /**
     * Sets active before registering, so a disabled control is shown but cannot be used.
     */
    private void add(AbstractWidget w, boolean active) { w.active = active; addRenderableWidget(w); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (Group g : groups) {
            // The fill starts above g.y to cover the header band and the top padding, and it stops
            // 2 px short of the full PAD at the bottom.
            graphics.fill(g.x() - PAD, g.y() - HEADER_H - PAD, g.x() + g.w() + PAD, g.y() + g.h() + PAD - 2, 0x50000000);
            // outline takes a width and height, so the height is the fill's bottom minus its top,
            // to match the filled area.
            graphics.outline(g.x() - PAD, g.y() - HEADER_H - PAD, g.w() + PAD * 2, g.y() + g.h() + PAD - 2 - (g.y() - HEADER_H - PAD), 0x30FFFFFF);
            graphics.centeredText(this.font, Component.translatable(g.headerKey()), g.x() + g.w() / 2, g.y() - HEADER_H - PAD + 3, 0xFFFFFFFF);
        }
        // Called after the panels so the widgets are drawn on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        // Below the Done button, which starts at contentBottom + 8, is 20 px tall, and then has
        // PAD px of spacing.
        int ty = contentBottom + PAD * 2 + 20 + PAD;
        // The hint wraps to 190 px lines and each line advances 10 px.
        for (FormattedCharSequence line : this.font.split(Component.translatable("pixelcross.gui.anim.hint"), DONE_W - 10)) {
            graphics.centeredText(this.font, line, this.width / 2, ty, 0xFFFFFFFF); ty += 10;
        }
    }

    @Override public void removed() { PixelCrossConfig.save(); super.removed(); }
    /**
     * Saves before going back, so the parent screen sees the stored values.
     */
    @Override public void onClose() { PixelCrossConfig.save(); this.minecraft.gui.setScreen(parent); }

    private Button toggle(int x, int y, String key, BooleanSupplier get, Consumer<Boolean> set) {
        // The click flips the value read at click time, then rebuilds so the label and the enabled
        // state of dependent controls update.
        Button b = Button.builder(toggleText(key, get.getAsBoolean()), btn -> { set.accept(!get.getAsBoolean()); this.rebuildWidgets(); })
                .pos(x, y).size(colW, 20).build();
        b.setTooltip(Tooltip.create(Component.translatable(key + ".tooltip")));
        return b;
    }

    private Button cycle(int x, int y, String key, int options, IntSupplier get, IntConsumer set) {
        // The label key ends in the current index. A click advances it modulo options, so with 4
        // options, 3 wraps to 0.
        Button b = Button.builder(Component.translatable(key + "." + get.getAsInt()), btn -> { set.accept((get.getAsInt() + 1) % options); this.rebuildWidgets(); })
                .pos(x, y).size(colW, 20).build();
        b.setTooltip(Tooltip.create(Component.translatable(key + ".tooltip")));
        return b;
    }

    private static Component toggleText(String key, boolean on) { return Component.translatable(key + (on ? ".on" : ".off")); }

    private static final class IntSlider extends AbstractSliderButton {
        private final int min, max, step; private final IntConsumer set; private final String key;
        IntSlider(int x, int y, int width, int min, int max, int step, IntSupplier get, IntConsumer set, String key) {
            // The starting position is normalized to 0..1; for example, min 100, max 1000 and a
            // value of 550 give 0.5.
            super(x, y, width, 20, Component.literal(""), (double) (get.getAsInt() - min) / (max - min));
            // Once the fields are set, the label is built from the initial value.
            this.min = min; this.max = max; this.step = step; this.set = set; this.key = key; this.updateMessage();
            setTooltip(Tooltip.create(Component.translatable(key + ".tooltip")));
        }
        /**
         * For example, min 100, max 1000, step 50 and a position of 0.37 give raw 433. Then 433 /
         * 50 = 8.66 rounds to 9, which snaps to 450 before clamping to min..max.
         */
        private int currentValue() { int raw = min + (int) Math.round(this.value * (max - min)); int snapped = Math.round((float) raw / step) * step; return Math.max(min, Math.min(max, snapped)); }
        /**
         * Returns early while key is still null, which covers any call made before the constructor
         * assigns it.
         */
        @Override protected void updateMessage() { if (key == null) return; this.setMessage(Component.translatable(key, currentValue())); }
        /**
         * Writes the snapped value straight into the config without a rebuild, so dragging does
         * not change which other controls are enabled.
         */
        @Override protected void applyValue() { set.accept(currentValue()); this.updateMessage(); }
    }
}
