/*
 * Moves, scales and fades the vanilla status bar group (armor, health, food, air, mount health,
 * info bar, experience level) as one block around a pivot. register wraps each of those HUD
 * elements with a begin hook before it and an end hook after it. begin pushes an alpha and up to
 * three pose matrices and records how many, and end pops that many, so every begin must be paired
 * with its end. transform supplies the pivot-to-target mapping shared by pushTransform, bounds,
 * unlinkKeepingPosition, clampToScreen and the editor ghosts, with offsets held in
 * PixelCrossConfig.
 */
package com.sollabex.pixelcross;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudStatusBarHeightRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;

public final class PixelCrossStatusBars {
	private PixelCrossStatusBars() {}

	/**
	 * Each element gets its own begin/end pair, so the transform is pushed and popped around every
	 * single bar rather than once for the group; hook ids include the element path to keep them
	 * distinct.
	 */
	static void register() {
		for (Identifier id : ELEMENTS) {
			HudElementRegistry.attachElementBefore(id,
					Identifier.fromNamespaceAndPath("pixelcross", "bars_begin_" + id.getPath()),
					(graphics, deltaTracker) -> begin(graphics));

			HudElementRegistry.attachElementAfter(id,
					Identifier.fromNamespaceAndPath("pixelcross", "bars_end_" + id.getPath()),
					(graphics, deltaTracker) -> end(graphics));
		}

	}

	/**
	 * Returns {pivotX, pivotY, targetX, targetY, scale}; a point p is drawn at target + scale * (p
	 * - pivot). When linked, the pivot sits 22 px above the bottom and the target follows the
	 * hotbar offsets and scale, e.g. hotbarScale 1 with zero offsets gives qy = H - 11 - 11 = H -
	 * 22 = py, so only statusScale changes anything. When unlinked, the pivot is the group centre
	 * and the target is that centre plus the status offsets.
	 */
	public static float[] transform(float screenW, float screenH) {
		final float cx = screenW / 2f;
		final float s = PixelCrossConfig.statusScale;

		if (PixelCrossConfig.statusLinked) {
			float half = 11f;
			float px = cx;
			float py = screenH - 22f;
			float qx = cx + PixelCrossConfig.hotbarOffsetX;
			float qy = screenH - half + PixelCrossConfig.hotbarOffsetY - half * PixelCrossConfig.hotbarScale;

			return new float[]{px, py, qx, qy, s};
		}
		float px = cx;
		float py = groupCenterY(screenH);

		return new float[]{px, py, px + PixelCrossConfig.statusOffsetX, py + PixelCrossConfig.statusOffsetY, s};
	}

	public static final int GROUP_W = 182;

	public static final int TOP_FROM_BOTTOM = 49;
	public static final int BOTTOM_FROM_BOTTOM = 24;

	private static final int ROW_H = 10;

	/**
	 * Midpoint of the default group between 49 and 24 px from the bottom: (49 + 24) / 2 = 36.5.
	 */
	public static float groupCenterY(float screenH) {
		return screenH - 36.5f;
	}

	/**
	 * Maps the unscaled group rectangle (182 px wide, from the visible top down to 24 px above the
	 * bottom) through the same formula as pushTransform, returning {left, top, right, bottom} in
	 * screen space.
	 */
	public static float[] bounds(float screenW, float screenH) {
		float[] t = transform(screenW, screenH);
		float cx = screenW / 2f;

		float left = t[2] + t[4] * ((cx - GROUP_W / 2f) - t[0]);
		float right = t[2] + t[4] * ((cx + GROUP_W / 2f) - t[0]);
		float top = t[3] + t[4] * (visibleTop(screenH) - t[1]);
		float bottom = t[3] + t[4] * (screenH - BOTTOM_FROM_BOTTOM - t[1]);

		return new float[]{left, top, right, bottom};
	}

	/**
	 * The registered heights include the armor and air rows; a row that is not showing (no armor,
	 * or full air out of water) is taken off as one 10 px row, unless the editor preview forces
	 * both rows on. With no player, or if a height lookup throws, it falls back to 49 px.
	 */
	private static float visibleTop(float screenH) {
		try {
			Player player = Minecraft.getInstance().player;

			if (player != null) {
				boolean armorShown = editorPreview || player.getArmorValue() > 0;
				boolean airShown = editorPreview || isAirShowing(player);

				int left = HudStatusBarHeightRegistry.getHeight(VanillaHudElements.ARMOR_BAR) - (armorShown ? 0 : ROW_H);
				int right = HudStatusBarHeightRegistry.getHeight(VanillaHudElements.AIR_BAR) - (airShown ? 0 : ROW_H);

				return screenH - Math.max(left, right);
			}
		} catch (RuntimeException ignored) {
			return screenH - TOP_FROM_BOTTOM;
		}

		return screenH - TOP_FROM_BOTTOM;
	}

