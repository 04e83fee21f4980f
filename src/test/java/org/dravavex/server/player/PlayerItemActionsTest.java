/*
 * Drives a player's item use, block placing and breaking, attacks and consumption in a real level,
 * started fresh for each test in a temporary folder. Some tests log in a test client and send text
 * commands that stand for the client's packets, then wait on the server until the level or
 * inventory changes. Others spawn players straight on the server through player() and call their
 * methods inside running.run or running.call. The helpers spawn players, build enchanted stacks,
 * measure damage taken through a chestplate, wait out an item's use and count sea pickles.
 */
package org.dravavex.server.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.GameMode;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.component.RunningLevel;
import org.dravavex.server.entity.projectile.EntityEnderPearl;
import org.dravavex.server.entity.projectile.EntityFishingHook;
import org.dravavex.server.entity.projectile.EntityWindCharge;
import org.dravavex.server.item.component.DurabilityItemHandlers;
import org.dravavex.server.network.TestClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A player's item actions, called as the client's packets call them, in a running server. The
 * flat ground's top is the grass at y 63; players start in survival mode.
 */
class PlayerItemActionsTest {

    /**
     * Click position for useItemOn: the middle of the clicked block's top face, as an offset
     * within that block.
     */
    private static final Vector3f TOP = Vector3f.from(0.5f, 1, 0.5f);

    @TempDir
    Path directory;

    /**
     * Level and server for the current test, started before each test in its own temporary folder
     * and closed after it, so no block or entity carries over.
     */
    private RunningLevel running;

    @BeforeEach
    void start() throws IOException {
        running = RunningLevel.start(directory);
    }

    @AfterEach
    void stop() {
        running.close();
    }

    @Test
    void theClientsActionsPlaceAndBreakWithADropInSurvivalOnlyDrinkAndAttack() {
        // A second player a short way from the origin, there only to be attacked at the end; the
        // final wait treats 20 as its starting health.
        CloudPlayer alex = player(1.5f, 1.5f, 0, 0);
        try (TestClient client = running.login("Steve")) {
            client.line("CreativeContentPacket");
            CloudPlayer steve = running.call(() -> running.player("Steve"));
            // In creative mode the placement below must leave the stack at five and the break must
            // drop nothing.
            running.run(() -> steve.setGameMode(GameMode.CREATIVE));
            // The commands fill slot 1 with five stone and slot 2 with a milk bucket, then select
            // slot 1; 'use 3 63 3 up' clicks the top of the grass at y 63, so the stone lands at y
            // 64.
            client.send("give 1 minecraft:stone 5");
            client.send("give 2 minecraft:milk_bucket");
            client.send("slot 1");
            Vector3i block = Vector3i.from(3, 64, 3);
            client.send("use 3 63 3 up");
            client.await("UpdateBlockPacket");
            assertSame(BlockTypes.STONE, running.state(block).getType());
            assertEquals(5, running.call(() -> steve.getInventory().getSelectedItem().getCount()));
            client.send("break 3 64 3 up");
            running.awaitOnServer(() -> running.level.getBlockState(block) == BlockStates.AIR, 10);
            assertEquals(0, running.dropped(ItemTypes.STONE));

            // Back in survival, the same place-and-break cycle takes one stone from the stack (5
            // to 4), and the break needs both a start and a finish before exactly one stone item
            // lies in the level.
            running.run(() -> steve.setGameMode(GameMode.SURVIVAL));
            client.send("use 3 63 3 up");
            running.awaitOnServer(() -> running.level.getBlockState(block).getType() == BlockTypes.STONE, 10);
            client.send("break 3 64 3 up");
            client.send("finish 3 64 3 up");
            running.awaitOnServer(() -> running.dropped(ItemTypes.STONE) == 1, 10);
            assertEquals(4, running.call(() -> steve.getInventory().getSelectedItem().getCount()));

            // Drinking the milk from slot 2 leaves an empty bucket in the hand.
            client.send("slot 2");
            client.send("use");
            running.awaitOnServer(() -> steve.getInventory().getSelectedItem().getType() == ItemTypes.BUCKET, 10);
            // The target is named by its unique id, and the hit shows as health falling below the
            // full 20.
            client.send("attack " + alex.getUniqueId());
            running.awaitOnServer(() -> alex.getHealth() < 20, 10);
        }
    }

