/*
 * Builds an in-memory graph of block tag membership while the class initialises, then turns it
 * into per-type tag sets and read-only tag views. The static block fills two maps: tag adds block
 * types straight under a key, and inherit records that one key takes in every member of other
 * keys. Apart from initBlockFamilies, nothing is resolved while they run, so an inherit may name a
 * source that is filled later. values walks the graph depth first through collect on every call.
 * Both bind and freeze build on values: bind tests every known key for one type and hands the
 * matches on, while freeze stores one ResolvedBlockTag per key in RESOLVED, which is all resolve
 * reads. Every map and set here is identity-based, so keys and types match by reference, not by
 * equals.
 */
package org.dravavex.server.registry;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockRegistrationAccess;
import org.dravavex.api.block.BlockTag;
import org.dravavex.api.block.BlockTagKey;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;

/**
 * Vanilla block tag membership. Tags are built from direct block members plus included tags,
 * bound onto block types and frozen into resolved {@link BlockTag} views.
 */
@UtilityClass
class VanillaBlockTags {
    /**
     * Explicit members per tag, filled by tag. A key gets an entry on its first tag call, even one
     * with no types, and that is how a key can resolve to an empty tag. The sets compare by
     * identity, so a BlockType counts once per reference however often it is listed.
     */
    private static final Map<BlockTagKey, Set<BlockType>> DIRECT = new IdentityHashMap<>();
    /**
     * Tag-to-tag inclusion edges, filled by inherit and followed only by collect. Each key maps to
     * the keys whose full membership it takes in. A source needs no entry of its own when the edge
     * is added, because no edge is followed until values runs.
     */
    private static final Map<BlockTagKey, Set<BlockTagKey>> INCLUDES = new IdentityHashMap<>();
    /**
     * BlockTag views keyed by tag, written only by freeze and read only by resolve. It stays empty
     * until freeze runs. A later tag or inherit call does not change a view already stored here,
     * because each view holds its own set built by values.
     */
    private static final Map<BlockTagKey, BlockTag> RESOLVED = new IdentityHashMap<>();

    static {
        // These calls only add to DIRECT and INCLUDES, and inclusion is followed lazily, so most
        // of them could run in any order. For instance, initWallPostOverride includes
        // PRESSURE_PLATE before initPressurePlate has listed a single plate, yet the plates still
        // show up once values is asked.
        initReplaceable();
        initSnowloggable();
        initSolid();
        initTransparent();
        // Reads BlockTypes.values() and each type's traits at this moment. Only types registered
        // when this class initialises can land in STAIRS, and a type registered afterwards is
        // never examined.
        initStairs();
        initSlab();
        initDoubleSlab();
        initBed();
        initDoor();
        initTrapdoor();
        initLiquid();
        initCrops();
        initWalls();
        initBars();
        initWallPostOverride();
        initSign();
        initStem();
        initButton();
        initPressurePlate();
        initRail();
        initClimbing();
        initGround();
        initShulkerBox();
        initFence();
        initFenceGate();
        // WOOL has to be filled before initBlockFamilies, which asks it for its members.
        // initShearsMining, by contrast, only links to WOOL and would give the same result from
        // any position.
        initWool();
        initLog();
        initPlanks();
        initSapling();
        initLeaves();
        // Adds only inclusion edges to LEAVES and WOOL plus two direct entries, so where it sits
        // among these calls has no effect on the result.
        initShearsMining();
        initMineableWithShovel();
        // Together with initWalls, this must come before initBlockFamilies. That method's pickaxe
        // check resolves MINEABLE_WITH_PICKAXE, including its WALLS inclusion, at the moment it
        // runs.
        initMineableWithPickaxe();
        initMineableWithAxe();
        initMineableWithHoe();
        initSwordMining();
        initToolTierRequirements();
        // Placed after every other init method because it is the only one that reads tag contents
        // while building. Members added by the statements that follow, such as the SPELEOTHEMS
        // inclusion and ICE_CRYSTAL under MINEABLE_WITH_PICKAXE, are not seen by its checks.
        initBlockFamilies();

        // Eight direct members: the plain and waxed forms of four variant names. No key in this
        // file includes LIGHTNING_RODS. Of these eight, only LIGHTNING_ROD also sits in the
        // TRANSPARENT list.
        tag(BlockTags.LIGHTNING_RODS,
                BlockTypes.LIGHTNING_ROD,
                BlockTypes.EXPOSED_LIGHTNING_ROD,
                BlockTypes.WEATHERED_LIGHTNING_ROD,
                BlockTypes.OXIDIZED_LIGHTNING_ROD,
                BlockTypes.WAXED_LIGHTNING_ROD,
                BlockTypes.WAXED_EXPOSED_LIGHTNING_ROD,
                BlockTypes.WAXED_WEATHERED_LIGHTNING_ROD,
                BlockTypes.WAXED_OXIDIZED_LIGHTNING_ROD);
        // Kept apart from SUPPORTS_CHORUS_PLANT further down, even though both hold only
        // END_STONE. Editing one key leaves the other as it is.
        tag(BlockTags.SUPPORTS_CHORUS_FLOWER, BlockTypes.END_STONE);
        // Three members that later flow into MINEABLE_WITH_PICKAXE and TRANSPARENT through
        // inherit, so a type added here joins both without being listed twice. POINTED_DRIPSTONE
        // already sits directly in TRANSPARENT, and the identity set keeps it once.
        tag(BlockTags.SPELEOTHEMS,
                BlockTypes.POINTED_DRIPSTONE,
                BlockTypes.SULFUR_SPIKE,
                BlockTypes.ICICLE);
        // MAGMA is listed directly under five keys in this file: this one, the two CANNOT_SUPPORT
        // keys, ENABLES_BUBBLE_COLUMN_DRAG_DOWN and SOLID. So bind on MAGMA collects at least
        // those five.
        tag(BlockTags.MELTS_ICICLE_ABOVE, BlockTypes.MAGMA);
        // An inclusion rather than a copied list, so a type added to SPELEOTHEMS becomes
        // pickaxe-mineable without further edits. This runs after initBlockFamilies, so family
        // bases were checked without these members.
        inherit(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.SPELEOTHEMS);
        // ICE_CRYSTAL is added directly rather than through SPELEOTHEMS. That makes it
        // pickaxe-mineable and transparent without being a member of SPELEOTHEMS.
        tag(BlockTags.MINEABLE_WITH_PICKAXE, BlockTypes.ICE_CRYSTAL);
        // A second edge on TRANSPARENT. inherit appends to the set already begun, and the
        // composite inherit at the end of this block adds more edges to the same set.
        inherit(BlockTags.TRANSPARENT, BlockTags.SPELEOTHEMS);
        tag(BlockTags.TRANSPARENT, BlockTypes.ICE_CRYSTAL);
        // Holds only the five live coral blocks; the DEAD_ coral blocks listed in SOLID are not
        // members.
        tag( BlockTags.CORAL_BLOCKS, BlockTypes.TUBE_CORAL_BLOCK,  BlockTypes.BRAIN_CORAL_BLOCK,  BlockTypes.BUBBLE_CORAL_BLOCK,  BlockTypes.FIRE_CORAL_BLOCK,  BlockTypes.HORN_CORAL_BLOCK);
        // Four direct members. Nothing includes this key, so bind attaches it only to these four
        // types.
        tag( BlockTags.CONDUIT_EFFECT_BLOCK, BlockTypes.PRISMARINE,  BlockTypes.PRISMARINE_BRICKS,  BlockTypes.DARK_PRISMARINE,  BlockTypes.SEA_LANTERN);
        // MAGMA alone sits under each of these two keys. They are separate keys, so a type meant
        // to be in both has to be listed under both.
        tag( BlockTags.CANNOT_SUPPORT_SEAGRASS, BlockTypes.MAGMA);
        tag( BlockTags.CANNOT_SUPPORT_KELP, BlockTypes.MAGMA);
        // KELP and SEAGRASS. SEAGRASS also appears in UNDERWATER_BONEMEALS, REPLACEABLE and
        // REPLACEABLE_BY_TREES through their own direct lists, not through any link to this key.
        tag( BlockTags.WATER_SOURCE_PLANTS, BlockTypes.KELP,  BlockTypes.SEAGRASS);
        // Two ice types, both of which are also listed directly in SOLID and in TRANSPARENT.
        tag( BlockTags.SUPPORTS_LILY_PAD, BlockTypes.ICE,  BlockTypes.FROSTED_ICE);
        // Three members, SUSPICIOUS_SAND among them. SUPPORTS_SUGAR_CANE on the next line repeats
        // the same three by name instead of including SAND, so a sand type added here does not
        // reach it.
        tag( BlockTags.SAND, BlockTypes.SAND,  BlockTypes.RED_SAND,  BlockTypes.SUSPICIOUS_SAND);
        // Thirteen direct members: dirt-like blocks, two moss blocks and the three sand types. It
        // includes no other key and has no link to SUPPORTS_VEGETATION, although many members
        // overlap.
        tag( BlockTags.SUPPORTS_SUGAR_CANE, BlockTypes.DIRT,  BlockTypes.COARSE_DIRT,  BlockTypes.DIRT_WITH_ROOTS,  BlockTypes.MUD,  BlockTypes.MUDDY_MANGROVE_ROOTS,  BlockTypes.MOSS_BLOCK,  BlockTypes.PALE_MOSS_BLOCK,  BlockTypes.GRASS_BLOCK,  BlockTypes.PODZOL,  BlockTypes.MYCELIUM,  BlockTypes.SAND,  BlockTypes.RED_SAND,  BlockTypes.SUSPICIOUS_SAND);
        // FROSTED_ICE is not a member of SUPPORTS_SUGAR_CANE; it appears only under this separate
        // key.
        tag( BlockTags.SUPPORTS_SUGAR_CANE_ADJACENTLY, BlockTypes.FROSTED_ICE);
        // The push-up key and the drag-down key on the next line hold one member each, SOUL_SAND
        // and MAGMA, and share none.
        tag( BlockTags.ENABLES_BUBBLE_COLUMN_PUSH_UP, BlockTypes.SOUL_SAND);
        tag( BlockTags.ENABLES_BUBBLE_COLUMN_DRAG_DOWN, BlockTypes.MAGMA);
        // Ten members: five coral plants and their five floor fans. The wall fans live in
        // WALL_CORALS on the next line, and both sets reach UNDERWATER_BONEMEALS through
        // inclusion.
        tag( BlockTags.CORALS, BlockTypes.TUBE_CORAL,  BlockTypes.BRAIN_CORAL,  BlockTypes.BUBBLE_CORAL,  BlockTypes.FIRE_CORAL,  BlockTypes.HORN_CORAL,  BlockTypes.TUBE_CORAL_FAN,  BlockTypes.BRAIN_CORAL_FAN,  BlockTypes.BUBBLE_CORAL_FAN,  BlockTypes.FIRE_CORAL_FAN,  BlockTypes.HORN_CORAL_FAN);
        // Five wall fans, kept as their own key. Nothing merges them into CORALS; only
        // UNDERWATER_BONEMEALS includes both.
        tag( BlockTags.WALL_CORALS, BlockTypes.TUBE_CORAL_WALL_FAN,  BlockTypes.BRAIN_CORAL_WALL_FAN,  BlockTypes.BUBBLE_CORAL_WALL_FAN,  BlockTypes.FIRE_CORAL_WALL_FAN,  BlockTypes.HORN_CORAL_WALL_FAN);
        // Starts with SEAGRASS as its only direct member. The inherit below adds CORALS and
        // WALL_CORALS, giving 1 + 10 + 5 = 16 resolved types.
        tag( BlockTags.UNDERWATER_BONEMEALS,
                 BlockTypes.SEAGRASS);
        // One inherit call can add several sources. collect visits them in the set's iteration
        // order, and that order has no effect on the resulting set.
        inherit( BlockTags.UNDERWATER_BONEMEALS, BlockTags.CORALS, BlockTags.WALL_CORALS);
        tag( BlockTags.SUPPORTS_CHORUS_PLANT, BlockTypes.END_STONE);
        // Ten direct members that act as the shared base for three other keys.
        // SUPPORTS_MANGROVE_PROPAGULE, SUPPORTS_DRY_VEGETATION and SUPPORTS_WITHER_ROSE all
        // include it, so a type added here reaches all four keys.
        tag( BlockTags.SUPPORTS_VEGETATION, BlockTypes.DIRT,  BlockTypes.COARSE_DIRT,  BlockTypes.DIRT_WITH_ROOTS,  BlockTypes.FARMLAND,  BlockTypes.GRASS_BLOCK,  BlockTypes.MOSS_BLOCK,  BlockTypes.MUD,  BlockTypes.MYCELIUM,  BlockTypes.PALE_MOSS_BLOCK,  BlockTypes.PODZOL);
        // Resolves to the ten SUPPORTS_VEGETATION types plus CLAY from the next statement, eleven
        // in all.
        inherit( BlockTags.SUPPORTS_MANGROVE_PROPAGULE, BlockTags.SUPPORTS_VEGETATION);
        tag( BlockTags.SUPPORTS_MANGROVE_PROPAGULE,
                 BlockTypes.CLAY);
        // MANGROVE_LEAVES only. This key has no link to SUPPORTS_MANGROVE_PROPAGULE, so the two
        // share a member only if it is listed under both.
        tag( BlockTags.SUPPORTS_HANGING_MANGROVE_PROPAGULE, BlockTypes.MANGROVE_LEAVES);
        // Two members that SUPPORTS_BIG_DRIPLEAF includes; anything added here widens both keys.
        tag( BlockTags.SUPPORTS_SMALL_DRIPLEAF,
                 BlockTypes.CLAY,  BlockTypes.MOSS_BLOCK);
        // Big dripleaf resolves to CLAY and MOSS_BLOCK from the small key plus nine direct types.
        // None of them repeats, so the tag has eleven members.
        inherit( BlockTags.SUPPORTS_BIG_DRIPLEAF, BlockTags.SUPPORTS_SMALL_DRIPLEAF);
        tag( BlockTags.SUPPORTS_BIG_DRIPLEAF,
                 BlockTypes.DIRT,  BlockTypes.GRASS_BLOCK,  BlockTypes.PODZOL,  BlockTypes.COARSE_DIRT,  BlockTypes.MYCELIUM,  BlockTypes.DIRT_WITH_ROOTS,  BlockTypes.MUD,  BlockTypes.MUDDY_MANGROVE_ROOTS,  BlockTypes.FARMLAND);
        // Log growth and root growth use two separately listed keys. Six entries appear in both.
        // Only this key adds MANGROVE_LEAVES and MANGROVE_LOG, and only the next adds SNOW_LAYER.
        tag( BlockTags.MANGROVE_LOGS_CAN_GROW_THROUGH,
                 BlockTypes.MUD,  BlockTypes.MUDDY_MANGROVE_ROOTS,  BlockTypes.MANGROVE_ROOTS,  BlockTypes.MANGROVE_LEAVES,  BlockTypes.MANGROVE_LOG,  BlockTypes.MANGROVE_PROPAGULE,  BlockTypes.MOSS_CARPET,  BlockTypes.VINE);
        tag( BlockTags.MANGROVE_ROOTS_CAN_GROW_THROUGH,
                 BlockTypes.MUD,  BlockTypes.MUDDY_MANGROVE_ROOTS,  BlockTypes.MANGROVE_ROOTS,  BlockTypes.MOSS_CARPET,  BlockTypes.VINE,  BlockTypes.MANGROVE_PROPAGULE,  BlockTypes.SNOW_LAYER);
        // Takes in all fourteen LEAVES types by reference ahead of the long direct list. A leaves
        // type added in initLeaves therefore becomes a member here as well.
        inherit( BlockTags.REPLACEABLE_BY_TREES, BlockTags.LEAVES);
        // A direct list of plants plus both water types. It stands on its own and has no link to
        // REPLACEABLE, although several plants appear in both.
        tag( BlockTags.REPLACEABLE_BY_TREES, BlockTypes.PALE_MOSS_CARPET,  BlockTypes.SHORT_GRASS,  BlockTypes.FERN,  BlockTypes.DEADBUSH,  BlockTypes.VINE,  BlockTypes.GLOW_LICHEN,  BlockTypes.SUNFLOWER,  BlockTypes.LILAC,  BlockTypes.ROSE_BUSH,  BlockTypes.PEONY,  BlockTypes.TALL_GRASS,  BlockTypes.LARGE_FERN,  BlockTypes.HANGING_ROOTS,  BlockTypes.PITCHER_PLANT,  BlockTypes.WATER,  BlockTypes.FLOWING_WATER,  BlockTypes.SEAGRASS,  BlockTypes.BUSH,  BlockTypes.FIREFLY_BUSH,  BlockTypes.WARPED_ROOTS,  BlockTypes.NETHER_SPROUTS,  BlockTypes.CRIMSON_ROOTS,  BlockTypes.LEAF_LITTER,  BlockTypes.SHORT_DRY_GRASS,  BlockTypes.TALL_DRY_GRASS,  BlockTypes.SHELF_MUSHROOM,  BlockTypes.DANDELION,  BlockTypes.POPPY,  BlockTypes.BLUE_ORCHID,  BlockTypes.ALLIUM,  BlockTypes.AZURE_BLUET,  BlockTypes.RED_TULIP,  BlockTypes.ORANGE_TULIP,  BlockTypes.WHITE_TULIP,  BlockTypes.PINK_TULIP,  BlockTypes.OXEYE_DAISY,  BlockTypes.CORNFLOWER,  BlockTypes.LILY_OF_THE_VALLEY,  BlockTypes.WITHER_ROSE,  BlockTypes.TORCHFLOWER,  BlockTypes.OPEN_EYEBLOSSOM,  BlockTypes.CLOSED_EYEBLOSSOM,  BlockTypes.GOLDEN_DANDELION);
        // Dry vegetation takes in the ten SUPPORTS_VEGETATION types and adds nineteen of its own:
        // sand, red sand, hardened clay and sixteen coloured terracotta types. With no overlap,
        // that gives 29 members.
        inherit( BlockTags.SUPPORTS_DRY_VEGETATION, BlockTags.SUPPORTS_VEGETATION);
        tag( BlockTags.SUPPORTS_DRY_VEGETATION,
                 BlockTypes.SAND,  BlockTypes.RED_SAND,  BlockTypes.HARDENED_CLAY,  BlockTypes.BLACK_TERRACOTTA,  BlockTypes.BLUE_TERRACOTTA,  BlockTypes.BROWN_TERRACOTTA,  BlockTypes.CYAN_TERRACOTTA,  BlockTypes.GRAY_TERRACOTTA,  BlockTypes.GREEN_TERRACOTTA,  BlockTypes.LIGHT_BLUE_TERRACOTTA,  BlockTypes.LIGHT_GRAY_TERRACOTTA,  BlockTypes.LIME_TERRACOTTA,  BlockTypes.MAGENTA_TERRACOTTA,  BlockTypes.ORANGE_TERRACOTTA,  BlockTypes.PINK_TERRACOTTA,  BlockTypes.PURPLE_TERRACOTTA,  BlockTypes.RED_TERRACOTTA,  BlockTypes.WHITE_TERRACOTTA,  BlockTypes.YELLOW_TERRACOTTA);
        // Wither rose support adds three nether soils to the ten shared vegetation types, giving
        // thirteen.
        inherit( BlockTags.SUPPORTS_WITHER_ROSE, BlockTags.SUPPORTS_VEGETATION);
        tag( BlockTags.SUPPORTS_WITHER_ROSE,
                 BlockTypes.NETHERRACK,  BlockTypes.SOUL_SAND,  BlockTypes.SOUL_SOIL);
        // UNSTABLE_BOTTOM_CENTER gets no direct members, so it exists only as a key of INCLUDES.
        // keys still reports it because it unions both maps, and it resolves to the thirteen
        // FENCE_GATE types.
        inherit( BlockTags.UNSTABLE_BOTTOM_CENTER, BlockTags.FENCE_GATE);
        // TRANSPARENT — composite
        inherit( BlockTags.TRANSPARENT, BlockTags.BARS, BlockTags.BEDS, BlockTags.BUTTON, BlockTags.CROPS, BlockTags.DOOR, BlockTags.FENCE, BlockTags.FENCE_GATE, BlockTags.GLASS_PANES, BlockTags.LIQUID, BlockTags.PRESSURE_PLATE, BlockTags.RAIL, BlockTags.SIGN, BlockTags.SLAB, BlockTags.STAIRS, BlockTags.STEM, BlockTags.TRAPDOOR, BlockTags.WALLS);
    }

