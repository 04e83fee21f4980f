// Stand-in for the game client, written for this project: a line-driven program that sends the
// packets of one action per input line and prints each packet it receives as one line.
package org.dravavex.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.CommandRequestPacket;
import org.dravavex.protocol.bedrock.packet.ContainerClosePacket;
import org.dravavex.protocol.bedrock.packet.CreativeSlotPacket;
import org.dravavex.protocol.bedrock.packet.InteractPacket;
import org.dravavex.protocol.bedrock.packet.InventoryTransactionPacket;
import org.dravavex.protocol.bedrock.packet.ItemStackRequestPacket;
import org.dravavex.protocol.bedrock.packet.LoginPacket;
import org.dravavex.protocol.bedrock.packet.MapCreateLockedCopyPacket;
import org.dravavex.protocol.bedrock.packet.MapInfoRequestPacket;
import org.dravavex.protocol.bedrock.packet.MovePlayerPacket;
import org.dravavex.protocol.bedrock.packet.PlayerActionPacket;
import org.dravavex.protocol.bedrock.packet.PlayerHotbarPacket;
import org.dravavex.protocol.bedrock.packet.StatusRequestPacket;
import org.dravavex.protocol.transport.PacketTransport;

/**
 * Usage: {@code GameClient <host> <port>}, then one action a line: {@code status},
 * {@code login <name> [uuid]}, {@code move <x> <y> <z>}, {@code command <line>},
 * {@code slot <0-8>}, {@code give <slot> <item> [count]} (creative mode), {@code use} (in the air),
 * {@code use <x> <y> <z> <face>}, {@code break <x> <y> <z> <face>},
 * {@code finish <x> <y> <z> <face>}, {@code attack <entity id>}, the map and screen actions
 * {@code map <id>}, {@code preview <map id> <new id>}, {@code interact <entity id>},
 * {@code put <request id> <inventory slot> <slot type> <slot> <count>},
 * {@code take <request id> <slot type> <slot> <inventory slot> <count>},
 * {@code rename <request id> <text>} and {@code close}, and {@code quit}. A face is one of
 * down, up, north, south, west and east.
 */
public final class GameClient {

    private static final List<String> FACES = List.of("down", "up", "north", "south", "west", "east");

    private GameClient() {
    }

