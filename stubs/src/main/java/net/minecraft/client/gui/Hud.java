/*
 * Registers one lambda per vanilla HUD layer in the constructor and leaves drawing to the
 * registry's render, which gets the F1 hidden flag; tick advances the held-item and action-bar
 * timers. The layers draw simplified forms of the game's HUD, with no blinking, no half icons and
 * no option-dependent behaviour.
 */
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.spectator.SpectatorGui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;

/**
 * Stand-in for the in-game HUD. It registers vanilla's layers with the HUD registry and draws
 * each plainly at vanilla's place through GuiGraphicsExtractor; F1 hides it.
 */
public final class Hud {
    private static final Identifier CROSSHAIR = sprite("hud/crosshair");
    private static final Identifier INDICATOR_FULL = sprite("hud/crosshair_attack_indicator_full");
    private static final Identifier INDICATOR_BACKGROUND = sprite("hud/crosshair_attack_indicator_background");
    private static final Identifier INDICATOR_PROGRESS = sprite("hud/crosshair_attack_indicator_progress");
    private static final Identifier HOTBAR = sprite("hud/hotbar");
    private static final Identifier HOTBAR_SELECTION = sprite("hud/hotbar_selection");
    private static final Identifier HOTBAR_OFFHAND = sprite("hud/hotbar_offhand_left");
    private static final Identifier EFFECT_BACKGROUND = sprite("hud/effect_background");

    private final SpectatorGui spectatorGui = new SpectatorGui();
    private boolean hidden;
    private int toolHighlightTimer;
    private ItemStack lastToolHighlight = ItemStack.EMPTY;
    private Component overlayMessage;
    private int overlayMessageTime;
    /** The boss bar's name while a boss bar shows, else null. */
    public Component bossName;

    public Hud() {
        HudElementRegistry.addVanilla(VanillaHudElements.CROSSHAIR, (g, t) -> renderCrosshair(g));
        HudElementRegistry.addVanilla(VanillaHudElements.SPECTATOR_MENU, (g, t) -> renderSpectatorMenu(g));
        HudElementRegistry.addVanilla(VanillaHudElements.HOTBAR, (g, t) -> renderHotbar(g));
        HudElementRegistry.addVanilla(VanillaHudElements.ARMOR_BAR, (g, t) -> renderArmor(g));
        HudElementRegistry.addVanilla(VanillaHudElements.HEALTH_BAR, (g, t) -> renderHealth(g));
        HudElementRegistry.addVanilla(VanillaHudElements.FOOD_BAR, (g, t) -> renderFood(g));
        HudElementRegistry.addVanilla(VanillaHudElements.AIR_BAR, (g, t) -> renderAir(g));
        HudElementRegistry.addVanilla(VanillaHudElements.MOUNT_HEALTH, (g, t) -> renderMountHealth(g));
        HudElementRegistry.addVanilla(VanillaHudElements.INFO_BAR, (g, t) -> renderExperienceBar(g));
        HudElementRegistry.addVanilla(VanillaHudElements.EXPERIENCE_LEVEL, (g, t) -> renderExperienceLevel(g));
        HudElementRegistry.addVanilla(VanillaHudElements.HELD_ITEM_TOOLTIP, (g, t) -> renderSelectedItemName(g));
        HudElementRegistry.addVanilla(VanillaHudElements.SPECTATOR_TOOLTIP, (g, t) -> renderSpectatorTooltip(g));
        HudElementRegistry.addVanilla(VanillaHudElements.MOB_EFFECTS, (g, t) -> renderEffects(g));
        HudElementRegistry.addVanilla(VanillaHudElements.BOSS_BAR, (g, t) -> renderBossBar(g));
        // The sleep fade only shows while the player sleeps, which the stand-in world never does.
        HudElementRegistry.addVanilla(VanillaHudElements.SLEEP, (g, t) -> { });
        HudElementRegistry.addVanilla(VanillaHudElements.OVERLAY_MESSAGE, (g, t) -> renderOverlayMessage(g));
    }

