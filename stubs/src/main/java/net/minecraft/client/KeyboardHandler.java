package net.minecraft.client;

/** Stand-in for the keyboard handler: the clipboard, kept in memory. */
public final class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