    /**
     * Binds every tag whose resolved members contain the given type onto that type.
     */
    static void bind(BlockType type) {
        // Gathered into an identity set, so each matching key is handed on once and compared by
        // reference.
        Set<BlockTagKey> tags = Collections.newSetFromMap(new IdentityHashMap<>());
        // Walks every key known to either map and resolves it from scratch instead of reading
        // RESOLVED. bind therefore does not depend on freeze having run. The price is one full
        // graph walk per key for each type bound.
        for (BlockTagKey key : keys()) {
            // Membership here includes inherited members. A FENCE_GATE type therefore also picks
            // up UNSTABLE_BOTTOM_CENTER, MINEABLE_WITH_AXE and TRANSPARENT without being named
            // under them.
            if (values(key).contains(type)) {
                tags.add(key);
            }
        }
        // Called even when no key matched; the set handed on is then empty.
        BlockRegistrationAccess.bindTags(type, tags);
    }

    /**
     * Builds the views that resolve returns: for each key, values produces a new unmodifiable set,
     * which a ResolvedBlockTag keeps. Calling it again replaces each stored view with one that
     * reflects the maps at that time. Until it has run, resolve rejects every key.
     */
    static void freeze() {
        for (BlockTagKey key : keys()) {
            // Each view gets its own set and shares no storage with DIRECT, INCLUDES or the other
            // views. Later edits to the maps therefore leave stored views unchanged.
            RESOLVED.put(key, new ResolvedBlockTag(key, values(key)));
        }
    }

    /**
     * Unions both maps' key sets, because a key may be present in only one of them:
     * SUPPORTS_CHORUS_FLOWER is only in DIRECT, UNSTABLE_BOTTOM_CENTER only in INCLUDES. A key
     * named solely as an inherit source, never tagged and never a target, is not returned.
     */
    private static Set<BlockTagKey> keys() {
        // A fresh identity set on each call, so the caller owns it and can iterate it while the
        // maps stay as they are.
        Set<BlockTagKey> keys = Collections.newSetFromMap(new IdentityHashMap<>());
        keys.addAll(DIRECT.keySet());
        keys.addAll(INCLUDES.keySet());
        return keys;
    }

    /**
     * Appends to the key's direct set, creating the set on first use. Repeated calls add to it
     * rather than replace it: initSlab and initBlockFamilies both fill SLAB, and initTransparent
     * and the ICE_CRYSTAL line both fill TRANSPARENT. A call with no types still creates the empty
     * set and so registers the key.
     */
    private static void tag(BlockTagKey tag, BlockType... types) {
        Collections.addAll(DIRECT.computeIfAbsent(tag, ignored -> Collections.newSetFromMap(new IdentityHashMap<>())), types);
    }

    /**
     * Records inclusion edges only. Nothing about the sources is checked or resolved now, so a
     * source may still be empty or unknown. Calls add up, as TRANSPARENT shows with two separate
     * inherit calls in the static block.
     */
    private static void inherit(BlockTagKey target, BlockTagKey... sources) {
        Collections.addAll(INCLUDES.computeIfAbsent(target, ignored -> Collections.newSetFromMap(new IdentityHashMap<>())), sources);
    }

    /**
     * Looks up the view that freeze stored. Any key freeze did not see, and every key before
     * freeze has run, leads to the exception. A key tagged with no members resolves to an empty
     * tag.
     */
    static BlockTag resolve(BlockTagKey key) {
        BlockTag tag = RESOLVED.get(key);
        // RESOLVED never holds null values, because freeze stores a new record for every key. A
        // null here therefore means the key is absent.
        if (tag == null) {
            throw new IllegalArgumentException("Unknown block tag: " + key);
        }
        return tag;
    }

    /**
     * Resolves a key on demand from the current maps. An unknown key yields an empty set here
     * rather than the error resolve gives.
     */
    static Set<BlockType> values(BlockTagKey tag) {
        // Both sets are created per call: the result set, and the visited set handed to collect.
        // No state carries over between calls.
        Set<BlockType> values = Collections.newSetFromMap(new IdentityHashMap<>());
        collect(tag, Collections.newSetFromMap(new IdentityHashMap<>()), values);
        // Callers get an unmodifiable view and cannot add to the tag through it. The backing set
        // is reachable only through that view.
        return Collections.unmodifiableSet(values);
    }

    /**
     * Walks depth first: it adds this tag's direct members, then recurses into each included tag.
     * Example: INCORRECT_FOR_GOLD_TOOL has no direct entry and includes NEEDS_DIAMOND_TOOL (5),
     * NEEDS_IRON_TOOL (12) and NEEDS_STONE_TOOL (11), so the walk fills 28 types.
     */
    private static void collect(BlockTagKey tag, Set<BlockTagKey> visited, Set<BlockType> values) {
        // visited.add returns false for a tag already walked in this call. That stops endless
        // recursion if a tag ever includes itself through a chain, and it skips a second visit to
        // a tag reachable by two paths, whose members are already in the set.
        if (!visited.add(tag)) {
            return;
        }
        // Keys with no direct members, such as INCORRECT_FOR_IRON_TOOL, fall back to an empty set
        // and contribute only through their inclusions.
        values.addAll(DIRECT.getOrDefault(tag, Set.of()));
        // Recursion depth equals the longest inclusion chain. FALL_DAMAGE_RESETTING, then
        // CLIMBABLE, then CAN_GLIDE_THROUGH goes three levels deep and gathers 2 + 2 + 6 = 10
        // types.
        for (BlockTagKey included : INCLUDES.getOrDefault(tag, Set.of())) {
            collect(included, visited, values);
        }
    }

    /**
     * Forty-one direct members: twenty-five types such as AIR, the fluids, the fires and small
     * plants, plus the sixteen LIGHT_BLOCK types. No other key is included, and this key has no
     * link to REPLACEABLE_BY_TREES.
     */
    private static void initReplaceable() {
        tag(BlockTags.REPLACEABLE,
                BlockTypes.AIR,
                BlockTypes.BUBBLE_COLUMN,
                BlockTypes.CRIMSON_ROOTS,
                BlockTypes.DEADBUSH,
                BlockTypes.FERN,
                BlockTypes.FIRE,
                BlockTypes.FLOWING_LAVA,
                BlockTypes.FLOWING_WATER,
                BlockTypes.GLOW_LICHEN,
                BlockTypes.LARGE_FERN,
                BlockTypes.LAVA,
                BlockTypes.LEAF_LITTER,
                BlockTypes.NETHER_SPROUTS,
                BlockTypes.PINK_PETALS,
                BlockTypes.RESIN_CLUMP,
                BlockTypes.SCULK_VEIN,
                BlockTypes.SEAGRASS,
                BlockTypes.SHORT_GRASS,
                BlockTypes.SNOW_LAYER,
                BlockTypes.SOUL_FIRE,
                BlockTypes.TALL_GRASS,
                BlockTypes.VINE,
                BlockTypes.WARPED_ROOTS,
                BlockTypes.WATER,
                BlockTypes.WILDFLOWERS,
                BlockTypes.LIGHT_BLOCK_0,
                BlockTypes.LIGHT_BLOCK_1,
                BlockTypes.LIGHT_BLOCK_2,
                BlockTypes.LIGHT_BLOCK_3,
                BlockTypes.LIGHT_BLOCK_4,
                BlockTypes.LIGHT_BLOCK_5,
                BlockTypes.LIGHT_BLOCK_6,
                BlockTypes.LIGHT_BLOCK_7,
                BlockTypes.LIGHT_BLOCK_8,
                BlockTypes.LIGHT_BLOCK_9,
                BlockTypes.LIGHT_BLOCK_10,
                BlockTypes.LIGHT_BLOCK_11,
                BlockTypes.LIGHT_BLOCK_12,
                BlockTypes.LIGHT_BLOCK_13,
                BlockTypes.LIGHT_BLOCK_14,
                BlockTypes.LIGHT_BLOCK_15);
    }


    /**
     * A direct list of thirty-four flower, grass, fungus and mushroom types. It includes no other
     * key, so none of the plant keys in the static block feed into it.
     */
    private static void initSnowloggable() {
        tag(BlockTags.SNOWLOGGABLE,
                BlockTypes.ALLIUM,
                BlockTypes.AZURE_BLUET,
                BlockTypes.BLUE_ORCHID,
                BlockTypes.BROWN_MUSHROOM,
                BlockTypes.BUSH,
                BlockTypes.CACTUS_FLOWER,
                BlockTypes.CLOSED_EYEBLOSSOM,
                BlockTypes.CORNFLOWER,
                BlockTypes.CRIMSON_FUNGUS,
                BlockTypes.CRIMSON_ROOTS,
                BlockTypes.DANDELION,
                BlockTypes.FERN,
                BlockTypes.FIREFLY_BUSH,
                BlockTypes.GOLDEN_DANDELION,
                BlockTypes.LILY_OF_THE_VALLEY,
                BlockTypes.NETHER_SPROUTS,
                BlockTypes.OPEN_EYEBLOSSOM,
                BlockTypes.ORANGE_TULIP,
                BlockTypes.OXEYE_DAISY,
                BlockTypes.PINK_PETALS,
                BlockTypes.PINK_TULIP,
                BlockTypes.POPPY,
                BlockTypes.RED_MUSHROOM,
                BlockTypes.RED_SHRUB,
                BlockTypes.RED_TULIP,
                BlockTypes.SHORT_DRY_GRASS,
                BlockTypes.SHORT_GRASS,
                BlockTypes.TALL_DRY_GRASS,
                BlockTypes.TORCHFLOWER,
                BlockTypes.WARPED_FUNGUS,
                BlockTypes.WARPED_ROOTS,
                BlockTypes.WHITE_TULIP,
                BlockTypes.WILDFLOWERS,
                BlockTypes.WITHER_ROSE);
    }


