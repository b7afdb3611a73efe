package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/** Stand-in for a living entity: health, air, armour, effects and the hands; every field settable. */
public class LivingEntity extends Entity {
    public float health = 20f;
    public int hurtTime = 0;
    public int airSupply = 300;
    public int armorValue = 0;
    public boolean eyeInWater = false;
    public ItemStack offhand = ItemStack.EMPTY;
    public final List<MobEffectInstance> effects = new ArrayList<>();

    public float getHealth() {
        return health;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getArmorValue() {
        return armorValue;
    }

    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        // Only water can be true here; Minecraft's tests any tag against the fluid at the eyes.
        return fluid == FluidTags.WATER && eyeInWater;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects;
    }

    public ItemStack getMainHandItem() {
        // Always empty here; Minecraft's returns the item in the main hand.
        return ItemStack.EMPTY;
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }
}