	/**
	 * Computes where the group centre is drawn under the current transform, then stores offsets so
	 * the unlinked transform (pivot = centre, target = centre + offset, same scale) puts it at
	 * that spot; rounding to whole pixels can shift it by up to half a pixel.
	 */
	public static void unlinkKeepingPosition(int screenW, int screenH) {
		float[] t = transform(screenW, screenH);
		float cx = screenW / 2f;
		float cy = groupCenterY(screenH);
		float drawnX = t[2] + t[4] * (cx - t[0]);
		float drawnY = t[3] + t[4] * (cy - t[1]);

		PixelCrossConfig.statusOffsetX = Math.round(drawnX - cx);
		PixelCrossConfig.statusOffsetY = Math.round(drawnY - cy);
		PixelCrossConfig.statusLinked = false;
	}

	/**
	 * Only unlinked groups are moved, and only on an axis where the scaled group fits on screen;
	 * overflow is rounded up, so e.g. a left edge at -3.2 adds 4 to statusOffsetX.
	 */
	public static void clampToScreen(int screenW, int screenH) {
		if (PixelCrossConfig.statusLinked) return;

		float[] b = bounds(screenW, screenH);

		if ((b[2] - b[0]) <= screenW) {
			if (b[0] < 0) {
				PixelCrossConfig.statusOffsetX += (int) Math.ceil(-b[0]);
			} else if (b[2] > screenW) {
				PixelCrossConfig.statusOffsetX -= (int) Math.ceil(b[2] - screenW);
			}
		}

		if ((b[3] - b[1]) <= screenH) {
			if (b[1] < 0) {
				PixelCrossConfig.statusOffsetY += (int) Math.ceil(-b[1]);
			} else if (b[3] > screenH) {
				PixelCrossConfig.statusOffsetY -= (int) Math.ceil(b[3] - screenH);
			}
		}
	}

	/**
	 * The air row shows when the eyes are in water or air is below maximum.
	 */
	private static boolean isAirShowing(Player player) {
		return player.isEyeInFluid(FluidTags.WATER) || player.getAirSupply() < player.getMaxAirSupply();
	}