    /**
     * A hand-written direct list, unlike STAIRS, which comes from traits; initBlockFamilies later
     * appends each family's slab, double slab and stairs. Many members here, such as doors,
     * fences, buttons and signs, also reach TRANSPARENT through its included tags, so bind gives
     * such types both keys.
     */
    private static void initSolid() {
        tag(BlockTags.SOLID,
                BlockTypes.ACACIA_BUTTON,
                BlockTypes.ACACIA_DOOR,
                BlockTypes.ACACIA_FENCE,
                BlockTypes.ACACIA_FENCE_GATE,
                BlockTypes.ACACIA_LEAVES,
                BlockTypes.ACACIA_LOG,
                BlockTypes.ACACIA_PLANKS,
                BlockTypes.ACACIA_PRESSURE_PLATE,
                BlockTypes.ACACIA_SLAB,
                BlockTypes.ACACIA_STAIRS,
                BlockTypes.ACACIA_STANDING_SIGN,
                BlockTypes.ACACIA_TRAPDOOR,
                BlockTypes.ACACIA_WALL_SIGN,
                BlockTypes.ACACIA_WOOD,
                BlockTypes.ALLOW,
                BlockTypes.ANCIENT_DEBRIS,
                BlockTypes.ANVIL,
                BlockTypes.AZALEA_LEAVES,
                BlockTypes.AZALEA_LEAVES_FLOWERED,
                BlockTypes.BAMBOO_BUTTON,
                BlockTypes.BAMBOO_DOOR,
                BlockTypes.BAMBOO_FENCE,
                BlockTypes.BAMBOO_FENCE_GATE,
                BlockTypes.BAMBOO_MOSAIC,
                BlockTypes.BAMBOO_MOSAIC_SLAB,
                BlockTypes.BAMBOO_MOSAIC_STAIRS,
                BlockTypes.BAMBOO_PLANKS,
                BlockTypes.BAMBOO_PRESSURE_PLATE,
                BlockTypes.BAMBOO_SLAB,
                BlockTypes.BAMBOO_STAIRS,
                BlockTypes.BAMBOO_STANDING_SIGN,
                BlockTypes.BAMBOO_TRAPDOOR,
                BlockTypes.BAMBOO_WALL_SIGN,
                BlockTypes.BARREL,
                BlockTypes.BARRIER,
                BlockTypes.BASALT,
                BlockTypes.BEACON,
                BlockTypes.BED,
                BlockTypes.BEDROCK,
                BlockTypes.BEEHIVE,
                BlockTypes.BEE_NEST,
                BlockTypes.BELL,
                BlockTypes.BIRCH_BUTTON,
                BlockTypes.BIRCH_DOOR,
                BlockTypes.BIRCH_FENCE,
                BlockTypes.BIRCH_FENCE_GATE,
                BlockTypes.BIRCH_LEAVES,
                BlockTypes.BIRCH_LOG,
                BlockTypes.BIRCH_PLANKS,
                BlockTypes.BIRCH_PRESSURE_PLATE,
                BlockTypes.BIRCH_SLAB,
                BlockTypes.BIRCH_STAIRS,
                BlockTypes.BIRCH_STANDING_SIGN,
                BlockTypes.BIRCH_TRAPDOOR,
                BlockTypes.BIRCH_WALL_SIGN,
                BlockTypes.BIRCH_WOOD,
                BlockTypes.BLACKSTONE,
                BlockTypes.BLACK_CONCRETE,
                BlockTypes.BLACK_CONCRETE_POWDER,
                BlockTypes.BLACK_GLAZED_TERRACOTTA,
                BlockTypes.BLACK_SHULKER_BOX,
                BlockTypes.BLACK_STAINED_GLASS,
                BlockTypes.BLACK_STAINED_GLASS_PANE,
                BlockTypes.BLACK_TERRACOTTA,
                BlockTypes.BLACK_WOOL,
                BlockTypes.BLAST_FURNACE,
                BlockTypes.BLUE_CONCRETE,
                BlockTypes.BLUE_CONCRETE_POWDER,
                BlockTypes.BLUE_GLAZED_TERRACOTTA,
                BlockTypes.BLUE_ICE,
                BlockTypes.BLUE_SHULKER_BOX,
                BlockTypes.BLUE_STAINED_GLASS,
                BlockTypes.BLUE_STAINED_GLASS_PANE,
                BlockTypes.BLUE_TERRACOTTA,
                BlockTypes.BLUE_WOOL,
                BlockTypes.BONE_BLOCK,
                BlockTypes.BOOKSHELF,
                BlockTypes.BORDER_BLOCK,
                BlockTypes.BRAIN_CORAL_BLOCK,
                BlockTypes.BREWING_STAND,
                BlockTypes.BRICK_BLOCK,
                BlockTypes.BRICK_SLAB,
                BlockTypes.BRICK_STAIRS,
                BlockTypes.BROWN_CONCRETE,
                BlockTypes.BROWN_CONCRETE_POWDER,
                BlockTypes.BROWN_GLAZED_TERRACOTTA,
                BlockTypes.BROWN_MUSHROOM_BLOCK,
                BlockTypes.BROWN_SHULKER_BOX,
                BlockTypes.BROWN_STAINED_GLASS,
                BlockTypes.BROWN_STAINED_GLASS_PANE,
                BlockTypes.BROWN_TERRACOTTA,
                BlockTypes.BROWN_WOOL,
                BlockTypes.BUBBLE_CORAL_BLOCK,
                BlockTypes.CACTUS,
                BlockTypes.CAKE,
                BlockTypes.CALCITE,
                BlockTypes.CAMERA,
                BlockTypes.CARTOGRAPHY_TABLE,
                BlockTypes.CARVED_PUMPKIN,
                BlockTypes.CAULDRON,
                BlockTypes.CHAIN_COMMAND_BLOCK,
                BlockTypes.CHEMICAL_HEAT,
                BlockTypes.CHERRY_BUTTON,
                BlockTypes.CHERRY_DOOR,
                BlockTypes.CHERRY_FENCE,
                BlockTypes.CHERRY_FENCE_GATE,
                BlockTypes.CHERRY_LEAVES,
                BlockTypes.CHERRY_LOG,
                BlockTypes.CHERRY_PLANKS,
                BlockTypes.CHERRY_PRESSURE_PLATE,
                BlockTypes.CHERRY_SLAB,
                BlockTypes.CHERRY_STAIRS,
                BlockTypes.CHERRY_STANDING_SIGN,
                BlockTypes.CHERRY_TRAPDOOR,
                BlockTypes.CHERRY_WALL_SIGN,
                BlockTypes.CHERRY_WOOD,
                BlockTypes.CHEST,
                BlockTypes.CHISELED_DEEPSLATE,
                BlockTypes.CHISELED_STONE_BRICKS,
                BlockTypes.CHORUS_FLOWER,
                BlockTypes.CHORUS_PLANT,
                BlockTypes.CLAY,
                BlockTypes.COAL_BLOCK,
                BlockTypes.COAL_ORE,
                BlockTypes.COARSE_DIRT,
                BlockTypes.COBBLED_DEEPSLATE,
                BlockTypes.COBBLESTONE,
                BlockTypes.COBBLESTONE_SLAB,
                BlockTypes.COBBLESTONE_STAIRS,
                BlockTypes.COBBLESTONE_WALL,
                BlockTypes.COMMAND_BLOCK,
                BlockTypes.COMPOSTER,
                BlockTypes.COMPOUND_CREATOR,
                BlockTypes.COPPER_BLOCK,
                BlockTypes.COPPER_ORE,
                BlockTypes.CRACKED_DEEPSLATE_BRICKS,
                BlockTypes.CRACKED_DEEPSLATE_TILES,
                BlockTypes.CRACKED_STONE_BRICKS,
                BlockTypes.CRAFTING_TABLE,
                BlockTypes.CRIMSON_BUTTON,
                BlockTypes.CRIMSON_DOOR,
                BlockTypes.CRIMSON_FENCE,
                BlockTypes.CRIMSON_FENCE_GATE,
                BlockTypes.CRIMSON_HYPHAE,
                BlockTypes.CRIMSON_PLANKS,
                BlockTypes.CRIMSON_PRESSURE_PLATE,
                BlockTypes.CRIMSON_SLAB,
                BlockTypes.CRIMSON_STAIRS,
                BlockTypes.CRIMSON_STANDING_SIGN,
                BlockTypes.CRIMSON_STEM,
                BlockTypes.CRIMSON_TRAPDOOR,
                BlockTypes.CRIMSON_WALL_SIGN,
                BlockTypes.CRYING_OBSIDIAN,
                BlockTypes.CUT_COPPER,
                BlockTypes.CYAN_CONCRETE,
                BlockTypes.CYAN_CONCRETE_POWDER,
                BlockTypes.CYAN_GLAZED_TERRACOTTA,
                BlockTypes.CYAN_SHULKER_BOX,
                BlockTypes.CYAN_STAINED_GLASS,
                BlockTypes.CYAN_STAINED_GLASS_PANE,
                BlockTypes.CYAN_TERRACOTTA,
                BlockTypes.CYAN_WOOL,
                BlockTypes.DARKOAK_STANDING_SIGN,
                BlockTypes.DARKOAK_WALL_SIGN,
                BlockTypes.DARK_OAK_BUTTON,
                BlockTypes.DARK_OAK_DOOR,
                BlockTypes.DARK_OAK_FENCE,
                BlockTypes.DARK_OAK_FENCE_GATE,
                BlockTypes.DARK_OAK_LEAVES,
                BlockTypes.DARK_OAK_LOG,
                BlockTypes.DARK_OAK_PLANKS,
                BlockTypes.DARK_OAK_PRESSURE_PLATE,
                BlockTypes.DARK_OAK_SLAB,
                BlockTypes.DARK_OAK_STAIRS,
                BlockTypes.DARK_OAK_TRAPDOOR,
                BlockTypes.DARK_OAK_WOOD,
                BlockTypes.DAYLIGHT_DETECTOR,
                BlockTypes.DEAD_BRAIN_CORAL_BLOCK,
                BlockTypes.DEAD_BUBBLE_CORAL_BLOCK,
                BlockTypes.DEAD_FIRE_CORAL_BLOCK,
                BlockTypes.DEAD_HORN_CORAL_BLOCK,
                BlockTypes.DEAD_TUBE_CORAL_BLOCK,
                BlockTypes.DEEPSLATE_BRICKS,
                BlockTypes.DEEPSLATE_COAL_ORE,
                BlockTypes.DEEPSLATE_COPPER_ORE,
                BlockTypes.DEEPSLATE_DIAMOND_ORE,
                BlockTypes.DEEPSLATE_EMERALD_ORE,
                BlockTypes.DEEPSLATE_GOLD_ORE,
                BlockTypes.DEEPSLATE_IRON_ORE,
                BlockTypes.DEEPSLATE_LAPIS_ORE,
                BlockTypes.DEEPSLATE_REDSTONE_ORE,
                BlockTypes.DEEPSLATE_TILES,
                BlockTypes.DENY,
                BlockTypes.DIAMOND_BLOCK,
                BlockTypes.DIAMOND_ORE,
                BlockTypes.DIRT,
                BlockTypes.DIRT_WITH_ROOTS,
                BlockTypes.DISPENSER,
                BlockTypes.DRAGON_EGG,
                BlockTypes.DRIED_KELP_BLOCK,
                BlockTypes.DRIPSTONE_BLOCK,
                BlockTypes.DROPPER,
                BlockTypes.ELEMENT_0,
                BlockTypes.EMERALD_BLOCK,
                BlockTypes.EMERALD_ORE,
                BlockTypes.ENCHANTING_TABLE,
                BlockTypes.ENDER_CHEST,
                BlockTypes.END_BRICKS,
                BlockTypes.END_PORTAL_FRAME,
                BlockTypes.END_STONE,
                BlockTypes.FARMLAND,
                BlockTypes.FIRE_CORAL_BLOCK,
                BlockTypes.FLETCHING_TABLE,
                BlockTypes.FROSTED_ICE,
                BlockTypes.FURNACE,
                BlockTypes.GILDED_BLACKSTONE,
                BlockTypes.GLASS,
                BlockTypes.GLASS_PANE,
                BlockTypes.GLOWSTONE,
                BlockTypes.GOLD_BLOCK,
                BlockTypes.GOLD_ORE,
                BlockTypes.GRASS_BLOCK,
                BlockTypes.GRASS_PATH,
                BlockTypes.GRAVEL,
                BlockTypes.GRAY_CONCRETE,
                BlockTypes.GRAY_CONCRETE_POWDER,
                BlockTypes.GRAY_GLAZED_TERRACOTTA,
                BlockTypes.GRAY_SHULKER_BOX,
                BlockTypes.GRAY_STAINED_GLASS,
                BlockTypes.GRAY_STAINED_GLASS_PANE,
                BlockTypes.GRAY_TERRACOTTA,
                BlockTypes.GRAY_WOOL,
                BlockTypes.GREEN_CONCRETE,
                BlockTypes.GREEN_CONCRETE_POWDER,
                BlockTypes.GREEN_GLAZED_TERRACOTTA,
                BlockTypes.GREEN_SHULKER_BOX,
                BlockTypes.GREEN_STAINED_GLASS,
                BlockTypes.GREEN_STAINED_GLASS_PANE,
                BlockTypes.GREEN_TERRACOTTA,
                BlockTypes.GREEN_WOOL,
                BlockTypes.GRINDSTONE,
                BlockTypes.HARDENED_CLAY,
                BlockTypes.HARD_BLACK_STAINED_GLASS,
                BlockTypes.HARD_BLACK_STAINED_GLASS_PANE,
                BlockTypes.HARD_BLUE_STAINED_GLASS,
                BlockTypes.HARD_BLUE_STAINED_GLASS_PANE,
                BlockTypes.HARD_BROWN_STAINED_GLASS,
                BlockTypes.HARD_BROWN_STAINED_GLASS_PANE,
                BlockTypes.HARD_CYAN_STAINED_GLASS,
                BlockTypes.HARD_CYAN_STAINED_GLASS_PANE,
                BlockTypes.HARD_GLASS,
                BlockTypes.HARD_GLASS_PANE,
                BlockTypes.HARD_GRAY_STAINED_GLASS,
                BlockTypes.HARD_GRAY_STAINED_GLASS_PANE,
                BlockTypes.HARD_GREEN_STAINED_GLASS,
                BlockTypes.HARD_GREEN_STAINED_GLASS_PANE,
                BlockTypes.HARD_LIGHT_BLUE_STAINED_GLASS,
                BlockTypes.HARD_LIGHT_BLUE_STAINED_GLASS_PANE,
                BlockTypes.HARD_LIGHT_GRAY_STAINED_GLASS,
                BlockTypes.HARD_LIGHT_GRAY_STAINED_GLASS_PANE,
                BlockTypes.HARD_LIME_STAINED_GLASS,
                BlockTypes.HARD_LIME_STAINED_GLASS_PANE,
                BlockTypes.HARD_MAGENTA_STAINED_GLASS,
                BlockTypes.HARD_MAGENTA_STAINED_GLASS_PANE,
                BlockTypes.HARD_ORANGE_STAINED_GLASS,
                BlockTypes.HARD_ORANGE_STAINED_GLASS_PANE,
                BlockTypes.HARD_PINK_STAINED_GLASS,
                BlockTypes.HARD_PINK_STAINED_GLASS_PANE,
                BlockTypes.HARD_PURPLE_STAINED_GLASS,
                BlockTypes.HARD_PURPLE_STAINED_GLASS_PANE,
                BlockTypes.HARD_RED_STAINED_GLASS,
                BlockTypes.HARD_RED_STAINED_GLASS_PANE,
                BlockTypes.HARD_WHITE_STAINED_GLASS,
                BlockTypes.HARD_WHITE_STAINED_GLASS_PANE,
                BlockTypes.HARD_YELLOW_STAINED_GLASS,
                BlockTypes.HARD_YELLOW_STAINED_GLASS_PANE,
                BlockTypes.HAY_BLOCK,
                BlockTypes.HEAVY_WEIGHTED_PRESSURE_PLATE,
                BlockTypes.HONEYCOMB_BLOCK,
                BlockTypes.HONEY_BLOCK,
                BlockTypes.HOPPER,
                BlockTypes.HORN_CORAL_BLOCK,
                BlockTypes.ICE,
                BlockTypes.INFESTED_CHISELED_STONE_BRICKS,
                BlockTypes.INFESTED_COBBLESTONE,
                BlockTypes.INFESTED_CRACKED_STONE_BRICKS,
                BlockTypes.INFESTED_MOSSY_STONE_BRICKS,
                BlockTypes.INFESTED_STONE,
                BlockTypes.INFESTED_STONE_BRICKS,
                BlockTypes.INFO_UPDATE,
                BlockTypes.INFO_UPDATE2,
                BlockTypes.INVISIBLE_BEDROCK,
                BlockTypes.IRON_BARS,
                BlockTypes.IRON_BLOCK,
                BlockTypes.IRON_CHAIN,
                BlockTypes.IRON_DOOR,
                BlockTypes.IRON_ORE,
                BlockTypes.IRON_TRAPDOOR,
                BlockTypes.JIGSAW,
                BlockTypes.JUKEBOX,
                BlockTypes.JUNGLE_BUTTON,
                BlockTypes.JUNGLE_DOOR,
                BlockTypes.JUNGLE_FENCE,
                BlockTypes.JUNGLE_FENCE_GATE,
                BlockTypes.JUNGLE_LEAVES,
                BlockTypes.JUNGLE_LOG,
                BlockTypes.JUNGLE_PLANKS,
                BlockTypes.JUNGLE_PRESSURE_PLATE,
                BlockTypes.JUNGLE_SLAB,
                BlockTypes.JUNGLE_STAIRS,
                BlockTypes.JUNGLE_STANDING_SIGN,
                BlockTypes.JUNGLE_TRAPDOOR,
                BlockTypes.JUNGLE_WALL_SIGN,
                BlockTypes.JUNGLE_WOOD,
                BlockTypes.LANTERN,
                BlockTypes.LAPIS_BLOCK,
                BlockTypes.LAPIS_ORE,
                BlockTypes.LECTERN,
                BlockTypes.LIGHT_BLUE_CONCRETE,
                BlockTypes.LIGHT_BLUE_CONCRETE_POWDER,
                BlockTypes.LIGHT_BLUE_GLAZED_TERRACOTTA,
                BlockTypes.LIGHT_BLUE_SHULKER_BOX,
                BlockTypes.LIGHT_BLUE_STAINED_GLASS,
                BlockTypes.LIGHT_BLUE_STAINED_GLASS_PANE,
                BlockTypes.LIGHT_BLUE_TERRACOTTA,
                BlockTypes.LIGHT_BLUE_WOOL,
                BlockTypes.LIGHT_GRAY_CONCRETE,
                BlockTypes.LIGHT_GRAY_CONCRETE_POWDER,
                BlockTypes.LIGHT_GRAY_GLAZED_TERRACOTTA,
                BlockTypes.LIGHT_GRAY_SHULKER_BOX,
                BlockTypes.LIGHT_GRAY_STAINED_GLASS,
                BlockTypes.LIGHT_GRAY_STAINED_GLASS_PANE,
                BlockTypes.LIGHT_GRAY_TERRACOTTA,
                BlockTypes.LIGHT_GRAY_WOOL,
                BlockTypes.LIGHT_WEIGHTED_PRESSURE_PLATE,
                BlockTypes.LIME_CONCRETE,
                BlockTypes.LIME_CONCRETE_POWDER,
                BlockTypes.LIME_GLAZED_TERRACOTTA,
                BlockTypes.LIME_SHULKER_BOX,
                BlockTypes.LIME_STAINED_GLASS,
                BlockTypes.LIME_STAINED_GLASS_PANE,
                BlockTypes.LIME_TERRACOTTA,
                BlockTypes.LIME_WOOL,
                BlockTypes.LODESTONE,
                BlockTypes.LOOM,
                BlockTypes.MAGENTA_CONCRETE,
                BlockTypes.MAGENTA_CONCRETE_POWDER,
                BlockTypes.MAGENTA_GLAZED_TERRACOTTA,
                BlockTypes.MAGENTA_SHULKER_BOX,
                BlockTypes.MAGENTA_STAINED_GLASS,
                BlockTypes.MAGENTA_STAINED_GLASS_PANE,
                BlockTypes.MAGENTA_TERRACOTTA,
                BlockTypes.MAGENTA_WOOL,
                BlockTypes.MAGMA,
                BlockTypes.MANGROVE_BUTTON,
                BlockTypes.MANGROVE_DOOR,
                BlockTypes.MANGROVE_FENCE,
                BlockTypes.MANGROVE_FENCE_GATE,
                BlockTypes.MANGROVE_LEAVES,
                BlockTypes.MANGROVE_LOG,
                BlockTypes.MANGROVE_PLANKS,
                BlockTypes.MANGROVE_PRESSURE_PLATE,
                BlockTypes.MANGROVE_SLAB,
                BlockTypes.MANGROVE_STAIRS,
                BlockTypes.MANGROVE_STANDING_SIGN,
                BlockTypes.MANGROVE_TRAPDOOR,
                BlockTypes.MANGROVE_WALL_SIGN,
                BlockTypes.MANGROVE_WOOD,
                BlockTypes.MELON_BLOCK,
                BlockTypes.MOB_SPAWNER,
                BlockTypes.MOSSY_COBBLESTONE,
                BlockTypes.MOSSY_STONE_BRICKS,
                BlockTypes.MOSS_BLOCK,
                BlockTypes.MOVING_BLOCK,
                BlockTypes.MYCELIUM,
                BlockTypes.NETHERITE_BLOCK,
                BlockTypes.NETHERRACK,
                BlockTypes.NETHER_BRICK,
                BlockTypes.NETHER_BRICK_FENCE,
                BlockTypes.NETHER_GOLD_ORE,
                BlockTypes.NETHER_WART_BLOCK,
                BlockTypes.NOTE_BLOCK,
                BlockTypes.OAK_BUTTON,
                BlockTypes.OAK_DOOR,
                BlockTypes.OAK_FENCE,
                BlockTypes.OAK_FENCE_GATE,
                BlockTypes.OAK_LEAVES,
                BlockTypes.OAK_LOG,
                BlockTypes.OAK_PLANKS,
                BlockTypes.OAK_PRESSURE_PLATE,
                BlockTypes.OAK_SLAB,
                BlockTypes.OAK_STAIRS,
                BlockTypes.OAK_STANDING_SIGN,
                BlockTypes.OAK_TRAPDOOR,
                BlockTypes.OAK_WALL_SIGN,
                BlockTypes.OAK_WOOD,
                BlockTypes.OBSERVER,
                BlockTypes.OBSIDIAN,
                BlockTypes.ORANGE_CONCRETE,
                BlockTypes.ORANGE_CONCRETE_POWDER,
                BlockTypes.ORANGE_GLAZED_TERRACOTTA,
                BlockTypes.ORANGE_SHULKER_BOX,
                BlockTypes.ORANGE_STAINED_GLASS,
                BlockTypes.ORANGE_STAINED_GLASS_PANE,
                BlockTypes.ORANGE_TERRACOTTA,
                BlockTypes.ORANGE_WOOL,
                BlockTypes.PACKED_ICE,
                BlockTypes.PINK_CONCRETE,
                BlockTypes.PINK_CONCRETE_POWDER,
                BlockTypes.PINK_GLAZED_TERRACOTTA,
                BlockTypes.PINK_SHULKER_BOX,
                BlockTypes.PINK_STAINED_GLASS,
                BlockTypes.PINK_STAINED_GLASS_PANE,
                BlockTypes.PINK_TERRACOTTA,
                BlockTypes.PINK_WOOL,
                BlockTypes.PISTON,
                BlockTypes.PISTON_ARM_COLLISION,
                BlockTypes.PODZOL,
                BlockTypes.POLISHED_BLACKSTONE,
                BlockTypes.POLISHED_BLACKSTONE_BRICKS,
                BlockTypes.POLISHED_BLACKSTONE_BUTTON,
                BlockTypes.POLISHED_BLACKSTONE_PRESSURE_PLATE,
                BlockTypes.POLISHED_DEEPSLATE,
                BlockTypes.PRISMARINE,
                BlockTypes.PUMPKIN,
                BlockTypes.PURPLE_CONCRETE,
                BlockTypes.PURPLE_CONCRETE_POWDER,
                BlockTypes.PURPLE_GLAZED_TERRACOTTA,
                BlockTypes.PURPLE_SHULKER_BOX,
                BlockTypes.PURPLE_STAINED_GLASS,
                BlockTypes.PURPLE_STAINED_GLASS_PANE,
                BlockTypes.PURPLE_TERRACOTTA,
                BlockTypes.PURPLE_WOOL,
                BlockTypes.PURPUR_BLOCK,
                BlockTypes.QUARTZ_BLOCK,
                BlockTypes.QUARTZ_ORE,
                BlockTypes.REDSTONE_BLOCK,
                BlockTypes.REDSTONE_LAMP,
                BlockTypes.REDSTONE_ORE,
                BlockTypes.RED_CONCRETE,
                BlockTypes.RED_CONCRETE_POWDER,
                BlockTypes.RED_GLAZED_TERRACOTTA,
                BlockTypes.RED_MUSHROOM_BLOCK,
                BlockTypes.RED_SAND,
                BlockTypes.RED_SANDSTONE,
                BlockTypes.RED_SHULKER_BOX,
                BlockTypes.RED_STAINED_GLASS,
                BlockTypes.RED_STAINED_GLASS_PANE,
                BlockTypes.RED_TERRACOTTA,
                BlockTypes.RED_WOOL,
                BlockTypes.REPEATING_COMMAND_BLOCK,
                BlockTypes.RESERVED6,
                BlockTypes.RESPAWN_ANCHOR,
                BlockTypes.SAND,
                BlockTypes.SANDSTONE,
                BlockTypes.SEA_LANTERN,
                BlockTypes.SHROOMLIGHT,
                BlockTypes.SLIME,
                BlockTypes.SMITHING_TABLE,
                BlockTypes.SMOKER,
                BlockTypes.SMOOTH_BASALT,
                BlockTypes.SNOW,
                BlockTypes.SOUL_SAND,
                BlockTypes.SOUL_SOIL,
                BlockTypes.SPONGE,
                BlockTypes.SPORE_BLOSSOM,
                BlockTypes.SPRUCE_BUTTON,
                BlockTypes.SPRUCE_DOOR,
                BlockTypes.SPRUCE_FENCE,
                BlockTypes.SPRUCE_FENCE_GATE,
                BlockTypes.SPRUCE_LEAVES,
                BlockTypes.SPRUCE_LOG,
                BlockTypes.SPRUCE_PLANKS,
                BlockTypes.SPRUCE_PRESSURE_PLATE,
                BlockTypes.SPRUCE_SLAB,
                BlockTypes.SPRUCE_STAIRS,
                BlockTypes.SPRUCE_STANDING_SIGN,
                BlockTypes.SPRUCE_TRAPDOOR,
                BlockTypes.SPRUCE_WALL_SIGN,
                BlockTypes.SPRUCE_WOOD,
                BlockTypes.STANDING_BANNER,
                BlockTypes.STICKY_PISTON,
                BlockTypes.STONE,
                BlockTypes.STONECUTTER,
                BlockTypes.STONECUTTER_BLOCK,
                BlockTypes.STONE_BRICKS,
                BlockTypes.STONE_BRICK_SLAB,
                BlockTypes.STONE_BRICK_STAIRS,
                BlockTypes.STONE_BUTTON,
                BlockTypes.STONE_PRESSURE_PLATE,
                BlockTypes.STONE_SLAB,
                BlockTypes.STONE_STAIRS,
                BlockTypes.STRUCTURE_BLOCK,
                BlockTypes.TARGET,
                BlockTypes.TNT,
                BlockTypes.TRAPPED_CHEST,
                BlockTypes.TUBE_CORAL_BLOCK,
                BlockTypes.TUFF,
                BlockTypes.TURTLE_EGG,
                BlockTypes.UNDYED_SHULKER_BOX,
                BlockTypes.WALL_BANNER,
                BlockTypes.WARPED_BUTTON,
                BlockTypes.WARPED_DOOR,
                BlockTypes.WARPED_FENCE,
                BlockTypes.WARPED_FENCE_GATE,
                BlockTypes.WARPED_HYPHAE,
                BlockTypes.WARPED_PLANKS,
                BlockTypes.WARPED_PRESSURE_PLATE,
                BlockTypes.WARPED_SLAB,
                BlockTypes.WARPED_STAIRS,
                BlockTypes.WARPED_STANDING_SIGN,
                BlockTypes.WARPED_STEM,
                BlockTypes.WARPED_TRAPDOOR,
                BlockTypes.WARPED_WALL_SIGN,
                BlockTypes.WET_SPONGE,
                BlockTypes.WHITE_CONCRETE,
                BlockTypes.WHITE_CONCRETE_POWDER,
                BlockTypes.WHITE_GLAZED_TERRACOTTA,
                BlockTypes.WHITE_SHULKER_BOX,
                BlockTypes.WHITE_STAINED_GLASS,
                BlockTypes.WHITE_STAINED_GLASS_PANE,
                BlockTypes.WHITE_TERRACOTTA,
                BlockTypes.WHITE_WOOL,
                BlockTypes.YELLOW_CONCRETE,
                BlockTypes.YELLOW_CONCRETE_POWDER,
                BlockTypes.YELLOW_GLAZED_TERRACOTTA,
                BlockTypes.YELLOW_SHULKER_BOX,
                BlockTypes.YELLOW_STAINED_GLASS,
                BlockTypes.YELLOW_STAINED_GLASS_PANE,
                BlockTypes.YELLOW_TERRACOTTA,
                BlockTypes.YELLOW_WOOL);
    }


