// Stand-in for Brigadier's SuggestionsBuilder: collects completions for the text after a start position.
package com.mojang.brigadier.suggestion;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final Set<String> result = new LinkedHashSet<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getRemainingLowerCase() {
        return input.substring(start).toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(List.copyOf(result)));
    }
}
