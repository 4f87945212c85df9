/*
 * Builds the plugin's 54-slot chest menus for viewing and tuning anti-xray settings. build sends
 * each Screen to one builder. Every builder calls create, which makes an inventory whose
 * AntiXrayGuiHolder carries that screen and lines its frame with gray panes. The builder then
 * overwrites chosen slots with icons drawn from the current PluginSettings and a few raw config
 * reads. All icons pass through small helpers (toggle, number, percent, decimal, list toggle, nav,
 * action) that end in item, which sets name, lore, flags and an optional glint. Static helpers
 * also convert material sets to and from config string lists.
 */
package com.mirerex.antixrayop.gui;

import com.mirerex.antixrayop.AntiXrayOPPlugin;
import com.mirerex.antixrayop.config.PluginSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Has only static members, and each build call makes a new inventory, so an open menu shows
 * settings as they stood when it was built.
 */
public final class AntiXrayGui {
	
/**
 * Names which menu an inventory is; create gives the constant to the inventory's holder, and build
 * maps each of the seven constants to one builder.
 */
public enum Screen {
	MAIN,
	PROTECTION_TUNING,
	DETECTION_TUNING,
	MATERIAL_LISTS,
	CAMOUFLAGE_BASE_BLOCKS,
	CAMOUFLAGE_DECOY_ORES,
	HIDDEN_MATERIALS
}

/**
 * The 19 ores offered as toggles on the decoy and hidden-ore screens, where they are shown in name
 * order. List.of makes this list immutable, which is why sorted copies it first. With the
 * nextGridSlot grid they fill slots 10–16, 19–25 and 28–32. A material enabled in settings but not
 * listed here gets no toggle, yet still counts in the Enabled totals.
 */
public static final List<Material> DEFAULT_ORE_MATERIALS = List.of(
		Material.COAL_ORE,
		Material.DEEPSLATE_COAL_ORE,
		Material.IRON_ORE,
		Material.DEEPSLATE_IRON_ORE,
		Material.COPPER_ORE,
		Material.DEEPSLATE_COPPER_ORE,
		Material.GOLD_ORE,
		Material.DEEPSLATE_GOLD_ORE,
		Material.REDSTONE_ORE,
		Material.DEEPSLATE_REDSTONE_ORE,
		Material.LAPIS_ORE,
		Material.DEEPSLATE_LAPIS_ORE,
		Material.DIAMOND_ORE,
		Material.DEEPSLATE_DIAMOND_ORE,
		Material.EMERALD_ORE,
		Material.DEEPSLATE_EMERALD_ORE,
		Material.ANCIENT_DEBRIS,
		Material.NETHER_GOLD_ORE,
		Material.NETHER_QUARTZ_ORE
);

/**
 * The 12 base blocks shown, in this declared order, on the base block screen, filling slots 10–16
 * and 19–23. The grid holds 28 icons (10–16, 19–25, 28–34, 37–43), so a 29th entry in either
 * default list would land on slot 46 in the bottom border row.
 */
public static final List<Material> DEFAULT_BASE_BLOCKS = List.of(
		Material.STONE,
		Material.DEEPSLATE,
		Material.COBBLESTONE,
		Material.COBBLED_DEEPSLATE,
		Material.TUFF,
		Material.GRANITE,
		Material.DIORITE,
		Material.ANDESITE,
		Material.NETHERRACK,
		Material.BLACKSTONE,
		Material.BASALT,
		Material.END_STONE
);

/**
 * Blocks instantiation; every entry point is static.
 */
private AntiXrayGui() {
}

public static void open(Player player, AntiXrayOPPlugin plugin, Screen screen) {
	// A null player, plugin or screen makes the call a silent no-op: nothing is built or opened.
	if (player == null || plugin == null || screen == null) {
		return;
	}

	// Each call builds a fresh inventory and opens it, replacing whatever inventory the player had
	// open.
	player.openInventory(build(plugin, screen));
}

public static Inventory build(AntiXrayOPPlugin plugin, Screen screen) {
	// The switch expression covers every Screen, so adding a constant without a builder fails to
	// compile; a null screen throws NullPointerException here, which open guards against.
	return switch (screen) {
		case MAIN -> buildMain(plugin);
		case PROTECTION_TUNING -> buildProtectionTuning(plugin);
		case DETECTION_TUNING -> buildDetectionTuning(plugin);
		case MATERIAL_LISTS -> buildMaterialLists(plugin);
		case CAMOUFLAGE_BASE_BLOCKS -> buildBaseBlocks(plugin);
		case CAMOUFLAGE_DECOY_ORES -> buildDecoyOres(plugin);
		case HIDDEN_MATERIALS -> buildHiddenMaterials(plugin);
	};
}

/**
 * Dashboard layout: plugin summary at slot 4, five master toggles in rows one and two, a coverage
 * counter, three navigation buttons in row three, three actions in row four and Close at 49. Each
 * Config lore line names the YAML key the icon mirrors.
 */
private static Inventory buildMain(AntiXrayOPPlugin plugin) {
	PluginSettings settings = plugin.getSettings();
	Inventory inv = create(Screen.MAIN, ChatColor.DARK_GRAY + "AntiXrayOP " + ChatColor.GRAY + "Dashboard");

	// Slot 4 lies in the top border row; setting it after create replaces the pane fillBorder put
	// there.
	inv.setItem(4, infoItem(settings));

	inv.setItem(10, toggleItem(
			Material.BEDROCK,
			"Strict Hide All",
			settings.strictHideAll(),
			List.of(
					ChatColor.GRAY + "Aggressive ore hiding everywhere underground.",
					ChatColor.DARK_GRAY + "Config: strict-hide-all"
			)
	));

	inv.setItem(12, toggleItem(
			Material.DIAMOND_ORE,
			"Fake Ore Camouflage",
			settings.camouflageEnabled(),
			List.of(
					ChatColor.GRAY + "Injects believable decoy ores into valid stone.",
					ChatColor.DARK_GRAY + "Config: camouflage.enabled"
			)
	));

	inv.setItem(14, toggleItem(
			Material.COMPARATOR,
			"Xray Detection",
			settings.detectionEnabled(),
			List.of(
					ChatColor.GRAY + "Scores suspicious mining patterns in real time.",
					ChatColor.DARK_GRAY + "Config: detection.enabled"
			)
	));

	inv.setItem(16, toggleItem(
			Material.ANVIL,
			"Auto Escalation",
			settings.escalationEnabled(),
			List.of(
					ChatColor.GRAY + "Runs staff commands when thresholds are crossed.",
					ChatColor.DARK_GRAY + "Config: detection.escalation.enabled"
			)
	));

	inv.setItem(20, toggleItem(
			Material.TOTEM_OF_UNDYING,
			"Bypass OPs",
			settings.bypassOps(),
			List.of(
					ChatColor.GRAY + "Lets server operators bypass masking + detection.",
					ChatColor.DARK_GRAY + "Config: bypass-ops"
			)
	));

	inv.setItem(22, summaryItem(settings));

	// Shows only set sizes; for example three enabled worlds, 19 hidden ores and six decoys render
	// as 3, 19 and 6.
	inv.setItem(24, sectionInfoItem(
			"World Coverage",
			List.of(
					ChatColor.GRAY + "Enabled worlds: " + ChatColor.WHITE + settings.enabledWorldNames().size(),
					ChatColor.GRAY + "Hidden ores: " + ChatColor.WHITE + settings.hiddenMaterials().size(),
					ChatColor.GRAY + "Decoy pool: " + ChatColor.WHITE + settings.camouflageDecoyMaterials().size()
			)
	));

	inv.setItem(28, navItem(
			Material.SHIELD,
			ChatColor.YELLOW + "Protection Tuning",
			List.of(
					ChatColor.GRAY + "Scan radius, obfuscation ceiling, decoys, and refresh behavior."
			)
	));

	inv.setItem(30, navItem(
			Material.SPYGLASS,
			ChatColor.YELLOW + "Detection Tuning",
			List.of(
					ChatColor.GRAY + "Window size, thresholds, ratios, bonuses, and escalation."
			)
	));

	inv.setItem(32, navItem(
			Material.CHEST,
			ChatColor.YELLOW + "Material Lists",
			List.of(
					ChatColor.GRAY + "Edit hidden ores, decoy ores, and valid base blocks."
			)
	));

	// Action icons get an extra blank line and a Left click: run hint from actionItem, which the
	// navigation icons above do not have.
	inv.setItem(37, actionItem(
			Material.BOOK,
			ChatColor.AQUA + "Reload From Disk",
			List.of(ChatColor.GRAY + "Reloads config.yml and re-applies settings.")
	));

	inv.setItem(39, actionItem(
			Material.ENDER_EYE,
			ChatColor.GREEN + "Refresh Protected Views",
			List.of(ChatColor.GRAY + "Rebuilds anti-xray visuals for online protected players.")
	));

	inv.setItem(41, actionItem(
			Material.LAVA_BUCKET,
			ChatColor.RED + "Clear Detection Memory",
			List.of(ChatColor.GRAY + "Wipes live suspicion history for all players.")
	));

	inv.setItem(49, navItem(
			Material.BARRIER,
			ChatColor.RED + "Close",
			Collections.emptyList()
	));

	return inv;
}

private static Inventory buildProtectionTuning(AntiXrayOPPlugin plugin) {
	PluginSettings settings = plugin.getSettings();
	int configuredMaxObfuscationY = plugin.getConfig().getInt("max-obfuscation-y", 255);
	Inventory inv = create(Screen.PROTECTION_TUNING, ChatColor.DARK_GRAY + "AntiXrayOP " + ChatColor.GRAY + "Protection");

	inv.setItem(4, sectionInfoItem(
			"Protection Tuning",
			List.of(
					ChatColor.GRAY + "Everything that controls masking, chunk scans, and decoys.",
					ChatColor.GRAY + "Shift-click uses larger jumps for faster tuning."
			)
	));

	// Each number icon passes min, max, step and shift step only into lore text; numberItem
	// neither clamps the value nor applies the steps, so the icon shows exactly what
	// PluginSettings holds.
	inv.setItem(10, numberItem(
			Material.COMPASS,
			"Scan Radius",
			settings.scanRadius(),
			1,
			12,
			List.of(ChatColor.DARK_GRAY + "Config: scan-radius"),
			1,
			3
	));

	inv.setItem(12, numberItem(
			Material.SHEARS,
			"Prune Buffer",
			settings.pruneBuffer(),
			0,
			6,
			List.of(ChatColor.DARK_GRAY + "Config: prune-buffer"),
			1,
			2
	));

	inv.setItem(14, numberItem(
			Material.DEEPSLATE,
			"Max Obfuscation Y",
			configuredMaxObfuscationY,
			-64,
			320,
			List.of(
					ChatColor.GRAY + "Ignored while Strict Hide All is enabled.",
					ChatColor.DARK_GRAY + "Config: max-obfuscation-y"
			),
			8,
			32
	));

	inv.setItem(16, numberItem(
			Material.BUNDLE,
			"Max Hidden / Chunk",
			settings.maxHiddenPerChunk(),
			32,
			4096,
			List.of(ChatColor.DARK_GRAY + "Config: max-hidden-per-chunk"),
			64,
			256
	));

	inv.setItem(19, numberItem(
			Material.MAP,
			"Rescan Radius",
			settings.changeRescanChunkRadius(),
			0,
			3,
			List.of(ChatColor.DARK_GRAY + "Config: change-rescan-chunk-radius"),
			1,
			2
	));

	inv.setItem(21, numberItem(
			Material.SANDSTONE,
			"Camouflage Max Y",
			settings.camouflageMaxY(),
			-64,
			320,
			List.of(ChatColor.DARK_GRAY + "Config: camouflage.max-y"),
			8,
			32
	));

	// Decoy chance is already a percentage, so a setting of 2.5 displays as 2.50%, with steps of
	// 0.25% and 1.00%.
	inv.setItem(23, percentItem(
			Material.ENDER_PEARL,
			"Decoy Chance",
			settings.camouflageDecoyChancePercent(),
			0.0,
			25.0,
			List.of(ChatColor.DARK_GRAY + "Config: camouflage.decoy-chance-percent"),
			0.25,
			1.0
	));

	inv.setItem(25, numberItem(
			Material.HOPPER,
			"Decoy Max / Chunk",
			settings.camouflageMaxPerChunk(),
			0,
			1024,
			List.of(ChatColor.DARK_GRAY + "Config: camouflage.max-per-chunk"),
			10,
			50
	));

	// These toggles repeat dashboard toggles with screen-specific lore; both read the same
	// settings accessors, so the two screens agree each time they are rebuilt.
	inv.setItem(28, toggleItem(
			Material.BEDROCK,
			"Strict Hide All",
			settings.strictHideAll(),
			List.of(
					ChatColor.GRAY + "When ON, ore masking ignores the manual Y cap.",
					ChatColor.DARK_GRAY + "Config: strict-hide-all"
			)
	));

	inv.setItem(30, toggleItem(
			Material.DIAMOND_ORE,
			"Fake Ore Camouflage",
			settings.camouflageEnabled(),
			List.of(
					ChatColor.GRAY + "When OFF, only real hidden ores are masked.",
					ChatColor.DARK_GRAY + "Config: camouflage.enabled"
			)
	));

	inv.setItem(32, toggleItem(
			Material.TOTEM_OF_UNDYING,
			"Bypass OPs",
			settings.bypassOps(),
			List.of(
					ChatColor.GRAY + "Keeps staff movement unobfuscated if enabled.",
					ChatColor.DARK_GRAY + "Config: bypass-ops"
			)
	));

	// Slots 45, 49 and 53 are the bottom-left corner, bottom centre and bottom-right corner of the
	// frame; placing icons there overwrites the panes.
	inv.setItem(45, backItem());
	inv.setItem(49, navItem(
			Material.BARRIER,
			ChatColor.RED + "Close",
			Collections.emptyList()
	));
	inv.setItem(53, navItem(
			Material.CHEST,
			ChatColor.YELLOW + "Material Lists",
			List.of(ChatColor.GRAY + "Jump straight into ore/base block list editors.")
	));

	return inv;
}

/**
 * The sixteen inner icons use alternate columns of rows one to four (10–16, 19–25, 28–34, 37–43,
 * every other slot), and Escalation Cooldown sits on border slot 53 in the bottom-right corner.
 */
private static Inventory buildDetectionTuning(AntiXrayOPPlugin plugin) {
	PluginSettings settings = plugin.getSettings();
	Inventory inv = create(Screen.DETECTION_TUNING, ChatColor.DARK_GRAY + "AntiXrayOP " + ChatColor.GRAY + "Detection");

	inv.setItem(4, sectionInfoItem(
			"Detection Tuning",
			List.of(
					ChatColor.GRAY + "Tune how aggressively suspicious mining becomes an alert.",
					ChatColor.GRAY + "Only mining at or below Max Alert Y is scored."
			)
	));

	inv.setItem(10, numberItem(
			Material.CLOCK,
			"Detection Window",
			settings.detectionWindowSeconds(),
			15,
			900,
			List.of(ChatColor.DARK_GRAY + "Config: detection.window-seconds"),
			15,
			60
	));

	inv.setItem(12, numberItem(
			Material.IRON_PICKAXE,
			"Min Ores For Alert",
			settings.minOresForAlert(),
			2,
			200,
			List.of(ChatColor.DARK_GRAY + "Config: detection.min-ores-for-alert"),
			1,
			5
	));

	inv.setItem(14, numberItem(
			Material.REDSTONE,
			"Min Concealed Ores",
			settings.minConcealedOresForAlert(),
			0,
			100,
			List.of(ChatColor.DARK_GRAY + "Config: detection.min-concealed-ores-for-alert"),
			1,
			3
	));

	// The ratio goes through percentItem, so a setting of 35 shows as 35.00% within a 1.00% ..
	// 100.00% range.
	inv.setItem(16, percentItem(
			Material.BARREL,
			"Suspicious Ore Ratio",
			settings.suspiciousOreRatioPercent(),
			1.0,
			100.0,
			List.of(ChatColor.DARK_GRAY + "Config: detection.suspicious-ore-ratio-percent"),
			1.0,
			5.0
	));

	// Score values use formatDouble's two decimals, so a threshold of 12 shows as 12.00.
	inv.setItem(19, decimalItem(
			Material.BLAZE_POWDER,
			"Suspicion Score Threshold",
			settings.suspiciousScoreThreshold(),
			1.0,
			1000.0,
			List.of(ChatColor.DARK_GRAY + "Config: detection.suspicious-score-threshold"),
			1.0,
			5.0
	));

	inv.setItem(21, decimalItem(
			Material.GLOWSTONE_DUST,
			"Concealed Ore Bonus",
			settings.concealedOreBonusScore(),
			0.0,
			100.0,
			List.of(ChatColor.DARK_GRAY + "Config: detection.concealed-ore-bonus-score"),
			0.25,
			1.0
	));

	inv.setItem(23, numberItem(
			Material.REPEATER,
			"Rapid Chain Window",
			settings.rapidChainWindowSeconds(),
			1,
			30,
			List.of(ChatColor.DARK_GRAY + "Config: detection.rapid-chain-window-seconds"),
			1,
			3
	));

	inv.setItem(25, decimalItem(
			Material.FIRE_CHARGE,
			"Rapid Chain Bonus",
			settings.rapidChainBonusScore(),
			0.0,
			100.0,
			List.of(ChatColor.DARK_GRAY + "Config: detection.rapid-chain-bonus-score"),
			0.25,
			1.0
	));

	inv.setItem(28, numberItem(
			Material.CLOCK,
			"Alert Cooldown",
			settings.alertCooldownSeconds(),
			5,
			600,
			List.of(ChatColor.DARK_GRAY + "Config: detection.alert-cooldown-seconds"),
			5,
			15
	));

	// Uses the same 8/32 steps and -64..320 range as the other Y icons, the vertical span of a
	// modern overworld.
	inv.setItem(30, numberItem(
			Material.DEEPSLATE_COAL_ORE,
			"Max Alert Y",
			settings.maxAlertY(),
			-64,
			320,
			List.of(
					ChatColor.GRAY + "Mining above this line no longer affects suspicion.",
					ChatColor.DARK_GRAY + "Config: detection.max-alert-y"
			),
			8,
			32
	));

	inv.setItem(32, numberItem(
			Material.LADDER,
			"Top List Default",
			settings.topDefaultLimit(),
			1,
			50,
			List.of(ChatColor.DARK_GRAY + "Config: detection.top-default-limit"),
			1,
			5
	));

	inv.setItem(34, numberItem(
			Material.WRITABLE_BOOK,
			"Recent Samples Limit",
			settings.recentSamplesLimit(),
			3,
			20,
			List.of(ChatColor.DARK_GRAY + "Config: detection.recent-samples-limit"),
			1,
			2
	));

	inv.setItem(37, toggleItem(
			Material.COMPARATOR,
			"Xray Detection",
			settings.detectionEnabled(),
			List.of(
					ChatColor.GRAY + "Master switch for behavior-based detection.",
					ChatColor.DARK_GRAY + "Config: detection.enabled"
			)
	));

	inv.setItem(39, toggleItem(
			Material.ANVIL,
			"Auto Escalation",
			settings.escalationEnabled(),
			List.of(
					ChatColor.GRAY + "Master switch for command-based automation.",
					ChatColor.DARK_GRAY + "Config: detection.escalation.enabled"
			)
	));

	inv.setItem(41, decimalItem(
			Material.SMITHING_TABLE,
			"Escalation Score",
			settings.escalationScoreThreshold(),
			1.0,
			500.0,
			List.of(ChatColor.DARK_GRAY + "Config: detection.escalation.score-threshold"),
			1.0,
			5.0
	));

	inv.setItem(43, numberItem(
			Material.IRON_BARS,
			"Escalation Alerts",
			settings.escalationMinAlerts(),
			1,
			20,
			List.of(ChatColor.DARK_GRAY + "Config: detection.escalation.min-alerts"),
			1,
			2
	));

	// The 86,400 upper bound is one day in seconds; both steps are multiples of the 30-second
	// minimum.
	inv.setItem(53, numberItem(
			Material.TRIPWIRE_HOOK,
			"Escalation Cooldown",
			settings.escalationCooldownSeconds(),
			30,
			86_400,
			List.of(ChatColor.DARK_GRAY + "Config: detection.escalation.cooldown-seconds"),
			30,
			120
	));

	inv.setItem(45, backItem());
	inv.setItem(49, navItem(
			Material.BARRIER,
			ChatColor.RED + "Close",
			Collections.emptyList()
	));

	return inv;
}

/**
 * A hub with three counts and links; the counts come from the same accessors the list editors
 * read, so they match each editor's Enabled line.
 */
private static Inventory buildMaterialLists(AntiXrayOPPlugin plugin) {
	PluginSettings settings = plugin.getSettings();
	Inventory inv = create(Screen.MATERIAL_LISTS, ChatColor.DARK_GRAY + "AntiXrayOP " + ChatColor.GRAY + "Lists");

	inv.setItem(4, sectionInfoItem(
			"Material Lists",
			List.of(
					ChatColor.GRAY + "Edit which blocks can hide, which ores are decoys,",
					ChatColor.GRAY + "and which block families are valid camouflage hosts."
			)
	));

	inv.setItem(20, navItem(
			Material.STONE,
			ChatColor.YELLOW + "Edit Base Blocks",
			List.of(
					ChatColor.GRAY + "Currently enabled: " + ChatColor.WHITE + settings.camouflageBaseBlocks().size(),
					ChatColor.GRAY + "These blocks may be replaced with fake ores."
			)
	));

	inv.setItem(24, navItem(
			Material.EMERALD_ORE,
			ChatColor.YELLOW + "Edit Decoy Ores",
			List.of(
					ChatColor.GRAY + "Currently enabled: " + ChatColor.WHITE + settings.camouflageDecoyMaterials().size(),
					ChatColor.GRAY + "These ores are used as believable fake targets."
			)
	));

	inv.setItem(28, navItem(
			Material.CHEST,
			ChatColor.YELLOW + "Edit Hidden Ores",
			List.of(
					ChatColor.GRAY + "Currently enabled: " + ChatColor.WHITE + settings.hiddenMaterials().size(),
					ChatColor.GRAY + "These ores are hidden and also scored by detection."
			)
	));

	inv.setItem(45, backItem());
	inv.setItem(49, navItem(
			Material.BARRIER,
			ChatColor.RED + "Close",
			Collections.emptyList()
	));

	return inv;
}

/**
 * Renders one toggle per DEFAULT_BASE_BLOCKS entry, ON when that material is in
 * settings.camouflageBaseBlocks(); the header count is the size of the configured set, which may
 * include blocks that have no toggle here.
 */
private static Inventory buildBaseBlocks(AntiXrayOPPlugin plugin) {
	PluginSettings settings = plugin.getSettings();
	Inventory inv = create(
			Screen.CAMOUFLAGE_BASE_BLOCKS,
			ChatColor.DARK_GRAY + "AntiXrayOP " + ChatColor.GRAY + "Base Blocks"
	);

	inv.setItem(4, sectionInfoItem(
			"Fake Ore Base Blocks",
			List.of(
					ChatColor.GRAY + "Click blocks to toggle inclusion.",
					ChatColor.GRAY + "Enabled: " + ChatColor.WHITE + settings.camouflageBaseBlocks().size(),
					ChatColor.DARK_GRAY + "Config: camouflage.base-materials"
			)
	));

	Set<Material> enabled = settings.camouflageBaseBlocks();
	int slot = 10;
	// Iterates in declared order from slot 10 (row one, column one); nextGridSlot keeps icons off
	// the side columns, so STONE lands on 10 and the twelfth block on 23.
	for (Material material : DEFAULT_BASE_BLOCKS) {
		inv.setItem(slot, listToggleItem(material, material.name(), enabled.contains(material)));
		slot = nextGridSlot(slot);
	}

	inv.setItem(45, backTo(Screen.MATERIAL_LISTS));
	inv.setItem(49, navItem(
			Material.BARRIER,
			ChatColor.RED + "Close",
			Collections.emptyList()
	));
	// Slot 53 overwrites the bottom-right border pane with an action icon.
	inv.setItem(53, actionItem(
			Material.LAVA_BUCKET,
			ChatColor.GOLD + "Reset To Defaults",
			List.of(ChatColor.GRAY + "Restores the built-in base block list.")
	));

	return inv;
}

/**
 * Picks its mode from the raw config list rather than from settings: a non-empty
 * camouflage.decoy-materials list means CUSTOM, an empty or absent one means FOLLOW HIDDEN ORES.
 * The toggles themselves show settings.camouflageDecoyMaterials() in either mode.
 */
private static Inventory buildDecoyOres(AntiXrayOPPlugin plugin) {
	PluginSettings settings = plugin.getSettings();
	FileConfiguration cfg = plugin.getConfig();
	List<String> raw = cfg.getStringList("camouflage.decoy-materials");
	// Bukkit's getStringList returns an empty list for a missing key, so an absent key and an
	// empty list both count as not custom.
	boolean custom = raw != null && !raw.isEmpty();

	Inventory inv = create(
			Screen.CAMOUFLAGE_DECOY_ORES,
			ChatColor.DARK_GRAY + "AntiXrayOP " + ChatColor.GRAY + "Decoy Ores"
	);

	inv.setItem(4, sectionInfoItem(
			"Fake Ore Decoys",
			List.of(
					ChatColor.GRAY + "Click ores to toggle inclusion.",
					ChatColor.GRAY + "Mode: " + (custom
							? ChatColor.YELLOW + "CUSTOM"
							: ChatColor.GREEN + "FOLLOW HIDDEN ORES"),
					ChatColor.DARK_GRAY + "Config: camouflage.decoy-materials"
			)
	));

	Set<Material> enabled = settings.camouflageDecoyMaterials();
	int slot = 10;
	// Sorted by name: ANCIENT_DEBRIS takes slot 10, then COAL_ORE, COPPER_ORE and the DEEPSLATE_
	// variants, ending with REDSTONE_ORE on slot 32.
	for (Material material : sorted(DEFAULT_ORE_MATERIALS)) {
		inv.setItem(slot, listToggleItem(material, material.name(), enabled.contains(material)));
		slot = nextGridSlot(slot);
	}

	inv.setItem(45, backTo(Screen.MATERIAL_LISTS));
	inv.setItem(49, navItem(
			Material.BARRIER,
			ChatColor.RED + "Close",
			Collections.emptyList()
	));
	inv.setItem(53, actionItem(
			Material.WATER_BUCKET,
			ChatColor.GOLD + "Use Hidden Ores",
			List.of(ChatColor.GRAY + "Clears the custom decoy list and follows hidden-materials.")
	));

	return inv;
}

/**
 * Uses the same sorted grid as the decoy screen, checked against settings.hiddenMaterials(); slot
 * 53 gets no action here and keeps its border pane.
 */
private static Inventory buildHiddenMaterials(AntiXrayOPPlugin plugin) {
	PluginSettings settings = plugin.getSettings();
	Inventory inv = create(Screen.HIDDEN_MATERIALS, ChatColor.DARK_GRAY + "AntiXrayOP " + ChatColor.GRAY + "Hidden Ores");

	inv.setItem(4, sectionInfoItem(
			"Hidden Ores",
			List.of(
					ChatColor.GRAY + "These ores are masked and fed into the detector.",
					ChatColor.GRAY + "Enabled: " + ChatColor.WHITE + settings.hiddenMaterials().size(),
					ChatColor.DARK_GRAY + "Config: hidden-materials"
			)
	));

	Set<Material> enabled = settings.hiddenMaterials();
	int slot = 10;
	for (Material material : sorted(DEFAULT_ORE_MATERIALS)) {
		inv.setItem(slot, listToggleItem(material, material.name(), enabled.contains(material)));
		slot = nextGridSlot(slot);
	}

	inv.setItem(45, backTo(Screen.MATERIAL_LISTS));
	inv.setItem(49, navItem(
			Material.BARRIER,
			ChatColor.RED + "Close",
			Collections.emptyList()
	));

	return inv;
}

/**
 * Every screen starts here. The holder is built with the screen and passed to
 * Bukkit.createInventory, then handed the finished inventory, because the holder must exist before
 * the inventory does. The border is filled before returning, so builders can overwrite single
 * border slots afterwards.
 */
private static Inventory create(Screen screen, String title) {
	AntiXrayGuiHolder holder = new AntiXrayGuiHolder(screen);
	Inventory inventory = Bukkit.createInventory(holder, 54, title);
	holder.setInventory(inventory);
	fillBorder(inventory);
	return inventory;
}

private static ItemStack infoItem(PluginSettings settings) {
	// Always glows; the blank second lore line separates the description from the status rows.
	return item(
			Material.NETHER_STAR,
			ChatColor.AQUA + "AntiXrayOP",
			List.of(
					ChatColor.GRAY + "High-performance anti-xray tuned for Paper servers.",
					"",
					ChatColor.GRAY + "Hidden ores: " + ChatColor.WHITE + settings.hiddenMaterials().size(),
					ChatColor.GRAY + "Camouflage: " + onOff(settings.camouflageEnabled()),
					ChatColor.GRAY + "Detection: " + onOff(settings.detectionEnabled()),
					ChatColor.GRAY + "Escalation: " + onOff(settings.escalationEnabled()),
					ChatColor.GRAY + "Bypass OPs: " + onOff(settings.bypassOps())
			),
			true
	);
}

private static ItemStack summaryItem(PluginSettings settings) {
	// Shows detection thresholds without any click hint; second values get an s suffix, so a
	// 30-second cooldown reads 30s.
	return item(
			Material.KNOWLEDGE_BOOK,
			ChatColor.AQUA + "Live Threshold Summary",
			List.of(
					ChatColor.GRAY + "Alert cooldown: " + ChatColor.WHITE + settings.alertCooldownSeconds() + "s",
					ChatColor.GRAY + "Detection window: " + ChatColor.WHITE + settings.detectionWindowSeconds() + "s",
					ChatColor.GRAY + "Min ores: " + ChatColor.WHITE + settings.minOresForAlert(),
					ChatColor.GRAY + "Concealed min: " + ChatColor.WHITE + settings.minConcealedOresForAlert(),
					ChatColor.GRAY + "Score threshold: " + ChatColor.WHITE + formatDouble(settings.suspiciousScoreThreshold())
			),
			false
	);
}

private static ItemStack sectionInfoItem(String title, List<String> lore) {
	return item(Material.PAPER, ChatColor.AQUA + title, lore, false);
}

private static ItemStack backItem() {
	return navItem(
			Material.ARROW,
			ChatColor.YELLOW + "Back",
			List.of(ChatColor.GRAY + "Return to the dashboard.")
	);
}

private static ItemStack backTo(Screen screen) {
	// Only MATERIAL_LISTS gets the Back To Lists label; any other screen falls back to plain Back,
	// with the same lore either way.
	String label = screen == Screen.MATERIAL_LISTS
			? ChatColor.YELLOW + "Back To Lists"
			: ChatColor.YELLOW + "Back";

	return navItem(
			Material.ARROW,
			label,
			List.of(ChatColor.GRAY + "Return to the previous screen.")
	);
}

private static ItemStack navItem(Material material, String name, List<String> lore) {
	return item(material, name, lore, false);
}

private static ItemStack actionItem(Material material, String name, List<String> lore) {
	// Copies the lore first because callers pass immutable List.of lists, on which add would throw
	// UnsupportedOperationException.
	List<String> lines = new ArrayList<>(lore);
	lines.add("");
	lines.add(ChatColor.YELLOW + "Left click: run");
	return item(material, name, lines, false);
}

/**
 * Name colour and glint both follow the state: an enabled Strict Hide All shows green glowing
 * bedrock, a disabled one red plain bedrock. The status line and click hint come before the
 * caller's extra lore.
 */
private static ItemStack toggleItem(Material icon, String label, boolean enabled, List<String> extraLore) {
	List<String> lore = new ArrayList<>();
	lore.add(ChatColor.GRAY + "Status: " + onOff(enabled));
	lore.add("");
	lore.add(ChatColor.YELLOW + "Left click: toggle");
	lore.addAll(extraLore);

	return item(
			icon,
			(enabled ? ChatColor.GREEN : ChatColor.RED) + label,
			lore,
			enabled
	);
}

private static ItemStack numberItem(
		Material icon,
		String label,
		int value,
		int min,
		int max,
		List<String> extraLore,
		int step,
		int shiftStep
) {
	// For a Scan Radius of 4 the lore reads Value 4, Range 1 .. 12, Left +1, Right -1, Shift +3 /
	// -3, then the config key.
	List<String> lore = new ArrayList<>();
	lore.add(ChatColor.GRAY + "Value: " + ChatColor.WHITE + value);
	lore.add(ChatColor.DARK_GRAY + "Range: " + min + " .. " + max);
	lore.add("");
	lore.add(ChatColor.YELLOW + "Left click: +" + step);
	lore.add(ChatColor.YELLOW + "Right click: -" + step);
	lore.add(ChatColor.YELLOW + "Shift click: +" + shiftStep + " / -" + shiftStep);
	lore.addAll(extraLore);

	return item(icon, ChatColor.YELLOW + label, lore, false);
}

private static ItemStack percentItem(
		Material icon,
		String label,
		double value,
		double min,
		double max,
		List<String> extraLore,
		double step,
		double shiftStep
) {
	// Every figure goes through formatPercent, which appends % without scaling, so min 0.0 and max
	// 25.0 read 0.00% .. 25.00%.
	List<String> lore = new ArrayList<>();
	lore.add(ChatColor.GRAY + "Value: " + ChatColor.WHITE + formatPercent(value));
	lore.add(ChatColor.DARK_GRAY + "Range: " + formatPercent(min) + " .. " + formatPercent(max));
	lore.add("");
	lore.add(ChatColor.YELLOW + "Left click: +" + formatPercent(step));
	lore.add(ChatColor.YELLOW + "Right click: -" + formatPercent(step));
	lore.add(ChatColor.YELLOW + "Shift click: +" + formatPercent(shiftStep) + " / -" + formatPercent(shiftStep));
	lore.addAll(extraLore);

	return item(icon, ChatColor.YELLOW + label, lore, false);
}

private static ItemStack decimalItem(
		Material icon,
		String label,
		double value,
		double min,
		double max,
		List<String> extraLore,
		double step,
		double shiftStep
) {
	// Same layout as percentItem, but the numbers carry no % sign.
	List<String> lore = new ArrayList<>();
	lore.add(ChatColor.GRAY + "Value: " + ChatColor.WHITE + formatDouble(value));
	lore.add(ChatColor.DARK_GRAY + "Range: " + formatDouble(min) + " .. " + formatDouble(max));
	lore.add("");
	lore.add(ChatColor.YELLOW + "Left click: +" + formatDouble(step));
	lore.add(ChatColor.YELLOW + "Right click: -" + formatDouble(step));
	lore.add(ChatColor.YELLOW + "Shift click: +" + formatDouble(shiftStep) + " / -" + formatDouble(shiftStep));
	lore.addAll(extraLore);

	return item(icon, ChatColor.YELLOW + label, lore, false);
}

/**
 * Labels with the raw enum name, such as [ON] DIAMOND_ORE, with a green or red prefix and white
 * name; enabled entries also glow.
 */
private static ItemStack listToggleItem(Material icon, String label, boolean enabled) {
	return item(
			icon,
			(enabled ? ChatColor.GREEN + "[ON] " : ChatColor.RED + "[OFF] ")
					+ ChatColor.WHITE + label,
			List.of(ChatColor.GRAY + "Left click: toggle"),
			enabled
	);
}

private static ItemStack item(Material material, String name, List<String> lore, boolean glow) {
	ItemStack item = new ItemStack(material);
	ItemMeta meta = item.getItemMeta();

	// getItemMeta can return null for materials without meta such as air; the stack is then
	// returned with no name, lore or glint.
	if (meta != null) {
		meta.setDisplayName(name);
		if (lore != null) {
			meta.setLore(lore);
		}
		// Both flags are always set: attributes hide tool stats on icons such as the pickaxe, and
		// HIDE_ENCHANTS hides the enchantment line so glowing icons show only the glint.
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
		if (glow) {
			// Unbreaking I, added with the level restriction ignored, supplies the enchantment
			// glint.
			meta.addEnchant(Enchantment.UNBREAKING, 1, true);
		}
		item.setItemMeta(meta);
	}

	return item;
}

private static void fillBorder(Inventory inv) {
	// One pane stack is reused for every frame slot; its name is a single space so hovering shows
	// no visible title.
	ItemStack pane = item(Material.GRAY_STAINED_GLASS_PANE, " ", Collections.emptyList(), false);

	for (int i = 0; i < inv.getSize(); i++) {
		int row = i / 9;
		int col = i % 9;
		// Rows 0 and 5 and columns 0 and 8 form the frame; row 5 is the bottom row only because
		// create always makes 54 slots. Slot 45 (row 5, column 0) gets a pane, while slot 22 (row
		// 2, column 4) stays empty.
		if (row == 0 || row == 5 || col == 0 || col == 8) {
			inv.setItem(i, pane);
		}
	}
}

// Advances to the next inner slot, skipping the right and left border columns.
private static int nextGridSlot(int slot) {
	int next = slot + 1;
	// From 16 the next slot is 17, and 17 % 9 is 8, so it jumps by two to 19, column 1 of the next
	// row.
	if (next % 9 == 8) {
		next += 2;
	}
	return next;
}

/**
 * Returns a sorted copy because the default lists are immutable; it orders by lower-cased enum
 * name, and names are unique, so no ties arise.
 */
private static List<Material> sorted(List<Material> materials) {
	List<Material> list = new ArrayList<>(materials);
	list.sort(Comparator.comparing(m -> m.name().toLowerCase(Locale.ROOT)));
	return list;
}

/**
 * Turns config strings into materials. Null or blank entries are skipped; the rest are trimmed and
 * upper-cased before Material.matchMaterial, and only block materials are kept. The LinkedHashSet
 * keeps first-seen order and drops repeats, so [" diamond_ore", "DIAMOND_ORE", "stick", "no_such"]
 * yields just DIAMOND_ORE.
 */
public static Set<Material> materialSetFromConfigList(List<String> raw) {
	if (raw == null || raw.isEmpty()) {
		// A null or empty list returns an immutable empty set, so callers must copy it before
		// adding.
		return Collections.emptySet();
	}

	Set<Material> out = new LinkedHashSet<>();
	for (String entry : raw) {
		if (entry == null || entry.isBlank()) {
			continue;
		}

		Material material = Material.matchMaterial(entry.trim().toUpperCase(Locale.ROOT));
		if (material != null && material.isBlock()) {
			out.add(material);
		}
	}
	return out;
}

/**
 * The inverse of materialSetFromConfigList: enum names sorted in String order, so {STONE,
 * DEEPSLATE} becomes [DEEPSLATE, STONE] whatever the set's order. The set must not be null; an
 * empty set gives an empty list.
 */
public static List<String> toConfigList(Set<Material> materials) {
	List<String> out = new ArrayList<>();
	for (Material material : materials) {
		out.add(material.name());
	}
	out.sort(String::compareTo);
	return out;
}

private static String onOff(boolean enabled) {
	return enabled ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF";
}

private static String gray(String text) {
	return ChatColor.GRAY + text;
}

private static String dark(String text) {
	return ChatColor.DARK_GRAY + text;
}

/**
 * Locale.US keeps the decimal separator a dot; the value is printed as given, so 0.25 becomes
 * 0.25% rather than 25%.
 */
private static String formatPercent(double value) {
	return String.format(Locale.US, "%.2f", value) + "%";
}

/**
 * Two decimals in US locale, so 5.0 prints as 5.00 whatever the server's default locale.
 */
private static String formatDouble(double value) {
	return String.format(Locale.US, "%.2f", value);
}

}
