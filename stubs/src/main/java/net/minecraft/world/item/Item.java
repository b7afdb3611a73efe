package net.minecraft.world.item;

/** Stand-in for an item type: a name and the colour of its placeholder icon. */
public class Item {
    private final String name;
    private final int color;

    public Item(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public String name() {
        return name;
    }

    public int color() {
        return color;
    }

    @Override
    public String toString() {
        return name;
    }
}
