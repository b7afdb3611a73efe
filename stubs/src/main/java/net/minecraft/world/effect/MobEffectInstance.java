package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** Stand-in for an active effect on an entity. */
public final class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private final boolean showIcon;

    /**
     * Keeps only the effect and the icon flag; Minecraft's also holds duration and amplifier.
     */
    public MobEffectInstance(Holder<MobEffect> effect, boolean showIcon) {
        this.effect = effect;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public boolean showIcon() {
        return showIcon;
    }
}