    /**
     * The direct half of TRANSPARENT. The static block later adds SPELEOTHEMS, ICE_CRYSTAL and
     * seventeen included tags, so the resolved tag is far larger than this list. Entries can
     * repeat across these sources: GLASS_PANE is listed here and also in GLASS_PANES, and ends up
     * in the result once.
     */
    private static void initTransparent() {
        tag(BlockTags.TRANSPARENT,
                BlockTypes.ACACIA_LEAVES,
                BlockTypes.ACACIA_SAPLING,
                BlockTypes.AIR,
                BlockTypes.ALLIUM,
                BlockTypes.AMETHYST_CLUSTER,
                BlockTypes.ANVIL,
                BlockTypes.AZALEA,
                BlockTypes.AZALEA_LEAVES,
                BlockTypes.AZALEA_LEAVES_FLOWERED,
                BlockTypes.AZURE_BLUET,
                BlockTypes.BAMBOO,
                BlockTypes.BAMBOO_SAPLING,
                BlockTypes.BARRIER,
                BlockTypes.BEACON,
                BlockTypes.BELL,
                BlockTypes.BIG_DRIPLEAF,
                BlockTypes.BIRCH_LEAVES,
                BlockTypes.BIRCH_SAPLING,
                BlockTypes.BLACK_CARPET,
                BlockTypes.BLUE_CARPET,
                BlockTypes.BLUE_ORCHID,
                BlockTypes.BRAIN_CORAL,
                BlockTypes.BRAIN_CORAL_FAN,
                BlockTypes.BRAIN_CORAL_WALL_FAN,
                BlockTypes.BREWING_STAND,
                BlockTypes.BROWN_CARPET,
                BlockTypes.BROWN_MUSHROOM,
                BlockTypes.BUBBLE_COLUMN,
                BlockTypes.BUBBLE_CORAL,
                BlockTypes.BUBBLE_CORAL_FAN,
                BlockTypes.BUBBLE_CORAL_WALL_FAN,
                BlockTypes.CACTUS,
                BlockTypes.CAKE,
                BlockTypes.CALIBRATED_SCULK_SENSOR,
                BlockTypes.CAMPFIRE,
                BlockTypes.CAULDRON,
                BlockTypes.CAVE_VINES,
                BlockTypes.CAVE_VINES_BODY_WITH_BERRIES,
                BlockTypes.CAVE_VINES_HEAD_WITH_BERRIES,
                BlockTypes.CHERRY_LEAVES,
                BlockTypes.CHERRY_SAPLING,
                BlockTypes.CHEST,
                BlockTypes.CHORUS_FLOWER,
                BlockTypes.COCOA,
                BlockTypes.CONDUIT,
                BlockTypes.CORNFLOWER,
                BlockTypes.CREEPER_HEAD,
                BlockTypes.CRIMSON_FUNGUS,
                BlockTypes.CRIMSON_ROOTS,
                BlockTypes.CUT_COPPER_SLAB,
                BlockTypes.CUT_COPPER_STAIRS,
                BlockTypes.CYAN_CARPET,
                BlockTypes.DANDELION,
                BlockTypes.DARK_OAK_LEAVES,
                BlockTypes.DARK_OAK_SAPLING,
                BlockTypes.DAYLIGHT_DETECTOR,
                BlockTypes.DAYLIGHT_DETECTOR_INVERTED,
                BlockTypes.DEADBUSH,
                BlockTypes.DEAD_BRAIN_CORAL,
                BlockTypes.DEAD_BRAIN_CORAL_FAN,
                BlockTypes.DEAD_BUBBLE_CORAL,
                BlockTypes.DEAD_BUBBLE_CORAL_FAN,
                BlockTypes.DEAD_FIRE_CORAL,
                BlockTypes.DEAD_FIRE_CORAL_FAN,
                BlockTypes.DEAD_HORN_CORAL,
                BlockTypes.DEAD_HORN_CORAL_FAN,
                BlockTypes.DEAD_TUBE_CORAL,
                BlockTypes.DEAD_TUBE_CORAL_FAN,
                BlockTypes.DRAGON_EGG,
                BlockTypes.DRAGON_HEAD,
                BlockTypes.ENCHANTING_TABLE,
                BlockTypes.ENDER_CHEST,
                BlockTypes.END_GATEWAY,
                BlockTypes.END_PORTAL,
                BlockTypes.END_PORTAL_FRAME,
                BlockTypes.END_ROD,
                BlockTypes.EXPOSED_CUT_COPPER_SLAB,
                BlockTypes.EXPOSED_CUT_COPPER_STAIRS,
                BlockTypes.FARMLAND,
                BlockTypes.FERN,
                BlockTypes.FIRE,
                BlockTypes.FIRE_CORAL,
                BlockTypes.FIRE_CORAL_FAN,
                BlockTypes.FIRE_CORAL_WALL_FAN,
                BlockTypes.FLOWERING_AZALEA,
                BlockTypes.FLOWER_POT,
                BlockTypes.FROSTED_ICE,
                BlockTypes.GLASS_PANE,
                BlockTypes.GLOWSTONE,
                BlockTypes.GLOW_LICHEN,
                BlockTypes.GRAY_CARPET,
                BlockTypes.GREEN_CARPET,
                BlockTypes.GRINDSTONE,
                BlockTypes.HANGING_ROOTS,
                BlockTypes.HONEY_BLOCK,
                BlockTypes.HOPPER,
                BlockTypes.HORN_CORAL,
                BlockTypes.HORN_CORAL_FAN,
                BlockTypes.HORN_CORAL_WALL_FAN,
                BlockTypes.ICE,
                BlockTypes.INVISIBLE_BEDROCK,
                BlockTypes.IRON_BARS,
                BlockTypes.IRON_CHAIN,
                BlockTypes.JUNGLE_LEAVES,
                BlockTypes.JUNGLE_SAPLING,
                BlockTypes.LADDER,
                BlockTypes.LANTERN,
                BlockTypes.LARGE_AMETHYST_BUD,
                BlockTypes.LARGE_FERN,
                BlockTypes.LECTERN,
                BlockTypes.LEVER,
                BlockTypes.LIGHTNING_ROD,
                BlockTypes.LIGHT_BLOCK_0,
                BlockTypes.LIGHT_BLOCK_1,
                BlockTypes.LIGHT_BLOCK_2,
                BlockTypes.LIGHT_BLOCK_3,
                BlockTypes.LIGHT_BLOCK_4,
                BlockTypes.LIGHT_BLOCK_5,
                BlockTypes.LIGHT_BLOCK_6,
                BlockTypes.LIGHT_BLOCK_7,
                BlockTypes.LIGHT_BLOCK_8,
                BlockTypes.LIGHT_BLOCK_9,
                BlockTypes.LIGHT_BLOCK_10,
                BlockTypes.LIGHT_BLOCK_11,
                BlockTypes.LIGHT_BLOCK_12,
                BlockTypes.LIGHT_BLOCK_13,
                BlockTypes.LIGHT_BLOCK_14,
                BlockTypes.LIGHT_BLOCK_15,
                BlockTypes.LIGHT_BLUE_CARPET,
                BlockTypes.LIGHT_GRAY_CARPET,
                BlockTypes.LILAC,
                BlockTypes.LILY_OF_THE_VALLEY,
                BlockTypes.LIME_CARPET,
                BlockTypes.LIT_PUMPKIN,
                BlockTypes.MAGENTA_CARPET,
                BlockTypes.MANGROVE_LEAVES,
                BlockTypes.MEDIUM_AMETHYST_BUD,
                BlockTypes.MOSS_CARPET,
                BlockTypes.MOVING_BLOCK,
                BlockTypes.NETHER_SPROUTS,
                BlockTypes.NETHER_WART,
                BlockTypes.OAK_LEAVES,
                BlockTypes.OAK_SAPLING,
                BlockTypes.OBSERVER,
                BlockTypes.ORANGE_POPLAR_LEAVES,
                BlockTypes.PALE_OAK_LEAVES,
                BlockTypes.PALE_OAK_SAPLING,
                BlockTypes.POPLAR_SAPLING,
                BlockTypes.ORANGE_CARPET,
                BlockTypes.ORANGE_TULIP,
                BlockTypes.OXEYE_DAISY,
                BlockTypes.OXIDIZED_CUT_COPPER_SLAB,
                BlockTypes.OXIDIZED_CUT_COPPER_STAIRS,
                BlockTypes.PEONY,
                BlockTypes.PIGLIN_HEAD,
                BlockTypes.PINK_CARPET,
                BlockTypes.PINK_TULIP,
                BlockTypes.PISTON_ARM_COLLISION,
                BlockTypes.PLAYER_HEAD,
                BlockTypes.POINTED_DRIPSTONE,
                BlockTypes.POPPY,
                BlockTypes.PORTAL,
                BlockTypes.POWDER_SNOW,
                BlockTypes.POWERED_COMPARATOR,
                BlockTypes.POWERED_REPEATER,
                BlockTypes.PURPLE_CARPET,
                BlockTypes.REDSTONE_LAMP,
                BlockTypes.REDSTONE_TORCH,
                BlockTypes.REDSTONE_WIRE,
                BlockTypes.RED_CARPET,
                BlockTypes.RED_MUSHROOM,
                BlockTypes.RED_POPLAR_LEAVES,
                BlockTypes.RED_TULIP,
                BlockTypes.REEDS,
                BlockTypes.ROSE_BUSH,
                BlockTypes.SCAFFOLDING,
                BlockTypes.SCULK_SENSOR,
                BlockTypes.SEAGRASS,
                BlockTypes.SEA_LANTERN,
                BlockTypes.SEA_PICKLE,
                BlockTypes.SHORT_GRASS,
                BlockTypes.SKELETON_SKULL,
                BlockTypes.SMALL_AMETHYST_BUD,
                BlockTypes.SMALL_DRIPLEAF_BLOCK,
                BlockTypes.SNOW,
                BlockTypes.SNOW_LAYER,
                BlockTypes.SOUL_CAMPFIRE,
                BlockTypes.SOUL_FIRE,
                BlockTypes.SOUL_LANTERN,
                BlockTypes.SOUL_TORCH,
                BlockTypes.SPRUCE_LEAVES,
                BlockTypes.SPRUCE_SAPLING,
                BlockTypes.STANDING_BANNER,
                BlockTypes.STONECUTTER,
                BlockTypes.SUNFLOWER,
                BlockTypes.SWEET_BERRY_BUSH,
                BlockTypes.TALL_GRASS,
                BlockTypes.TNT,
                BlockTypes.TORCH,
                BlockTypes.TRAPPED_CHEST,
                BlockTypes.TRIPWIRE_HOOK,
                BlockTypes.TRIP_WIRE,
                BlockTypes.TUBE_CORAL,
                BlockTypes.TUBE_CORAL_FAN,
                BlockTypes.TUBE_CORAL_WALL_FAN,
                BlockTypes.TURTLE_EGG,
                BlockTypes.TWISTING_VINES,
                BlockTypes.UNDYED_SHULKER_BOX,
                BlockTypes.UNPOWERED_COMPARATOR,
                BlockTypes.UNPOWERED_REPEATER,
                BlockTypes.VINE,
                BlockTypes.WALL_BANNER,
                BlockTypes.WARPED_FUNGUS,
                BlockTypes.WARPED_ROOTS,
                BlockTypes.WATERLILY,
                BlockTypes.WAXED_CUT_COPPER_SLAB,
                BlockTypes.WAXED_CUT_COPPER_STAIRS,
                BlockTypes.WAXED_EXPOSED_CUT_COPPER_SLAB,
                BlockTypes.WAXED_EXPOSED_CUT_COPPER_STAIRS,
                BlockTypes.WAXED_OXIDIZED_CUT_COPPER_SLAB,
                BlockTypes.WAXED_OXIDIZED_CUT_COPPER_STAIRS,
                BlockTypes.WAXED_WEATHERED_CUT_COPPER_SLAB,
                BlockTypes.WAXED_WEATHERED_CUT_COPPER_STAIRS,
                BlockTypes.WEATHERED_CUT_COPPER_SLAB,
                BlockTypes.WEATHERED_CUT_COPPER_STAIRS,
                BlockTypes.WEB,
                BlockTypes.WEEPING_VINES,
                BlockTypes.WHITE_CARPET,
                BlockTypes.WHITE_TULIP,
                BlockTypes.WITHER_ROSE,
                BlockTypes.WITHER_SKELETON_SKULL,
                BlockTypes.YELLOW_CARPET,
                BlockTypes.YELLOW_POPLAR_LEAVES,
                BlockTypes.ZOMBIE_HEAD);
    }


