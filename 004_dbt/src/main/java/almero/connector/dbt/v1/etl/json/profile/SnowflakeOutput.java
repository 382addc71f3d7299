/*
 * Profile output chosen when the type key is snowflake; Jackson fills account, database and schema
 * through the setters. equals and hashCode add these three fields to the type compared by
 * DbtOutput, and toString prints each one in quotes.
 */
package almero.connector.dbt.v1.etl.json.profile;

import java.util.Objects;
import java.util.StringJoiner;

public final class SnowflakeOutput extends DbtOutput {

    private String account;
    private String database;
    private String schema;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    @Override
    public boolean equals(Object o) {
        // The cast below depends on super.equals having already rejected null and objects of
        // another class.
        if (!super.equals(o)) return false;
        SnowflakeOutput that = (SnowflakeOutput) o;
        return Objects.equals(account, that.account) && Objects.equals(database, that.database) && Objects.equals(schema, that.schema);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), account, database, schema);
    }

    @Override
    public String toString() {
        // Example output: SnowflakeOutput[type='snowflake', account='acc', database='DB',
        // schema='S'].
        return new StringJoiner(", ", SnowflakeOutput.class.getSimpleName() + "[", "]")
            .add("type='" + getType() + "'")
            .add("account='" + account + "'")
            .add("database='" + database + "'")
            .add("schema='" + schema + "'")
            .toString();
    }
}
