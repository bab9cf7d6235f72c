package net.alrinix.crcore.starterkit;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The CRCore config files are comment friendly: "//" starts a comment that runs to the end of the
 * line. Strict JSON parsers reject those, so they are removed before parsing. A "//" inside a
 * string (such as a URL) is kept.
 */
public final class StarterKitJsonComments {
    private StarterKitJsonComments() {
    }

    /**
     * Returns "" for null input. Text inside string literals is copied as is, so "a//b" keeps its
     * slashes. Outside strings, "//" and the rest of its line are dropped.
     */
    public static String stripLineComments(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(raw.length());
        boolean inString = false;
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            // Inside a string every character is copied. A backslash also copies the next one, so
            // the quote in "a\"//" does not end the string early.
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

    /** Reads a comment-friendly config file into the type, writing the commented default first when it is missing. */
    public static <T> T readConfig(Path file, String defaultText, Class<T> type) throws IOException {
        Files.createDirectories(file.getParent());
        if (!Files.exists(file)) {
            // The default is written only when the file is missing, so an edited file is never
            // overwritten.
            Files.writeString(file, defaultText, StandardCharsets.UTF_8);
        }
        // Gson returns null for text with no JSON value, such as a file that holds only comments,
        // so callers must handle null.
        return new Gson().fromJson(stripLineComments(Files.readString(file, StandardCharsets.UTF_8)), type);
    }
}
