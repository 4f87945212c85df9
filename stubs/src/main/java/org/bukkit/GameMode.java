/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit;

/**
 * Paper's GameMode also has ADVENTURE, which this stub lacks.
 */
public enum GameMode {
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}
