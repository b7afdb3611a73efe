package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.HitResult;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game client. start() loads the language files and the mods (their client
 * entrypoints), reads options.txt and joins a small survival world. tick() and renderFrame() run
 * the game; the press/release/mouse methods feed it input the way the window does.
 */
public final class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Gui gui;
    public final Options options;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult = new HitResult(HitResult.Type.MISS);
    private final Window window;
    private final Set<Integer> heldKeys = new HashSet<>();
    private int heldButton = -1;
    private long lastClickNanos;
    private int lastClickButton = -1;
    private double lastClickX, lastClickY;
    private double mouseX, mouseY;
    private BufferedImage lastFrame;

    private Minecraft(int guiWidth, int guiHeight) {
        instance = this;
        window = new Window(guiWidth, guiHeight);
        Language.loadAll();
        gui = new Gui();
        FabricLoader.getInstance().startClient();
        options = new Options(KeyMappingHelper.REGISTERED, FabricLoader.getInstance().getGameDir().resolve("options.txt"));
    }

    /** Starts the game at the given GUI-scaled size, in a survival world with a few items in the hotbar. */
    public static Minecraft start(int guiWidth, int guiHeight) {
        Minecraft mc = new Minecraft(guiWidth, guiHeight);
        mc.level = new ClientLevel();
        mc.gameMode = new MultiPlayerGameMode(GameType.SURVIVAL);
        mc.player = new LocalPlayer();
        ItemStack[] hotbar = mc.player.getInventory().hotbar;
        hotbar[0] = new ItemStack(Items.DIAMOND_SWORD);
        hotbar[1] = new ItemStack(Items.IRON_PICKAXE);
        hotbar[2] = new ItemStack(Items.BOW);
        hotbar[3] = new ItemStack(Items.APPLE);
        hotbar[4] = new ItemStack(Items.TORCH);
        return mc;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public boolean isDemo() {
        // Always false here, while the game reports whether it is running as a demo.
        return false;
    }

    public boolean hasShiftDown() {
        return heldKeys.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public boolean hasControlDown() {
        return heldKeys.contains(GLFW.GLFW_KEY_LEFT_CONTROL) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    private int modifiers() {
        return (hasShiftDown() ? GLFW.GLFW_MOD_SHIFT : 0) | (hasControlDown() ? GLFW.GLFW_MOD_CONTROL : 0);
    }

    /** One game tick (a twentieth of a second): the HUD's timers, then END_CLIENT_TICK. */
    public void tick() {
        // Only the HUD's timers and the END_CLIENT_TICK listeners run; the game's tick also
        // advances the level and the player, which stay still here.
        if (player != null) gui.hud.tick();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
    }

    /** One frame: the world's backdrop, the HUD layers and their items, the open screen's backdrop, the screen, its tooltips and its items. */
    public GuiGraphicsExtractor renderFrame() {
        BufferedImage image = new BufferedImage(window.getGuiScaledWidth(), window.getGuiScaledHeight(), BufferedImage.TYPE_INT_RGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
        if (level != null) {
            // A flat sky over flat ground fills the frame where the game renders the world.
            graphics.fill(0, 0, image.getWidth(), image.getHeight() / 2, 0xFF7FA7D9);
            graphics.fill(0, image.getHeight() / 2, image.getWidth(), image.getHeight(), 0xFF5D8A3C);
            gui.hud.render(graphics, DeltaTracker.ONE);
            // The HUD's items close its layer, so an open screen draws over them.
            graphics.drawItems();
        }
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractBackground(graphics, (int) mouseX, (int) mouseY, 0f);
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0f);
        }
        graphics.drawTooltip(font);
        graphics.drawItems();
        graphics.endFrame();
        lastFrame = image;
        return graphics;
    }

    /** The image of the last frame drawn. */
    public BufferedImage lastFrame() {
        return lastFrame;
    }

    /** A new window size, in GUI pixels: the open screen lays itself out again. */
    public void resize(int guiWidth, int guiHeight) {
        window.setGuiScaledSize(guiWidth, guiHeight);
        if (gui.screen() != null) gui.screen().resize(guiWidth, guiHeight);
    }

    // ---- input ----

    public void pressKey(int key) {
        heldKeys.add(key);
        Screen screen = gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, 0, modifiers()));
            return;
        }
        // With no screen open, Escape here opens the mods screen, where the game opens its pause
        // menu.
        if (key == GLFW.GLFW_KEY_F1) gui.hud.toggle();
        else if (key == GLFW.GLFW_KEY_F5) options.setCameraType(options.getCameraType().cycle());
        else if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9 && player != null) player.getInventory().setSelectedSlot(key - GLFW.GLFW_KEY_1);
        else if (key == GLFW.GLFW_KEY_ESCAPE) gui.setScreen(new com.terraformersmc.modmenu.gui.ModsScreen(null));
        press(InputConstants.Type.KEYSYM, key);
    }

    public void releaseKey(int key) {
        heldKeys.remove(key);
        release(InputConstants.Type.KEYSYM, key);
    }

    public void typeChar(char c) {
        if (gui.screen() != null) gui.screen().charTyped(c);
    }

    public void mousePress(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        heldButton = button;
        Screen screen = gui.screen();
        if (screen == null) {
            press(InputConstants.Type.MOUSE, button);
            return;
        }
        long now = System.nanoTime();
        // A second press of the same button at the same spot within 250 ms.
        boolean doubleClick = button == lastClickButton && now - lastClickNanos < 250_000_000L
                && Math.abs(x - lastClickX) < 4 && Math.abs(y - lastClickY) < 4;
        lastClickNanos = now;
        lastClickButton = button;
        lastClickX = x;
        lastClickY = y;
        screen.mouseClicked(new MouseButtonEvent(x, y, button), doubleClick);
    }

    public void mouseMove(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (heldButton >= 0 && gui.screen() != null) gui.screen().mouseDragged(new MouseButtonEvent(x, y, heldButton), dx, dy);
    }

    public void mouseRelease(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        heldButton = -1;
        if (gui.screen() != null) gui.screen().mouseReleased(new MouseButtonEvent(x, y, button));
        release(InputConstants.Type.MOUSE, button);
    }

    public void mouseScroll(double x, double y, double amount) {
        // The horizontal amount is always 0 here, while the game passes on the wheel's horizontal
        // scroll.
        if (gui.screen() != null) gui.screen().mouseScrolled(x, y, 0, amount);
    }

    private void press(InputConstants.Type type, int code) {
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.getKey().equals(new InputConstants.Key(type, code))) mapping.press();
        }
    }

    private void release(InputConstants.Type type, int code) {
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.getKey().equals(new InputConstants.Key(type, code))) mapping.release();
        }
    }
}
