package net.minecraft.core;

/** Stand-in for a registry holder: it just holds its value. */
public final class Holder<T> {
    private final T value;

    public Holder(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }
}
