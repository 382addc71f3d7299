/*
 * Stand-in for the catalog host's connector SDK (v2 API): a data process (an ETL job) with the
 * items it reads (sources) and writes (targets).
 */
package almero.connector.process;

import java.util.List;
import java.util.Objects;

import almero.connector.Item;
import almero.connector.common.DataSourceIdentifier;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import almero.connector.common.QueryReference;
import almero.connector.property.Properties;

public final class DataProcess implements Item {

    private final ItemIdentifier id;
    private final String name;
    private final String description;
    private final Properties properties;
    private final List<ItemReference> sources;
    private final List<ItemReference> targets;
    private final DataSourceIdentifier dataSourceIdentifier;
    private final List<QueryReference> queries;

    private DataProcess(Builder b) {
        this.id = Objects.requireNonNull(b.id, "id");
        this.name = b.name;
        this.description = b.description;
        this.properties = b.properties;
        this.sources = List.copyOf(b.sources);
        this.targets = List.copyOf(b.targets);
        this.dataSourceIdentifier = b.dataSourceIdentifier;
        this.queries = List.copyOf(b.queries);
    }

    public static Builder builder() {
        return new Builder();
    }

    public ItemIdentifier getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Properties getProperties() {
        return properties;
    }

    public List<ItemReference> getSources() {
        return sources;
    }

    public List<ItemReference> getTargets() {
        return targets;
    }

    public DataSourceIdentifier getDataSourceIdentifier() {
        return dataSourceIdentifier;
    }

    public List<QueryReference> getQueries() {
        return queries;
    }

    @Override
    public String toString() {
        return "DataProcess " + name + "\n  id: " + id
                + "\n  data source: " + dataSourceIdentifier
                + "\n  sources: " + sources
                + "\n  targets: " + targets
                + "\n  properties: " + properties
                + "\n  queries: " + queries;
    }

    public static final class Builder {
        private ItemIdentifier id;
        private String name;
        private String description;
        private Properties properties;
        private List<ItemReference> sources = List.of();
        private List<ItemReference> targets = List.of();
        private DataSourceIdentifier dataSourceIdentifier;
        private List<QueryReference> queries = List.of();

        public Builder id(ItemIdentifier id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder properties(Properties properties) {
            this.properties = properties;
            return this;
        }

        public Builder sources(List<ItemReference> sources) {
            this.sources = sources;
            return this;
        }

        public Builder targets(List<ItemReference> targets) {
            this.targets = targets;
            return this;
        }

        public Builder dataSourceIdentifier(DataSourceIdentifier dataSourceIdentifier) {
            this.dataSourceIdentifier = dataSourceIdentifier;
            return this;
        }

        public Builder queries(QueryReference[] queries) {
            this.queries = List.of(queries);
            return this;
        }

        public DataProcess build() {
            return new DataProcess(this);
        }
    }
}
