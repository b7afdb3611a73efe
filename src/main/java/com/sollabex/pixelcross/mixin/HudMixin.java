/*
 * Routes the text draw of the held-item name, action bar and spectator hint through
 * PixelCrossTextAnim, each under its own site, and moves mob effect icons. renderEffects starts a
 * layout frame. While the layout is active, each drawEffect call is replayed at
 * PixelCrossEffectsLayout's position with the placing flag set, and the original call is
 * cancelled.
 */
package com.sollabex.pixelcross.mixin;

import com.sollabex.pixelcross.PixelCrossEffectsLayout;
import com.sollabex.pixelcross.PixelCrossTextAnim;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The text animations on the held-item name, action bar and spectator hint, and the effect icon layout. */
@Mixin(Hud.class)
public abstract class HudMixin {
    /**
     * Descriptor of GuiGraphicsExtractor.text(Font, Component, int, int, int). With no ordinal
     * given, each redirect takes every such call in its target method.
     */
    private static final String TEXT = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)V";

    // Set while an icon is drawn again at the layout's place, so that call passes through.
    @Unique
    private boolean pixelcross$placing = false;

    /**
     * The empty body never runs: the shadow binds to Hud's own drawEffect, so calling it re-enters
     * the placement hook below.
     */
    @Shadow
    private void drawEffect(GuiGraphicsExtractor graphics, MobEffectInstance effect, int x, int y) {
    }

    @Redirect(method = "renderSelectedItemName", at = @At(value = "INVOKE", target = TEXT))
    private void pixelcross$itemName(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int color) {
        pixelcross$animate(PixelCrossTextAnim.ITEM_NAME, graphics, font, text, x, y, color);
    }

    @Redirect(method = "renderOverlayMessage", at = @At(value = "INVOKE", target = TEXT))
    private void pixelcross$actionBar(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int color) {
        pixelcross$animate(PixelCrossTextAnim.ACTION_BAR, graphics, font, text, x, y, color);
    }

    @Redirect(method = "renderSpectatorTooltip", at = @At(value = "INVOKE", target = TEXT))
    private void pixelcross$spectatorHint(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int color) {
        pixelcross$animate(PixelCrossTextAnim.SPECTATOR_HINT, graphics, font, text, x, y, color);
    }

    @Unique
    private static void pixelcross$animate(PixelCrossTextAnim.Site site, GuiGraphicsExtractor graphics, Font font,
                                           Component text, int x, int y, int color) {
        // Passes the measured width and a callback that draws the real text at whatever position
        // and colour the animation picks.
        PixelCrossTextAnim.draw(site, graphics, font, text, x, y, font.width(text), color,
                (drawX, drawY, drawColor) -> graphics.text(font, text, drawX, drawY, drawColor));
    }

    @Inject(method = "renderEffects", at = @At("HEAD"))
    private void pixelcross$effectsFrame(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        // Called before any icon of this frame reaches drawEffect.
        PixelCrossEffectsLayout.beginFrame();
    }

    @Inject(method = "drawEffect", at = @At("HEAD"), cancellable = true)
    private void pixelcross$placeEffect(GuiGraphicsExtractor graphics, MobEffectInstance effect, int x, int y, CallbackInfo ci) {
        // The replayed call passes through here. With the layout inactive, icons keep vanilla's
        // positions.
        if (pixelcross$placing || !PixelCrossEffectsLayout.active()) return;
        // at[0] is the x and at[1] is the y.
        int[] at = PixelCrossEffectsLayout.positionFor(effect);
        pixelcross$placing = true;
        try {
            drawEffect(graphics, effect, at[0], at[1]);
        } finally {
            // The flag is cleared in finally, so a failed draw cannot disable placement for the
            // rest of the run.
            pixelcross$placing = false;
        }
        ci.cancel();
    }
}
