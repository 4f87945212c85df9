/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit;

/**
 * Only eight colors exist here, so valueOf("BLUE") throws, unlike Bukkit.
 */
public enum ChatColor {
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    YELLOW('e'),
    WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
