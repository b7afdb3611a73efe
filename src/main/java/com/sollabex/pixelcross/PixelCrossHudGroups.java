package com.sollabex.pixelcross;

import java.util.List;
import java.util.Properties;

import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/**
 * Concrete HUD-element groups and their translucent editor previews.
 */
public final class PixelCrossHudGroups {
  private PixelCrossHudGroups() {}

  /**
   * The flags are assigned before the loop, so no group is registered before they are set.
   */
  static void register() {
    // the spectator groups use auto-hide
    SPECTATOR.usesAutoHide = true;
    SPECTATOR_TEXT.usesAutoHide = true;
    // only the text group follows the hotbar drop
    TEXT.followsHotbarDrop = true;
    // Groups register in the order of ALL.
    for (PixelCrossHudGroup g : ALL) g.register();
  }

  /**
   * Maps point (px, py) through the hotbar's current transform: the status-bar
   * fold when linked, otherwise the hotbar's offset and scale around its center.
   */
  static float[] followPoint(float px, float py, float gw, float gh) {
    if (PixelCrossConfig.statusLinked) {
      float[] t = PixelCrossStatusBars.transform(gw, gh);
      // t[0], t[1] is the source pivot, t[2], t[3] where it lands, and t[4] the scale, so x' =
      // t[2] + t[4] * (px - t[0]).
      return new float[] {t[2] + t[4] * (px - t[0]), t[3] + t[4] * (py - t[1])};
    }
    // Unlinked, the point scales around the hotbar's center and then shifts by the offset. With
    // gw=320, gh=240, scale 2 and no offset, (69, 218) maps to (-22, 207).
    float cx = gw / 2f, cy = gh - 11f;
    float s = PixelCrossConfig.hotbarScale;
    return new float[] {
        cx + PixelCrossConfig.hotbarOffsetX + s * (px - cx),
        cy + PixelCrossConfig.hotbarOffsetY + s * (py - cy)
    };
  }

  /**
   * Whether the health/hunger bars are drawn: true unless the game mode can't
   * hurt the player.
   */
  public static boolean barsShown() {
    Minecraft mc = Minecraft.getInstance();
    // With no game mode (null), the bars count as shown, so the layout stays non-creative.
    return mc.gameMode == null || mc.gameMode.canHurtPlayer();
  }

  /** Item-name y: hudHeight - 59, 14 lower in the creative layout. */
  private static float itemNameY(float gh) {
    // With gh=240 this is 181, or 195 in the creative layout.
    return gh - 59 + (creativeLayout() ? 14 : 0);
  }

  /** Placeholder texts for the previews. */
  private static final Component BOSS_NAME =
      Component.translatable("entity.minecraft.ender_dragon");
  private static final Component SPECTATOR_HINT =
      Component.translatable("spectatorMenu.teleport");

  private static Component heldItemName() {
    // Falls back to a diamond sword name when there is no player, the main hand is empty, or the
    // lookup throws.
    try {
      Player p = Minecraft.getInstance().player;
      if (p != null && !p.getMainHandItem().isEmpty()) {
        return p.getMainHandItem().getHoverName();
      }
    } catch (RuntimeException ignored) {
    }
    return Component.translatable("item.minecraft.diamond_sword");
  }

  private static int textWidth(Component c) {
    try {
      return Minecraft.getInstance().font.width(c);
    } catch (RuntimeException e) {
      // If the font can't measure, 60 is used as the width so the box still has a size.
      return 60;
    }
  }

  /**
   * Live {good, bad} counts from the player's active effects, for the box of
   * {@link #EFFECTS}. An effect counts if it shows an icon; beneficial → good,
   * otherwise bad. None → three placeholder icons.
   */
  private static int[] effectRows() {
    int good = 0;
    int bad = 0;
    try {
      Player p = Minecraft.getInstance().player;
      if (p != null) {
        for (MobEffectInstance e : p.getActiveEffects()) {
          // Effects with a hidden icon are not counted in either total.
          if (!e.showIcon()) continue;
          if (e.getEffect().value().isBeneficial()) good++;
          else bad++;
        }
      }
    } catch (RuntimeException ignored) {
      // A failure partway through the loop drops any partial counts, so the placeholder below is
      // used.
      good = 0;
      bad = 0;
    }
    // The {3, 0} placeholder matches the three empty slots drawn by drawNormalGhosts.
    return (good == 0 && bad == 0) ? new int[] {3, 0} : new int[] {good, bad};
  }

