package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

/** Stand-in for chat text: a literal, or a translation key with %s / %d arguments, and a colour. */
public final class Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final Integer color;

    private Component(String literal, String key, Object[] args, Integer color) {
        this.literal = literal;
        this.key = key;
        this.args = args;
        this.color = color;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0], null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args, null);
    }

    /**
     * Returns a new component and leaves this one as it was, unlike Minecraft's
     * MutableComponent.withColor, which sets the style on the same object and returns it.
     */
    public Component withColor(int color) {
        return new Component(literal, key, args, color);
    }

    /** The colour set by withColor, or null. */
    public Integer getColor() {
        return color;
    }

    public String getString() {
        if (key == null) return literal;
        Matcher m = ARG.matcher(Language.getOrDefault(key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
