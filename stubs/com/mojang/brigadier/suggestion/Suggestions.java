// Stand-in for Brigadier's Suggestions: the completions offered for a partial command.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
