package standin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.minecraft.client.Minecraft;
import org.lwjgl.glfw.GLFW;

/**
 * The stand-in game's start: a window showing each frame scaled up, with 20 ticks a second, the
 * mouse and keys forwarded to the game. F1 hides the HUD, 1-9 pick a hotbar slot, F5 changes the
 * camera, Esc with no screen open shows the mods screen.
 */
public final class Main {
    private static final int SCALE = 2;

    private Main() {
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(Main::open);
    }

    private static void open() {
        Minecraft mc = Minecraft.start(480, 270);
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                BufferedImage frame = mc.lastFrame();
                if (frame != null) g.drawImage(frame, 0, 0, frame.getWidth() * SCALE, frame.getHeight() * SCALE, null);
            }
        };
        panel.setPreferredSize(new Dimension(480 * SCALE, 270 * SCALE));
        panel.setFocusable(true);
        panel.setFocusTraversalKeysEnabled(false);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                mc.pressKey(glfwKey(e.getKeyCode()));
            }

            @Override
            public void keyReleased(KeyEvent e) {
                mc.releaseKey(glfwKey(e.getKeyCode()));
            }

            @Override
            public void keyTyped(KeyEvent e) {
                mc.typeChar(e.getKeyChar());
            }
        });
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                mc.mousePress(e.getX() / (double) SCALE, e.getY() / (double) SCALE, button(e));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mc.mouseRelease(e.getX() / (double) SCALE, e.getY() / (double) SCALE, button(e));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                mc.mouseMove(e.getX() / (double) SCALE, e.getY() / (double) SCALE);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                mc.mouseMove(e.getX() / (double) SCALE, e.getY() / (double) SCALE);
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // AWT counts a wheel turn toward the user as positive, while GLFW reports that
                // scroll as negative, hence the sign flip.
                mc.mouseScroll(e.getX() / (double) SCALE, e.getY() / (double) SCALE, -e.getPreciseWheelRotation());
            }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        panel.addMouseWheelListener(mouse);
        panel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                mc.resize(Math.max(1, panel.getWidth() / SCALE), Math.max(1, panel.getHeight() / SCALE));
            }
        });
        JFrame frame = new JFrame("Minecraft stand-in");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        panel.requestFocusInWindow();
        // Swing timers fire on the event thread, so ticks (every 50 ms, 20 a second) and frames
        // (every 33 ms) never run at once.
        new Timer(50, e -> mc.tick()).start();
        new Timer(33, e -> {
            mc.renderFrame();
            panel.repaint();
        }).start();
    }

    private static int button(MouseEvent e) {
        return switch (e.getButton()) {
            case MouseEvent.BUTTON3 -> GLFW.GLFW_MOUSE_BUTTON_RIGHT;
            case MouseEvent.BUTTON2 -> GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
            default -> GLFW.GLFW_MOUSE_BUTTON_LEFT;
        };
    }

    /** AWT key codes to GLFW's: letters and digits share theirs. */
    private static int glfwKey(int awt) {
        if (awt >= KeyEvent.VK_F1 && awt <= KeyEvent.VK_F12) return GLFW.GLFW_KEY_F1 + awt - KeyEvent.VK_F1;
        return switch (awt) {
            case KeyEvent.VK_ESCAPE -> GLFW.GLFW_KEY_ESCAPE;
            case KeyEvent.VK_BACK_SPACE -> GLFW.GLFW_KEY_BACKSPACE;
            case KeyEvent.VK_ENTER -> GLFW.GLFW_KEY_ENTER;
            case KeyEvent.VK_TAB -> GLFW.GLFW_KEY_TAB;
            case KeyEvent.VK_SHIFT -> GLFW.GLFW_KEY_LEFT_SHIFT;
            case KeyEvent.VK_CONTROL -> GLFW.GLFW_KEY_LEFT_CONTROL;
            case KeyEvent.VK_ALT -> GLFW.GLFW_KEY_LEFT_ALT;
            default -> awt;
        };
    }
}
