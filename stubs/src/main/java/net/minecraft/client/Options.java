/*
 * Reads only the key_ lines of options.txt and holds only the attack key plus the mods' keys,
 * whereas the game's Options loads every setting and every vanilla key.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/** Stand-in for the game options: the camera and the key bindings, read from options.txt. */
public final class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE,
            GLFW.GLFW_MOUSE_BUTTON_LEFT, KeyMapping.Category.GAMEPLAY);
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** Takes the vanilla keys and those the mods registered, then applies options.txt lines such as key_key.attack:key.mouse.left. */
    public Options(List<KeyMapping> modKeys, Path file) {
        keyMappings.add(keyAttack);
        keyMappings.addAll(modKeys);
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                int colon = line.indexOf(':');
                if (!line.startsWith("key_") || colon < 0) continue;
                String name = line.substring(4, colon);
                for (KeyMapping mapping : keyMappings) {
                    if (mapping.getName().equals(name)) mapping.setKey(InputConstants.getKey(line.substring(colon + 1).trim()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("options.txt", e);
        }
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