	private static int heightOf(Identifier id, int fallback) {
		try {
			return HudStatusBarHeightRegistry.getHeight(id);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static final float GHOST_ALPHA = 0.5f;
	private static final Identifier HEART_CONTAINER = Identifier.withDefaultNamespace("hud/heart/container");
	private static final Identifier HEART_FULL = Identifier.withDefaultNamespace("hud/heart/full");
	private static final Identifier ARMOR_FULL = Identifier.withDefaultNamespace("hud/armor_full");
	private static final Identifier FOOD_EMPTY = Identifier.withDefaultNamespace("hud/food_empty");
	private static final Identifier FOOD_FULL = Identifier.withDefaultNamespace("hud/food_full");
	private static final Identifier AIR = Identifier.withDefaultNamespace("hud/air");
	private static final Identifier XP_BACKGROUND = Identifier.withDefaultNamespace("hud/experience_bar_background");

	/**
	 * Draws half-transparent placeholders for rows the HUD would not show, under the same
	 * transform as the real bars, so the editor shows the whole group. Outside survival (player
	 * can't be hurt), hearts, food and the xp bar are ghosted; armor and air are ghosted whenever
	 * they are not shown.
	 */
	public static void drawEditorGhosts(GuiGraphicsExtractor graphics, int screenW, int screenH) {
		if (editorHidden) return;

		Minecraft client = Minecraft.getInstance();
		Player player = client.player;

		if (player == null) return;

		boolean survival = client.gameMode != null && client.gameMode.canHurtPlayer();
		boolean armorShown = survival && player.getArmorValue() > 0;
		boolean airShown = survival && isAirShowing(player);
		int cx = screenW / 2;
		int left = cx - GROUP_W / 2;
		int right = cx + GROUP_W / 2;
		int barsY = screenH - 39;
		int armorY = screenH - heightOf(VanillaHudElements.ARMOR_BAR, TOP_FROM_BOTTOM);
		int airY = screenH - heightOf(VanillaHudElements.AIR_BAR, TOP_FROM_BOTTOM);
		boolean transformed = pushTransform(graphics, screenW, screenH);

		try {
			// Ten icons per row at 8 px steps: hearts and armor run rightwards from the left edge,
			// food and air leftwards from the right edge, and the 9 px icons overlap by one pixel.
			for (int i = 0; i < 10; i++) {
				int leftX = left + i * 8;
				int rightX = right - i * 8 - 9;

				if (!survival) {
					ghost(graphics, HEART_CONTAINER, leftX, barsY, 9, 9);
					ghost(graphics, HEART_FULL, leftX, barsY, 9, 9);
					ghost(graphics, FOOD_EMPTY, rightX, barsY, 9, 9);
					ghost(graphics, FOOD_FULL, rightX, barsY, 9, 9);
				}

				if (!armorShown) ghost(graphics, ARMOR_FULL, leftX, armorY, 9, 9);
				if (!airShown) ghost(graphics, AIR, rightX, airY, 9, 9);
			}

			if (!survival) ghost(graphics, XP_BACKGROUND, left, screenH - 29, GROUP_W, 5);
		} finally {
			// Pops only when pushTransform actually pushed, keeping the pose stack balanced even
			// if drawing throws.
			if (transformed) graphics.pose().popMatrix();
		}
	}

	private static void ghost(GuiGraphicsExtractor graphics, Identifier sprite, int x, int y, int w, int h) {
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, w, h, GHOST_ALPHA);
	}

	private static boolean pushTransform(GuiGraphicsExtractor graphics, float screenW, float screenH) {
		float[] t = transform(screenW, screenH);
		// Skips the push when the mapping is within 0.001 of identity, and reports that so callers
		// pop only what was pushed.
		if (isIdentity(t)) return false;

		graphics.pose().pushMatrix();
		graphics.pose().translate(t[2], t[3]);
		graphics.pose().scale(t[4], t[4]);
		graphics.pose().translate(-t[0], -t[1]);

		return true;
	}

	private static boolean isIdentity(float[] t) {
		return Math.abs(t[0] - t[2]) < 0.001f
				&& Math.abs(t[1] - t[3]) < 0.001f
				&& Math.abs(t[4] - 1f) < 0.001f;
	}

	private static final Identifier[] ELEMENTS = new Identifier[]{
		VanillaHudElements.ARMOR_BAR, VanillaHudElements.HEALTH_BAR,
		VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR,
		VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR,
		VanillaHudElements.EXPERIENCE_LEVEL
	};

	public static boolean editorPreview = false;

	public static boolean editorHidden = false;

	/**
	 * FRAMES holds the pop count for each open begin and PREVIOUS_ALPHA the alpha to restore; both
	 * are used as LIFO stacks via push/poll, so nested begin/end pairs unwind in order.
	 */
	private static final ArrayDeque<int[]> FRAMES = new ArrayDeque<>();
	private static final ArrayDeque<Float> PREVIOUS_ALPHA = new ArrayDeque<>();

	public static void begin(GuiGraphicsExtractor graphics) {
		// More than 16 open frames means end calls went missing; both stacks are dropped so they
		// cannot grow without bound.
		if (FRAMES.size() > 16) {
			FRAMES.clear();
			PREVIOUS_ALPHA.clear();
		}

		PixelCrossAutoHide.frameUpdate();

		Player player = Minecraft.getInstance().player;
		boolean spectator = player != null && player.isSpectator();
		float alpha = spectator ? PixelCrossAutoHide.spectatorAlpha() : PixelCrossAutoHide.hotbarAlpha();
		// The auto-hide drop only shifts the bars while they are linked to the hotbar.
		float drop = !PixelCrossConfig.statusLinked ? 0f : spectator ? PixelCrossAutoHide.spectatorDrop() : PixelCrossAutoHide.hotbarDrop();

		PREVIOUS_ALPHA.push(PixelCrossHudAlpha.push(alpha));

		int pops = 0;

		if (drop > 0f) {
			graphics.pose().pushMatrix();
			graphics.pose().translate(0f, drop);
			pops++;
		}

		if (editorHidden) {
			graphics.pose().pushMatrix();
			// Hiding is done by translating far off screen rather than skipping the draw, so the
			// wrapped element still renders and its end hook still runs.
			graphics.pose().translate(-100000f, -100000f);
			pops++;
		} else {
			Minecraft client = Minecraft.getInstance();
			Window window = client.getWindow();

			if (pushTransform(graphics, window.getGuiScaledWidth(), window.getGuiScaledHeight())) {
				pops++;
			}
		}

		FRAMES.push(new int[]{pops});
	}

	public static void end(GuiGraphicsExtractor graphics) {
		// An end with no matching begin does nothing; the alpha falls back to 1 if its stack is
		// empty.
		int[] frame = FRAMES.poll();

		if (frame == null) return;

		for (int i = 0; i < frame[0]; i++) {
			graphics.pose().popMatrix();
		}

		Float previous = PREVIOUS_ALPHA.poll();

		PixelCrossHudAlpha.pop(previous != null ? previous : 1f);
	}
}
