/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

/** The materials AntiXrayOP names. Full solid blocks occlude; air, panes and other partial blocks do not; items are no blocks. */
public enum Material {
    AIR(Kind.AIR),
    STONE(Kind.SOLID),
    DEEPSLATE(Kind.SOLID),
    COBBLESTONE(Kind.SOLID),
    COBBLED_DEEPSLATE(Kind.SOLID),
    TUFF(Kind.SOLID),
    GRANITE(Kind.SOLID),
    DIORITE(Kind.SOLID),
    ANDESITE(Kind.SOLID),
    DIRT(Kind.SOLID),
    GRAVEL(Kind.SOLID),
    NETHERRACK(Kind.SOLID),
    BLACKSTONE(Kind.SOLID),
    BASALT(Kind.SOLID),
    END_STONE(Kind.SOLID),
    BEDROCK(Kind.SOLID),
    SANDSTONE(Kind.SOLID),
    BARREL(Kind.SOLID),
    SMITHING_TABLE(Kind.SOLID),
    COAL_ORE(Kind.SOLID),
    DEEPSLATE_COAL_ORE(Kind.SOLID),
    IRON_ORE(Kind.SOLID),
    DEEPSLATE_IRON_ORE(Kind.SOLID),
    COPPER_ORE(Kind.SOLID),
    DEEPSLATE_COPPER_ORE(Kind.SOLID),
    GOLD_ORE(Kind.SOLID),
    DEEPSLATE_GOLD_ORE(Kind.SOLID),
    REDSTONE_ORE(Kind.SOLID),
    DEEPSLATE_REDSTONE_ORE(Kind.SOLID),
    LAPIS_ORE(Kind.SOLID),
    DEEPSLATE_LAPIS_ORE(Kind.SOLID),
    DIAMOND_ORE(Kind.SOLID),
    DEEPSLATE_DIAMOND_ORE(Kind.SOLID),
    EMERALD_ORE(Kind.SOLID),
    DEEPSLATE_EMERALD_ORE(Kind.SOLID),
    ANCIENT_DEBRIS(Kind.SOLID),
    NETHER_GOLD_ORE(Kind.SOLID),
    NETHER_QUARTZ_ORE(Kind.SOLID),
    GRAY_STAINED_GLASS_PANE(Kind.BLOCK),
    IRON_BARS(Kind.BLOCK),
    BARRIER(Kind.BLOCK),
    CHEST(Kind.BLOCK),
    ANVIL(Kind.BLOCK),
    HOPPER(Kind.BLOCK),
    LADDER(Kind.BLOCK),
    COMPARATOR(Kind.BLOCK),
    REPEATER(Kind.BLOCK),
    TRIPWIRE_HOOK(Kind.BLOCK),
    PLAYER_HEAD(Kind.BLOCK),
    ARROW(Kind.ITEM),
    BLAZE_POWDER(Kind.ITEM),
    BOOK(Kind.ITEM),
    BUNDLE(Kind.ITEM),
    CLOCK(Kind.ITEM),
    COMPASS(Kind.ITEM),
    ENDER_EYE(Kind.ITEM),
    ENDER_PEARL(Kind.ITEM),
    FIRE_CHARGE(Kind.ITEM),
    GLOWSTONE_DUST(Kind.ITEM),
    IRON_PICKAXE(Kind.ITEM),
    KNOWLEDGE_BOOK(Kind.ITEM),
    LAVA_BUCKET(Kind.ITEM),
    MAP(Kind.ITEM),
    NETHER_STAR(Kind.ITEM),
    PAPER(Kind.ITEM),
    REDSTONE(Kind.ITEM),
    SHEARS(Kind.ITEM),
    SHIELD(Kind.ITEM),
    SPYGLASS(Kind.ITEM),
    TOTEM_OF_UNDYING(Kind.ITEM),
    WATER_BUCKET(Kind.ITEM),
    WRITABLE_BOOK(Kind.ITEM);

    private final Kind kind;

    Material(Kind kind) {
        this.kind = kind;
    }

    public boolean isBlock() {
        return kind != Kind.ITEM;
    }

    public boolean isAir() {
        return kind == Kind.AIR;
    }

    public boolean isOccluding() {
        return kind == Kind.SOLID;
    }

    public BlockData createBlockData() {
        return () -> this;
    }

    /** Looks a material up by name, ignoring case and a "minecraft:" prefix; null when there is none. */
    public static Material matchMaterial(String name) {
        // Only the constants listed here exist, so any other name gives null, including names of
        // materials that Paper knows.
        String normalized = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(normalized);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    private enum Kind {
        AIR,
        SOLID,
        BLOCK,
        ITEM
    }
}