    private static Identifier sprite(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    public void toggle() {
        hidden = !hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public SpectatorGui getSpectatorGui() {
        return spectatorGui;
    }

    /** The action bar text, shown for three seconds. */
    public void setOverlayMessage(Component message) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    /** One game tick: the held item's name shows for two seconds after it changes. */
    public void tick() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            toolHighlightTimer = 0;
        } else if (held != lastToolHighlight) {
            toolHighlightTimer = 40;
        } else if (toolHighlightTimer > 0) {
            toolHighlightTimer--;
        }
        lastToolHighlight = held;
        if (overlayMessageTime > 0) overlayMessageTime--;
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker tracker) {
        HudElementRegistry.render(graphics, tracker, hidden);
    }

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    private static boolean survival() {
        Minecraft mc = mc();
        return mc.gameMode != null && mc.gameMode.canHurtPlayer() && !mc.player.isSpectator();
    }

    private void renderCrosshair(GuiGraphicsExtractor g) {
        Minecraft mc = mc();
        if (!mc.options.getCameraType().isFirstPerson() || mc.player.isSpectator()) return;
        int cx = g.guiWidth() / 2, cy = g.guiHeight() / 2;
        g.blitSprite(RenderPipelines.GUI_INVERT, CROSSHAIR, cx - 7, cy - 7, 15, 15);
        int x = cx - 8, y = cy - 7 + 16;
        // The attack indicator always shows under the crosshair, whereas the game shows it only
        // when the attack indicator option selects the crosshair.
        if (mc.player.attackStrength < 1f) {
            g.blitSprite(RenderPipelines.GUI_INVERT, INDICATOR_BACKGROUND, x, y, 16, 4);
            g.blitSprite(RenderPipelines.GUI_INVERT, INDICATOR_PROGRESS, x, y, (int) (mc.player.attackStrength * 17f), 4);
        } else if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.ENTITY) {
            g.blitSprite(RenderPipelines.GUI_INVERT, INDICATOR_FULL, x, y, 16, 16);
        }
    }

    private void renderHotbar(GuiGraphicsExtractor g) {
        LocalPlayer player = mc().player;
        if (player.isSpectator()) return;
        int cx = g.guiWidth() / 2, h = g.guiHeight();
        g.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR, cx - 91, h - 22, 182, 22);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION,
                cx - 91 - 1 + player.getInventory().getSelectedSlot() * 20, h - 22 - 1, 24, 23);
        if (!player.getOffhandItem().isEmpty()) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_OFFHAND, cx - 91 - 29, h - 23, 29, 24);
            g.item(player.getOffhandItem(), cx - 91 - 26, h - 19);
        }
        for (int i = 0; i < 9; i++) g.item(player.getInventory().hotbar[i], cx - 90 + i * 20 + 2, h - 19);
    }

    private void renderSpectatorMenu(GuiGraphicsExtractor g) {
        if (!mc().player.isSpectator() || !spectatorGui.isMenuActive()) return;
        int left = g.guiWidth() / 2 - 91, h = g.guiHeight();
        g.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR, left, h - 22, 182, 22);
        // Only two fixed icons are drawn here, whereas the game's spectator menu shows the items
        // of its current page.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SELECTION, left - 1 + spectatorGui.selectedSlot * 20, h - 23, 24, 23);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("spectator/teleport_to_player"), left + 3, h - 19, 16, 16);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("spectator/close"), left + 163, h - 19, 16, 16);
    }

    private void renderSpectatorTooltip(GuiGraphicsExtractor g) {
        if (!mc().player.isSpectator() || !spectatorGui.isMenuActive()) return;
        Font font = mc().font;
        // The hint is always the teleport text, whereas the game names the selected menu item.
        Component hint = Component.translatable("spectatorMenu.teleport");
        g.text(font, hint, (g.guiWidth() - font.width(hint)) / 2, g.guiHeight() - 35, 0xFFFFFFFF);
    }

    /** A row of ten icons, from the left edge rightwards or from the right edge leftwards. */
    private static void row(GuiGraphicsExtractor g, String full, String empty, int filled, boolean fromRight, int y) {
        int cx = g.guiWidth() / 2;
        for (int i = 0; i < 10; i++) {
            int x = fromRight ? cx + 91 - i * 8 - 9 : cx - 91 + i * 8;
            if (empty != null) g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite(empty), x, y, 9, 9);
            // An icon is either full or absent. A value of 5 fills icons 0 to 2, because 0, 2 and
            // 4 are below 5, whereas the game draws two full icons and one half icon.
            if (i * 2 < filled) g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite(full), x, y, 9, 9);
        }
    }

    private void renderArmor(GuiGraphicsExtractor g) {
        if (survival() && mc().player.getArmorValue() > 0) {
            row(g, "hud/armor_full", "hud/armor_empty", mc().player.getArmorValue(), false, g.guiHeight() - 49);
        }
    }

    private void renderHealth(GuiGraphicsExtractor g) {
        if (survival()) row(g, "hud/heart/full", "hud/heart/container", (int) Math.ceil(mc().player.getHealth()), false, g.guiHeight() - 39);
    }

    private void renderFood(GuiGraphicsExtractor g) {
        LocalPlayer player = mc().player;
        if (survival() && !(player.getVehicle() instanceof LivingEntity)) {
            row(g, "hud/food_full", "hud/food_empty", player.getFoodData().getFoodLevel(), true, g.guiHeight() - 39);
        }
    }

    private void renderAir(GuiGraphicsExtractor g) {
        LocalPlayer player = mc().player;
        if (survival() && (player.eyeInWater || player.getAirSupply() < player.getMaxAirSupply())) {
            row(g, "hud/air", null, (int) Math.ceil(player.getAirSupply() * 20.0 / player.getMaxAirSupply()), true, g.guiHeight() - 49);
        }
    }

    private void renderMountHealth(GuiGraphicsExtractor g) {
        if (survival() && mc().player.getVehicle() instanceof LivingEntity mount) {
            row(g, "hud/heart/vehicle_full", "hud/heart/vehicle_container", (int) Math.ceil(mount.getHealth()), true, g.guiHeight() - 39);
        }
    }

    private void renderExperienceBar(GuiGraphicsExtractor g) {
        if (!survival()) return;
        int left = g.guiWidth() / 2 - 91, y = g.guiHeight() - 29;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("hud/experience_bar_background"), left, y, 182, 5);
        int filled = (int) (mc().player.experienceProgress * 183f);
        if (filled > 0) g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("hud/experience_bar_progress"), left, y, filled, 5);
    }

    private void renderExperienceLevel(GuiGraphicsExtractor g) {
        if (survival() && mc().player.experienceLevel > 0) {
            g.centeredText(mc().font, Integer.toString(mc().player.experienceLevel), g.guiWidth() / 2, g.guiHeight() - 35, 0xFF80FF20);
        }
    }

    private void renderSelectedItemName(GuiGraphicsExtractor g) {
        Minecraft mc = mc();
        if (toolHighlightTimer <= 0 || lastToolHighlight.isEmpty() || mc.player.isSpectator()) return;
        Component name = lastToolHighlight.getHoverName();
        int y = g.guiHeight() - 59 + (mc.gameMode.canHurtPlayer() ? 0 : 14);
        int alpha = Math.min(255, toolHighlightTimer * 256 / 10);
        g.text(mc.font, name, (g.guiWidth() - mc.font.width(name)) / 2, y, alpha << 24 | 0xFFFFFF);
    }

    private void renderOverlayMessage(GuiGraphicsExtractor g) {
        if (overlayMessage == null || overlayMessageTime <= 0) return;
        Font font = mc().font;
        int alpha = Math.min(255, overlayMessageTime * 256 / 20);
        g.text(font, overlayMessage, (g.guiWidth() - font.width(overlayMessage)) / 2, g.guiHeight() - 72, alpha << 24 | 0xFFFFFF);
    }

    /** Beneficial effects fill the top row from the right, harmful ones the row below. */
    private void renderEffects(GuiGraphicsExtractor g) {
        int good = 0, bad = 0;
        for (MobEffectInstance effect : mc().player.getActiveEffects()) {
            if (!effect.showIcon()) continue;
            boolean beneficial = effect.getEffect().value().isBeneficial();
            int x = g.guiWidth() - 25 * (beneficial ? ++good : ++bad);
            int y = (mc().isDemo() ? 16 : 1) + (beneficial ? 0 : 26);
            drawEffect(g, effect, x, y);
        }
    }

    private void drawEffect(GuiGraphicsExtractor g, MobEffectInstance effect, int x, int y) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, EFFECT_BACKGROUND, x, y, 24, 24);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("mob_effect/" + effect.getEffect().value().name()), x + 3, y + 3, 18, 18);
    }

    private void renderBossBar(GuiGraphicsExtractor g) {
        if (bossName == null) return;
        int cx = g.guiWidth() / 2;
        g.centeredText(mc().font, bossName, cx, 3, 0xFFFFFFFF);
        // One purple bar is drawn full whatever the boss's health, whereas the game draws each
        // boss event's bar in its own colour and progress.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("boss_bar/purple_background"), cx - 91, 12, 182, 5);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("boss_bar/purple_progress"), cx - 91, 12, 182, 5);
    }
}