  // ==================================================================
  // Groups
  // ==================================================================

  /** Follows the hotbar from just above the status bars. */
  private static final PixelCrossHudGroup.Follow ABOVE_BARS =
      new PixelCrossHudGroup.Follow() {
        @Override
        public float[] pivot(float gw, float gh) {
          // Pivot is 49 above the bottom, just above the status bars.
          return new float[] {gw / 2f, gh - 49};
        }
        @Override
        public float[] map(float px, float py, float gw, float gh) {
          return PixelCrossHudGroups.followPoint(px, py, gw, gh);
        }
      };

  // Held-item name and overlay message; the creative layout selects the
  // alternate footprint.
  public static final PixelCrossHudGroup TEXT =
      new PixelCrossHudGroup("text", ABOVE_BARS, true,
          () -> PixelCrossHudGroups.creativeLayout() ? 1 : 0,
          new PixelCrossHudGroup.Geometry() {
            @Override
            public float[] anchor(float gw, float gh) {
              return new float[] {gw / 2f, gh - 61};
            }
            @Override
            public float[] box(float gw, float gh) {
              // Example: a text width of 80 gives half 41; with gw=320 and gh=240 the box is {119,
              // 180, 201, 190}.
              float half = PixelCrossHudGroups.textWidth(
                      PixelCrossHudGroups.heldItemName())
                  / 2f + 1f;
              float t = itemNameY(gh);
              // One pixel of margin above the text line and nine below it.
              return new float[] {gw / 2f - half, t - 1f, gw / 2f + half, t + 9f};
            }
          },
          VanillaHudElements.HELD_ITEM_TOOLTIP, VanillaHudElements.OVERLAY_MESSAGE);

  /**
   * Status effects, anchored at the top-right screen corner; the box follows
   * the live effect counts.
   */
  public static final PixelCrossHudGroup EFFECTS =
      new PixelCrossHudGroup("effects", null, false, new PixelCrossHudGroup.Geometry() {
        @Override
        public float[] anchor(float gw, float gh) {
          // The top-right corner of the screen.
          return new float[] {gw, 0f};
        }
        @Override
        public float[] box(float gw, float gh) {
          int[] rows = PixelCrossHudGroups.effectRows();
          return PixelCrossEffectsLayout.box(gw, gh, rows[0], rows[1]);
        }
      }, VanillaHudElements.MOB_EFFECTS);

  /** Boss bar, anchored at the top center of the screen. */
  public static final PixelCrossHudGroup BOSS =
      new PixelCrossHudGroup("boss", null, false, new PixelCrossHudGroup.Geometry() {
        @Override
        public float[] anchor(float gw, float gh) {
          return new float[] {gw / 2f, 0f};
        }
        @Override
        public float[] box(float gw, float gh) {
          // 182 wide, from y 2 to 17, covering the name at y 3 and the bar at y 12–17 drawn in
          // drawNormalGhosts.
          return new float[] {gw / 2f - HALF_W, 2f, gw / 2f + HALF_W, 17f};
        }
      }, VanillaHudElements.BOSS_BAR);

  /** Spectator hotbar, anchored at the bottom center of the screen. */
  public static final PixelCrossHudGroup SPECTATOR =
      new PixelCrossHudGroup("spectator", null, false, new PixelCrossHudGroup.Geometry() {
        @Override
        public float[] anchor(float gw, float gh) {
          return new float[] {gw / 2f, gh - 11f};
        }
        @Override
        public float[] box(float gw, float gh) {
          // The 22-high bottom strip that the spectator hotbar occupies.
          return new float[] {gw / 2f - HALF_W, gh - 22f, gw / 2f + HALF_W, gh};
        }
      }, VanillaHudElements.SPECTATOR_MENU);

