package net.minecraft.world.item;

/** Stand-in for the bow item type. */
public class BowItem extends Item {
    public BowItem(String name, int color) {
        super(name, color);
    }
}
