/*
 * A table of a database engine: where the engine runs (host and port, or the account for
 * Snowflake) and the database, schema and table names. Host, port and database may be unset.
 */
package almero.connector.commons.db;

import java.util.Objects;

import lombok.Getter;

/**
 * Lombok generates a getter for every field; getPort returns an Integer that stays null when
 * port(...) was never called, and DbReferenceFactory then leaves the ":port" part out of the
 * server name.
 */
@Getter
public final class DbTable {
    private final DbEngine engine;
    private final String host;
    private final Integer port;
    private final String database;
    private final String schema;
    private final String table;

    private DbTable(Builder b) {
        this.engine = b.engine;
        this.host = b.host;
        this.port = b.port;
        this.database = b.database;
        this.schema = b.schema;
        // Only the table name is required: build() without a table(...) call throws
        // NullPointerException with the message "table", while host, port, database and schema may
        // stay null.
        this.table = Objects.requireNonNull(b.table, "table");
    }

    public static Builder builder(DbEngine engine) {
        // The engine is checked here, so a null engine fails with NullPointerException before any
        // setter runs.
        return new Builder(Objects.requireNonNull(engine));
    }

    @Override
    public String toString() {
        return engine + "://" + host + (port != null ? ":" + port : "") + "/" + database + "." + schema + "." + table;
    }

    public static final class Builder {
        private final DbEngine engine;
        private String host;
        private Integer port;
        private String database;
        private String schema;
        private String table;

        private Builder(DbEngine engine) {
            this.engine = engine;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        /**
         * Takes an int, so once this is called the boxed port can no longer be null.
         */
        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public Builder database(String database) {
            this.database = database;
            return this;
        }

        public Builder schema(String schema) {
            this.schema = schema;
            return this;
        }

        public Builder table(String table) {
            this.table = table;
            return this;
        }

        public DbTable build() {
            return new DbTable(this);
        }
    }
}