  /** Follows the spectator hotbar group's transform from its top edge. */
  private static final PixelCrossHudGroup.Follow ON_SPECTATOR_HOTBAR =
      new PixelCrossHudGroup.Follow() {
        @Override
        public float[] pivot(float gw, float gh) {
          // Pivot on the spectator hotbar's top edge (gh - 22).
          return new float[] {gw / 2f, gh - 22};
        }
        @Override
        public float[] map(float px, float py, float gw, float gh) {
          // Uses SPECTATOR's mapping, so the text moves with that group rather than with the
          // normal hotbar.
          return PixelCrossHudGroups.SPECTATOR.mapPoint(px, py, gw, gh);
        }
      };

  // The spectator menu's hint text and tooltip, above the spectator hotbar.
  public static final PixelCrossHudGroup SPECTATOR_TEXT =
      new PixelCrossHudGroup("spectator_text", ON_SPECTATOR_HOTBAR, true,
          new PixelCrossHudGroup.Geometry() {
            @Override
            public float[] anchor(float gw, float gh) {
              return new float[] {gw / 2f, gh - 31f};
            }
            @Override
            public float[] box(float gw, float gh) {
              float half = PixelCrossHudGroups.textWidth(PixelCrossHudGroups.SPECTATOR_HINT)
                  / 2f + 1f;
              // Spans gh-36 to gh-26, around the hint drawn at h - 35 in drawSpectatorGhost.
              return new float[] {gw / 2f - half, gh - 36f, gw / 2f + half, gh - 26f};
            }
          }, VanillaHudElements.SPECTATOR_TOOLTIP);

  /** All groups, in registration order. */
  public static final List<PixelCrossHudGroup> ALL = List.of(
      TEXT, EFFECTS, BOSS, SPECTATOR, SPECTATOR_TEXT);

  private static final int HALF_W = 91;
  /**
   * An alpha byte of 0x80 is about half, matching GHOST_ALPHA for sprites.
   */
  private static final int GHOST_TEXT_COLOR = 0x80FFFFFF;
  private static final float GHOST_ALPHA = 0.5F;
  private static final Identifier EFFECT_BACKGROUND =
      Identifier.withDefaultNamespace("hud/effect_background");

  private static final Identifier BOSS_BACKGROUND =
      Identifier.withDefaultNamespace("boss_bar/purple_background");

