/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK
}
