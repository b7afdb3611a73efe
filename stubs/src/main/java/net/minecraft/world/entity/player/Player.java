package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;

/** Stand-in for a player: inventory, hunger, experience and spectator state. */
public class Player extends LivingEntity {
    public int experienceLevel = 0;
    public float experienceProgress = 0f;
    public boolean spectator = false;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    /**
     * Only this field decides it; Minecraft's follows the player's game mode.
     */
    public boolean isSpectator() {
        return spectator;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.hotbar[inventory.getSelectedSlot()];
    }
}
