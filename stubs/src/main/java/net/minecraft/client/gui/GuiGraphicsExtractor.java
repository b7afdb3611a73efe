/*
 * Paints each call at once into a BufferedImage on the CPU and logs it in drawn, whereas the game
 * renders through its GPU pipelines. Sprites become flat colour blocks, items become flat 16 px
 * squares and text uses a system monospaced font.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for the GUI draw context. It paints straight into the frame's image, one image pixel
 * per GUI pixel, through the JOML pose, and keeps a list of what it drew (the frame's log).
 * Sprites are blank placeholders in a colour made from their id; items are queued and painted at
 * the end of the frame.
 */
public class GuiGraphicsExtractor {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);

    private final BufferedImage image;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final ArrayDeque<float[]> scissors = new ArrayDeque<>();
    private final List<ItemState> items = new ArrayList<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private List<FormattedCharSequence> tooltip;
    private int tooltipX, tooltipY;

    /** One drawn thing in screen pixels: "fill", "text:<string>", "sprite:<id>" or "item:<name>". */
    public record Drawn(String what, float x, float y, float w, float h, int color) {
    }

    /** A queued item: the stack, where it goes and the pose and clip it was queued under. */
    public static final class ItemState {
        public final ItemStack stack;
        private final Matrix3x2f pose;
        private final int x, y;
        private final float[] clip;

        ItemState(ItemStack stack, Matrix3x2f pose, int x, int y, float[] clip) {
            this.stack = stack;
            this.pose = pose;
            this.x = x;
            this.y = y;
            this.clip = clip;
        }
    }

    public GuiGraphicsExtractor(BufferedImage image) {
        this.image = image;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    // ---- rectangles ----

    public void fill(int x0, int y0, int x1, int y1, int color) {
        fillRect(RenderPipelines.GUI, x0, y0, x1, y1, color);
    }

    public void fill(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int color) {
        fillRect(pipeline, x0, y0, x1, y1, color);
    }

    private void fillRect(RenderPipeline pipeline, int x0, int y0, int x1, int y1, int color) {
        paint("fill", pipeline, pose, x0, y0, x1, y1, color, false, top());
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void horizontalLine(int x0, int x1, int y, int color) {
        fill(Math.min(x0, x1), y, Math.max(x0, x1) + 1, y + 1, color);
    }

    public void verticalLine(int x, int y0, int y1, int color) {
        fill(x, Math.min(y0, y1) + 1, x + 1, Math.max(y0, y1), color);
    }

    // ---- text ----

    public void text(Font font, String text, int x, int y, int color) {
        drawString(font, text, x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text.text(), x, y, color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        centeredText(font, text.text(), x, y, color);
    }

    private void drawString(Font font, String text, int x, int y, int color) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        float scale = (float) Math.hypot(pose.m00(), pose.m01());
        drawn.add(new Drawn("text:" + text, at.x, at.y, font.width(text) * scale, font.lineHeight * scale, color));
        if ((color >>> 24) == 0 || text.isEmpty()) return;
        Graphics2D g = image.createGraphics();
        try {
            float[] clip = top();
            if (clip != null) g.clipRect(Math.round(clip[0]), Math.round(clip[1]),
                    Math.round(clip[2] - clip[0]), Math.round(clip[3] - clip[1]));
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (color >>> 24) / 255f));
            g.setColor(new Color(color & 0xFFFFFF));
            g.setFont(AWT_FONT);
            g.transform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
            // The AWT font draws on a baseline, so y + 8 puts the text near the top of its 9 px
            // line. Glyph shapes differ from the game's font, and styles such as bold are ignored.
            g.drawString(text, x, y + 8);
        } finally {
            g.dispose();
        }
    }

    // ---- sprites ----

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        sprite(pipeline, sprite, x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
        sprite(pipeline, sprite, x, y, width, height, (a << 24) | 0xFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        sprite(pipeline, sprite, x, y, width, height, color);
    }

    private void sprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        // No texture is read: the rectangle is filled with placeholderColor of the id times the
        // tint, so nine-slice and tiled sprites come out as one flat block.
        paint("sprite:" + sprite, pipeline, pose, x, y, x + width, y + height, tint(placeholderColor(sprite.toString()), color), false, top());
    }

    /** An opaque colour made from a name, so each placeholder tells itself apart. */
    public static int placeholderColor(String name) {
        int h = name.hashCode();
        return 0xFF000000 | (0x40 + (h & 0x7F)) << 16 | (0x40 + (h >> 8 & 0x7F)) << 8 | (0x40 + (h >> 16 & 0x7F));
    }

    private static int tint(int base, int color) {
        int r = (base >> 16 & 0xFF) * (color >> 16 & 0xFF) / 255;
        int g = (base >> 8 & 0xFF) * (color >> 8 & 0xFF) / 255;
        int b = (base & 0xFF) * (color & 0xFF) / 255;
        return (color & 0xFF000000) | r << 16 | g << 8 | b;
    }

    // ---- items ----

    /** Queues the stack's icon at (x, y); the frame paints its items after everything else. */
    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        queueItem(new ItemState(stack, new Matrix3x2f(pose), x, y, top()));
    }

    private void queueItem(ItemState state) {
        items.add(state);
    }

    /** Paints the queued items, each with its tint. */
    public void drawItems() {
        for (ItemState state : items) drawItem(state, itemTint(state));
        items.clear();
    }

    private int itemTint(ItemState state) {
        return 0xFFFFFFFF;
    }

    private void drawItem(ItemState state, int tint) {
        Matrix3x2fStack at = new Matrix3x2fStack(1);
        at.set(state.pose);
        // The tint is premultiplied: its alpha already sits in every channel.
        paint("item:" + state.stack.getItem(), RenderPipelines.GUI_TEXTURED, at, state.x, state.y, state.x + 16, state.y + 16,
                tint(state.stack.getItem().color(), tint), true, state.clip);
    }

    /** The frame is done: nothing more is drawn into it. */
    public void endFrame() {
    }

    // ---- scissor ----

    public void enableScissor(int x0, int y0, int x1, int y1) {
        float[] r = screenRect(pose, x0, y0, x1, y1);
        float[] outer = top();
        if (outer != null) {
            r = new float[] {Math.max(r[0], outer[0]), Math.max(r[1], outer[1]), Math.min(r[2], outer[2]), Math.min(r[3], outer[3])};
        }
        scissors.push(r);
    }

    public void disableScissor() {
        scissors.pop();
    }

    private float[] top() {
        return scissors.peek();
    }

    // ---- tooltips ----

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = font.split(text, 170);
        tooltipX = x;
        tooltipY = y;
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = new ArrayList<>();
        for (Component line : lines) tooltip.add(new FormattedCharSequence(line.getString(), line.getColor()));
        tooltipX = x;
        tooltipY = y;
    }

    /** Draws the tooltip set during this frame, if any, above everything drawn so far. */
    public void drawTooltip(Font font) {
        if (tooltip == null) return;
        List<FormattedCharSequence> lines = tooltip;
        tooltip = null;
        int w = 0;
        for (FormattedCharSequence line : lines) w = Math.max(w, font.width(line));
        int x = Math.min(tooltipX + 12, guiWidth() - w - 4), y = Math.max(4, tooltipY - 12);
        int h = lines.size() * 10;
        fill(x - 3, y - 3, x + w + 3, y + h + 1, 0xF0100010);
        outline(x - 3, y - 3, w + 6, h + 4, 0x805000FF);
        for (FormattedCharSequence line : lines) {
            text(font, line, x, y, line.color() != null ? 0xFF000000 | line.color() : 0xFFFFFFFF);
            y += 10;
        }
    }

    // ---- the painter ----

    private static float[] screenRect(Matrix3x2f m, float x0, float y0, float x1, float y1) {
        Vector2f a = m.transformPosition(new Vector2f(x0, y0));
        Vector2f b = m.transformPosition(new Vector2f(x1, y1));
        return new float[] {Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)};
    }

    /** Blends color into every pixel whose centre lies in the transformed rectangle. */
    private void paint(String what, RenderPipeline pipeline, Matrix3x2f m, float x0, float y0, float x1, float y1,
                       int color, boolean premultiplied, float[] clip) {
        float[] r = screenRect(m, x0, y0, x1, y1);
        drawn.add(new Drawn(what, r[0], r[1], r[2] - r[0], r[3] - r[1], color));
        int a = color >>> 24;
        if (a == 0) return;
        if (clip != null) r = new float[] {Math.max(r[0], clip[0]), Math.max(r[1], clip[1]), Math.min(r[2], clip[2]), Math.min(r[3], clip[3])};
        int left = Math.max(0, (int) Math.ceil(r[0] - 0.5f)), right = Math.min(image.getWidth(), (int) Math.ceil(r[2] - 0.5f));
        int topY = Math.max(0, (int) Math.ceil(r[1] - 0.5f)), bottom = Math.min(image.getHeight(), (int) Math.ceil(r[3] - 0.5f));
        // Only GUI_INVERT changes the blend. Every other pipeline, textured or not, blends as
        // plain source-over, whereas the game uses each pipeline's own shader and blend state.
        boolean invert = pipeline == RenderPipelines.GUI_INVERT;
        for (int py = topY; py < bottom; py++) {
            for (int px = left; px < right; px++) {
                int dst = image.getRGB(px, py);
                int out = 0;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int d = dst >> shift & 0xFF, s = color >> shift & 0xFF;
                    int v;
                    if (invert) v = d + (255 - 2 * d) * a / 255;
                    else if (premultiplied) v = Math.min(255, s + d * (255 - a) / 255);
                    else v = (s * a + d * (255 - a)) / 255;
                    out |= v << shift;
                }
                image.setRGB(px, py, 0xFF000000 | out);
            }
        }
    }
}
