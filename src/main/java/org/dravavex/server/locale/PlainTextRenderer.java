/*
 * Loads one table of text patterns per language from a classpath resource and flattens component
 * trees into a single string. load builds the table, and render walks a component and then its
 * children depth first, in order. Each translated key goes through translate, which renders every
 * argument again with render, so arguments can hold their own translations and children. The
 * shared English instance is built when the class initializes, so a missing resource for it makes
 * the class unusable.
 */
package org.dravavex.server.locale;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.TranslationArgument;

/**
 * Renders text components to plain text, translating their keys with a bundled texts resource
 * ({@code locale/cloudburst/texts/<language>.lang}, key=value lines whose {0}, {1}, ... stand for
 * the arguments). Styles are dropped; a key with no text renders as its fallback, else as itself.
 */
public final class PlainTextRenderer {

    /**
     * Built during class initialization, so the UncheckedIOException from load for a missing
     * resource surfaces when the class is first used.
     */
    public static final PlainTextRenderer ENGLISH = load("en_US");

    /**
     * Matches braces around one or more digits, such as {0} or {12}, and group 1 holds the
     * argument index.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)}");

    private final Map<String, String> texts;

    private PlainTextRenderer(Map<String, String> texts) {
        // The copy is unmodifiable, so the table can't change after loading.
        this.texts = Map.copyOf(texts);
    }

    public static PlainTextRenderer load(String language) {
        String resource = "/locale/cloudburst/texts/" + language + ".lang";
        try (InputStream stream = PlainTextRenderer.class.getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IOException("Missing texts resource " + resource);
            }
            // Only the first '=' splits a line, so "a=b=c" maps a to "b=c", and a key that appears
            // twice keeps its last value.
            Map<String, String> texts = new HashMap<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                int separator = line.indexOf('=');
                // Comment lines are skipped, and separator > 0 also skips lines with no '=' or
                // with an empty key.
                if (!line.startsWith("#") && separator > 0) {
                    texts.put(line.substring(0, separator), line.substring(separator + 1));
                }
            }
            return new PlainTextRenderer(texts);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String render(Component component) {
        StringBuilder text = new StringBuilder();
        append(component, text);
        return text.toString();
    }

    private void append(Component component, StringBuilder text) {
        // Other kinds of component add no text of their own, but their children are still visited.
        if (component instanceof TextComponent plain) {
            text.append(plain.content());
        } else if (component instanceof TranslatableComponent translatable) {
            text.append(translate(translatable));
        }
        for (Component child : component.children()) {
            append(child, text);
        }
    }

    /**
     * For example, the pattern "{0} joined as {1}" with only the argument Steve renders as "Steve
     * joined as {1}".
     */
    private String translate(TranslatableComponent component) {
        String pattern = this.texts.get(component.key());
        if (pattern == null) {
            return component.fallback() != null ? component.fallback() : component.key();
        }
        List<TranslationArgument> arguments = component.arguments();
        Matcher matcher = PLACEHOLDER.matcher(pattern);
        StringBuilder text = new StringBuilder();
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));
            // A placeholder without its argument is kept as written.
            String value = index < arguments.size() ? render(arguments.get(index).asComponent()) : matcher.group();
            // quoteReplacement makes a '$' or '\' in an argument's text literal, instead of a
            // group reference.
            matcher.appendReplacement(text, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(text);
        return text.toString();
    }
}
