/*
 * Plays a short entrance animation (fade, fade and slide, or fade and scale pop) on HUD text such
 * as the held-item name, the action bar and the spectator hint. Each Site tracks its own text and
 * timing. draw asks the site for progress and wraps the caller's own draw in an alpha and pose
 * push that is always undone. tick pauses another hotbar mod's matching animations through
 * reflection while ours is on, and restores them afterwards.
 */
package com.sollabex.pixelcross;

import java.lang.reflect.Field;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class PixelCrossTextAnim {
	private PixelCrossTextAnim() {}

	private static final long GAP_NANOS = 150_000_000L;
	private static final float SLIDE_PX = 8f;

	public static final class Site {

		private String lastText = "";
		private long lastDrawNanos = 0L;
		private long startNanos = 0L;

		/**
		 * The clock restarts when the text changes or the site went undrawn for over 150 ms, so
		 * showing the same text again replays the animation; the result is clamped to 0..1.
		 */
		float progress(Component text) {
			long now = System.nanoTime();
			String s = text.getString();

			if (!s.equals(lastText) || (now - lastDrawNanos) > GAP_NANOS) {
				startNanos = now;
			}
			lastText = s;
			lastDrawNanos = now;

			float ms = (now - startNanos) / 1_000_000f;
			float t = ms / PixelCrossConfig.textAnimMs;
			return Math.max(0f, Math.min(1f, t));
		}
	}

	public static final Site ITEM_NAME = new Site();
	public static final Site ACTION_BAR = new Site();
	public static final Site SPECTATOR_HINT = new Site();

	public interface Draw {
		void draw(int x, int y, int color);
	}

	/**
	 * Mode 0 and finished animations draw untouched. Mode 2 slides up from 8 px below as it fades
	 * in; mode 3 scales from 0.5 to 1 about the text centre, taking y + 4 as the vertical middle.
	 */
	public static void draw(Site site, GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int width, int color, Draw original) {
		int mode = PixelCrossConfig.textAnim;

		if (mode == 0) {
			original.draw(x, y, color);
			return;
		}

		float t = site.progress(text);

		if (t >= 1f) {
			original.draw(x, y, color);
			return;
		}

		float fade = easeOut(t);
		float previousAlpha = PixelCrossHudAlpha.push(fade);
		graphics.pose().pushMatrix();

		try {
			if (mode == 2) {
				graphics.pose().translate(0f, (1f - fade) * SLIDE_PX);
			} else if (mode == 3) {
				float s = 0.5f + 0.5f * easeOutBack(t);
				float cx = x + width / 2f;
				float cy = y + 4f;

				graphics.pose().translate(cx, cy);
				graphics.pose().scale(s, s);
				graphics.pose().translate(-cx, -cy);
			}

			original.draw(x, y, color);
		} finally {
			graphics.pose().popMatrix();
			PixelCrossHudAlpha.pop(previousAlpha);
		}
	}

	/**
	 * Quadratic ease-out, e.g. t = 0.5 gives 0.75.
	 */
	private static float easeOut(float t) {
		return 1f - (1f - t) * (1f - t);
	}

	/**
	 * Runs from 0 at t = 0 to 1 at t = 1 but overshoots in between, e.g. t = 0.8 gives about 1.05,
	 * so the mode 3 scale briefly exceeds 1.
	 */
	private static float easeOutBack(float t) {
		float c1 = 1.70158f;
		float c3 = c1 + 1f;
		float u = t - 1f;

		return 1f + c3 * u * u * u + c1 * u * u;
	}

	private static boolean compatResolved = false;

	private static Field immersiveTooltip;
	private static Field immersiveOverlay;

	private static Boolean savedTooltip = null;
	private static Boolean savedOverlay = null;

	static void tick() {
		resolveCompat();

		boolean ours = PixelCrossConfig.textAnim != 0;
		savedTooltip = pause(immersiveTooltip, ours, savedTooltip);
		savedOverlay = pause(immersiveOverlay, ours, savedOverlay);
	}

	/**
	 * On the first pause the field's value is saved and then forced false; once ours is off, the
	 * saved value is written back and cleared. Failures keep the saved value.
	 */
	private static Boolean pause(Field field, boolean ours, Boolean saved) {
		if (field == null) return null;

		try {
			if (ours) {
				if (saved == null) saved = field.getBoolean(null);

				if (field.getBoolean(null)) field.setBoolean(null, false);
			} else if (saved != null) {
				field.setBoolean(null, saved);
				saved = null;
			}

			return saved;
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return saved;
		}
	}

	/**
	 * Looks up the fields only once; if the mod is absent or the lookup fails they stay null and
	 * pause does nothing.
	 */
	private static void resolveCompat() {
		if (compatResolved) return;

		compatResolved = true;

		if (!FabricLoader.getInstance().isModLoaded("immersive-hotbar")) return;

		try {
			Class<?> config = Class.forName("derp.immersivehotbar.config.ImmersiveHotbarConfig");

			immersiveTooltip = config.getField("immersiveToolTip");
			immersiveOverlay = config.getField("animateOverlayMessages");
		} catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
			immersiveTooltip = null;
			immersiveOverlay = null;
		}
	}
}
