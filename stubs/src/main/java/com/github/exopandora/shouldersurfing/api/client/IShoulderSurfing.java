package com.github.exopandora.shouldersurfing.api.client;

import com.github.exopandora.shouldersurfing.api.client.renderer.ICrosshairRenderer;

import net.minecraft.client.Minecraft;

/** Stand-in for the optional Shoulder Surfing mod: shoulder surfing is the third-person back camera. */
public final class IShoulderSurfing {
    private static final IShoulderSurfing INSTANCE = new IShoulderSurfing();

    public static IShoulderSurfing getInstance() {
        return INSTANCE;
    }

    public boolean isShoulderSurfing() {
        return Minecraft.getInstance().options.getCameraType() == net.minecraft.client.CameraType.THIRD_PERSON_BACK;
    }

    public ICrosshairRenderer getCrosshairRenderer() {
        return new ICrosshairRenderer();
    }
}
