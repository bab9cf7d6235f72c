// Stand-in for Brigadier's Suggestions: the completions offered for a partial command.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }
}
