package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

/** Stand-in for the client's own player: adds the mount jump charge and the attack charge. */
public class LocalPlayer extends Player {
    public float jumpRidingScale = 0f;
    /** 1 when the attack is charged; below 1 the attack indicator shows. */
    public float attackStrength = 1f;

    public float getJumpRidingScale() {
        return jumpRidingScale;
    }
}
