package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for a widget: a box with a label, a tooltip, active/visible flags and an alpha. */
public abstract class AbstractWidget {
    private int x, y;
    protected final int width, height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected float alpha = 1f;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * The stub checks only visible; in the game a widget that is not active does not count as
     * under the mouse either.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void onClick(MouseButtonEvent event) {
    }

    public void onDrag(MouseButtonEvent event) {
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(char c) {
        return false;
    }

    /** The widget's alpha applied to an RGB colour. */
    protected int withAlpha(int rgb) {
        return Math.round(alpha * 255f) << 24 | rgb & 0xFFFFFF;
    }

    /**
     * For every widget, this stub paints a flat box, an outline and the centred label, while the
     * game's base widget leaves drawing to each widget type, such as buttons with their sprites.
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        boolean hovered = active && isMouseOver(mouseX, mouseY);
        graphics.fill(x, y, x + width, y + height, withAlpha(!active ? 0x2A2A2A : hovered ? 0x7A7A9A : 0x5A5A5A));
        graphics.outline(x, y, width, height, withAlpha(hovered || focused ? 0xFFFFFF : 0x101010));
        extractContents(graphics);
    }

    /** The label, centred; subclasses draw more. */
    protected void extractContents(GuiGraphicsExtractor graphics) {
        graphics.centeredText(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2,
                withAlpha(active ? 0xFFFFFF : 0xA0A0A0));
    }
}
