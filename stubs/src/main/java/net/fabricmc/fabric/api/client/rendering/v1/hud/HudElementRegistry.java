package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric's HUD layer registry. Each vanilla layer keeps the layers attached before
 * it and after it, in registration order, and its own element, which replaceElement wraps.
 */
public final class HudElementRegistry {
    private static final Map<Identifier, Slot> SLOTS = new LinkedHashMap<>();

    private static final class Slot {
        final List<Identifier> beforeIds = new ArrayList<>(), afterIds = new ArrayList<>();
        final List<HudElement> before = new ArrayList<>(), after = new ArrayList<>();
        HudElement element;
    }

    private HudElementRegistry() {
    }

    /** Host: adds a vanilla layer at the end of the drawing order. */
    public static void addVanilla(Identifier id, HudElement element) {
        SLOTS.computeIfAbsent(id, k -> new Slot()).element = element;
    }

    public static void attachElementBefore(Identifier anchor, Identifier id, HudElement element) {
        Slot slot = slot(anchor);
        slot.beforeIds.add(id);
        slot.before.add(element);
    }

    public static void attachElementAfter(Identifier anchor, Identifier id, HudElement element) {
        Slot slot = slot(anchor);
        slot.afterIds.add(id);
        slot.after.add(element);
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        Slot slot = slot(id);
        slot.element = replacer.apply(slot.element);
    }

    private static Slot slot(Identifier id) {
        Slot slot = SLOTS.get(id);
        if (slot == null) throw new IllegalArgumentException("not a vanilla HUD layer: " + id);
        return slot;
    }

    /** Host: every layer id in drawing order. */
    public static List<Identifier> layers() {
        List<Identifier> ids = new ArrayList<>();
        SLOTS.forEach((id, slot) -> {
            ids.addAll(slot.beforeIds);
            ids.add(id);
            ids.addAll(slot.afterIds);
        });
        return ids;
    }

    /** Host: draws the layers in order; with the HUD hidden only SLEEP and what is attached next to it. */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker tracker, boolean hidden) {
        SLOTS.forEach((id, slot) -> {
            if (hidden && !id.equals(VanillaHudElements.SLEEP)) return;
            slot.before.forEach(e -> e.extractRenderState(graphics, tracker));
            slot.element.extractRenderState(graphics, tracker);
            slot.after.forEach(e -> e.extractRenderState(graphics, tracker));
        });
    }
}
