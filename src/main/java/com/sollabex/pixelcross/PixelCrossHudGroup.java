package com.sollabex.pixelcross;

import com.mojang.blaze3d.platform.Window;

import java.util.Properties;
import java.util.function.IntSupplier;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * A cluster of vanilla HUD elements that PixelCross moves and scales as a unit. A group wraps
 * every member element between a begin-marker and an end-marker which open and close a matrix
 * stack: translate to the group origin, scale about the native origin, translate back. The
 * members render at native coordinates and the matrix does the rest.
 *
 * <p>Linked mode: a group may follow a <b>pivot</b> supplied by its {@link Follow}, mapped to
 * the drawn position. Unlinked, the group is placed at its geometry anchor plus its own offset.
 * An optional second profile (selected by {@code profileSelector}) keeps separate values.
 */
public final class PixelCrossHudGroup {
    public final String key;
    /** Null for groups that cannot link. */
    private final Follow follow;
    private final Identifier[] elements;
    public final boolean linkable;
    private final boolean defaultLinked;
    private final Geometry geometry;

    // Own-pivot mode: position is a delta from the group's anchor, scale is proportion.
    public int offsetX = 0;
    public int offsetY = 0;
    public float scale = 1f;
    public boolean linked;
    private int wantedX = 0, wantedY = 0;
    private boolean haveWanted = false;
    private boolean pushed = false;
    /** Opt-in: this group fades and drops with the spectator-HUD auto hide. */
    boolean usesAutoHide = false;
    /** Opt-in for linked groups: follow the hotbar's drop. */
    boolean followsHotbarDrop = false;
    private boolean droppedPose = false;
    private float previousAlpha = 1f;

    private final IntSupplier profileSelector;
    private int activeProfile = 0;
    private final int[] stashX = new int[2];
    private final int[] stashY = new int[2];
    private final float[] stashScale = {1f, 1f};
    private final boolean[] stashLinked = new boolean[2];
    private final int[] stashWantedX = new int[2];
    private final int[] stashWantedY = new int[2];
    private final boolean[] stashHaveWanted = new boolean[2];

    PixelCrossHudGroup(String key, Follow follow, boolean defaultLinked, Geometry geometry,
                       Identifier... elements) {
        this(key, follow, defaultLinked, null, geometry, elements);
    }

    PixelCrossHudGroup(String key, Follow follow, boolean defaultLinked, IntSupplier profileSelector,
                       Geometry geometry, Identifier... elements) {
        this.profileSelector = profileSelector;
        this.key = key;
        this.follow = follow;
        this.linkable = follow != null;
        // A group without a Follow is never linked by default, whatever the caller passed.
        this.defaultLinked = linkable && defaultLinked;
        this.linked = this.defaultLinked;
        this.stashLinked[0] = this.defaultLinked;
        this.stashLinked[1] = this.defaultLinked;
        this.geometry = geometry;
        this.elements = elements;
    }

    /** Attaches the begin/end markers around every member element. */
    void register() {
        for (Identifier id : elements) {
            // Each member element gets its own begin/end pair, so the matrix and alpha open and
            // close once per member.
            HudElementRegistry.attachElementBefore(id,
                    Identifier.fromNamespaceAndPath("pixelcross", key + "_begin_" + id.getPath()),
                    (graphics, deltaTracker) -> begin(graphics));
            HudElementRegistry.attachElementAfter(id,
                    Identifier.fromNamespaceAndPath("pixelcross", key + "_end_" + id.getPath()),
                    (graphics, deltaTracker) -> end(graphics));
        }
    }

    public boolean isLinked() {
        return linkable && linked;
    }