    public static void main(String[] args) throws IOException {
        run(args[0], Integer.parseInt(args[1]), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /**
     * Connects, then sends the packets of each line until {@code quit} or the end of the input.
     */
    public static void run(String host, int port, BufferedReader input, PrintStream output) throws IOException {
        EventLoopGroup group = PacketTransport.createGroup();
        try {
            Channel channel = PacketTransport.connect(group, new InetSocketAddress(host, port),
                    connection -> connection.pipeline().addLast(new SimpleChannelInboundHandler<BedrockPacket>() {
                        @Override
                        protected void channelRead0(ChannelHandlerContext ctx, BedrockPacket packet) {
                            output.println(packet);
                        }

                        @Override
                        public void channelInactive(ChannelHandlerContext ctx) {
                            output.println("Disconnected");
                        }
                    }));
            String line;
            while ((line = input.readLine()) != null && !line.strip().equals("quit")) {
                String[] words = line.strip().split("\\s+", 2);
                try {
                    BedrockPacket packet = packet(words[0], words.length > 1 ? words[1] : "");
                    if (packet == null) {
                        output.println("Unknown action: " + words[0]);
                    } else {
                        channel.writeAndFlush(packet).awaitUninterruptibly();
                    }
                } catch (RuntimeException e) {
                    output.println("Bad action: " + line + " (" + e.getMessage() + ")");
                }
            }
            channel.close().syncUninterruptibly();
        } finally {
            group.shutdownGracefully().syncUninterruptibly();
        }
    }

    private static @Nullable BedrockPacket packet(String action, String arguments) {
        String[] values = arguments.split("\\s+");
        switch (action) {
            case "status" -> {
                return new StatusRequestPacket();
            }
            case "login" -> {
                LoginPacket packet = new LoginPacket();
                packet.setName(values[0]);
                packet.setUuid(values.length > 1 ? UUID.fromString(values[1]) : null);
                return packet;
            }
            case "move" -> {
                MovePlayerPacket packet = new MovePlayerPacket();
                packet.setPosition(Vector3f.from(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2])));
                return packet;
            }
            case "command" -> {
                CommandRequestPacket packet = new CommandRequestPacket();
                packet.setCommand(arguments);
                return packet;
            }
            case "slot" -> {
                PlayerHotbarPacket packet = new PlayerHotbarPacket();
                packet.setSelectedHotbarSlot(Integer.parseInt(values[0]));
                return packet;
            }
            case "give" -> {
                CreativeSlotPacket packet = new CreativeSlotPacket();
                packet.setSlot(Integer.parseInt(values[0]));
                packet.setItem(values[1]);
                packet.setCount(values.length > 2 ? Integer.parseInt(values[2]) : 1);
                return packet;
            }
            case "use" -> {
                InventoryTransactionPacket packet = new InventoryTransactionPacket();
                packet.setAction(arguments.isBlank() ? InventoryTransactionPacket.Action.CLICK_AIR : InventoryTransactionPacket.Action.CLICK_BLOCK);
                if (!arguments.isBlank()) {
                    packet.setBlockPosition(position(values));
                    packet.setBlockFace(face(values[3]));
                    packet.setClickPosition(Vector3f.from(0.5f, 0.5f, 0.5f));
                }
                return packet;
            }
            case "break", "finish" -> {
                PlayerActionPacket packet = new PlayerActionPacket();
                packet.setAction(action.equals("break") ? PlayerActionPacket.Action.START_BREAK : PlayerActionPacket.Action.FINISH_BREAK);
                packet.setBlockPosition(position(values));
                packet.setFace(face(values[3]));
                return packet;
            }
            case "attack" -> {
                InventoryTransactionPacket packet = new InventoryTransactionPacket();
                packet.setAction(InventoryTransactionPacket.Action.ATTACK);
                packet.setRuntimeEntityId(Long.parseLong(values[0]));
                return packet;
            }
            case "map" -> {
                MapInfoRequestPacket packet = new MapInfoRequestPacket();
                packet.setUniqueMapId(Long.parseLong(values[0]));
                return packet;
            }
            case "preview" -> {
                MapCreateLockedCopyPacket packet = new MapCreateLockedCopyPacket();
                packet.setOriginalMapId(Long.parseLong(values[0]));
                packet.setNewMapId(Long.parseLong(values[1]));
                return packet;
            }
            case "interact" -> {
                InteractPacket packet = new InteractPacket();
                packet.setRuntimeEntityId(Long.parseLong(values[0]));
                return packet;
            }
            case "put" -> {
                return move(values[0], ContainerSlotType.HOTBAR_AND_INVENTORY, values[1], values[2], values[3], values[4]);
            }
            case "take" -> {
                return move(values[0], values[1], values[2], ContainerSlotType.HOTBAR_AND_INVENTORY, values[3], values[4]);
            }
            case "rename" -> {
                String[] idAndText = arguments.strip().split("\\s+", 2);
                ItemStackRequestPacket packet = new ItemStackRequestPacket();
                packet.setRequestId(Integer.parseInt(idAndText[0]));
                packet.setRenameText(idAndText.length > 1 ? idAndText[1] : "");
                return packet;
            }
            case "close" -> {
                return new ContainerClosePacket();
            }
            default -> {
                return null;
            }
        }
    }

    private static Vector3i position(String[] values) {
        return Vector3i.from(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]));
    }

    private static int face(String name) {
        int face = FACES.indexOf(name);
        if (face < 0) {
            throw new IllegalArgumentException("Not a face: " + name);
        }
        return face;
    }

    private static ItemStackRequestPacket move(String requestId, Object sourceType, String sourceSlot, Object destinationType,
                                               String destinationSlot, String count) {
        ItemStackRequestPacket packet = new ItemStackRequestPacket();
        packet.setRequestId(Integer.parseInt(requestId));
        packet.setSourceType(slotType(sourceType));
        packet.setSourceSlot(Integer.parseInt(sourceSlot));
        packet.setDestinationType(slotType(destinationType));
        packet.setDestinationSlot(Integer.parseInt(destinationSlot));
        packet.setCount(Integer.parseInt(count));
        return packet;
    }

    private static ContainerSlotType slotType(Object type) {
        return type instanceof ContainerSlotType slotType ? slotType : ContainerSlotType.valueOf(type.toString().toUpperCase(Locale.ROOT));
    }
}
