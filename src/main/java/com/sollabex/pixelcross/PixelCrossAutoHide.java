package com.sollabex.pixelcross;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/**
 * Auto-hide for the hotbar + its decorations. Tracks an "activity" timestamp refreshed by
 * gameplay events, and maps inactivity to opacity/slide depending on the configured mode.
 * All effects blend toward a per-frame value so they stay smooth regardless of tick rate.
 */
public final class PixelCrossAutoHide {
    /**
     * Only static state and methods; the class is never instantiated.
     */
    private PixelCrossAutoHide() {}

    // Events that count as "activity" — a changed slot/health/etc., or any open screen.
    // The stored last* values double as the tick-to-tick change detectors.
    private static long lastActivityNanos = System.nanoTime();
    /**
     * The -1 values mean "no reading yet": the lastX >= 0 guards in tick skip those comparisons on
     * the first tick. lastSlot is never -1 afterwards, so that first tick always counts as
     * activity.
     */
    private static int  lastSlot     = -1;
    private static float lastHealth  = -1f;
    private static float lastVehicleHealth = -1f;
    private static int  lastFood     = -1;
    private static int  lastAir      = -1;
    private static int  lastArmor    = -1;
    private static int  lastXpLevel  = -1;
    private static float lastXpProgress = -1f;
    // Items are compared by reference to detect the two hands swapping their items.
    private static Item lastOffhand = null;
    private static Item lastMainhand = null;

    // Smoothed states: 1 = fully hidden (transparent/dropped), 0 = fully visible.
    private static float hidden    = 0f;
    private static float slideDown = 0f;
    private static long  lastFrameNanos = System.nanoTime();
    // Millisecond stamp of the last update, so the state advances at most once per millisecond.
    private static long  lastUpdateMillis = -1;

    // Transition time used by the modes without configurable fade durations.
    private static final float FADE_MODE_SECONDS = 0.35f;
    // Distance the hotbar travels when it slides off-screen.
    private static final float SLIDE_DISTANCE = 30f;

