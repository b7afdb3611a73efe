package com.sollabex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Starts the stand-in game in a fresh game dir, with the given files written first. */
public final class StandinGame {
    public static Path gameDir;

    private StandinGame() {
    }

    /** files: pairs of a path in the game dir and its text. */
    public static Minecraft start(String... files) {
        try {
            gameDir = Files.createTempDirectory("game");
            Files.createDirectories(gameDir.resolve("config"));
            for (int i = 0; i < files.length; i += 2) Files.writeString(gameDir.resolve(files[i]), files[i + 1]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("standin.gameDir", gameDir.toString());
        return Minecraft.start(480, 270);
    }

    /** The widget of the open screen whose label reads text. */
    public static AbstractWidget widget(String text) {
        for (AbstractWidget w : Minecraft.getInstance().gui.screen().children()) {
            if (w.getMessage().getString().equals(text)) return w;
        }
        throw new AssertionError("no widget labelled " + text);
    }

    /** Clicks the middle of the widget labelled text. */
    public static void press(String text) {
        AbstractWidget w = widget(text);
        click(Minecraft.getInstance(), w.getX() + w.getWidth() / 2.0, w.getY() + 5, 0);
    }

    /** The things the frame drew whose name starts with what. */
    public static List<GuiGraphicsExtractor.Drawn> drawn(GuiGraphicsExtractor frame, String what) {
        return frame.drawn().stream().filter(d -> d.what().startsWith(what)).toList();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void click(Minecraft mc, double x, double y, int button) {
        mc.mousePress(x, y, button);
        mc.mouseRelease(x, y, button);
    }

    public static void key(Minecraft mc, int key) {
        mc.pressKey(key);
        mc.releaseKey(key);
    }

    /** The RGB of one pixel of the last frame. */
    public static int rgb(int x, int y) {
        return Minecraft.getInstance().lastFrame().getRGB(x, y) & 0xFFFFFF;
    }

    public static String read(String path) {
        try {
            return Files.readString(gameDir.resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