    /**
     * Builds the varargs array from a stream over every registered type, keeping those whose trait
     * collection contains STAIR_SHAPE. If none do, the array is empty and STAIRS is still
     * registered with no members. initBlockFamilies does not add family stairs here, so they reach
     * STAIRS only if they carry the trait.
     */
    private static void initStairs() {
        // Derive STAIRS from stair-shape trait ownership.
        tag(BlockTags.STAIRS, BlockTypes.values().stream()
                .filter(type -> type.getTraits().contains(BlockTraits.STAIR_SHAPE))
                .toArray(BlockType[]::new));
    }


    /**
     * Adds each family in VanillaBlockFamilies.COLORED_BUILDING_BLOCKS to the slab, double-slab
     * and solid keys. It also adds the pieces to the pickaxe or wool keys when the family's base
     * block already belongs there. This method never adds the base block itself to any key.
     */
    private static void initBlockFamilies() {
        for (var family : VanillaBlockFamilies.COLORED_BUILDING_BLOCKS) {
            // Family slabs join SLAB, and through it TRANSPARENT, which includes SLAB. Double
            // slabs go to DOUBLE_SLAB, which TRANSPARENT does not include.
            tag(BlockTags.SLAB, family.slab());
            tag(BlockTags.DOUBLE_SLAB, family.doubleSlab());
            // All three pieces become SOLID whatever the base is.
            tag(BlockTags.SOLID, family.slab(), family.doubleSlab(), family.stairs());
            // values resolves MINEABLE_WITH_PICKAXE afresh for each family, including WALLS and
            // anything earlier iterations added. When the base is a member, its slab, double slab
            // and stairs are tagged too. When it is not, this step leaves the pieces untouched.
            if (values(BlockTags.MINEABLE_WITH_PICKAXE).contains(family.base())) {
                tag(BlockTags.MINEABLE_WITH_PICKAXE, family.slab(), family.doubleSlab(), family.stairs());
            }
            // The same pattern for WOOL. Pieces added here also become SHEARS_MAJOR_BREAKING_SPEED
            // members, because that key includes WOOL.
            if (values(BlockTags.WOOL).contains(family.base())) {
                tag(BlockTags.WOOL, family.slab(), family.doubleSlab(), family.stairs());
            }
        }
    }

    /**
     * The hand-written slab list; initBlockFamilies appends family slabs later. It is independent
     * of DOUBLE_SLAB: no slab here is linked to any entry there.
     */
    private static void initSlab() {
        tag(BlockTags.SLAB,
                BlockTypes.ACACIA_SLAB,
                BlockTypes.ANDESITE_SLAB,
                BlockTypes.BAMBOO_MOSAIC_SLAB,
                BlockTypes.BAMBOO_SLAB,
                BlockTypes.BIRCH_SLAB,
                BlockTypes.BLACKSTONE_SLAB,
                BlockTypes.BRICK_SLAB,
                BlockTypes.CHERRY_SLAB,
                BlockTypes.CINNABAR_BRICK_SLAB,
                BlockTypes.CINNABAR_SLAB,
                BlockTypes.COBBLED_DEEPSLATE_SLAB,
                BlockTypes.COBBLESTONE_SLAB,
                BlockTypes.CRIMSON_SLAB,
                BlockTypes.CUT_COPPER_SLAB,
                BlockTypes.CUT_RED_SANDSTONE_SLAB,
                BlockTypes.CUT_SANDSTONE_SLAB,
                BlockTypes.DARK_OAK_SLAB,
                BlockTypes.DARK_PRISMARINE_SLAB,
                BlockTypes.DEEPSLATE_BRICK_SLAB,
                BlockTypes.DEEPSLATE_TILE_SLAB,
                BlockTypes.DIORITE_SLAB,
                BlockTypes.END_STONE_BRICK_SLAB,
                BlockTypes.EXPOSED_CUT_COPPER_SLAB,
                BlockTypes.GRANITE_SLAB,
                BlockTypes.JUNGLE_SLAB,
                BlockTypes.MANGROVE_SLAB,
                BlockTypes.MOSSY_COBBLESTONE_SLAB,
                BlockTypes.MOSSY_STONE_BRICK_SLAB,
                BlockTypes.MUD_BRICK_SLAB,
                BlockTypes.NETHER_BRICK_SLAB,
                BlockTypes.OAK_SLAB,
                BlockTypes.OXIDIZED_CUT_COPPER_SLAB,
                BlockTypes.PALE_OAK_SLAB,
                BlockTypes.POPLAR_SLAB,
                BlockTypes.PETRIFIED_OAK_SLAB,
                BlockTypes.POLISHED_ANDESITE_SLAB,
                BlockTypes.POLISHED_BLACKSTONE_BRICK_SLAB,
                BlockTypes.POLISHED_BLACKSTONE_SLAB,
                BlockTypes.POLISHED_CINNABAR_SLAB,
                BlockTypes.POLISHED_DEEPSLATE_SLAB,
                BlockTypes.POLISHED_DIORITE_SLAB,
                BlockTypes.POLISHED_GRANITE_SLAB,
                BlockTypes.POLISHED_SULFUR_SLAB,
                BlockTypes.POLISHED_TUFF_SLAB,
                BlockTypes.PRISMARINE_BRICK_SLAB,
                BlockTypes.PRISMARINE_SLAB,
                BlockTypes.PURPUR_SLAB,
                BlockTypes.QUARTZ_SLAB,
                BlockTypes.RED_NETHER_BRICK_SLAB,
                BlockTypes.RED_SANDSTONE_SLAB,
                BlockTypes.RESIN_BRICK_SLAB,
                BlockTypes.SANDSTONE_SLAB,
                BlockTypes.SMOOTH_QUARTZ_SLAB,
                BlockTypes.SMOOTH_RED_SANDSTONE_SLAB,
                BlockTypes.SMOOTH_SANDSTONE_SLAB,
                BlockTypes.SMOOTH_STONE_SLAB,
                BlockTypes.SPRUCE_SLAB,
                BlockTypes.STONE_BRICK_SLAB,
                BlockTypes.STONE_SLAB,
                BlockTypes.SULFUR_BRICK_SLAB,
                BlockTypes.SULFUR_SLAB,
                BlockTypes.TUFF_BRICK_SLAB,
                BlockTypes.TUFF_SLAB,
                BlockTypes.WARPED_SLAB,
                BlockTypes.WAXED_CUT_COPPER_SLAB,
                BlockTypes.WAXED_EXPOSED_CUT_COPPER_SLAB,
                BlockTypes.WAXED_OXIDIZED_CUT_COPPER_SLAB,
                BlockTypes.WAXED_WEATHERED_CUT_COPPER_SLAB,
                BlockTypes.WEATHERED_CUT_COPPER_SLAB);
    }