    /**
     * Switches to the profile reported by {@link #profileSelector}: stash the current state,
     * restore the target one, then clamp it onto the screen.
     */
    public void syncProfile() {
        if (profileSelector == null) return;
        // Any selector value other than 1 selects profile 0.
        int want = profileSelector.getAsInt() == 1 ? 1 : 0;
        if (want == activeProfile) return;
        stash(activeProfile);
        unstash(want);
        activeProfile = want;
        Window window = Minecraft.getInstance().getWindow();
        // The restored offsets can put the box off this screen. The clamp does nothing when the
        // group is linked.
        clampToScreen(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    private void stash(int profile) {
        stashX[profile] = offsetX;
        stashY[profile] = offsetY;
        stashScale[profile] = scale;
        stashLinked[profile] = linked;
        stashWantedX[profile] = wantedX;
        stashWantedY[profile] = wantedY;
        stashHaveWanted[profile] = haveWanted;
    }

    private void unstash(int profile) {
        offsetX = stashX[profile];
        offsetY = stashY[profile];
        scale = stashScale[profile];
        linked = stashLinked[profile];
        wantedX = stashWantedX[profile];
        wantedY = stashWantedY[profile];
        haveWanted = stashHaveWanted[profile];
    }

    /** Both profiles' values as {x,y,scale,linked} arrays. */
    public Object snapshotAll() {
        // Stash first so the snapshot holds the live values of the active profile. Wanted
        // positions are not included.
        stash(activeProfile);
        return new Object[] { stashX.clone(), stashY.clone(), stashScale.clone(), stashLinked.clone() };
    }

    /** Inverse of {@link #snapshotAll}. */
    public void restoreAll(Object snapshot) {
        Object[] s = (Object[]) snapshot;
        System.arraycopy((int[]) s[0], 0, stashX, 0, 2);
        System.arraycopy((int[]) s[1], 0, stashY, 0, 2);
        System.arraycopy((float[]) s[2], 0, stashScale, 0, 2);
        System.arraycopy((boolean[]) s[3], 0, stashLinked, 0, 2);
        // The live wanted position is kept across the restore.
        int keepWX = wantedX, keepWY = wantedY; boolean keepHave = haveWanted;
        // The unstash overwrites the wanted fields with stashed ones, so they are saved before it
        // and put back after it.
        unstash(activeProfile);
        wantedX = keepWX; wantedY = keepWY; haveWanted = keepHave;
    }

    /**
     * The render transform at the given screen size: {pivot x/y, drawn pivot x/y, scale}.
     */
    public float[] transform(float screenW, float screenH) {
        // Every transform query may swap profiles and clamp the group as a side effect.
        syncProfile();
        if (isLinked()) {
            // When linked, the offset is ignored and the pivot is drawn wherever the Follow maps
            // it.
            float[] p = follow.pivot(screenW, screenH);
            float[] q = follow.map(p[0], p[1], screenW, screenH);
            return new float[] { p[0], p[1], q[0], q[1], scale };
        }
        float[] a = geometry.anchor(screenW, screenH);
        // Anchor (100,200), offset (10,-5) and scale 2 map native (110,210) to (130,215).
        return new float[] { a[0], a[1], a[0] + offsetX, a[1] + offsetY, scale };
    }

    /** Maps a native point into the scaled/moved space (where the user sees it). */
    public float[] mapPoint(float x, float y, float screenW, float screenH) {
        float[] t = transform(screenW, screenH);
        // Scale is taken about the pivot, then the pivot moves to its drawn position.
        return new float[] { t[2] + t[4] * (x - t[0]), t[3] + t[4] * (y - t[1]) };
    }

    /** Bounding box {x0,y0,x1,y1} of the geometry box under the current transform. */
    public float[] bounds(float screenW, float screenH) {
        float[] t = transform(screenW, screenH);
        float[] b = geometry.box(screenW, screenH);
        return new float[] { t[2] + t[4] * (b[0] - t[0]), t[3] + t[4] * (b[1] - t[1]),
                t[2] + t[4] * (b[2] - t[0]), t[3] + t[4] * (b[3] - t[1]) };
    }

    /** Pushes the group matrix; returns false when the transform is the identity and nothing was pushed. */
    public boolean push(GuiGraphicsExtractor graphics, float screenW, float screenH) {
        float[] t = transform(screenW, screenH);
        // Nothing is pushed for the identity, so end must pop only when this returned true.
        if (t[0] == t[2] && t[1] == t[3] && t[4] == 1f) return false;
        // The pose applies these in reverse to a point: subtract the pivot, scale, then add the
        // drawn position.
        graphics.pose().pushMatrix();
        graphics.pose().translate(t[2], t[3]);
        graphics.pose().scale(t[4], t[4]);
        graphics.pose().translate(-t[0], -t[1]);
        return true;
    }

    /** Opens the group's drop and matrix and pushes its ambient alpha onto {@link PixelCrossHudAlpha}. */
    private void begin(GuiGraphicsExtractor graphics) {
        float alpha = 1f;
        float drop = 0f;
        if (usesAutoHide) {
            PixelCrossAutoHide.frameUpdate();
            alpha = PixelCrossAutoHide.spectatorAlpha();
            drop = PixelCrossAutoHide.spectatorDrop();
        } else if (followsHotbarDrop && isLinked()) {
            PixelCrossAutoHide.frameUpdate();
            drop = PixelCrossAutoHide.hotbarDrop();
        }
        // The alpha is pushed before either matrix, and end pops it after both are gone.
        previousAlpha = PixelCrossHudAlpha.push(alpha);
        // The drop matrix sits outside the group matrix, so the drop is in screen units and is not
        // scaled.
        droppedPose = drop > 0f;
        if (droppedPose) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(0f, drop);
        }
        Window window = Minecraft.getInstance().getWindow();
        pushed = push(graphics, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    private void end(GuiGraphicsExtractor graphics) {
        // Pop in the reverse order of begin: the group matrix first, then the drop.
        if (pushed) {
            graphics.pose().popMatrix();
            pushed = false;
        }
        if (droppedPose) {
            graphics.pose().popMatrix();
            droppedPose = false;
        }
        PixelCrossHudAlpha.pop(previousAlpha);
    }

    /** Cuts the chain: the group keeps its CURRENT on-screen position and becomes freestanding. */
    public void unlinkKeepingPosition(float screenW, float screenH) {
        if (!isLinked()) return;
        float[] t = transform(screenW, screenH);
        float[] a = geometry.anchor(screenW, screenH);
        // This is where the anchor is drawn now. Its delta from the native anchor becomes the
        // unlinked offset. Scale is kept.
        float qx = t[2] + t[4] * (a[0] - t[0]);
        float qy = t[3] + t[4] * (a[1] - t[1]);
        // Rounding to whole pixels can shift the group by up to half a pixel.
        offsetX = Math.round(qx - a[0]);
        offsetY = Math.round(qy - a[1]);
        linked = false;
    }

    /**
     * Shifts an unlinked group's offset so its scaled box lies on screen. An axis on which the
     * box is larger than the screen is left alone.
     */
    public void clampToScreen(float screenW, float screenH) {
        if (isLinked()) return;
        float[] b = bounds(screenW, screenH);
        // If the box is wider than the screen, no offset can fit it, so that axis is skipped.
        if (b[2] - b[0] <= screenW) {
            // ceil makes an integer shift cover the full overflow. For example, b[0] = -2.3 moves
            // the offset by 3.
            if (b[0] < 0) offsetX += (int) Math.ceil(-b[0]);
            else if (b[2] > screenW) offsetX -= (int) Math.ceil(b[2] - screenW);
        }
        if (b[3] - b[1] <= screenH) {
            if (b[1] < 0) offsetY += (int) Math.ceil(-b[1]);
            else if (b[3] > screenH) offsetY -= (int) Math.ceil(b[3] - screenH);
        }
    }

    /** Snaps the group back onto the default layout. */
    public void reset() {
        offsetX = 0;
        offsetY = 0;
        scale = 1f;
        linked = defaultLinked;
        // Every stashed profile too, so the reset survives the next profile swap.
        for (int i = 0; i < 2; i++) {
            stashX[i] = 0;
            stashY[i] = 0;
            stashScale[i] = 1f;
            stashLinked[i] = defaultLinked;
        }
    }

    /** Records the current offsets (and the other profile's stashed offsets) as the wanted position. */
    void captureWanted() {
        wantedX = offsetX;
        wantedY = offsetY;
        haveWanted = true;
        int other = 1 - activeProfile;
        // The inactive profile's wanted position is its stashed offset.
        stashWantedX[other] = stashX[other];
        stashWantedY[other] = stashY[other];
        stashHaveWanted[other] = true;
    }

    /** Moves the group back to the captured wanted position, if any. */
    void restoreWanted() {
        // Does nothing when no wanted position was captured.
        if (haveWanted) {
            offsetX = wantedX;
            offsetY = wantedY;
        }
    }

    void save(Properties props) {
        // Stash first so the active profile's live values are written.
        stash(activeProfile);
        int profiles = profileSelector != null ? 2 : 1;
        for (int i = 0; i < profiles; i++) {
            // Profile 1 uses keys such as "hud.<key>.creative.x"; profile 0 has no infix.
            String p = "hud." + key + "." + (i == 1 ? "creative." : "");
            // A captured wanted position is saved in place of the live one.
            props.setProperty(p + "x", Integer.toString(stashHaveWanted[i] ? stashWantedX[i] : stashX[i]));
            props.setProperty(p + "y", Integer.toString(stashHaveWanted[i] ? stashWantedY[i] : stashY[i]));
            props.setProperty(p + "scale", Float.toString(stashScale[i]));
            // The linked flag is written only for groups that can link.
            if (linkable) props.setProperty(p + "linked", Boolean.toString(stashLinked[i]));
        }
    }

    void load(Properties props) {
        // Stash first so keys missing from props fall back to the live values.
        stash(activeProfile);
        int profiles = profileSelector != null ? 2 : 1;
        for (int i = 0; i < profiles; i++) {
            String p = "hud." + key + "." + (i == 1 ? "creative." : "");
            stashX[i] = PixelCrossConfig.parseIntSafe(props.getProperty(p + "x"), stashX[i]);
            stashY[i] = PixelCrossConfig.parseIntSafe(props.getProperty(p + "y"), stashY[i]);
            float sc = PixelCrossConfig.parseFloatSafe(props.getProperty(p + "scale"), stashScale[i]);
            // Scale is kept within 0.5-2.0. For example, a stored 3 loads as 2.0.
            stashScale[i] = Math.max(PixelCrossConfig.MIN_HOTBAR_SCALE, Math.min(PixelCrossConfig.MAX_HOTBAR_SCALE, sc));
            if (linkable) {
                stashLinked[i] = Boolean.parseBoolean(props.getProperty(p + "linked",
                        Boolean.toString(defaultLinked)));
            }
            // Loaded values replace any captured wanted position, so the next save writes these
            // values.
            stashHaveWanted[i] = false;
        }
        // Makes the loaded values of the active profile live.
        unstash(activeProfile);
    }

    /** Displayed anchor and box of a group at the given screen size. */
    public interface Geometry {
        /**
         * Returns {x, y}.
         */
        float[] anchor(float baseW, float baseH);
        /**
         * Returns {x0, y0, x1, y1} in native coordinates.
         */
        float[] box(float baseW, float baseH);
    }

    /** Where a linked group's pivot sits and where it is drawn. */
    public interface Follow {
        /** The pivot point at the given screen size. */
        float[] pivot(float screenW, float screenH);

        /** Maps a pivot point to the position it is drawn at. */
        float[] map(float bx, float by, float screenW, float screenH);
    }
}
