package net.minecraft.world.effect;

/** Stand-in for a status effect type: its name and whether it helps. */
public final class MobEffect {
    private final String name;
    private final boolean beneficial;

    public MobEffect(String name, boolean beneficial) {
        this.name = name;
        this.beneficial = beneficial;
    }

    public String name() {
        return name;
    }

    public boolean isBeneficial() {
        return beneficial;
    }
}