    /**
     * Double slabs form their own key. Unlike SLAB, DOUBLE_SLAB is not among the tags TRANSPARENT
     * includes, and no key in this file includes it.
     */
    private static void initDoubleSlab() {
        tag(BlockTags.DOUBLE_SLAB,
                BlockTypes.ACACIA_DOUBLE_SLAB,
                BlockTypes.ANDESITE_DOUBLE_SLAB,
                BlockTypes.BAMBOO_DOUBLE_SLAB,
                BlockTypes.BAMBOO_MOSAIC_DOUBLE_SLAB,
                BlockTypes.BIRCH_DOUBLE_SLAB,
                BlockTypes.BLACKSTONE_DOUBLE_SLAB,
                BlockTypes.BRICK_DOUBLE_SLAB,
                BlockTypes.CHERRY_DOUBLE_SLAB,
                BlockTypes.CINNABAR_BRICK_DOUBLE_SLAB,
                BlockTypes.CINNABAR_DOUBLE_SLAB,
                BlockTypes.COBBLED_DEEPSLATE_DOUBLE_SLAB,
                BlockTypes.COBBLESTONE_DOUBLE_SLAB,
                BlockTypes.CRIMSON_DOUBLE_SLAB,
                BlockTypes.CUT_RED_SANDSTONE_DOUBLE_SLAB,
                BlockTypes.CUT_SANDSTONE_DOUBLE_SLAB,
                BlockTypes.DARK_OAK_DOUBLE_SLAB,
                BlockTypes.DARK_PRISMARINE_DOUBLE_SLAB,
                BlockTypes.DEEPSLATE_BRICK_DOUBLE_SLAB,
                BlockTypes.DEEPSLATE_TILE_DOUBLE_SLAB,
                BlockTypes.DIORITE_DOUBLE_SLAB,
                BlockTypes.END_STONE_BRICK_DOUBLE_SLAB,
                BlockTypes.GRANITE_DOUBLE_SLAB,
                BlockTypes.JUNGLE_DOUBLE_SLAB,
                BlockTypes.MANGROVE_DOUBLE_SLAB,
                BlockTypes.MOSSY_COBBLESTONE_DOUBLE_SLAB,
                BlockTypes.MOSSY_STONE_BRICK_DOUBLE_SLAB,
                BlockTypes.MUD_BRICK_DOUBLE_SLAB,
                BlockTypes.NETHER_BRICK_DOUBLE_SLAB,
                BlockTypes.OAK_DOUBLE_SLAB,
                BlockTypes.PALE_OAK_DOUBLE_SLAB,
                BlockTypes.POPLAR_DOUBLE_SLAB,
                BlockTypes.PETRIFIED_OAK_DOUBLE_SLAB,
                BlockTypes.POLISHED_ANDESITE_DOUBLE_SLAB,
                BlockTypes.POLISHED_BLACKSTONE_BRICK_DOUBLE_SLAB,
                BlockTypes.POLISHED_BLACKSTONE_DOUBLE_SLAB,
                BlockTypes.POLISHED_CINNABAR_DOUBLE_SLAB,
                BlockTypes.POLISHED_DEEPSLATE_DOUBLE_SLAB,
                BlockTypes.POLISHED_DIORITE_DOUBLE_SLAB,
                BlockTypes.POLISHED_GRANITE_DOUBLE_SLAB,
                BlockTypes.POLISHED_SULFUR_DOUBLE_SLAB,
                BlockTypes.POLISHED_TUFF_DOUBLE_SLAB,
                BlockTypes.PRISMARINE_BRICK_DOUBLE_SLAB,
                BlockTypes.PRISMARINE_DOUBLE_SLAB,
                BlockTypes.PURPUR_DOUBLE_SLAB,
                BlockTypes.QUARTZ_DOUBLE_SLAB,
                BlockTypes.RED_NETHER_BRICK_DOUBLE_SLAB,
                BlockTypes.RED_SANDSTONE_DOUBLE_SLAB,
                BlockTypes.RESIN_BRICK_DOUBLE_SLAB,
                BlockTypes.SANDSTONE_DOUBLE_SLAB,
                BlockTypes.SMOOTH_QUARTZ_DOUBLE_SLAB,
                BlockTypes.SMOOTH_RED_SANDSTONE_DOUBLE_SLAB,
                BlockTypes.SMOOTH_SANDSTONE_DOUBLE_SLAB,
                BlockTypes.SMOOTH_STONE_DOUBLE_SLAB,
                BlockTypes.SPRUCE_DOUBLE_SLAB,
                BlockTypes.STONE_BRICK_DOUBLE_SLAB,
                BlockTypes.STONE_DOUBLE_SLAB,
                BlockTypes.SULFUR_BRICK_DOUBLE_SLAB,
                BlockTypes.SULFUR_DOUBLE_SLAB,
                BlockTypes.TUFF_BRICK_DOUBLE_SLAB,
                BlockTypes.TUFF_DOUBLE_SLAB,
                BlockTypes.WARPED_DOUBLE_SLAB);
    }


    /**
     * Two members. TRANSPARENT includes BEDS, while BED is also listed directly in SOLID.
     */
    private static void initBed() {
        tag(BlockTags.BEDS,
                BlockTypes.BED,
                BlockTypes.STRAW_BED);
    }


    /**
     * Fourteen wooden and iron doors. TRANSPARENT includes DOOR, so every entry here resolves as
     * transparent without appearing in its direct list.
     */
    private static void initDoor() {
        tag(BlockTags.DOOR,
                BlockTypes.ACACIA_DOOR,
                BlockTypes.BAMBOO_DOOR,
                BlockTypes.BIRCH_DOOR,
                BlockTypes.CHERRY_DOOR,
                BlockTypes.CRIMSON_DOOR,
                BlockTypes.DARK_OAK_DOOR,
                BlockTypes.IRON_DOOR,
                BlockTypes.JUNGLE_DOOR,
                BlockTypes.MANGROVE_DOOR,
                BlockTypes.OAK_DOOR,
                BlockTypes.PALE_OAK_DOOR,
                BlockTypes.POPLAR_DOOR,
                BlockTypes.SPRUCE_DOOR,
                BlockTypes.WARPED_DOOR);
    }


    /**
     * Fourteen trapdoors of the same kinds as DOOR. The two lists are separate, so a new kind
     * appears in both keys only if it is written into both.
     */
    private static void initTrapdoor() {
        tag(BlockTags.TRAPDOOR,
                BlockTypes.ACACIA_TRAPDOOR,
                BlockTypes.BAMBOO_TRAPDOOR,
                BlockTypes.BIRCH_TRAPDOOR,
                BlockTypes.CHERRY_TRAPDOOR,
                BlockTypes.CRIMSON_TRAPDOOR,
                BlockTypes.DARK_OAK_TRAPDOOR,
                BlockTypes.IRON_TRAPDOOR,
                BlockTypes.JUNGLE_TRAPDOOR,
                BlockTypes.MANGROVE_TRAPDOOR,
                BlockTypes.OAK_TRAPDOOR,
                BlockTypes.PALE_OAK_TRAPDOOR,
                BlockTypes.POPLAR_TRAPDOOR,
                BlockTypes.SPRUCE_TRAPDOOR,
                BlockTypes.WARPED_TRAPDOOR);
    }


    /**
     * Four members: still and flowing water and lava. TRANSPARENT includes LIQUID. WATER and
     * FLOWING_WATER are also named directly in REPLACEABLE and REPLACEABLE_BY_TREES, neither of
     * which includes this key.
     */
    private static void initLiquid() {
        tag(BlockTags.LIQUID,
                BlockTypes.FLOWING_LAVA,
                BlockTypes.FLOWING_WATER,
                BlockTypes.LAVA,
                BlockTypes.WATER);
    }


    /**
     * Seventeen growable types; TRANSPARENT includes CROPS. MELON_STEM and PUMPKIN_STEM are listed
     * here and again in STEM, and the identity sets keep them once inside TRANSPARENT.
     */
    private static void initCrops() {
        tag(BlockTags.CROPS,
                BlockTypes.BAMBOO,
                BlockTypes.BEETROOT,
                BlockTypes.BROWN_MUSHROOM,
                BlockTypes.CACTUS,
                BlockTypes.CARROTS,
                BlockTypes.CHORUS_PLANT,
                BlockTypes.COCOA,
                BlockTypes.KELP,
                BlockTypes.MELON_STEM,
                BlockTypes.NETHER_WART,
                BlockTypes.POTATOES,
                BlockTypes.PUMPKIN_STEM,
                BlockTypes.RED_MUSHROOM,
                BlockTypes.REEDS,
                BlockTypes.SEA_PICKLE,
                BlockTypes.SWEET_BERRY_BUSH,
                BlockTypes.WHEAT);
    }


    /**
     * Fills two keys. BARS holds IRON_BARS and eight copper bar variants.
     */
    private static void initBars() {
        tag(BlockTags.BARS,
                BlockTypes.COPPER_BARS,
                BlockTypes.EXPOSED_COPPER_BARS,
                BlockTypes.IRON_BARS,
                BlockTypes.OXIDIZED_COPPER_BARS,
                BlockTypes.WAXED_COPPER_BARS,
                BlockTypes.WAXED_EXPOSED_COPPER_BARS,
                BlockTypes.WAXED_OXIDIZED_COPPER_BARS,
                BlockTypes.WAXED_WEATHERED_COPPER_BARS,
                BlockTypes.WEATHERED_COPPER_BARS);

        // GLASS_PANES holds all thirty-four panes, in plain, stained and HARD_ forms. TRANSPARENT
        // includes BARS and GLASS_PANES as two separate edges.
        tag(BlockTags.GLASS_PANES,
                BlockTypes.BLACK_STAINED_GLASS_PANE,
                BlockTypes.BLUE_STAINED_GLASS_PANE,
                BlockTypes.BROWN_STAINED_GLASS_PANE,
                BlockTypes.CYAN_STAINED_GLASS_PANE,
                BlockTypes.GLASS_PANE,
                BlockTypes.GRAY_STAINED_GLASS_PANE,
                BlockTypes.GREEN_STAINED_GLASS_PANE,
                BlockTypes.HARD_BLACK_STAINED_GLASS_PANE,
                BlockTypes.HARD_BLUE_STAINED_GLASS_PANE,
                BlockTypes.HARD_BROWN_STAINED_GLASS_PANE,
                BlockTypes.HARD_CYAN_STAINED_GLASS_PANE,
                BlockTypes.HARD_GLASS_PANE,
                BlockTypes.HARD_GRAY_STAINED_GLASS_PANE,
                BlockTypes.HARD_GREEN_STAINED_GLASS_PANE,
                BlockTypes.HARD_LIGHT_BLUE_STAINED_GLASS_PANE,
                BlockTypes.HARD_LIGHT_GRAY_STAINED_GLASS_PANE,
                BlockTypes.HARD_LIME_STAINED_GLASS_PANE,
                BlockTypes.HARD_MAGENTA_STAINED_GLASS_PANE,
                BlockTypes.HARD_ORANGE_STAINED_GLASS_PANE,
                BlockTypes.HARD_PINK_STAINED_GLASS_PANE,
                BlockTypes.HARD_PURPLE_STAINED_GLASS_PANE,
                BlockTypes.HARD_RED_STAINED_GLASS_PANE,
                BlockTypes.HARD_WHITE_STAINED_GLASS_PANE,
                BlockTypes.HARD_YELLOW_STAINED_GLASS_PANE,
                BlockTypes.LIGHT_BLUE_STAINED_GLASS_PANE,
                BlockTypes.LIGHT_GRAY_STAINED_GLASS_PANE,
                BlockTypes.LIME_STAINED_GLASS_PANE,
                BlockTypes.MAGENTA_STAINED_GLASS_PANE,
                BlockTypes.ORANGE_STAINED_GLASS_PANE,
                BlockTypes.PINK_STAINED_GLASS_PANE,
                BlockTypes.PURPLE_STAINED_GLASS_PANE,
                BlockTypes.RED_STAINED_GLASS_PANE,
                BlockTypes.WHITE_STAINED_GLASS_PANE,
                BlockTypes.YELLOW_STAINED_GLASS_PANE);
    }


    /**
     * WALLS reaches two keys by inclusion, MINEABLE_WITH_PICKAXE and TRANSPARENT, so a wall added
     * here becomes a member of both. BORDER_BLOCK is a member as well and is also listed in SOLID.
     */
    private static void initWalls() {
        tag(BlockTags.WALLS,
                BlockTypes.ANDESITE_WALL,
                BlockTypes.BLACKSTONE_WALL,
                BlockTypes.BORDER_BLOCK,
                BlockTypes.BRICK_WALL,
                BlockTypes.CINNABAR_BRICK_WALL,
                BlockTypes.CINNABAR_WALL,
                BlockTypes.COBBLED_DEEPSLATE_WALL,
                BlockTypes.COBBLESTONE_WALL,
                BlockTypes.DEEPSLATE_BRICK_WALL,
                BlockTypes.DEEPSLATE_TILE_WALL,
                BlockTypes.DIORITE_WALL,
                BlockTypes.END_STONE_BRICK_WALL,
                BlockTypes.GRANITE_WALL,
                BlockTypes.MOSSY_COBBLESTONE_WALL,
                BlockTypes.MOSSY_STONE_BRICK_WALL,
                BlockTypes.MUD_BRICK_WALL,
                BlockTypes.NETHER_BRICK_WALL,
                BlockTypes.POLISHED_BLACKSTONE_BRICK_WALL,
                BlockTypes.POLISHED_BLACKSTONE_WALL,
                BlockTypes.POLISHED_CINNABAR_WALL,
                BlockTypes.POLISHED_DEEPSLATE_WALL,
                BlockTypes.POLISHED_SULFUR_WALL,
                BlockTypes.POLISHED_TUFF_WALL,
                BlockTypes.PRISMARINE_WALL,
                BlockTypes.RED_NETHER_BRICK_WALL,
                BlockTypes.RED_SANDSTONE_WALL,
                BlockTypes.RESIN_BRICK_WALL,
                BlockTypes.SANDSTONE_WALL,
                BlockTypes.STONE_BRICK_WALL,
                BlockTypes.SULFUR_BRICK_WALL,
                BlockTypes.SULFUR_WALL,
                BlockTypes.TUFF_BRICK_WALL,
                BlockTypes.TUFF_WALL);
    }


    /**
     * Direct members are standing and wall signs, torches, banners, TRIP_WIRE and CACTUS_FLOWER.
     * The hanging signs listed in SIGN are not among them.
     */
    private static void initWallPostOverride() {
        tag(BlockTags.WALL_POST_OVERRIDE,
                BlockTypes.ACACIA_STANDING_SIGN,
                BlockTypes.ACACIA_WALL_SIGN,
                BlockTypes.BAMBOO_STANDING_SIGN,
                BlockTypes.BAMBOO_WALL_SIGN,
                BlockTypes.BIRCH_STANDING_SIGN,
                BlockTypes.BIRCH_WALL_SIGN,
                BlockTypes.CACTUS_FLOWER,
                BlockTypes.CHERRY_STANDING_SIGN,
                BlockTypes.CHERRY_WALL_SIGN,
                BlockTypes.COLORED_TORCH_BLUE,
                BlockTypes.COLORED_TORCH_GREEN,
                BlockTypes.COLORED_TORCH_PURPLE,
                BlockTypes.COLORED_TORCH_RED,
                BlockTypes.COPPER_TORCH,
                BlockTypes.CRIMSON_STANDING_SIGN,
                BlockTypes.CRIMSON_WALL_SIGN,
                BlockTypes.DARKOAK_STANDING_SIGN,
                BlockTypes.DARKOAK_WALL_SIGN,
                BlockTypes.JUNGLE_STANDING_SIGN,
                BlockTypes.JUNGLE_WALL_SIGN,
                BlockTypes.MANGROVE_STANDING_SIGN,
                BlockTypes.MANGROVE_WALL_SIGN,
                BlockTypes.OAK_STANDING_SIGN,
                BlockTypes.OAK_WALL_SIGN,
                BlockTypes.PALE_OAK_STANDING_SIGN,
                BlockTypes.PALE_OAK_WALL_SIGN,
                BlockTypes.POPLAR_STANDING_SIGN,
                BlockTypes.POPLAR_WALL_SIGN,
                BlockTypes.REDSTONE_TORCH,
                BlockTypes.SOUL_TORCH,
                BlockTypes.SPRUCE_STANDING_SIGN,
                BlockTypes.SPRUCE_WALL_SIGN,
                BlockTypes.STANDING_BANNER,
                BlockTypes.TORCH,
                BlockTypes.TRIP_WIRE,
                BlockTypes.UNDERWATER_TORCH,
                BlockTypes.UNLIT_REDSTONE_TORCH,
                BlockTypes.WALL_BANNER,
                BlockTypes.WARPED_STANDING_SIGN,
                BlockTypes.WARPED_WALL_SIGN);

        // Pulls in all seventeen PRESSURE_PLATE types. initPressurePlate runs later in the static
        // block, and that works because the edge is followed only when values is called.
        inherit(BlockTags.WALL_POST_OVERRIDE, BlockTags.PRESSURE_PLATE);
    }


