package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/** Stand-in for a stack of items. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Only air is empty here; Minecraft's also treats a count of zero or less as empty.
     */
    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public Component getHoverName() {
        return Component.translatable("item.minecraft." + item.name());
    }
}
