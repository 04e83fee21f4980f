// Stand-in for the brigadier command library's suggestion builder, written for this project from the calls the server makes.
package com.mojang.brigadier.suggestion;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Collects suggestions for the text of the input from a start position on.
 */
public class SuggestionsBuilder {

    private final String remaining;
    private final Set<String> texts = new LinkedHashSet<>();

    public SuggestionsBuilder(String input, int start) {
        this.remaining = input.substring(start);
    }

    public String getRemaining() {
        return this.remaining;
    }

    public String getRemainingLowerCase() {
        return this.remaining.toLowerCase(Locale.ROOT);
    }

    /**
     * Adds a suggestion; one already added is not repeated.
     */
    public SuggestionsBuilder suggest(String text) {
        this.texts.add(text);
        return this;
    }

    public Suggestions build() {
        // Kept in suggestion order; brigadier sorts them ignoring case.
        return new Suggestions(this.texts.stream().toList());
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
