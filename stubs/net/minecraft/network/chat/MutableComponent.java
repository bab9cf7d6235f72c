// Stand-in for Minecraft's MutableComponent: a component with style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

/**
 * No equals override, so components compare by identity, unlike Minecraft's, which compare
 * contents, style and siblings.
 */
public class MutableComponent implements Component {
    /**
     * Also takes %d, which Minecraft's translation rejects as an unsupported format.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        return setStyle(op.apply(style));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    private String translate() {
        String pattern = Language.getInstance().getOrDefault(key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if ("%".equals(m.group(2))) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public FormattedCharSequence getVisualOrderText() {
        return this::getString;
    }

    @Override
    public String toString() {
        return getString();
    }
}
