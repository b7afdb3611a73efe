package derp.immersivehotbar.config;

/** Stand-in for the optional Immersive Hotbar mod's settings: the two options PixelCross pauses. */
public final class ImmersiveHotbarConfig {
    public static boolean immersiveToolTip = true;
    public static boolean animateOverlayMessages = true;

    private ImmersiveHotbarConfig() {
    }
}