    /**
     * Thirty-nine entries: hanging, standing and wall signs for thirteen wood names, with dark oak
     * spelled both DARKOAK_ and DARK_OAK_. MINEABLE_WITH_AXE and TRANSPARENT both include SIGN.
     */
    private static void initSign() {
        tag(BlockTags.SIGN,
                BlockTypes.ACACIA_HANGING_SIGN,
                BlockTypes.ACACIA_STANDING_SIGN,
                BlockTypes.ACACIA_WALL_SIGN,
                BlockTypes.BAMBOO_HANGING_SIGN,
                BlockTypes.BAMBOO_STANDING_SIGN,
                BlockTypes.BAMBOO_WALL_SIGN,
                BlockTypes.BIRCH_HANGING_SIGN,
                BlockTypes.BIRCH_STANDING_SIGN,
                BlockTypes.BIRCH_WALL_SIGN,
                BlockTypes.CHERRY_HANGING_SIGN,
                BlockTypes.CHERRY_STANDING_SIGN,
                BlockTypes.CHERRY_WALL_SIGN,
                BlockTypes.CRIMSON_HANGING_SIGN,
                BlockTypes.CRIMSON_STANDING_SIGN,
                BlockTypes.CRIMSON_WALL_SIGN,
                BlockTypes.DARKOAK_STANDING_SIGN,
                BlockTypes.DARKOAK_WALL_SIGN,
                BlockTypes.DARK_OAK_HANGING_SIGN,
                BlockTypes.JUNGLE_HANGING_SIGN,
                BlockTypes.JUNGLE_STANDING_SIGN,
                BlockTypes.JUNGLE_WALL_SIGN,
                BlockTypes.MANGROVE_HANGING_SIGN,
                BlockTypes.MANGROVE_STANDING_SIGN,
                BlockTypes.MANGROVE_WALL_SIGN,
                BlockTypes.OAK_HANGING_SIGN,
                BlockTypes.OAK_STANDING_SIGN,
                BlockTypes.OAK_WALL_SIGN,
                BlockTypes.PALE_OAK_HANGING_SIGN,
                BlockTypes.PALE_OAK_STANDING_SIGN,
                BlockTypes.PALE_OAK_WALL_SIGN,
                BlockTypes.POPLAR_HANGING_SIGN,
                BlockTypes.POPLAR_STANDING_SIGN,
                BlockTypes.POPLAR_WALL_SIGN,
                BlockTypes.SPRUCE_HANGING_SIGN,
                BlockTypes.SPRUCE_STANDING_SIGN,
                BlockTypes.SPRUCE_WALL_SIGN,
                BlockTypes.WARPED_HANGING_SIGN,
                BlockTypes.WARPED_STANDING_SIGN,
                BlockTypes.WARPED_WALL_SIGN);
    }


    /**
     * MELON_STEM and PUMPKIN_STEM, which also sit in CROPS. TRANSPARENT includes both keys.
     */
    private static void initStem() {
        tag(BlockTags.STEM,
                BlockTypes.MELON_STEM,
                BlockTypes.PUMPKIN_STEM);
    }


    /**
     * Fifteen buttons. TRANSPARENT includes BUTTON, and most of these buttons are also listed
     * directly in SOLID.
     */
    private static void initButton() {
        tag(BlockTags.BUTTON,
                BlockTypes.ACACIA_BUTTON,
                BlockTypes.BAMBOO_BUTTON,
                BlockTypes.BIRCH_BUTTON,
                BlockTypes.CHERRY_BUTTON,
                BlockTypes.CRIMSON_BUTTON,
                BlockTypes.DARK_OAK_BUTTON,
                BlockTypes.JUNGLE_BUTTON,
                BlockTypes.MANGROVE_BUTTON,
                BlockTypes.OAK_BUTTON,
                BlockTypes.PALE_OAK_BUTTON,
                BlockTypes.POLISHED_BLACKSTONE_BUTTON,
                BlockTypes.POPLAR_BUTTON,
                BlockTypes.SPRUCE_BUTTON,
                BlockTypes.STONE_BUTTON,
                BlockTypes.WARPED_BUTTON);
    }


    /**
     * Seventeen plates. Two keys include PRESSURE_PLATE: WALL_POST_OVERRIDE and TRANSPARENT. The
     * heavy, light and stone plates are also named directly in MINEABLE_WITH_PICKAXE.
     */
    private static void initPressurePlate() {
        tag(BlockTags.PRESSURE_PLATE,
                BlockTypes.ACACIA_PRESSURE_PLATE,
                BlockTypes.BAMBOO_PRESSURE_PLATE,
                BlockTypes.BIRCH_PRESSURE_PLATE,
                BlockTypes.CHERRY_PRESSURE_PLATE,
                BlockTypes.CRIMSON_PRESSURE_PLATE,
                BlockTypes.DARK_OAK_PRESSURE_PLATE,
                BlockTypes.HEAVY_WEIGHTED_PRESSURE_PLATE,
                BlockTypes.JUNGLE_PRESSURE_PLATE,
                BlockTypes.LIGHT_WEIGHTED_PRESSURE_PLATE,
                BlockTypes.MANGROVE_PRESSURE_PLATE,
                BlockTypes.OAK_PRESSURE_PLATE,
                BlockTypes.PALE_OAK_PRESSURE_PLATE,
                BlockTypes.POLISHED_BLACKSTONE_PRESSURE_PLATE,
                BlockTypes.POPLAR_PRESSURE_PLATE,
                BlockTypes.SPRUCE_PRESSURE_PLATE,
                BlockTypes.STONE_PRESSURE_PLATE,
                BlockTypes.WARPED_PRESSURE_PLATE);
    }


    /**
     * Four rail types. TRANSPARENT includes RAIL, and no other key here does.
     */
    private static void initRail() {
        tag(BlockTags.RAIL,
                BlockTypes.ACTIVATOR_RAIL,
                BlockTypes.DETECTOR_RAIL,
                BlockTypes.GOLDEN_RAIL,
                BlockTypes.RAIL);
    }


    /**
     * Builds a three-level chain in which each outer key includes the inner one. CAN_GLIDE_THROUGH
     * holds six vine types, CLIMBABLE adds LADDER and SCAFFOLDING, and FALL_DAMAGE_RESETTING adds
     * SWEET_BERRY_BUSH and WEB.
     */
    private static void initClimbing() {
        tag(BlockTags.CAN_GLIDE_THROUGH,
                BlockTypes.CAVE_VINES,
                BlockTypes.CAVE_VINES_BODY_WITH_BERRIES,
                BlockTypes.CAVE_VINES_HEAD_WITH_BERRIES,
                BlockTypes.TWISTING_VINES,
                BlockTypes.VINE,
                BlockTypes.WEEPING_VINES);

        // CLIMBABLE — sub-tag + directly tagged blocks
        inherit(BlockTags.CLIMBABLE, BlockTags.CAN_GLIDE_THROUGH);
        // CLIMBABLE resolves to 6 + 2 = 8 types.
        tag(BlockTags.CLIMBABLE,
                BlockTypes.LADDER,
                BlockTypes.SCAFFOLDING);

        // FALL_DAMAGE_RESETTING — everything climbable plus directly tagged blocks
        inherit(BlockTags.FALL_DAMAGE_RESETTING, BlockTags.CLIMBABLE);
        // FALL_DAMAGE_RESETTING resolves to 8 + 2 = 10 types. A vine added to CAN_GLIDE_THROUGH
        // lands in all three keys.
        tag(BlockTags.FALL_DAMAGE_RESETTING,
                BlockTypes.SWEET_BERRY_BUSH,
                BlockTypes.WEB);
    }


    /**
     * Eight soil types written out directly. The key includes nothing and is separate from
     * SUPPORTS_VEGETATION and the other support keys, though their members overlap.
     */
    private static void initGround() {
        tag(BlockTags.GROUND,
                BlockTypes.COARSE_DIRT,
                BlockTypes.DIRT,
                BlockTypes.FARMLAND,
                BlockTypes.GRASS_BLOCK,
                BlockTypes.MUD,
                BlockTypes.MUDDY_MANGROVE_ROOTS,
                BlockTypes.MYCELIUM,
                BlockTypes.PODZOL);
    }


    /**
     * Fills FENCE and WOODEN_FENCE as two lists. FENCE has fourteen members: the thirteen wooden
     * ones plus NETHER_BRICK_FENCE. Neither key includes the other, so a new fence joins only the
     * lists it is written into.
     */
    private static void initFence() {
        tag(BlockTags.FENCE,
                BlockTypes.ACACIA_FENCE,
                BlockTypes.BAMBOO_FENCE,
                BlockTypes.BIRCH_FENCE,
                BlockTypes.CHERRY_FENCE,
                BlockTypes.CRIMSON_FENCE,
                BlockTypes.DARK_OAK_FENCE,
                BlockTypes.JUNGLE_FENCE,
                BlockTypes.MANGROVE_FENCE,
                BlockTypes.NETHER_BRICK_FENCE,
                BlockTypes.OAK_FENCE,
                BlockTypes.PALE_OAK_FENCE,
                BlockTypes.POPLAR_FENCE,
                BlockTypes.SPRUCE_FENCE,
                BlockTypes.WARPED_FENCE);

        // WOODEN_FENCE — just wood fence types (subset of FENCE)
        tag(BlockTags.WOODEN_FENCE,
                BlockTypes.ACACIA_FENCE,
                BlockTypes.BAMBOO_FENCE,
                BlockTypes.BIRCH_FENCE,
                BlockTypes.CHERRY_FENCE,
                BlockTypes.CRIMSON_FENCE,
                BlockTypes.DARK_OAK_FENCE,
                BlockTypes.JUNGLE_FENCE,
                BlockTypes.MANGROVE_FENCE,
                BlockTypes.OAK_FENCE,
                BlockTypes.PALE_OAK_FENCE,
                BlockTypes.POPLAR_FENCE,
                BlockTypes.SPRUCE_FENCE,
                BlockTypes.WARPED_FENCE);
    }


    /**
     * Thirteen gates. Three keys include FENCE_GATE: UNSTABLE_BOTTOM_CENTER, MINEABLE_WITH_AXE and
     * TRANSPARENT.
     */
    private static void initFenceGate() {
        tag(BlockTags.FENCE_GATE,
                BlockTypes.ACACIA_FENCE_GATE,
                BlockTypes.BAMBOO_FENCE_GATE,
                BlockTypes.BIRCH_FENCE_GATE,
                BlockTypes.CHERRY_FENCE_GATE,
                BlockTypes.CRIMSON_FENCE_GATE,
                BlockTypes.DARK_OAK_FENCE_GATE,
                BlockTypes.JUNGLE_FENCE_GATE,
                BlockTypes.MANGROVE_FENCE_GATE,
                BlockTypes.OAK_FENCE_GATE,
                BlockTypes.PALE_OAK_FENCE_GATE,
                BlockTypes.POPLAR_FENCE_GATE,
                BlockTypes.SPRUCE_FENCE_GATE,
                BlockTypes.WARPED_FENCE_GATE);
    }


    /**
     * Sixteen coloured wool blocks. SHEARS_MAJOR_BREAKING_SPEED includes WOOL, and
     * initBlockFamilies reads WOOL to decide whether family pieces join it.
     */
    private static void initWool() {
        tag(BlockTags.WOOL,
                BlockTypes.BLACK_WOOL,
                BlockTypes.BLUE_WOOL,
                BlockTypes.BROWN_WOOL,
                BlockTypes.CYAN_WOOL,
                BlockTypes.GRAY_WOOL,
                BlockTypes.GREEN_WOOL,
                BlockTypes.LIGHT_BLUE_WOOL,
                BlockTypes.LIGHT_GRAY_WOOL,
                BlockTypes.LIME_WOOL,
                BlockTypes.MAGENTA_WOOL,
                BlockTypes.ORANGE_WOOL,
                BlockTypes.PINK_WOOL,
                BlockTypes.PURPLE_WOOL,
                BlockTypes.RED_WOOL,
                BlockTypes.WHITE_WOOL,
                BlockTypes.YELLOW_WOOL);
    }


    /**
     * Twenty-four entries: twelve logs and nether stems, each with its stripped form.
     * MINEABLE_WITH_AXE includes LOG.
     */
    private static void initLog() {
        tag(BlockTags.LOG,
                BlockTypes.ACACIA_LOG,
                BlockTypes.BIRCH_LOG,
                BlockTypes.CHERRY_LOG,
                BlockTypes.CRIMSON_STEM,
                BlockTypes.DARK_OAK_LOG,
                BlockTypes.JUNGLE_LOG,
                BlockTypes.MANGROVE_LOG,
                BlockTypes.OAK_LOG,
                BlockTypes.PALE_OAK_LOG,
                BlockTypes.POPLAR_LOG,
                BlockTypes.SPRUCE_LOG,
                BlockTypes.STRIPPED_ACACIA_LOG,
                BlockTypes.STRIPPED_BIRCH_LOG,
                BlockTypes.STRIPPED_CHERRY_LOG,
                BlockTypes.STRIPPED_CRIMSON_STEM,
                BlockTypes.STRIPPED_DARK_OAK_LOG,
                BlockTypes.STRIPPED_JUNGLE_LOG,
                BlockTypes.STRIPPED_MANGROVE_LOG,
                BlockTypes.STRIPPED_OAK_LOG,
                BlockTypes.STRIPPED_PALE_OAK_LOG,
                BlockTypes.STRIPPED_POPLAR_LOG,
                BlockTypes.STRIPPED_SPRUCE_LOG,
                BlockTypes.STRIPPED_WARPED_STEM,
                BlockTypes.WARPED_STEM);
    }


    /**
     * Fourteen plank types, BAMBOO_MOSAIC among them. MINEABLE_WITH_AXE includes PLANKS and also
     * names BAMBOO_MOSAIC directly; the identity set collapses the two.
     */
    private static void initPlanks() {
        tag(BlockTags.PLANKS,
                BlockTypes.ACACIA_PLANKS,
                BlockTypes.BAMBOO_MOSAIC,
                BlockTypes.BAMBOO_PLANKS,
                BlockTypes.BIRCH_PLANKS,
                BlockTypes.CHERRY_PLANKS,
                BlockTypes.CRIMSON_PLANKS,
                BlockTypes.DARK_OAK_PLANKS,
                BlockTypes.JUNGLE_PLANKS,
                BlockTypes.MANGROVE_PLANKS,
                BlockTypes.OAK_PLANKS,
                BlockTypes.PALE_OAK_PLANKS,
                BlockTypes.POPLAR_PLANKS,
                BlockTypes.SPRUCE_PLANKS,
                BlockTypes.WARPED_PLANKS);
    }


    /**
     * Ten sapling types. No key here includes SAPLING. TRANSPARENT names each of the ten directly,
     * so a new sapling appears there only if it is added to both lists.
     */
    private static void initSapling() {
        tag(BlockTags.SAPLING,
                BlockTypes.ACACIA_SAPLING,
                BlockTypes.BAMBOO_SAPLING,
                BlockTypes.BIRCH_SAPLING,
                BlockTypes.CHERRY_SAPLING,
                BlockTypes.DARK_OAK_SAPLING,
                BlockTypes.JUNGLE_SAPLING,
                BlockTypes.OAK_SAPLING,
                BlockTypes.PALE_OAK_SAPLING,
                BlockTypes.POPLAR_SAPLING,
                BlockTypes.SPRUCE_SAPLING);
    }


    /**
     * Fourteen leaves types. Three keys include LEAVES: REPLACEABLE_BY_TREES,
     * SHEARS_EXTREME_BREAKING_SPEED and MINEABLE_WITH_HOE.
     */
    private static void initLeaves() {
        tag(BlockTags.LEAVES,
                BlockTypes.ACACIA_LEAVES,
                BlockTypes.AZALEA_LEAVES,
                BlockTypes.AZALEA_LEAVES_FLOWERED,
                BlockTypes.BIRCH_LEAVES,
                BlockTypes.CHERRY_LEAVES,
                BlockTypes.DARK_OAK_LEAVES,
                BlockTypes.JUNGLE_LEAVES,
                BlockTypes.MANGROVE_LEAVES,
                BlockTypes.OAK_LEAVES,
                BlockTypes.ORANGE_POPLAR_LEAVES,
                BlockTypes.PALE_OAK_LEAVES,
                BlockTypes.RED_POPLAR_LEAVES,
                BlockTypes.SPRUCE_LEAVES,
                BlockTypes.YELLOW_POPLAR_LEAVES);
    }


    /**
     * Three speed levels, each built differently. The extreme key is LEAVES by inclusion, the
     * major key is WOOL by inclusion, and the minor key has two direct entries. A type in more
     * than one level resolves into each, and bind attaches every level it matches.
     */
    private static void initShearsMining() {
        inherit(BlockTags.SHEARS_EXTREME_BREAKING_SPEED, BlockTags.LEAVES);

        inherit(BlockTags.SHEARS_MAJOR_BREAKING_SPEED, BlockTags.WOOL);

        tag(BlockTags.SHEARS_MINOR_BREAKING_SPEED,
                BlockTypes.GLOW_LICHEN,
                BlockTypes.VINE);
    }


