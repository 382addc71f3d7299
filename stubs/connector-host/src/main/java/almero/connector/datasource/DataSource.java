/*
 * Stand-in for the catalog host's connector SDK (v2 API): a data source that items belong to.
 */
package almero.connector.datasource;

import java.util.Objects;

import almero.connector.common.DataSourceIdentifier;

public final class DataSource {

    private final String name;
    private final DataSourceIdentifier identifier;

    private DataSource(String name, DataSourceIdentifier identifier) {
        this.name = name;
        this.identifier = identifier;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public DataSourceIdentifier getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "DataSource[" + name + ", " + identifier + "]";
    }

    public static final class Builder {
        private String name;
        private DataSourceIdentifier identifier;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder identifier(DataSourceIdentifier identifier) {
            this.identifier = identifier;
            return this;
        }

        public DataSource build() {
            return new DataSource(Objects.requireNonNull(name), Objects.requireNonNull(identifier));
        }
    }
}
