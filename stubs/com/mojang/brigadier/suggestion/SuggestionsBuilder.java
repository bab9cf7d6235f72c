// Stand-in for Brigadier's SuggestionsBuilder: offered completions for the text after a start position; none are kept (only clients ask).
package com.mojang.brigadier.suggestion;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getRemainingLowerCase() {
        return input.substring(start).toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions());
    }
}
