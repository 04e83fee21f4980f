/*
 * Builds the tree setblock x y z block [mode], where the bare block runs execute in REPLACE mode
 * and each mode literal runs setBlock with that mode. Both paths pass through executeCommand,
 * which checks the permission and turns exceptions into failures. setBlock picks the level, bounds
 * the height, reads the state, refuses a no-op and then writes.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.command.CommandSender;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.level.Level;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Identifier;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.CloudServer;
import org.dravavex.server.block.BlockStateParser;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Writes a block state at a position of the sender's level (the default level for the console):
 * replacing what is there, breaking it first so it drops its loot, or only where there is air. The
 * state is written as BlockStateParser reads it; an item's name stands for the block it places.
 */
public class SetBlockCommand extends AdvertisedCommand {

    public SetBlockCommand() {
        super("setblock", "commands.setblock.description", "cloudburst.command.setblock");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> command, String label, CommandArguments arguments) {
        // Without a mode the block argument ends the line and runs execute, which means REPLACE.
        var block = Commands.argument("block", CommandArgumentTypes.string()).executes(this::executeCommand);
        for (SetBlockMode mode : SetBlockMode.values()) {
            // One literal per mode, lower-cased with Locale.ROOT so DESTROY is always destroy
            // whatever the default locale; the lambda captures this iteration's mode.
            block.then(Commands.literal(mode.name().toLowerCase(Locale.ROOT))
                    .executes(context -> executeCommand(context, run -> setBlock(run, mode))));
        }
        // All three coordinates are required integers, each nested under the last, before the
        // block.
        command.then(Commands.argument("x", CommandArgumentTypes.integer())
                .then(Commands.argument("y", CommandArgumentTypes.integer())
                        .then(Commands.argument("z", CommandArgumentTypes.integer()).then(block))));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        return setBlock(context, SetBlockMode.REPLACE);
    }

    private int setBlock(CommandContext<CommandSourceStack> context, SetBlockMode mode) {
        CommandSender sender = sender(context);
        // A sender that is no player, such as the console, works in the server's default level.
        Level level = sender instanceof Player player ? player.getLevel() : ((CloudServer) sender.getServer()).getDefaultLevel();
        Vector3i position = Vector3i.from(argumentValue(context, "x"), argumentValue(context, "y"), argumentValue(context, "z"));
        // The top is exclusive: with a minimum of -64 and a maximum of 320, y = -64 passes and y =
        // 320 fails.
        if (position.getY() < level.getMinHeight() || position.getY() >= level.getMaxHeight()) {
            return failure(context, Component.translatable("commands.setblock.outOfWorld"));
        }
        String text = argumentValue(context, "block");
        BlockState state;
        try {
            state = BlockStateParser.parse(text);
        } catch (IllegalArgumentException e) {
            // An item's name, such as minecraft:sugar_cane, stands for the block the item places.
            BlockType placed = placedBlock(text);
            // Neither reading worked, so the parser's own message is reported, not the item
            // lookup's.
            if (placed == null) {
                return failure(context, Component.text(e.getMessage()));
            }
            state = placed.getDefaultState();
        }
        BlockState current = level.getBlockState(position);
        // && binds first, so this is a same-state write, or KEEP over anything but air; states are
        // compared by reference.
        if (current == state || mode == SetBlockMode.KEEP && current != BlockStates.AIR) {
            return failure(context, Component.translatable("commands.setblock.noChange"));
        }
        if (mode == SetBlockMode.DESTROY) {
            // Breaking first lets the old block drop its loot; the new state then overwrites
            // whatever the break left.
            level.breakBlock(position);
        }
        if (!level.setBlockState(position, state)) {
            return failure(context, Component.translatable("commands.setblock.noChange"));
        }
        // The success goes to the sender alone, not broadcast, and 1 counts as one success.
        context.getSource().sendSuccess(Component.translatable("commands.setblock.success",
                Component.text(position.getX()), Component.text(position.getY()), Component.text(position.getZ())));
        return 1;
    }

    private static @Nullable BlockType placedBlock(String text) {
        try {
            // Identifier.parse may throw on malformed text; that, an unknown item or a null
            // placement all end in null.
            ItemType item = CloudItemRegistry.get().getType(Identifier.parse(text));
            return item == null ? null : CloudItemRegistry.get().getPlacement(item);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
