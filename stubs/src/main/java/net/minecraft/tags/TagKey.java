package net.minecraft.tags;

/** Stand-in for a tag of things of type T: a name. */
public record TagKey<T>(String name) {
}
