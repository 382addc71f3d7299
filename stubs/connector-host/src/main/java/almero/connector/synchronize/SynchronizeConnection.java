/*
 * Stand-in for the catalog host's connector SDK (v2 API): an open connection the host synchronizes
 * and then closes.
 */
package almero.connector.synchronize;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import almero.connector.Item;
import almero.connector.datasource.DataSource;
import almero.connector.property.PropertyDefinition;

public interface SynchronizeConnection extends AutoCloseable {

    List<DataSource> getDataSources();

    Set<PropertyDefinition> getProperties();

    Stream<Item> synchronize();

    @Override
    void close();
}
