package net.minecraft.world.item;

/** Stand-in for the crossbow item type. */
public class CrossbowItem extends Item {
    public CrossbowItem(String name, int color) {
        super(name, color);
    }
}
