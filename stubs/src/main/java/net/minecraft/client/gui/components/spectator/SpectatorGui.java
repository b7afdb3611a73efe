package net.minecraft.client.gui.components.spectator;

/** Stand-in for the spectator menu: open or not, and its selected slot. */
public final class SpectatorGui {
    public boolean menuActive = false;
    public int selectedSlot = 0;

    public boolean isMenuActive() {
        return menuActive;
    }
}
