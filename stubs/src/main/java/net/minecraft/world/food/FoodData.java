package net.minecraft.world.food;

/** Stand-in for the hunger state. */
public final class FoodData {
    public int foodLevel = 20;

    public int getFoodLevel() {
        return foodLevel;
    }
}
