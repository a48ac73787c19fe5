/*
 * Declares the mod's server-side tuning options and builds them into one Forge config spec,
 * grouped into five TOML sections: progression gating, dome collapse, collapse effects, bile
 * cleanup and Hive Tumor dome rebuild. Every option is a public static handle built once in the
 * static initializer and held in a final field, so other code reads the current value from a field
 * rather than from a config file. Sections are opened with push and closed with pop in a fixed
 * order. SPEC is built last, after every value has been defined on the same builder.
 */
package com.example.sporetweaks;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TweaksConfig {

    /**
     * The finished spec that Forge loads and saves; it only covers the values defined before build
     * is called in the static block below.
     */
    public static final ForgeConfigSpec SPEC;

    // --- Progression ---
    public static final ForgeConfigSpec.BooleanValue GATE_ENABLED;
    /**
     * Kept as a plain string rather than a parsed registry ID, so the config accepts any text.
     */
    public static final ForgeConfigSpec.ConfigValue<String> TRIGGER_ENTITY;
    public static final ForgeConfigSpec.ConfigValue<String> PROTO_ENTITY;
    /**
     * Range 0 to 86400 allows up to one day; the default 600 seconds is ten minutes, or 12000
     * ticks at Minecraft's 20 ticks per second.
     */
    public static final ForgeConfigSpec.IntValue DELAY_SECONDS;
    public static final ForgeConfigSpec.BooleanValue DEFER_BLOCKED;
    public static final ForgeConfigSpec.BooleanValue SINGLE_PROTO;
    public static final ForgeConfigSpec.BooleanValue DEFERRED_FINALIZE;
    /**
     * Stored as free text, not an enum value, so only the string's default of NATURAL is known
     * here.
     */
    public static final ForgeConfigSpec.ConfigValue<String> DEFERRED_SPAWN_TYPE;
    /**
     * Accepted range is 8 to 256 blocks, with a default of 64.
     */
    public static final ForgeConfigSpec.IntValue TUMOR_LINK_RADIUS;

    // --- Dome collapse ---
    public static final ForgeConfigSpec.BooleanValue DOME_ENABLED;
    /**
     * Default 48 plus the default extraRadius of 8 gives a 56-block collapse reach.
     */
    public static final ForgeConfigSpec.IntValue DOME_RADIUS;
    /**
     * The default of 40 ticks is two seconds; the maximum of 1200 ticks is one minute.
     */
    public static final ForgeConfigSpec.IntValue DOME_START_DELAY_TICKS;
    /**
     * The default of 30 blocks per tick is 600 blocks per second at 20 ticks per second.
     */
    public static final ForgeConfigSpec.IntValue DOME_BLOCKS_PER_TICK;
    /**
     * A double from 0 to 64, so fractional raggedness values are allowed.
     */
    public static final ForgeConfigSpec.DoubleValue DOME_JITTER;
    /**
     * Declared before DOME_BLOCK_IDS but defined after it, so the file lists blockIds first within
     * the dome section.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DOME_NAMESPACES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DOME_BLOCK_IDS;
    public static final ForgeConfigSpec.BooleanValue TUMOR_COLLAPSE;
    public static final ForgeConfigSpec.IntValue DOME_EXTRA_RADIUS;
    /**
     * Minimum of 5 seconds; the default of 30 seconds equals 600 ticks.
     */
    public static final ForgeConfigSpec.IntValue DOME_MAX_SECONDS;

    // --- Collapse juice ---
    public static final ForgeConfigSpec.BooleanValue SOUNDS_ENABLED;
    /**
     * Allowed from 0.0 (silent) to 3.0 (three times the base volume).
     */
    public static final ForgeConfigSpec.DoubleValue SOUND_VOLUME;
    public static final ForgeConfigSpec.BooleanValue DEBRIS_ENABLED;
    /**
     * Entries are only checked to be strings here, so unknown block IDs pass config validation.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DEBRIS_BLOCK_IDS;
    /**
     * A probability from 0.0 to 1.0; the default of 0.15 means about 15 in 100 eligible blocks.
     */
    public static final ForgeConfigSpec.DoubleValue DEBRIS_CHANCE;
    public static final ForgeConfigSpec.IntValue DEBRIS_MAX;
    public static final ForgeConfigSpec.IntValue DEBRIS_MIN_HEIGHT;
    /**
     * Defaults to 0.0, so falling debris is harmless unless the config raises it.
     */
    public static final ForgeConfigSpec.DoubleValue DEBRIS_DAMAGE;

    // --- Bile cleanup ---
    public static final ForgeConfigSpec.BooleanValue BILE_CLEANUP;
    /**
     * Same key name as the dome list, but it sits under bile_cleanup, so the two lists stay
     * separate.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BILE_BLOCK_IDS;
    /**
     * Range 8 to 160; the default of 64 is wider than the dome's default radius of 48.
     */
    public static final ForgeConfigSpec.IntValue BILE_SCAN_RADIUS;
    /**
     * The default of 5 ticks gives four scans per second.
     */
    public static final ForgeConfigSpec.IntValue BILE_SCAN_INTERVAL;
    /**
     * The default of 200 ticks keeps scanning for ten seconds after the dome is gone.
     */
    public static final ForgeConfigSpec.IntValue BILE_GRACE_TICKS;

    // --- Hive Tumor dome rebuild ---
    public static final ForgeConfigSpec.BooleanValue REBUILD_ENABLED;
    /**
     * Like the other entity IDs, it is kept as an unparsed string.
     */
    public static final ForgeConfigSpec.ConfigValue<String> TUMOR_ENTITY;
    /**
     * The list may be empty; only the element type is validated.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> REBUILD_SHELL_BLOCKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> REBUILD_SPIKE_BLOCKS;
    public static final ForgeConfigSpec.IntValue REBUILD_RADIUS;
    /**
     * Allowed from 1 to 8 blocks of shell depth.
     */
    public static final ForgeConfigSpec.IntValue REBUILD_THICKNESS;
    public static final ForgeConfigSpec.IntValue REBUILD_START_DELAY_TICKS;
    /**
     * Range 1 to 5000; the default of 120 places 2400 blocks per second.
     */
    public static final ForgeConfigSpec.IntValue REBUILD_BLOCKS_PER_TICK;
    public static final ForgeConfigSpec.IntValue OUTER_SPIKES;
    public static final ForgeConfigSpec.IntValue INNER_SPIKES;
    /**
     * Each bound is range-checked on its own, with no check linking it to spikeMaxLength. The
     * default of 10 gives inner spikes of about 5 blocks.
     */
    public static final ForgeConfigSpec.IntValue SPIKE_MIN_LENGTH;
    public static final ForgeConfigSpec.IntValue SPIKE_MAX_LENGTH;
    /**
     * With the default of 3.0, inner spikes get a base radius of about 1.8 blocks.
     */
    public static final ForgeConfigSpec.DoubleValue SPIKE_BASE_RADIUS;

    static {
        // One builder defines every value; each value belongs to whichever section was last pushed
        // and not yet popped.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Opens the progression table. Keys defined until the matching pop are nested under it.
        b.push("progression");
        GATE_ENABLED = b.comment("Block the Proto Hivemind from spawning until the trigger mob has died and the delay has passed.")
                .define("gateProto", true);
        TRIGGER_ENTITY = b.comment("Registry ID of the mob whose death starts the countdown.")
                .define("triggerEntity", "legendary_monsters:obliterator");
        PROTO_ENTITY = b.comment("Registry ID of the Proto Hivemind entity.")
                .define("protoEntity", "spore:proto");
        DELAY_SECONDS = b.comment("Seconds between the trigger mob dying and the Proto being allowed to spawn.")
                .defineInRange("delaySeconds", 600, 0, 86400);
        DEFER_BLOCKED = b.comment(
                "If true, a Proto spawn that gets blocked is remembered and spawned at the same spot once the gate opens.",
                "If false, blocked spawns are simply cancelled and Spore has to try again on its own.")
                .define("deferBlockedSpawn", true);
        SINGLE_PROTO = b.comment(
                "After the gate opens, allow only ONE Proto to ever spawn in this world.",
                "A Proto appearing next to a Hive Tumor (the tumor converting) is always allowed.")
                .define("singleProto", true);
        DEFERRED_FINALIZE = b.comment(
                "When a queued Proto is finally spawned, create it fresh and run its normal spawn setup",
                "(so Spore's own spawn message, sound and emerge animation run at that moment).",
                "If false, the queued Proto is restored from the saved copy instead.")
                .define("deferredFinalize", true);
        DEFERRED_SPAWN_TYPE = b.comment(
                "Spawn reason given to the queued Proto when its setup runs (NATURAL, EVENT, SPAWNER, TRIGGERED, ...).")
                .define("deferredSpawnType", "NATURAL");
        TUMOR_LINK_RADIUS = b.comment("A Proto spawning within this many blocks of a living (or just-gone) Hive Tumor counts as the tumor converting.")
                .defineInRange("tumorLinkRadius", 64, 8, 256);
        // Closes progression so the following push starts a sibling section, not a nested one.
        b.pop();

        // Keys reused later, such as radius and blockIds, do not clash because each lives under a
        // different section path.
        b.push("dome");
        DOME_ENABLED = b.comment("Dismantle the Proto's dome block by block when the Proto dies.")
                .define("collapseDome", true);
        DOME_RADIUS = b.comment("Search radius (blocks) around the Proto's death position.")
                .defineInRange("radius", 48, 8, 128);
        DOME_START_DELAY_TICKS = b.comment("Ticks to wait after the Proto dies before the collapse begins.")
                .defineInRange("startDelayTicks", 40, 0, 1200);
        DOME_BLOCKS_PER_TICK = b.comment("Blocks removed per tick. Lower = slower and more dramatic.")
                .defineInRange("blocksPerTick", 30, 1, 2000);
        DOME_JITTER = b.comment("How ragged the top-down collapse is. 0 = clean layers, higher = messier.")
                .defineInRange("jitter", 6.0d, 0.0d, 64.0d);
        // An empty list is allowed, and the lambda rejects any element that is not a String.
        DOME_BLOCK_IDS = b.comment(
                "If non-empty, ONLY these exact block IDs are removed (takes priority over namespaces).",
                "Example: [\"spore:biomass_block\"]")
                .defineListAllowEmpty("blockIds", List.of(), o -> o instanceof String);
        // Defaults to the single namespace spore.
        DOME_NAMESPACES = b.comment(
                "Used when blockIds is empty: remove every block from these mod namespaces inside the radius.")
                .defineListAllowEmpty("namespaces", List.of("spore"), o -> o instanceof String);
        TUMOR_COLLAPSE = b.comment("Also collapse the arena when the Hive Tumor dies. The tumor's collapse always covers the whole arena including spike tips.")
                .define("collapseOnTumorDeath", true);
        DOME_EXTRA_RADIUS = b.comment("Extra blocks added to every collapse radius so nothing at the edges is missed.")
                .defineInRange("extraRadius", 8, 0, 64);
        DOME_MAX_SECONDS = b.comment("A collapse is sped up if needed so it never takes longer than this many seconds.")
                .defineInRange("maxSeconds", 30, 5, 600);
        b.pop();

        // The TOML section name collapse_effects differs from the in-code grouping label.
        b.push("collapse_effects");
        SOUNDS_ENABLED = b.comment("Play rumbles, crumbling and impact sounds during the collapse. (Block-break particles still show when off.)")
                .define("sounds", true);
        SOUND_VOLUME = b.comment("Volume multiplier for the extra rumble/crumble sounds.")
                .defineInRange("soundVolume", 1.0d, 0.0d, 3.0d);
        DEBRIS_ENABLED = b.comment("Turn some of the collapsing dome blocks into falling blocks that smash when they land.")
                .define("fallingDebris", true);
        // The three defaults are also the default shell and spike blocks of the rebuild section.
        DEBRIS_BLOCK_IDS = b.comment("What the falling debris looks like (picked at random). Unknown IDs are ignored; if none are valid the dome's own block is used.")
                .defineListAllowEmpty("debrisBlocks", List.of(
                        "spore:calcified_biomass_block",
                        "spore:rooted_biomass",
                        "spore:biomass_block"), o -> o instanceof String);
        DEBRIS_CHANCE = b.comment("Chance (0-1) that a collapsing high-up dome block becomes falling debris.")
                .defineInRange("debrisChance", 0.15d, 0.0d, 1.0d);
        DEBRIS_MAX = b.comment("Maximum number of falling debris entities alive at once (protects performance).")
                .defineInRange("debrisMax", 120, 1, 1000);
        DEBRIS_MIN_HEIGHT = b.comment("Only blocks at least this many blocks above the Proto's death position become debris (so it rains from the ceiling).")
                .defineInRange("debrisMinHeight", 6, 0, 128);
        DEBRIS_DAMAGE = b.comment("Damage per block fallen if debris hits an entity. 0 = harmless, purely visual.")
                .defineInRange("debrisDamage", 0.0d, 0.0d, 10.0d);
        b.pop();

        // The key name enabled is reused in hive_tumor_rebuild, which is safe because the two sit
        // in separate sections.
        b.push("bile_cleanup");
        BILE_CLEANUP = b.comment("While the dome is collapsing, keep removing these blocks as they form, so nothing is left floating.")
                .define("enabled", true);
        BILE_BLOCK_IDS = b.comment("Block IDs to remove during the collapse.")
                .defineListAllowEmpty("blockIds", List.of("spore:crusted_bile"), o -> o instanceof String);
        BILE_SCAN_RADIUS = b.comment("Radius around the Proto's death position that is scanned for these blocks.")
                .defineInRange("scanRadius", 64, 8, 160);
        BILE_SCAN_INTERVAL = b.comment("Ticks between scans.")
                .defineInRange("scanIntervalTicks", 5, 1, 100);
        BILE_GRACE_TICKS = b.comment("Keep scanning for this many ticks after the last dome block is gone, to catch late-forming bile.")
                .defineInRange("graceTicks", 200, 0, 6000);
        b.pop();

        // This is the last section, so it must be popped before build is called.
        b.push("hive_tumor_rebuild");
        REBUILD_ENABLED = b.comment("When the Hive Tumor spawns, rebuild the dome as a spiked, ominous version.")
                .define("enabled", true);
        TUMOR_ENTITY = b.comment("Registry ID of the Hive Tumor entity.")
                .define("tumorEntity", "spore:hivetumor");
        REBUILD_SHELL_BLOCKS = b.comment(
                "Blocks used for the dome shell, mixed together in small 2x2x2 clumps.",
                "List a block twice to make it more common.")
                .defineListAllowEmpty("shellBlocks",
                        List.of("spore:calcified_biomass_block", "spore:rooted_biomass", "spore:biomass_block"),
                        o -> o instanceof String);
        REBUILD_SPIKE_BLOCKS = b.comment("Blocks used for the spikes (mixed the same way).")
                .defineListAllowEmpty("spikeBlocks",
                        List.of("spore:calcified_biomass_block", "spore:rooted_biomass", "spore:biomass_block"),
                        o -> o instanceof String);
        REBUILD_RADIUS = b.comment("Outer radius of the new dome, centred on the Hive Tumor. Match this to the original dome.")
                .defineInRange("radius", 40, 8, 128);
        REBUILD_THICKNESS = b.comment("Shell thickness in blocks.")
                .defineInRange("thickness", 2, 1, 8);
        REBUILD_START_DELAY_TICKS = b.comment("Ticks after the tumor spawns before building starts. The build also waits for any dome collapse in progress to finish.")
                .defineInRange("startDelayTicks", 60, 0, 1200);
        REBUILD_BLOCKS_PER_TICK = b.comment("Blocks placed per tick.")
                .defineInRange("blocksPerTick", 120, 1, 5000);
        OUTER_SPIKES = b.comment("Huge spikes jutting out of the dome, pointing away from the tumor.")
                .defineInRange("outerSpikes", 36, 0, 300);
        INNER_SPIKES = b.comment("Stalactite-style spikes hanging down from the inside of the dome roof.")
                .defineInRange("innerSpikes", 14, 0, 200);
        SPIKE_MIN_LENGTH = b.comment("Shortest outer spike, in blocks (inner spikes are about half this).")
                .defineInRange("spikeMinLength", 10, 3, 80);
        SPIKE_MAX_LENGTH = b.comment("Longest outer spike, in blocks.")
                .defineInRange("spikeMaxLength", 22, 3, 120);
        SPIKE_BASE_RADIUS = b.comment("Radius of an outer spike where it meets the dome (inner spikes use 60% of this).")
                .defineInRange("spikeBaseRadius", 3.0d, 1.0d, 10.0d);
        b.pop();

        // Runs only after every push has a matching pop. Each static final field above has been
        // assigned exactly once by this point, as Java requires.
        SPEC = b.build();
    }

    /**
     * Private constructor so the class serves only as a static holder and is never instantiated.
     */
    private TweaksConfig() {}
}
