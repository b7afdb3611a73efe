package net.minecraft.world.item;

/** Stand-in for the trident item type. */
public class TridentItem extends Item {
    public TridentItem(String name, int color) {
        super(name, color);
    }
}
