package net.alrinix.crcore.starterkit;

/**
 * The CRCore config files are comment friendly: "//" starts a comment that runs to the end of the
 * line. Strict JSON parsers reject those, so they are removed before parsing. A "//" inside a
 * string (such as a URL) is kept.
 */
public final class StarterKitJsonComments {
    private StarterKitJsonComments() {
    }

    public static String stripLineComments(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(raw.length());
        boolean inString = false;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (inString) {
                out.append(c);
                if (c == '\\' && i + 1 < raw.length()) {
                    // An escaped character, such as \" or \\, never ends the string.
                    out.append(raw.charAt(++i));
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
                out.append(c);
            } else if (c == '/' && i + 1 < raw.length() && raw.charAt(i + 1) == '/') {
                // Skips to the line end; the newline itself is kept so line numbers stay the same.
                while (i + 1 < raw.length() && raw.charAt(i + 1) != '\n') {
                    i++;
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
