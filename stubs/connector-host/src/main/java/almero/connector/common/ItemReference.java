/*
 * Stand-in for the catalog host's connector SDK (v2 API): a reference to an item, within a data
 * source when one is known.
 */
package almero.connector.common;

import java.util.Objects;

public final class ItemReference {

    private final DataSourceIdentifier dataSourceIdentifier;
    private final ItemIdentifier itemIdentifier;

    private ItemReference(DataSourceIdentifier dataSourceIdentifier, ItemIdentifier itemIdentifier) {
        this.dataSourceIdentifier = dataSourceIdentifier;
        this.itemIdentifier = Objects.requireNonNull(itemIdentifier);
    }

    public static ItemReference of(ItemIdentifier itemIdentifier) {
        return new ItemReference(null, itemIdentifier);
    }

    public static ItemReference of(DataSourceIdentifier dataSourceIdentifier, ItemIdentifier itemIdentifier) {
        return new ItemReference(dataSourceIdentifier, itemIdentifier);
    }

    public DataSourceIdentifier getDataSourceIdentifier() {
        return dataSourceIdentifier;
    }

    public ItemIdentifier getItemIdentifier() {
        return itemIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemReference)) return false;
        ItemReference that = (ItemReference) o;
        return Objects.equals(dataSourceIdentifier, that.dataSourceIdentifier) && itemIdentifier.equals(that.itemIdentifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataSourceIdentifier, itemIdentifier);
    }

    @Override
    public String toString() {
        return (dataSourceIdentifier != null ? dataSourceIdentifier + " " : "") + itemIdentifier;
    }
}
