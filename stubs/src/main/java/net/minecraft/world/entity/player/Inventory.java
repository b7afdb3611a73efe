package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** Stand-in for the player's inventory: the nine hotbar slots and which one is selected. */
public final class Inventory {
    public final ItemStack[] hotbar = new ItemStack[9];
    private int selected = 0;

    public Inventory() {
        java.util.Arrays.fill(hotbar, ItemStack.EMPTY);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }
}
