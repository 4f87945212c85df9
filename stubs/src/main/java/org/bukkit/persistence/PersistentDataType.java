/* Stand-in for the Paper API (no registry here serves it): only the members AntiXrayOP calls. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<int[], int[]> INTEGER_ARRAY = () -> int[].class;

    Class<C> getComplexType();
}