    /**
     * A direct list only, with nothing included. The sixteen concrete powders are spelled out here
     * rather than drawn from a shared key.
     */
    private static void initMineableWithShovel() {
        tag(BlockTags.MINEABLE_WITH_SHOVEL,
                BlockTypes.CLAY,
                BlockTypes.DIRT,
                BlockTypes.COARSE_DIRT,
                BlockTypes.PODZOL,
                BlockTypes.FARMLAND,
                BlockTypes.GRASS_BLOCK,
                BlockTypes.GRAVEL,
                BlockTypes.MYCELIUM,
                BlockTypes.SAND,
                BlockTypes.RED_SAND,
                BlockTypes.SNOW,
                BlockTypes.SNOW_LAYER,
                BlockTypes.SOUL_SAND,
                BlockTypes.GRASS_PATH,
                BlockTypes.SOUL_SOIL,
                BlockTypes.DIRT_WITH_ROOTS,
                BlockTypes.MUDDY_MANGROVE_ROOTS,
                BlockTypes.MUD,
                BlockTypes.SUSPICIOUS_SAND,
                BlockTypes.SUSPICIOUS_GRAVEL,
                BlockTypes.BLACK_CONCRETE_POWDER,
                BlockTypes.BLUE_CONCRETE_POWDER,
                BlockTypes.BROWN_CONCRETE_POWDER,
                BlockTypes.CYAN_CONCRETE_POWDER,
                BlockTypes.GRAY_CONCRETE_POWDER,
                BlockTypes.GREEN_CONCRETE_POWDER,
                BlockTypes.LIGHT_BLUE_CONCRETE_POWDER,
                BlockTypes.LIGHT_GRAY_CONCRETE_POWDER,
                BlockTypes.LIME_CONCRETE_POWDER,
                BlockTypes.MAGENTA_CONCRETE_POWDER,
                BlockTypes.ORANGE_CONCRETE_POWDER,
                BlockTypes.PINK_CONCRETE_POWDER,
                BlockTypes.PURPLE_CONCRETE_POWDER,
                BlockTypes.RED_CONCRETE_POWDER,
                BlockTypes.WHITE_CONCRETE_POWDER,
                BlockTypes.YELLOW_CONCRETE_POWDER);
    }


    /**
     * The direct part of pickaxe mining. The resolved tag also takes in WALLS below, SPELEOTHEMS
     * and ICE_CRYSTAL from the static block, and family pieces from initBlockFamilies. A block's
     * pickaxe membership may come from any of these.
     */
    private static void initMineableWithPickaxe() {
        tag(BlockTags.MINEABLE_WITH_PICKAXE,
                BlockTypes.ANCIENT_DEBRIS,
                BlockTypes.ANDESITE,
                BlockTypes.BASALT,
                BlockTypes.BLUE_ICE,
                BlockTypes.BREWING_STAND,
                BlockTypes.BRICK_BLOCK,
                BlockTypes.BRICK_STAIRS,
                BlockTypes.CHISELED_SANDSTONE,
                BlockTypes.CHISELED_STONE_BRICKS,
                BlockTypes.COAL_ORE,
                BlockTypes.COBBLESTONE,
                BlockTypes.COBBLESTONE_STAIRS,
                BlockTypes.COPPER_ORE,
                BlockTypes.CRACKED_STONE_BRICKS,
                BlockTypes.CRAFTER,
                BlockTypes.CRYING_OBSIDIAN,
                BlockTypes.CUT_SANDSTONE,
                BlockTypes.DEEPSLATE,
                BlockTypes.DEEPSLATE_COAL_ORE,
                BlockTypes.DEEPSLATE_COPPER_ORE,
                BlockTypes.DEEPSLATE_DIAMOND_ORE,
                BlockTypes.DEEPSLATE_EMERALD_ORE,
                BlockTypes.DEEPSLATE_GOLD_ORE,
                BlockTypes.DEEPSLATE_IRON_ORE,
                BlockTypes.DEEPSLATE_LAPIS_ORE,
                BlockTypes.DEEPSLATE_REDSTONE_ORE,
                BlockTypes.DIAMOND_BLOCK,
                BlockTypes.DIAMOND_ORE,
                BlockTypes.DIORITE,
                BlockTypes.DISPENSER,
                BlockTypes.EMERALD_BLOCK,
                BlockTypes.EMERALD_ORE,
                BlockTypes.ENCHANTING_TABLE,
                BlockTypes.ENDER_CHEST,
                BlockTypes.END_STONE,
                BlockTypes.FURNACE,
                BlockTypes.GOLD_BLOCK,
                BlockTypes.GOLD_ORE,
                BlockTypes.GRANITE,
                BlockTypes.HEAVY_WEIGHTED_PRESSURE_PLATE,
                BlockTypes.ICE,
                BlockTypes.IRON_BLOCK,
                BlockTypes.IRON_DOOR,
                BlockTypes.IRON_ORE,
                BlockTypes.LAPIS_BLOCK,
                BlockTypes.LAPIS_ORE,
                BlockTypes.LIGHT_WEIGHTED_PRESSURE_PLATE,
                BlockTypes.MOSSY_COBBLESTONE,
                BlockTypes.MOSSY_STONE_BRICKS,
                BlockTypes.NETHERITE_BLOCK,
                BlockTypes.NETHERRACK,
                BlockTypes.NETHER_BRICK,
                BlockTypes.NETHER_BRICK_FENCE,
                BlockTypes.NETHER_BRICK_STAIRS,
                BlockTypes.NETHER_GOLD_ORE,
                BlockTypes.OBSIDIAN,
                BlockTypes.PACKED_ICE,
                BlockTypes.POLISHED_ANDESITE,
                BlockTypes.POLISHED_BASALT,
                BlockTypes.POLISHED_DIORITE,
                BlockTypes.POLISHED_GRANITE,
                BlockTypes.RAW_COPPER_BLOCK,
                BlockTypes.RAW_GOLD_BLOCK,
                BlockTypes.RAW_IRON_BLOCK,
                BlockTypes.REDSTONE_BLOCK,
                BlockTypes.REDSTONE_ORE,
                BlockTypes.RESPAWN_ANCHOR,
                BlockTypes.SANDSTONE,
                BlockTypes.SANDSTONE_STAIRS,
                BlockTypes.STONE,
                BlockTypes.STONE_BRICKS,
                BlockTypes.STONE_BRICK_STAIRS,
                BlockTypes.STONE_PRESSURE_PLATE,
                BlockTypes.TUFF);

        // Including WALLS here makes every wall type count for pickaxe mining. It also feeds the
        // family check in initBlockFamilies, which resolves this key after this line has run.
        inherit(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.WALLS);
    }


    /**
     * The direct part of axe mining: mostly wooden workstations, storage blocks and plant blocks.
     */
    private static void initMineableWithAxe() {
        tag(BlockTags.MINEABLE_WITH_AXE,
                BlockTypes.BAMBOO,
                BlockTypes.BAMBOO_MOSAIC,
                BlockTypes.BAMBOO_MOSAIC_SLAB,
                BlockTypes.BAMBOO_MOSAIC_STAIRS,
                BlockTypes.BARREL,
                BlockTypes.BEEHIVE,
                BlockTypes.BEE_NEST,
                BlockTypes.BIG_DRIPLEAF,
                BlockTypes.BOOKSHELF,
                BlockTypes.BROWN_MUSHROOM_BLOCK,
                BlockTypes.CAMPFIRE,
                BlockTypes.CARTOGRAPHY_TABLE,
                BlockTypes.CARVED_PUMPKIN,
                BlockTypes.CHEST,
                BlockTypes.CHISELED_BOOKSHELF,
                BlockTypes.CHORUS_FLOWER,
                BlockTypes.CHORUS_PLANT,
                BlockTypes.COCOA,
                BlockTypes.COMPOSTER,
                BlockTypes.CRAFTING_TABLE,
                BlockTypes.CREAKING_HEART,
                BlockTypes.DAYLIGHT_DETECTOR,
                BlockTypes.FLETCHING_TABLE,
                BlockTypes.GLOW_LICHEN,
                BlockTypes.JUKEBOX,
                BlockTypes.LADDER,
                BlockTypes.LECTERN,
                BlockTypes.LOOM,
                BlockTypes.MANGROVE_ROOTS,
                BlockTypes.MUSHROOM_STEM,
                BlockTypes.NOTE_BLOCK,
                BlockTypes.PUMPKIN,
                BlockTypes.RED_MUSHROOM_BLOCK,
                BlockTypes.SMITHING_TABLE,
                BlockTypes.SOUL_CAMPFIRE,
                BlockTypes.TRAPPED_CHEST,
                BlockTypes.VINE);

        // Four included tags add FENCE_GATE, LOG, PLANKS and SIGN in full. New wood kinds
        // therefore reach axe mining through those lists alone.
        inherit(BlockTags.MINEABLE_WITH_AXE, BlockTags.FENCE_GATE, BlockTags.LOG, BlockTags.PLANKS, BlockTags.SIGN);
    }


    /**
     * Twenty-one direct entries: moss, sculk, sponge and similar blocks.
     */
    private static void initMineableWithHoe() {
        tag(BlockTags.MINEABLE_WITH_HOE,
                BlockTypes.CALIBRATED_SCULK_SENSOR,
                BlockTypes.DRIED_KELP_BLOCK,
                BlockTypes.HANGING_ROOTS,
                BlockTypes.HAY_BLOCK,
                BlockTypes.LEAF_LITTER,
                BlockTypes.MOSS_BLOCK,
                BlockTypes.MOSS_CARPET,
                BlockTypes.NETHER_WART_BLOCK,
                BlockTypes.PALE_MOSS_BLOCK,
                BlockTypes.PALE_MOSS_CARPET,
                BlockTypes.PINK_PETALS,
                BlockTypes.SCULK,
                BlockTypes.SCULK_CATALYST,
                BlockTypes.SCULK_SENSOR,
                BlockTypes.SCULK_SHRIEKER,
                BlockTypes.SCULK_VEIN,
                BlockTypes.SHROOMLIGHT,
                BlockTypes.SPONGE,
                BlockTypes.TARGET,
                BlockTypes.WARPED_WART_BLOCK,
                BlockTypes.WET_SPONGE);

        // All fourteen LEAVES types join hoe mining by inclusion.
        inherit(BlockTags.MINEABLE_WITH_HOE, BlockTags.LEAVES);
    }


    /**
     * Two overlapping direct lists. BAMBOO and BAMBOO_SAPLING are in both, WEB is only in
     * SWORD_EFFICIENT, and neither key includes the other.
     */
    private static void initSwordMining() {
        tag(BlockTags.SWORD_EFFICIENT,
                BlockTypes.BAMBOO,
                BlockTypes.BAMBOO_SAPLING,
                BlockTypes.WEB);

        tag(BlockTags.SWORD_INSTANTLY_MINES,
                BlockTypes.BAMBOO,
                BlockTypes.BAMBOO_SAPLING);
    }


    /**
     * Three requirement keys hold blocks directly. The INCORRECT_FOR keys are then built only from
     * those by inclusion, plus two keys left empty.
     */
    private static void initToolTierRequirements() {
        // Five members. Every non-empty INCORRECT_FOR key built below includes this one.
        tag(BlockTags.NEEDS_DIAMOND_TOOL,
                BlockTypes.ANCIENT_DEBRIS,
                BlockTypes.CRYING_OBSIDIAN,
                BlockTypes.NETHERITE_BLOCK,
                BlockTypes.OBSIDIAN,
                BlockTypes.RESPAWN_ANCHOR);

        // Twelve members. The stone, copper, gold and wooden INCORRECT_FOR keys include this one;
        // the iron key does not.
        tag(BlockTags.NEEDS_IRON_TOOL,
                BlockTypes.DEEPSLATE_DIAMOND_ORE,
                BlockTypes.DEEPSLATE_EMERALD_ORE,
                BlockTypes.DEEPSLATE_GOLD_ORE,
                BlockTypes.DEEPSLATE_REDSTONE_ORE,
                BlockTypes.DIAMOND_BLOCK,
                BlockTypes.DIAMOND_ORE,
                BlockTypes.EMERALD_BLOCK,
                BlockTypes.EMERALD_ORE,
                BlockTypes.GOLD_BLOCK,
                BlockTypes.GOLD_ORE,
                BlockTypes.RAW_GOLD_BLOCK,
                BlockTypes.REDSTONE_ORE);

        // Eleven members, included only by the gold and wooden INCORRECT_FOR keys.
        tag(BlockTags.NEEDS_STONE_TOOL,
                BlockTypes.COPPER_ORE,
                BlockTypes.CRAFTER,
                BlockTypes.DEEPSLATE_COPPER_ORE,
                BlockTypes.DEEPSLATE_IRON_ORE,
                BlockTypes.DEEPSLATE_LAPIS_ORE,
                BlockTypes.IRON_BLOCK,
                BlockTypes.IRON_ORE,
                BlockTypes.LAPIS_BLOCK,
                BlockTypes.LAPIS_ORE,
                BlockTypes.RAW_COPPER_BLOCK,
                BlockTypes.RAW_IRON_BLOCK);

        // Registered without members so these keys still resolve
        tag(BlockTags.INCORRECT_FOR_NETHERITE_TOOL);

        // No type is a member, so isTagged on its view returns false for every type and bind never
        // attaches this key.
        tag(BlockTags.INCORRECT_FOR_DIAMOND_TOOL);

        // Composite tier tags — inherit the requirement tags the tier cannot meet
        inherit(BlockTags.INCORRECT_FOR_IRON_TOOL, BlockTags.NEEDS_DIAMOND_TOOL);
        // Stone resolves to 5 + 12 = 17 types. The copper key on the next line has the same two
        // sources and so the same 17.
        inherit(BlockTags.INCORRECT_FOR_STONE_TOOL, BlockTags.NEEDS_DIAMOND_TOOL, BlockTags.NEEDS_IRON_TOOL);
        inherit(BlockTags.INCORRECT_FOR_COPPER_TOOL, BlockTags.NEEDS_DIAMOND_TOOL, BlockTags.NEEDS_IRON_TOOL);
        // Gold and wooden each take all three requirement keys: 5 + 12 + 11 = 28 types.
        inherit(BlockTags.INCORRECT_FOR_GOLD_TOOL, BlockTags.NEEDS_DIAMOND_TOOL, BlockTags.NEEDS_IRON_TOOL, BlockTags.NEEDS_STONE_TOOL);
        inherit(BlockTags.INCORRECT_FOR_WOODEN_TOOL, BlockTags.NEEDS_DIAMOND_TOOL, BlockTags.NEEDS_IRON_TOOL, BlockTags.NEEDS_STONE_TOOL);
    }


    /**
     * Seventeen shulker boxes: the undyed one and sixteen colours. No key in this file includes
     * SHULKER_BOXES.
     */
    private static void initShulkerBox() {
        tag(BlockTags.SHULKER_BOXES,
                BlockTypes.UNDYED_SHULKER_BOX,
                BlockTypes.WHITE_SHULKER_BOX,
                BlockTypes.ORANGE_SHULKER_BOX,
                BlockTypes.MAGENTA_SHULKER_BOX,
                BlockTypes.LIGHT_BLUE_SHULKER_BOX,
                BlockTypes.YELLOW_SHULKER_BOX,
                BlockTypes.LIME_SHULKER_BOX,
                BlockTypes.PINK_SHULKER_BOX,
                BlockTypes.GRAY_SHULKER_BOX,
                BlockTypes.LIGHT_GRAY_SHULKER_BOX,
                BlockTypes.CYAN_SHULKER_BOX,
                BlockTypes.PURPLE_SHULKER_BOX,
                BlockTypes.BLUE_SHULKER_BOX,
                BlockTypes.BROWN_SHULKER_BOX,
                BlockTypes.GREEN_SHULKER_BOX,
                BlockTypes.RED_SHULKER_BOX,
                BlockTypes.BLACK_SHULKER_BOX);
    }

    /**
     * The view handed out by resolve: a key paired with the set values returned for it. That set
     * is unmodifiable, so neither this record nor its callers can change membership once freeze
     * has stored it.
     */
    private record ResolvedBlockTag(BlockTagKey key, Set<BlockType> values) implements BlockTag {
        @Override
        public BlockTagKey getKey() {
            return key;
        }

        @Override
        public boolean isTagged(BlockType type) {
            // An identity lookup: true only for the exact BlockType reference that was collected.
            // It is false for every type on a key registered without members.
            return values.contains(type);
        }

        @Override
        public Set<BlockType> getValues() {
            // Returns the stored unmodifiable set itself, so callers iterating it see the
            // membership as it was when freeze ran.
            return values;
        }
    }
}