    @Test
    void theClientIsSentTheHeldSlotThatAnActionReplaces() {
        try (TestClient client = running.login("Steve")) {
            // Using an empty map in hotbar slot 7 turns it into a map with its own id, and the
            // server must resend that slot of container 0 so the client's copy matches.
            running.run(() -> running.player("Steve").getInventory().setItem(7, ItemStack.from(ItemTypes.EMPTY_MAP)));
            client.send("slot 7");
            client.send("use");
            assertTrue(client.await("InventorySlotPacket(containerId=0, slot=7,").contains("map_uuid"));
        }
    }

    @Test
    void aBlockIsNotPlacedWhereAnEntityStands() {
        // The player stands in (5, 64, 5), so the stone that would go on top of the grass there is
        // refused: the stack stays at 2 and the block stays air.
        CloudPlayer steve = player(5.5f, 5.5f, 0, 0);
        running.run(() -> {
            steve.getInventory().setSelectedItem(ItemStack.from(ItemTypes.STONE, 2));
            assertEquals(2, steve.useItemOn(Vector3i.from(5, 63, 5), Direction.UP, TOP).getCount());
            assertSame(BlockStates.AIR, running.level.getBlockState(Vector3i.from(5, 64, 5)));
        });
    }

    @Test
    void boneMealGrowsSugarCaneKelpAndSeaPicklesAndALilyPadGoesOnWater() {
        Vector3i cane = Vector3i.from(2, 64, 2);
        Vector3i kelp = Vector3i.from(7, 64, 2);
        Vector3i pickle = Vector3i.from(4, 63, 8);
        running.run(() -> {
            // Sugar cane on sand with water beside the sand; kelp at the bottom of a four-deep
            // water column (y 64 to 67) so it has room to grow; a sea pickle in the middle of a
            // 5x5 patch of water over coral blocks, which gives it spots to spread to; and one
            // water block for the lily pad.
            running.level.setBlockState(cane.add(0, -1, 0), BlockTypes.SAND.getDefaultState());
            running.level.setBlockState(cane.add(1, -1, 0), BlockStates.WATER);
            running.level.setBlockState(cane, BlockTypes.REEDS.getDefaultState());
            for (int y = 0; y < 4; y++) {
                running.level.setBlockState(kelp.add(0, y, 0), BlockStates.WATER);
            }
            running.level.setBlockState(kelp, BlockTypes.KELP.getDefaultState());
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    running.level.setBlockState(pickle.add(x, -1, z), BlockTypes.TUBE_CORAL_BLOCK.getDefaultState());
                    running.level.setBlockState(pickle.add(x, 0, z), BlockStates.WATER);
                }
            }
            running.level.setBlockState(pickle, BlockTypes.SEA_PICKLE.getDefaultState());
            running.level.setBlockState(Vector3i.from(10, 63, 8), BlockStates.WATER);
        });
        CloudPlayer steve = player(4.5f, 4.5f, 0, 0);
        running.run(() -> {
            steve.getInventory().setSelectedItem(ItemStack.from(ItemTypes.BONE_MEAL, 16));
            // Each bone meal that works costs one item (16 to 15 to 14); afterwards a reed stands
            // two blocks above the planted one, and kelp one block above its own.
            assertEquals(15, steve.useItemOn(cane, Direction.UP, TOP).getCount());
            assertSame(BlockTypes.REEDS, running.level.getBlockState(cane.add(0, 2, 0)).getType());
            assertEquals(14, steve.useItemOn(kelp, Direction.UP, TOP).getCount());
            assertSame(BlockTypes.KELP, running.level.getBlockState(kelp.add(0, 1, 0)).getType());
            // Each spot around the pickle takes one with a chance of one in six.
            for (int use = 0; use < 12 && pickles(pickle) == 1; use++) {
                // The loop ends as soon as a second pickle appears, so there are at most 12 tries
                // before the check below.
                steve.useItemOn(pickle, Direction.UP, TOP);
            }
            assertTrue(pickles(pickle) > 1);
        });
        // Looking down at the water two blocks ahead.
        CloudPlayer alex = player(10.5f, 10.5f, 180, 45);
        running.run(() -> {
            alex.getInventory().setSelectedItem(ItemStack.from(ItemTypes.WATERLILY));
            // The lily pad is used on no block: it goes onto the water the player looks at,
            // landing at y 64 on top of the water at (10, 63, 8), and the single item is spent.
            assertTrue(alex.useItem().isEmpty());
            assertSame(BlockTypes.WATERLILY, running.level.getBlockState(Vector3i.from(10, 64, 8)).getType());
        });
    }

    @Test
    void thrownPearlsMoveTheirThrowerAndEatingOrDrinkingTakesEffect() {
        // Yaw 0 with pitch 45 throws toward +z and downward; the player starts at z 5.5, so ending
        // past 6.5 shows the pearl carried its thrower more than a block.
        CloudPlayer steve = player(5.5f, 5.5f, 0, 45);
        running.run(() -> {
            steve.getInventory().setSelectedItem(ItemStack.from(ItemTypes.ENDER_PEARL, 2));
            // Throwing takes one of the two pearls.
            assertEquals(1, steve.useItem().getCount());
        });
        // The pearl entity is gone once it has landed and moved its thrower.
        running.awaitOnServer(() -> running.entities(EntityEnderPearl.class).isEmpty(), 10);
        assertTrue(running.call(() -> steve.getPosition().getZ()) > 6.5f);

        Vector3f before = running.call(steve::getPosition);
        // Eating the chorus fruit uses it up and moves the player somewhere else.
        consume(steve, ItemStack.from(ItemTypes.CHORUS_FRUIT), ItemTypes.AIR);
        assertNotEquals(before, running.call(steve::getPosition));

        // An ominous bottle with amplifier 2 gives Bad Omen at that same amplifier; the milk drunk
        // next clears it and leaves a bucket.
        consume(steve, ItemStack.builder(ItemTypes.OMINOUS_BOTTLE).setData(ItemDataComponents.OMINOUS_BOTTLE_AMPLIFIER, 2).build(),
                ItemTypes.AIR);
        assertEquals(2, running.call(() -> steve.getPotionEffect(EffectTypes.BAD_OMEN).getAmplifier()));

        consume(steve, ItemStack.from(ItemTypes.MILK_BUCKET), ItemTypes.BUCKET);
        assertTrue(running.call(() -> !steve.hasPotionEffect(EffectTypes.BAD_OMEN)));
    }

    @Test
    void aFishingRodCastsAndReelsInAndAWindChargeBurstsWhereItHits() {
        // Pitch 30 casts the hook down onto the ground in front of the player.
        CloudPlayer steve = player(5.5f, 5.5f, 0, 30);
        running.run(() -> {
            steve.getInventory().setSelectedItem(ItemStack.from(ItemTypes.FISHING_ROD));
            steve.useItem();
        });
        assertEquals(1, running.entities(EntityFishingHook.class).size());
        // Ten ticks give the hook time to land before it is reeled in.
        running.awaitTicks(10);
        // Reeling in a hook stuck in the ground costs the rod two durability.
        assertEquals(2, running.call(() -> steve.useItem().get(ItemDataComponents.DAMAGE)));
        // Reeling in also removes the hook entity.
        assertTrue(running.entities(EntityFishingHook.class).isEmpty());

        running.run(() -> {
            steve.getInventory().setSelectedItem(ItemStack.from(ItemTypes.WIND_CHARGE));
            steve.useItem();
        });
        // Only one charge is in the level. Once it has burst it is closed, and a last height below
        // 64.5 shows it burst at the ground, whose top is y 64.
        EntityWindCharge charge = running.entities(EntityWindCharge.class).getFirst();
        running.awaitOnServer(charge::isClosed, 10);
        assertTrue(running.call(() -> charge.getPosition().getY()) < 64.5f);
    }

    @Test
    void armourAndEnchantmentsChangeDamageDurabilityAndTheGround() {
        CloudPlayer wearer = player(5.5f, 5.5f, 0, 0);
        // The hitter stands two blocks toward +z, facing back at the wearer with yaw 180.
        CloudPlayer hitter = player(5.5f, 7.5f, 180, 0);
        running.run(() -> {
            wearer.getInventory().setSelectedItem(ItemStack.from(ItemTypes.DIAMOND_CHESTPLATE));
            // Using a chestplate from the hand puts it on and leaves the hand empty.
            assertTrue(wearer.useItem().isEmpty());
            hitter.getInventory().setSelectedItem(enchanted(ItemTypes.DIAMOND_SWORD, EnchantmentTypes.SHARPNESS, 1));
            // Sharpness I adds 1 to the sword's 8; 8 armour points with toughness 2 take 17.6% of it.
            assertEquals(1, hitter.attack(wearer).get(ItemDataComponents.DAMAGE));
            // Worked: 9 x 0.824 = 7.416 damage, leaving 12.584 of 20.
            assertEquals(20 - 9 * 0.824f, wearer.getHealth(), 1e-4);
        });
        // Protection takes 4% a level, after the armour, but no more than 80%.
        assertEquals(20 - 8.4f * 0.84f, hurtInChestplate(4), 1e-4);
        assertEquals(20 - 8.4f * 0.2f, hurtInChestplate(30), 1e-4);

        // Unbreaking III lets a tool lose a point of durability one time in four.
        Random random = new Random(7);
        ItemStack plain = ItemStack.from(ItemTypes.DIAMOND_PICKAXE);
        ItemStack tough = enchanted(ItemTypes.DIAMOND_PICKAXE, EnchantmentTypes.UNBREAKING, 3);
        for (int use = 0; use < 200; use++) {
            plain = DurabilityItemHandlers.damage(plain, 1, random);
            tough = DurabilityItemHandlers.damage(tough, 1, random);
        }
        assertEquals(200, plain.get(ItemDataComponents.DAMAGE));
        int lost = tough.get(ItemDataComponents.DAMAGE);
        // Without unbreaking every use costs a point, 200 in all; with it about 200 / 4 = 50 are
        // expected, and the range 30 to 70 leaves room for the random spread.
        assertTrue(lost > 30 && lost < 70, "lost " + lost);

        // Frost walker boots freeze the water around a wearer on the ground, and the ice melts.
        Vector3i centre = Vector3i.from(12, 63, 12);
        // A 5x5 square of water at the grass level, with stone in the middle for the walker to
        // stand on.
        running.run(() -> {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    running.level.setBlockState(centre.add(x, 0, z), BlockStates.WATER);
                }
            }
            running.level.setBlockState(centre, BlockTypes.STONE.getDefaultState());
        });
        CloudPlayer walker = player(12.5f, 12.5f, 0, 0);
        // Index 3 of the armour inventory takes the boots, as index 1 takes the chestplate in
        // hurtInChestplate.
        running.run(() -> walker.getArmor().setItem(3, enchanted(ItemTypes.DIAMOND_BOOTS, EnchantmentTypes.FROST_WALKER, 1)));
        // Water two blocks east of the centre, at the edge of the square, must turn to frosted
        // ice, and the update scheduled on it is what later melts it.
        Vector3i water = centre.add(2, 0, 0);
        running.awaitOnServer(() -> running.level.getBlockState(water).getType() == BlockTypes.FROSTED_ICE, 10);
        assertTrue(running.call(() -> running.level.isUpdateScheduled(water)));
    }

    /**
     * Spawns a player standing on the grass at y 64, with a new random id and the name Alex, whose
     * packets are dropped; it is made and spawned inside running.call, which returns it.
     */
    private CloudPlayer player(float x, float z, float yaw, float pitch) {
        return running.call(() -> {
            CloudPlayer player = new CloudPlayer(running.server, packet -> {
            }, UUID.randomUUID(), "Alex", Location.from(x, 64, z, yaw, pitch, running.level));
            player.spawn();
            return player;
        });
    }

    private static ItemStack enchanted(ItemType type, EnchantmentType enchantment, int level) {
        // The stack carries exactly one enchantment, at the given level.
        return ItemStack.builder(type).setData(ItemDataComponents.ENCHANTMENTS, List.of(new Enchantment(enchantment, level))).build();
    }

    /**
     * A new player in a diamond chestplate with the protection level, hit for 10 by a falling
     * block: 8 armour points with toughness 2 take 16% of it.
     *
     * @return the health left
     */
    private float hurtInChestplate(int protection) {
        // Each call spawns a fresh player at full health, so hits from earlier calls don't add up.
        CloudPlayer player = player(1.5f, 1.5f, 0, 0);
        return running.call(() -> {
            player.getArmor().setItem(1, enchanted(ItemTypes.DIAMOND_CHESTPLATE, EnchantmentTypes.PROTECTION, protection));
            player.damage(10, DamageSource.builder(DamageTypes.FALLING_BLOCK).build());
            return player.getHealth();
        });
    }

    /**
     * Uses the item and waits for its use time to pass, leaving the remainder in the hand.
     */
    private void consume(CloudPlayer player, ItemStack item, ItemType remainder) {
        // The item is selected and its use begins in the same server task.
        running.run(() -> {
            player.getInventory().setSelectedItem(item);
            player.useItem();
        });
        running.awaitOnServer(() -> player.getInventory().getSelectedItem().getType() == remainder, 10);
    }

    /**
     * Counts sea pickle blocks in the 5x5 square around centre at its own height, the patch set up
     * by the bone meal test; the middle pickle alone gives 1.
     */
    private int pickles(Vector3i centre) {
        int count = 0;
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                count += running.level.getBlockState(centre.add(x, 0, z)).getType() == BlockTypes.SEA_PICKLE ? 1 : 0;
            }
        }
        return count;
    }
}
