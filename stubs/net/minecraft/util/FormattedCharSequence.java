// Stand-in for Minecraft's FormattedCharSequence: a line ready to draw, here its plain text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /**
     * Plain text only, unlike Minecraft's, which feeds styled code points to a sink.
     */
    String text();
}