    static void register() {
        HudElementRegistry.attachElementBefore(VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath("pixelcross", "hotbar_fx_begin"),
                (graphics, delta) -> begin(graphics));
        HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR,
                Identifier.fromNamespaceAndPath("pixelcross", "hotbar_fx_end"),
                (graphics, delta) -> end(graphics));
    }

    /** Runs once per client tick (passive counters keep advancing, so poll them). */
    static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        if (p == null) return;

        int    slot = p.getInventory().getSelectedSlot();
        float  hp   = p.getHealth();
        int    food = p.getFoodData().getFoodLevel();
        int    air  = p.getAirSupply();
        int    armor = p.getArmorValue();
        int    xpLv = p.experienceLevel;
        float  xpP  = p.experienceProgress;
        Item   offhand = p.getOffhandItem().getItem();
        Item   mainhand = p.getMainHandItem().getItem();
        // -1 when not riding a LivingEntity, which the mountHp >= 0 guard treats as "no mount".
        float  mountHp = p.getVehicle() instanceof LivingEntity v ? v.getHealth() : -1f;

        // Only drops count for health, food, air and mount health, so regeneration never wakes the
        // hotbar. hurtTime keeps refreshing the timestamp for as long as it stays above zero.
        boolean changed = mc.gui.screen() != null                      // a screen is open
                || slot   != lastSlot                                  // selected slot
                || p.hurtTime > 0                                      // took damage
                || (lastHealth  >= 0 && hp   < lastHealth)             // health actually dropped
                || (lastFood    >= 0 && food < lastFood)               // hunger actually dropped
                || (lastAir     >= 0 && air  < lastAir)                // air actually dropped
                || (lastArmor   >= 0 && armor != lastArmor)            // equipment/potion change
                // Level changed or XP gained.
                || (lastXpLevel >= 0 && (xpLv != lastXpLevel
                        || xpP > lastXpProgress))
                // The two hands swapped their items.
                || (lastOffhand != null
                        && offhand != lastOffhand
                        && mainhand == lastOffhand && offhand == lastMainhand)
                // Mount health dropped.
                || (lastVehicleHealth >= 0 && mountHp >= 0
                        && mountHp < lastVehicleHealth)
                // Charging a mount jump.
                || p.getJumpRidingScale() > 0f
                // Spectators have no hotbar — the spectator wheel is the activity analogue.
                || (p.isSpectator() && mc.gui.hud.getSpectatorGui().isMenuActive());
        if (changed) lastActivityNanos = System.nanoTime();

        // Stored every tick, changed or not, so every comparison is between consecutive ticks.
        lastSlot           = slot;
        lastHealth         = hp;
        lastFood           = food;
        lastAir            = air;
        lastArmor          = armor;
        lastXpLevel        = xpLv;
        lastXpProgress     = xpP;
        lastOffhand        = offhand;
        lastMainhand       = mainhand;
        lastVehicleHealth  = mountHp;
    }

    /** Advances the smoothed hide/slide states toward their targets. */
    private static void update() {
        long now = System.nanoTime();
        // Capped at 0.1 s so a long stall cannot jump the state. After a 2 s pause with 0.35 s
        // fades, the step is 0.1 / 0.35 ≈ 0.29 rather than a full snap.
        float dt = Math.min((now - lastFrameNanos) / 1_000_000_000f, 0.1f);
        lastFrameNanos = now;

        int mode = PixelCrossConfig.autoHideMode;
        // Mode 0 never hides. The delay is compared in seconds.
        boolean hide = mode != 0 && (now - lastActivityNanos) / 1_000_000_000f
                > PixelCrossConfig.autoHideDelay;

        // Per-frame blend speed for opacity: fade durations map directly to transition times.
        float inSeconds, outSeconds;
        if (mode == 2)      { inSeconds = outSeconds = PixelCrossConfig.autoHideFadeMs / 1000f; }
        else if (mode == 3) { outSeconds = PixelCrossConfig.autoHideSemiOutMs / 1000f;
                              inSeconds  = PixelCrossConfig.autoHideSemiInMs  / 1000f; }
        else                { inSeconds = outSeconds = FADE_MODE_SECONDS; }
        float target = hide ? 1f : 0f;
        // Moving toward 1 is hiding, so it uses outSeconds; returning to 0 uses inSeconds. With
        // outSeconds 0.5 at 60 fps, each frame moves about 0.033, so a full fade takes about 30
        // frames.
        hidden = approach(hidden, target, dt / (hidden < target ? outSeconds : inSeconds));

        // Only mode 2 slides. In every other mode the offset eases back to 0.
        float slideTarget = mode == 2 && hide ? 1f : 0f;
        slideDown = approach(slideDown, slideTarget, dt / (PixelCrossConfig.autoHideSlideMs / 1000f));
    }

    /**
     * Clamped at the target, so the state never overshoots and stays within [0, 1].
     */
    private static float approach(float value, float target, float step) {
        if (value < target) return Math.min(target, value + step);
        return Math.max(target, value - step);
    }

    /** Alpha multiplier for all hotbar content (1 = visible, 0 = invisible). */
    public static float hotbarAlpha() {
        // The stored state moves linearly; easing is applied only when it is read.
        float h = smooth(hidden);
        // Semi-hide dims to a configurable floor instead of fading fully out.
        float lowest = PixelCrossConfig.autoHideMode == 3
                ? PixelCrossConfig.autoHideSemiOpacity / 100f : 0f;
        // With semi opacity 40, lowest is 0.4. h = 1 gives 0.4, and h = 0.5 gives 0.7.
        return 1f - (1f - lowest) * h;
    }

    /** Alpha for the spectator wheel; semi-hide keeps it at full opacity. */
    public static float spectatorAlpha() {
        return PixelCrossConfig.autoHideMode == 3 ? 1f : 1f - smooth(hidden);
    }

    /** Slide offset for the spectator wheel — only in the slide mode. */
    public static float spectatorDrop() {
        return PixelCrossConfig.autoHideMode == 2 ? hotbarDrop() : 0f;
    }

    /** Advances the smoothed states at most once per millisecond (see {@link #lastUpdateMillis}). */
    public static void frameUpdate() {
        // Millisecond bucket. Several calls in the same millisecond share a single update.
        long millis = System.nanoTime() / 1_000_000L;
        if (millis != lastUpdateMillis) {
            lastUpdateMillis = millis;
            update();
        }
    }

    /** Vertical offset for the slide-out mode. */
    public static float hotbarDrop() {
        float t = smooth(slideDown);
        // slideDown 0.5 eases to 0.5, which gives a drop of 15.
        return t * SLIDE_DISTANCE;
    }

    private static float smooth(float t) {
        // Expects t in [0, 1]. For example, 0.25 maps to 0.15625, and 0 and 1 map to themselves.
        return t * t * (3f - 2f * t); // smoothstep for a gentle ease in/out
    }

    /**
     * Records whether begin pushed a matrix, so end pops exactly what begin pushed.
     */
    private static boolean pushedPose = false;
    private static float previousAlpha = 1f;

    private static void begin(GuiGraphicsExtractor graphics) {
        frameUpdate();
        // The value returned by push is kept and handed back to pop in end, which runs after the
        // vanilla hotbar.
        previousAlpha = PixelCrossHudAlpha.push(hotbarAlpha());
        float drop = hotbarDrop();
        // No matrix is pushed while the hotbar has no drop.
        pushedPose = drop > 0f;
        if (pushedPose) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(0f, drop);
        }
    }

    private static void end(GuiGraphicsExtractor graphics) {
        if (pushedPose) {
            graphics.pose().popMatrix();
            // Reset so a later end without a matching push does not pop.
            pushedPose = false;
        }
        PixelCrossHudAlpha.pop(previousAlpha);
    }
}
