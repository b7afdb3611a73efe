/*
 * Intercepts GuiGraphicsExtractor's drawing. The six-argument blitSprite hook chooses by sprite:
 * the vanilla crosshair gives way to the mod crosshair and hitmarker, the attack indicator is
 * redrawn lower, and the hotbar selection is redrawn at a sliding x with an optional ghost copy.
 * Colours passed to fillRect, drawString and sprite go through PixelCrossHudAlpha.apply. The item
 * hooks tag each queued item, replace its tint and set itemInFlight only while drawItem runs.
 */
package com.sollabex.pixelcross.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.sollabex.pixelcross.PixelCrossConfig;
import com.sollabex.pixelcross.PixelCrossCursorElement;
import com.sollabex.pixelcross.PixelCrossHitmarker;
import com.sollabex.pixelcross.PixelCrossHotbarOverlay;
import com.sollabex.pixelcross.PixelCrossHudAlpha;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The sprite, colour and item hooks: the mod crosshair in place of the vanilla sprite, the
 * attack indicator moved under it, the sliding hotbar selection, the ambient HUD alpha and the
 * faded items.
 */
@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiGraphicsExtractorMixin {
    // Set while a hook draws the sprite again at its new place, so that call passes through.
    @Unique
    private static boolean pixelcross$redrawing = false;

    /**
     * Calling this overload re-enters the sprite hook, which is why the attack indicator redraw
     * sets the redrawing flag first.
     */
    @Shadow
    public abstract void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height);

    /**
     * This is a different method from the hooked one, so selection redraws through it never
     * re-enter the hook and need no flag.
     */
    @Shadow
    public abstract void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, float alpha);

    @Inject(method = "blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
            at = @At("HEAD"), cancellable = true)
    private void pixelcross$sprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, CallbackInfo ci) {
        // The attack indicator redraw passes through here as given, instead of being shifted again
        // and recursing without end.
        if (pixelcross$redrawing) return;
        GuiGraphicsExtractor graphics = (GuiGraphicsExtractor) (Object) this;
        if (PixelCrossCursorElement.isVanillaCrosshairSprite(sprite)) {
            // Vanilla's sprite stays when the mod crosshair is off or fails to draw.
            boolean modDrawn = PixelCrossConfig.useModCrosshair && PixelCrossCursorElement.drawModCrosshairSafely(graphics);
            PixelCrossHitmarker.draw(graphics, modDrawn);
            // Only a successful mod draw cancels, so with the mod crosshair off or failing, the
            // vanilla sprite still shows.
            if (modDrawn) ci.cancel();
        } else if (PixelCrossConfig.useModCrosshair && PixelCrossCursorElement.isAttackIndicatorSprite(sprite)) {
            pixelcross$redrawing = true;
            try {
                // Only y moves. With cursor scale 4 the tests see the background at 144 + 3 = 147.
                blitSprite(pipeline, sprite, x, y + PixelCrossCursorElement.attackIndicatorShift(), width, height);
            } finally {
                // The flag is cleared in finally, so a throwing draw cannot leave every later
                // sprite call skipping the hook.
                pixelcross$redrawing = false;
            }
            ci.cancel();
        } else if (PixelCrossHotbarOverlay.isSelectionSprite(sprite)) {
            // With no player, or with a player who is not a spectator, the HOTBAR slider is used.
            var player = Minecraft.getInstance().player;
            PixelCrossHotbarOverlay.Slider slider = player != null && player.isSpectator()
                    ? PixelCrossHotbarOverlay.SPECTATOR : PixelCrossHotbarOverlay.HOTBAR;
            blitSprite(pipeline, sprite, slider.animateSelectionX(x), y, width, height, slider.primaryAlpha());
            // NO_GHOST means no second copy. While the selection wraps from slot 1 to slot 9, the
            // tests see two selection sprites.
            if (slider.ghostX() != PixelCrossHotbarOverlay.NO_GHOST) {
                blitSprite(pipeline, sprite, slider.ghostX(), y, width, height, slider.ghostAlpha());
            }
            // Cancels vanilla's draw at the unanimated x, so the selection is drawn only at the
            // sliding position.
            ci.cancel();
        }
    }

    /**
     * ordinal 4 with argsOnly picks the fifth int parameter, the colour, and replaces it before
     * the method body runs.
     */
    @ModifyVariable(method = "fillRect", at = @At("HEAD"), argsOnly = true, ordinal = 4)
    private int pixelcross$fillAlpha(int color) {
        return PixelCrossHudAlpha.apply(color);
    }

    @ModifyVariable(method = "drawString", at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private int pixelcross$textAlpha(int color) {
        return PixelCrossHudAlpha.apply(color);
    }

    @ModifyVariable(method = "sprite", at = @At("HEAD"), argsOnly = true, ordinal = 4)
    private int pixelcross$spriteAlpha(int color) {
        return PixelCrossHudAlpha.apply(color);
    }

    @Inject(method = "queueItem", at = @At("HEAD"))
    private void pixelcross$tagItem(GuiGraphicsExtractor.ItemState state, CallbackInfo ci) {
        // The item is tagged at queue time so that itemAlpha can find its alpha later, when
        // itemTint and drawItem receive the same state.
        PixelCrossHudAlpha.tagItem(state);
    }

    @Inject(method = "itemTint", at = @At("HEAD"), cancellable = true)
    private void pixelcross$itemTint(GuiGraphicsExtractor.ItemState state, CallbackInfoReturnable<Integer> cir) {
        // Always cancels vanilla's tint and returns white premultiplied by the item's alpha.
        cir.setReturnValue(PixelCrossHudAlpha.premultipliedWhite(PixelCrossHudAlpha.itemAlpha(state)));
    }

    @Inject(method = "drawItem", at = @At("HEAD"))
    private void pixelcross$itemBegin(GuiGraphicsExtractor.ItemState state, int tint, CallbackInfo ci) {
        PixelCrossHudAlpha.itemInFlight = PixelCrossHudAlpha.itemAlpha(state);
    }

    @Inject(method = "drawItem", at = @At("RETURN"))
    private void pixelcross$itemEnd(GuiGraphicsExtractor.ItemState state, int tint, CallbackInfo ci) {
        // Resets to 1, full opacity, so later draws outside an item are not faded by it.
        PixelCrossHudAlpha.itemInFlight = 1f;
    }

    @Inject(method = "endFrame", at = @At("TAIL"))
    private void pixelcross$endFrame(CallbackInfo ci) {
        PixelCrossHudAlpha.endFrame();
    }
}
