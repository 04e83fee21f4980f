/*
 * Tests a CommandDispatcher against two command trees, "ban" and "list", registered before each
 * test. The tests cover execution, greedy arguments, literal-versus-argument choice, error
 * positions and completion suggestions. Each command body calls record, which appends a text of
 * the run to runs and returns the new size. The int from execute therefore counts the runs so far,
 * and runs shows which commands ran with which arguments. JUnit creates a new instance for each
 * test method by default, so dispatcher and runs start empty every time.
 */
package com.mojang.brigadier;

import static com.mojang.brigadier.builder.LiteralArgumentBuilder.literal;
import static com.mojang.brigadier.builder.RequiredArgumentBuilder.argument;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandDispatcherTest {

    /**
     * WORD parses with readUnquotedString, which stops at a character such as '!'.
     */
    private static final ArgumentType<String> WORD = StringReader::readUnquotedString;
    /**
     * Greedy: REST returns everything after the cursor and moves the cursor to the end, leaving
     * nothing to parse. For "ban Steve griefing the spawn" it yields "griefing the spawn".
     */
    private static final ArgumentType<String> REST = reader -> {
        String rest = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return rest;
    };

    private final CommandDispatcher<Object> dispatcher = new CommandDispatcher<>();
    private final List<String> runs = new ArrayList<>();

    @BeforeEach
    void registerCommands() {
        // The ban literal has no executes of its own. Only "ban <player>" and "ban <player>
        // <reason>" can run.
        dispatcher.register(literal("ban")
                .then(argument("player", WORD)
                        .executes(context -> record("ban " + context.getArgument("player", String.class)))
                        .then(argument("reason", REST).executes(context -> record("ban "
                                + context.getArgument("player", String.class) + " for "
                                + context.getArgument("reason", String.class))))));
        // "list" runs on its own, and also takes a WORD filter or the literal "players". The
        // filter suggests "admins" when the typed text is a prefix of it. For "list " the
        // remaining text is "", so "admins" is suggested; for "list p" it is not.
        dispatcher.register(literal("list")
                .executes(context -> record("list"))
                .then(argument("filter", WORD).suggests((context, builder) -> "admins".startsWith(builder.getRemaining())
                                ? builder.suggest("admins").buildFuture() : builder.buildFuture())
                        .executes(context -> record("list filter " + context.getArgument("filter", String.class))))
                .then(literal("players").executes(context -> record("list players"))));
    }

    /**
     * Returns the count after adding, so the first run returns 1, the second 2, and so on.
     */
    private int record(String run) {
        runs.add(run);
        return runs.size();
    }

    @Test
    void runsTheCommandOfTheLastNodeWithItsArguments() throws CommandSyntaxException {
        assertEquals(1, dispatcher.execute("ban Steve", new Object()));
        assertEquals(List.of("ban Steve"), runs);
    }

    @Test
    void greedyArgumentReadsTheRestOfTheLine() throws CommandSyntaxException {
        dispatcher.execute("ban Steve griefing the spawn", new Object());
        assertEquals(List.of("ban Steve for griefing the spawn"), runs);
    }

    /**
     * "players" matches the literal child. "admins" matches no literal, so it falls to the filter
     * argument.
     */
    @Test
    void literalChildWinsOverArgumentSibling() throws CommandSyntaxException {
        dispatcher.execute("list players", new Object());
        dispatcher.execute("list admins", new Object());
        assertEquals(List.of("list players", "list filter admins"), runs);
    }

    /**
     * No root node matches "kick", so parsing fails at cursor 0.
     */
    @Test
    void unknownCommandFailsAtTheStart() {
        CommandSyntaxException exception = assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("kick Steve", new Object()));
        assertEquals("Unknown command", exception.getRawMessage());
        assertEquals(0, exception.getCursor());
    }

    @Test
    void incompleteCommandFailsAtTheEnd() {
        // The ban literal has no command, so execution fails after the three characters of "ban".
        CommandSyntaxException exception = assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("ban", new Object()));
        assertEquals("Unknown or incomplete command at position 3: ban<--[HERE]", exception.getMessage());
    }

    @Test
    void trailingInputFailsWhereParsingStopped() {
        // "list players" is 12 characters and is followed by a space. The error cursor 13 is where
        // "extra" starts. Nothing runs because parsing fails before execution.
        CommandSyntaxException exception = assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("list players extra", new Object()));
        assertEquals("Incorrect argument for command", exception.getRawMessage());
        assertEquals(13, exception.getCursor());
        assertEquals(List.of(), runs);
    }

    @Test
    void argumentThatStopsBeforeASpaceDoesNotMatch() {
        // WORD stops at the '!' rather than at a space, so the player argument does not match. The
        // cursor 4 is where "Ste!ve" begins, after the four characters of "ban ".
        CommandSyntaxException exception = assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("ban Ste!ve", new Object()));
        assertEquals(4, exception.getCursor());
    }

    @Test
    void suggestsMatchingChildrenOfTheReachedNode() {
        // Only children of the node reached by the typed text are offered, and they are filtered
        // by the partial word. With an empty partial word both children appear, and the test
        // expects them in this order.
        assertEquals(List.of("players"), dispatcher.getCompletionSuggestions("list p", new Object()).join().getList());
        assertEquals(List.of("players", "admins"),
                dispatcher.getCompletionSuggestions("list ", new Object()).join().getList());
    }
}
