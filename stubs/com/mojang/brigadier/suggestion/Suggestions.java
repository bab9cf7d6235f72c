// Stand-in for Brigadier's Suggestions: the list of completions offered for a partial command.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }
}
