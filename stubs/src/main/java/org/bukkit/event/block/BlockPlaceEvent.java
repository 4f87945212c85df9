/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class BlockPlaceEvent extends BlockEvent {
    public BlockPlaceEvent(Block placed, Player player) {
        super(placed, player);
    }
}
