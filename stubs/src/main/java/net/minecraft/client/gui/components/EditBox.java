package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Stand-in for a one-line text field: typing appends within the length cap, Backspace deletes. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean charTyped(char c) {
        // Appends at the end only; Minecraft's box inserts at the cursor and replaces any
        // selection.
        if (c < ' ' || value.length() >= maxLength) return false;
        value += c;
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace is handled; Minecraft's box also handles Delete, the arrows, Home, End
        // and Ctrl shortcuts.
        if (event.key() != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        graphics.fill(getX(), getY(), getX() + width, getY() + height, withAlpha(0x000000));
        graphics.outline(getX(), getY(), width, height, withAlpha(isFocused() ? 0xFFFFFF : 0xA0A0A0));
        graphics.text(font, value + (isFocused() ? "_" : ""), getX() + 4, getY() + (height - 8) / 2, withAlpha(0xE0E0E0));
    }
}
