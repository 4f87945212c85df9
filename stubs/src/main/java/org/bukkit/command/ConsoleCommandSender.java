/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
