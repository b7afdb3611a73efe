package com.github.exopandora.shouldersurfing.api.client.renderer;

/** Stand-in for Shoulder Surfing's crosshair renderer: a visible, centred (not dynamic) crosshair. */
public final class ICrosshairRenderer {
    public boolean isCrosshairVisible() {
        return true;
    }

    public boolean isCrosshairDynamic() {
        return false;
    }
}
