package net.minecraft.world.item;

/** Stand-in for the item table: the few items the stand-in world hands out. */
public final class Items {
    public static final Item AIR = new Item("air", 0);
    public static final Item DIAMOND_SWORD = new Item("diamond_sword", 0xFF4AEDD9);
    public static final Item IRON_PICKAXE = new Item("iron_pickaxe", 0xFFD8D8D8);
    public static final Item BOW = new BowItem("bow", 0xFF8B5A2B);
    public static final Item APPLE = new Item("apple", 0xFFE02020);
    public static final Item TORCH = new Item("torch", 0xFFFFC000);

    private Items() {
    }
}
