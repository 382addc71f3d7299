/*
 * Builds the references a connector's items give to tables of other connections. The path is the
 * table's place in its database: schema/table, or database/schema/table when the scanned server
 * has several catalogs (multiCatalog). The connection is named by the server the table lives on,
 * "<engine>://<host>[:<port>]" (a Snowflake host is the account; BigQuery has none), which the
 * host matches with the connection scanning that server.
 */
package almero.connector.commons.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import scala.Option;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.source.InternItemReference;

public class DbReferenceFactory {
    private static final SimpleLogger log = SimpleLogger.of(DbReferenceFactory.class);

    private final String connectorId;
    private final String connectionName;

    public DbReferenceFactory(String connectorId, String connectionName) {
        this.connectorId = connectorId;
        this.connectionName = connectionName;
    }

    public InternItemReference itemReference(DbTable table, boolean multiCatalog) {
        final List<String> path = new ArrayList<>();
        if (multiCatalog && table.getDatabase() != null) {
            path.add(table.getDatabase());
        }
        if (table.getSchema() != null) {
            path.add(table.getSchema());
        }
        path.add(table.getTable());

        final String engine = table.getEngine().name().toLowerCase(Locale.ROOT);
        final String server = table.getHost() == null ? engine
                : engine + "://" + table.getHost() + (table.getPort() != null ? ":" + table.getPort() : "");
        final InternItemReference reference = new InternItemReference(ZeePaths.zeePath(path), Option.apply(server));
        log.entry("db_item_reference")
                .with("connector_id", connectorId)
                .with("connection", connectionName)
                .with("table", table)
                .with("reference", reference)
                .debug();
        return reference;
    }

    public void close() {
        // holds nothing that needs releasing
    }
}
