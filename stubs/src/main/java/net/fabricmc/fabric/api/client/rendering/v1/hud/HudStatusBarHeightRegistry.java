package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for Fabric's status-bar heights: vanilla's row heights above the screen bottom. */
public final class HudStatusBarHeightRegistry {
    private static final Map<Identifier, Integer> HEIGHTS = Map.of(
            VanillaHudElements.HEALTH_BAR, 39, VanillaHudElements.FOOD_BAR, 39,
            VanillaHudElements.MOUNT_HEALTH, 39, VanillaHudElements.ARMOR_BAR, 49,
            VanillaHudElements.AIR_BAR, 49);

    private HudStatusBarHeightRegistry() {
    }

    public static int getHeight(Identifier id) {
        Integer height = HEIGHTS.get(id);
        if (height == null) throw new IllegalArgumentException("not a status bar: " + id);
        return height;
    }
}
