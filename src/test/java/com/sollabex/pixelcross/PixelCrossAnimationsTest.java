/*
 * Walks the PixelCross animations screen at 640 x 360, pressing each toggle and cycle button and
 * checking PixelCrossConfig's fields and which dependent sliders turn active. Widgets are found by
 * their current label, so each press uses the text the button shows at that moment; this is why
 * the auto-hide button is pressed as Off, Fade, Slide and then Semi. It first checks that a
 * header's text reaches pure white on screen. It ends with Esc, which returns to the main config
 * screen, and the saved file is checked for three of the changed values.
 */
package com.sollabex.pixelcross;

import static com.sollabex.StandinGame.click;
import static com.sollabex.StandinGame.key;
import static com.sollabex.StandinGame.press;
import static com.sollabex.StandinGame.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sollabex.StandinGame;
import com.sollabex.pixelcross.gui.PixelCrossConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** P12: every toggle, cycle and slider of the animations screen, with its dependants. */
class PixelCrossAnimationsTest {
    @Test
    void togglesCyclesAndSlidersEnableTheirDependantsAndSaveOnClose() {
        Minecraft mc = StandinGame.start();
        mc.resize(640, 360);
        mc.gui.setScreen(new PixelCrossConfigScreen(null));
        press("Animations");
        // The panels and headers lie over the backdrop: a header's text reaches full white.
        GuiGraphicsExtractor.Drawn header = StandinGame.drawn(mc.renderFrame(), "text:Auto-hide").get(0);
        int brightest = 0;
        // This loop scans every pixel inside the header text's box and keeps the brightest RGB
        // value, which reaches 0xFFFFFF only if nothing dims the header.
        for (int x = (int) header.x(); x < header.x() + header.w(); x++) {
            for (int y = (int) header.y(); y < header.y() + header.h(); y++) brightest = Math.max(brightest, StandinGame.rgb(x, y));
        }
        assertEquals(0xFFFFFF, brightest);

        // Spring stays inactive until Slide is on.
        assertFalse(widget("Spring: OFF").active);
        press("Slide: OFF");
        assertTrue(PixelCrossConfig.hotbarAnimations);
        assertTrue(widget("Spring: OFF").active);
        assertTrue(widget("Slide Time: 100 ms").active);
        press("Spring: OFF");
        press("Wrap: ON");
        assertTrue(PixelCrossConfig.hotbarSpring);
        assertFalse(PixelCrossConfig.hotbarWrap);

        assertFalse(widget("Delay: 3 s").active);
        // One press sets autoHideMode to 1 and turns on the Delay slider.
        press("Auto-hide: Off");
        assertEquals(1, PixelCrossConfig.autoHideMode);
        assertTrue(widget("Delay: 3 s").active);
        press("Auto-hide: Fade");
        widget("Fade Time: 300 ms");
        press("Auto-hide: Slide");
        AbstractWidget semiOpacity = widget("Opacity: 30%");
        // 10..90 in steps of 5: the right end gives 90.
        click(mc, semiOpacity.getX() + semiOpacity.getWidth() - 1, semiOpacity.getY() + 5, 0);
        assertEquals(90, PixelCrossConfig.autoHideSemiOpacity);
        press("Auto-hide: Semi");
        // Pressing through the whole cycle brings the mode back to 0.
        assertEquals(0, PixelCrossConfig.autoHideMode);

        press("Pulse: OFF");
        AbstractWidget pulse = widget("Pulse Size: 30%");
        assertTrue(pulse.active);
        // 10..60 in steps of 5: a click 41 % of the way along snaps to 30.
        click(mc, pulse.getX() + 4 + (pulse.getWidth() - 8) * 0.41, pulse.getY() + 5, 0);
        assertEquals(30, PixelCrossConfig.crosshairPulseStrength);
        press("Target: OFF");
        assertTrue(widget("Target Size: 20%").active);
        press("Hit Flash: OFF");
        assertTrue(PixelCrossConfig.crosshairHitmarker);

        // Text Time stays inactive while the text animation is Off; two presses set textAnim to 2.
        assertFalse(widget("Text Time: 250 ms").active);
        press("Text: Off");
        press("Text: Fade");
        assertEquals(2, PixelCrossConfig.textAnim);
        assertTrue(widget("Text Time: 250 ms").active);

        // Esc goes back to the main config screen rather than closing, and it saves.
        key(mc, GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(PixelCrossConfigScreen.class, mc.gui.screen());
        String saved = StandinGame.read("config/pixelcross.properties");
        assertTrue(saved.contains("hotbarAnimations=true") && saved.contains("autoHideSemiOpacity=90") && saved.contains("textAnim=2"));
    }
}
