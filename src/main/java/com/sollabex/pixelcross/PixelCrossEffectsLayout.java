package com.sollabex.pixelcross;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/**
 * Where the potion icons go. Beneficial and harmful effects each get their own
 * row (or column), ordered by arrival, and icons glide to their new slot when
 * the order changes.
 */
public final class PixelCrossEffectsLayout {

    private static final int ICON = 24; // icon size
    private static final int STEP = 25; // spacing between icons in a row or column
    // offset of the harmful row from the beneficial one, perpendicular to STEP
    private static final int SIDE_STEP = ICON + 2;

    // exponential glide rate, per second
    private static final float GLIDE_RATE = 14f;

    /**
     * Holds an arrival number per effect. Entries are dropped when an effect stops showing an
     * icon, so one that comes back gets a new, later number.
     */
    private static final Map<Holder<MobEffect>, Long> ARRIVAL = new HashMap<>();
    private static final Map<Holder<MobEffect>, float[]> DRAWN = new HashMap<>();
    private static long arrivals = 0;
    private static long frame = 0;
    private static long lastNanos = System.nanoTime();
    private static float dt = 0f;
    /**
     * Null until the first beginFrame(); active() checks for it.
     */
    private static int[] dirs = null; // [x0, y0, stepX, stepY, sideX, sideY, on], for the current frame
    private static boolean active = false; // whether this layout applies to the current frame

    private PixelCrossEffectsLayout() {}

    /**
     * Base slot, the step along a row and the shift to the harmful row. Rows open
     * away from the screen edges nearest to the effects group's mapped center. The
     * last entry is 1 when this layout applies.
     */
    public static int[] directions(float screenW, float screenH) {
        int x0 = Math.round(screenW) - 25;
        // Demo mode moves the top row down 15 px.
        int y0 = Minecraft.getInstance().isDemo() ? 1 + 15 : 1;

        // Which half of the screen the group's mapped center lands in.
        float[] c = PixelCrossHudGroups.EFFECTS.mapPoint(x0 + ICON / 2f, y0 + ICON / 2f, screenW, screenH);
        boolean right = c[0] > screenW / 2f;
        boolean bottom = c[1] > screenH / 2f;

        int stepX, stepY, sideX, sideY;
        if (PixelCrossConfig.effectsVertical) {
            stepX = 0; stepY = bottom ? -STEP : STEP;
            sideX = right ? -SIDE_STEP : SIDE_STEP; sideY = 0;
        } else {
            stepX = right ? -STEP : STEP; stepY = 0;
            sideX = 0; sideY = bottom ? -SIDE_STEP : SIDE_STEP;
        }

        // The vertical layout applies everywhere, but the horizontal one applies only outside the
        // top-right quarter.
        boolean on = PixelCrossConfig.effectsVertical || (!right || bottom);
        return new int[] {x0, y0, stepX, stepY, sideX, sideY, on ? 1 : 0};
    }

    /** The rank-th icon's left-top corner along the row, shifted to the harmful row when bad. */
    public static int[] slot(int[] d, boolean bad, int rank) {
        // Example: a layout opening rightward and down has step (25, 0) and side (0, 26), so rank
        // 2 harmful lands at (x0 + 50, y0 + 26).
        return new int[] {d[0] + d[2] * rank + (bad ? d[4] : 0), d[1] + d[3] * rank + (bad ? d[5] : 0)};
    }

    /**
     * Bounding box {left, top, right, bottom} of the given numbers of beneficial and harmful
     * icons.
     */
    public static float[] box(float screenW, float screenH, int good, int bad) {
        int[] d = directions(screenW, screenH);
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottomEdge = -Float.MAX_VALUE;
        for (int kind = 0; kind < 2; kind++) {
            int count = kind == 0 ? good : bad;
            for (int i = 0; i < count; i++) {
                int[] s = slot(d, kind == 1, i);
                left = Math.min(left, s[0]);
                top = Math.min(top, s[1]);
                right = Math.max(right, s[0] + ICON);
                bottomEdge = Math.max(bottomEdge, s[1] + ICON);
            }
        }
        // With no icons, the box falls back to the first beneficial slot instead of an inverted,
        // infinite one.
        if (left == Float.MAX_VALUE) { // nothing active - the first beneficial slot
            int[] s = slot(d, false, 0);
            return new float[] {s[0], s[1], s[0] + ICON, s[1] + ICON};
        }
        return new float[] {left, top, right, bottomEdge};
    }

    /** Once per frame: advance the clock, refresh the arrival ranks. */
    public static void beginFrame() {
        long now = System.nanoTime();
        dt = Math.min((now - lastNanos) / 1_000_000_000f, 0.1f);
        lastNanos = now;
        frame++;
        Window window = Minecraft.getInstance().getWindow();
        dirs = directions(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        active = dirs[6] == 1;

        Player player = Minecraft.getInstance().player;
        List<Holder<MobEffect>> current = new ArrayList<>();
        if (player != null)
            for (MobEffectInstance effect : player.getActiveEffects())
                if (effect.showIcon()) current.add(effect.getEffect());
        ARRIVAL.keySet().retainAll(current);
        DRAWN.keySet().retainAll(current);
        for (Holder<MobEffect> holder : current)
            ARRIVAL.computeIfAbsent(holder, h -> ++arrivals);
    }

    /** Whether this layout applies to the current frame. */
    public static boolean active() {
        return active && dirs != null;
    }

    /**
     * Screen position of the effect's icon: its arrival-ranked slot, glided toward
     * once per frame.
     */
    public static int[] positionFor(MobEffectInstance effect) {
        Holder<MobEffect> holder = effect.getEffect();
        boolean bad = !holder.value().isBeneficial();

        // arrival rank: how many same-kind effects arrived after this one. Effects with no
        // recorded arrival take rank 0.
        Long mine = ARRIVAL.get(holder);
        // The newest effect of each kind gets rank 0 and the first slot. Older ones move one step
        // outward per later arrival.
        int rank = 0;
        Player player = Minecraft.getInstance().player;
        if (mine != null && player != null)
            for (MobEffectInstance other : player.getActiveEffects()) {
                // Skips hidden icons and effects of the other kind.
                if (!other.showIcon() || other.getEffect().value().isBeneficial() == bad) continue;
                Long theirs = ARRIVAL.get(other.getEffect());
                if (theirs != null && theirs > mine) rank++;
            }
        int[] target = slot(dirs, bad, rank);

        // First time drawn: start at the target. Otherwise glide toward it once per frame,
        // snapping when close.
        float[] drawn = DRAWN.get(holder);
        if (drawn == null) {
            drawn = new float[] {target[0], target[1], frame};
            DRAWN.put(holder, drawn);
        } else if (drawn[2] != frame) {
            // This is frame-rate independent. At 60 fps k is about 0.21 and at 30 fps about 0.37,
            // so each second covers the same share of the distance.
            float k = 1f - (float) Math.exp(-GLIDE_RATE * dt);
            drawn[0] += (target[0] - drawn[0]) * k;
            drawn[1] += (target[1] - drawn[1]) * k;
            // Snaps within 0.3 px, where rounding already yields the target.
            if (Math.abs(target[0] - drawn[0]) < 0.3f && Math.abs(target[1] - drawn[1]) < 0.3f) {
                drawn[0] = target[0];
                drawn[1] = target[1];
            }
            drawn[2] = frame;
        }
        return new int[] {Math.round(drawn[0]), Math.round(drawn[1])};
    }
}