  /**
   * Draws translucent placeholders of the normal HUD for the editor: the
   * hotbar while spectating, the held-item name, empty effect slots when no
   * effects are active, and a boss bar.
   */
  public static void drawNormalGhosts(GuiGraphicsExtractor graphics, int w, int h) {
    Minecraft mc = Minecraft.getInstance();
    Font font = mc.font;
    Player p = mc.player;

    // hotbar ghost while spectating, drawn with the hotbar's offset and scale
    if (p != null && p.isSpectator()) {
      graphics.pose().pushMatrix();
      try {
        // Same transform as the unlinked branch of followPoint: scale around (w/2, h-11), then
        // apply the hotbar offset.
        float cx = w / 2f, cy = h - 11f;
        graphics.pose().translate(cx + PixelCrossConfig.hotbarOffsetX,
            cy + PixelCrossConfig.hotbarOffsetY);
        graphics.pose().scale(PixelCrossConfig.hotbarScale, PixelCrossConfig.hotbarScale);
        graphics.pose().translate(-cx, -cy);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR,
            w / 2 - HALF_W, h - 22, 182, 22, GHOST_ALPHA);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
            HOTBAR_SELECTION,
            w / 2 - HALF_W - 1, h - 23, 24, 23, GHOST_ALPHA);
      } finally {
        graphics.pose().popMatrix();
      }
    }

    // held-item name
    boolean pushed = TEXT.push(graphics, w, h);
    try {
      graphics.centeredText(font, heldItemName(), w / 2, (int) itemNameY(h), GHOST_TEXT_COLOR);
    } finally {
      if (pushed) graphics.pose().popMatrix();
    }

    // three empty effect backgrounds, only when no effects are active
    if (p == null || p.getActiveEffects().isEmpty()) {
      pushed = EFFECTS.push(graphics, w, h);
      try {
        final int[] d = PixelCrossEffectsLayout.directions(w, h);
        for (int i = 0; i < 3; i++) {
          // Draws slots 0–2, matching the three placeholders from effectRows.
          int[] at = PixelCrossEffectsLayout.slot(d, false, i);
          graphics.blitSprite(RenderPipelines.GUI_TEXTURED, EFFECT_BACKGROUND,
              at[0], at[1], 24, 24, GHOST_ALPHA);
        }
      } finally {
        if (pushed) graphics.pose().popMatrix();
      }
    }

    // boss bar with a placeholder name
    pushed = BOSS.push(graphics, w, h);
    try {
      graphics.centeredText(font, BOSS_NAME, w / 2, 3, GHOST_TEXT_COLOR);
      graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BOSS_BACKGROUND, w / 2 - HALF_W, 12, 182, 5, GHOST_ALPHA);
    } finally {
      if (pushed) graphics.pose().popMatrix();
    }
  }

  /**
   * Draws the spectator hotbar with its icons, then the hint text, at the
   * given alpha.
   */
  public static void drawSpectatorGhost(GuiGraphicsExtractor graphics, int w, int h, float alpha) {
    boolean pushed = SPECTATOR.push(graphics, w, h);
    try {
      int left = w / 2 - HALF_W;
      graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
          HOTBAR, left, h - 22, 182, 22, alpha);
      for (int i = 0; i < SPECTATOR_ICONS.length; i++) {
        if (SPECTATOR_ICONS[i] == null) continue;
        // Slot i sits at left + 3 + 20i, so slot 8 (close) is at left + 163.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPECTATOR_ICONS[i],
            left + 3 + i * 20, h - 19, 16, 16, alpha);
      }
    } finally {
      if (pushed) graphics.pose().popMatrix();
    }
    pushed = SPECTATOR_TEXT.push(graphics, w, h);
    try {
      // Expects alpha in 0..1. 0.5 gives 128, that is 0x80FFFFFF; above 1 the value no longer fits
      // in the top byte.
      int textAlpha = Math.round(alpha * 255f);
      graphics.centeredText(Minecraft.getInstance().font, SPECTATOR_HINT, w / 2, h - 35,
          (textAlpha << 24) | 0xFFFFFF);
    } finally {
      if (pushed) graphics.pose().popMatrix();
    }
  }

  private static final Identifier HOTBAR =
      Identifier.withDefaultNamespace("hud/hotbar");
  private static final Identifier HOTBAR_SELECTION =
      Identifier.withDefaultNamespace("hud/hotbar_selection");
  // spectator menu icons by slot; empty slots are null
  private static final Identifier[] SPECTATOR_ICONS = {
      Identifier.withDefaultNamespace("spectator/teleport_to_player"),
      Identifier.withDefaultNamespace("spectator/teleport_to_team"),
      null, null, null, null, null,
      Identifier.withDefaultNamespace("spectator/scroll_right"),
      Identifier.withDefaultNamespace("spectator/close")
  };

  // ==================================================================
  // Config plumbing
  // ==================================================================

  static void save(Properties p) {
    for (PixelCrossHudGroup g : ALL) g.save(p);
  }

  static void load(Properties p) {
    for (PixelCrossHudGroup g : ALL) g.load(p);
  }

  static void captureWanted() {
    for (PixelCrossHudGroup g : ALL) g.captureWanted();
  }

  static void restoreWantedAndClamp(int gw, int gh) {
    // Restore comes before clamp. Clamping first would be overwritten, and the clamped result
    // would become the new wanted position.
    for (PixelCrossHudGroup g : ALL) {
      g.restoreWanted();
      g.clampToScreen(gw, gh);
    }
  }
  // ===== creative layout, overridable by the hotbar editor preview ==========
  // null = follow the live game mode; a Boolean forces the layout.

  public static Boolean editorTextCreative = null;

  public static boolean creativeLayout() {
    // A null override follows the live game mode, where creative means bars are hidden; a Boolean
    // value forces the layout.
    return editorTextCreative != null
        ? editorTextCreative
        : !barsShown();
  }

}
