// Stand-in for the brigadier command library's command context, written for this project from the calls the server makes.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The source, the input and the parsed argument values of one command run.
 */
public class CommandContext<S> {

    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<>(arguments));
    }

    public S getSource() {
        return this.source;
    }

    public String getInput() {
        return this.input;
    }

    /**
     * Returns the value parsed for the named argument.
     *
     * @throws IllegalArgumentException if no such argument was parsed, or its value is not of the
     *                                  given type
     */
    public <V> V getArgument(String name, Class<V> type) {
        if (!this.arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = this.arguments.get(name);
        // A primitive class such as int.class is matched against its wrapper.
        @SuppressWarnings("unchecked")
        Class<V> boxed = (Class<V>) MethodType.methodType(type).wrap().returnType();
        // A stored null is returned; brigadier would throw a NullPointerException here.
        if (value != null && !boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                    + ", not " + type.getSimpleName());
        }
        return boxed.cast(value);
    }
}
