/*
 * Registers the mod's settings screen with Mod Menu, which receives the constructor reference and
 * builds a PixelCrossConfigScreen from its parent screen.
 */
package com.sollabex.pixelcross.compat;

import com.sollabex.pixelcross.gui.PixelCrossConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Expõe a Config num painel do Mod Menu.
 */
public class PixelCrossModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return PixelCrossConfigScreen::new;
    }
}
