package net.minecraft.world.entity;

/** Stand-in for an entity: what it rides. */
public class Entity {
    public Entity vehicle;

    public Entity getVehicle() {
        return vehicle;
    }
}
