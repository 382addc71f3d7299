/*
 * Profile output for warehouses reached by host and port, filled by Jackson through its setters
 * once DbtOutput's type key has chosen this class. equals and hashCode add the four fields to the
 * type compared by DbtOutput. toString prints each field in quotes, and a null field prints as
 * 'null'.
 */
package almero.connector.dbt.v1.etl.json.profile;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * Output of a warehouse reached through host and port: postgres, redshift, sqlserver, oracle.
 * The port is kept as written in the profile.
 */
public final class JdbcOutput extends DbtOutput {

    private String host;
    private String port;
    private String dbname;
    private String schema;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals returns true for the same instance and false for null or another class, so
        // the cast below cannot fail.
        if (!super.equals(o)) return false;
        JdbcOutput that = (JdbcOutput) o;
        return Objects.equals(host, that.host) && Objects.equals(port, that.port) && Objects.equals(dbname, that.dbname) && Objects.equals(schema, that.schema);
    }

    @Override
    public int hashCode() {
        // The type's hash is included because equals also compares the type.
        return Objects.hash(super.hashCode(), host, port, dbname, schema);
    }

    @Override
    public String toString() {
        // Example output: JdbcOutput[type='postgres', host='h', port='5433', dbname='shop',
        // schema='analytics'].
        return new StringJoiner(", ", JdbcOutput.class.getSimpleName() + "[", "]")
            .add("type='" + getType() + "'")
            .add("host='" + host + "'")
            .add("port='" + port + "'")
            .add("dbname='" + dbname + "'")
            .add("schema='" + schema + "'")
            .toString();
    }
}
