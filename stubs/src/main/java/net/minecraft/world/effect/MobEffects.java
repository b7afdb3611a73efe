package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** Stand-in for the effect table: a few beneficial and harmful effects. */
public final class MobEffects {
    public static final Holder<MobEffect> SPEED = new Holder<>(new MobEffect("speed", true));
    public static final Holder<MobEffect> STRENGTH = new Holder<>(new MobEffect("strength", true));
    public static final Holder<MobEffect> POISON = new Holder<>(new MobEffect("poison", false));

    private MobEffects() {
    }
}
