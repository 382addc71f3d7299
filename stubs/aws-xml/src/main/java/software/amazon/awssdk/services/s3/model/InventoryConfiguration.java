/*
 * Stand-in for the S3 SDK model class InventoryConfiguration (early XML API): a bucket inventory
 * configuration, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds a bucket inventory setup built once through its Builder; unlike the SDK model, this stub
 * defines no equals or hashCode, so two identical configurations compare unequal.
 */
public final class InventoryConfiguration {

    private final InventoryDestination destination;
    private final Boolean isEnabled;
    private final InventoryFilter filter;
    private final String id;
    private final String includedObjectVersions;
    private final List<String> optionalFields;
    private final InventorySchedule schedule;

    private InventoryConfiguration(Builder builder) {
        this.destination = builder.destination;
        this.isEnabled = builder.isEnabled;
        this.filter = builder.filter;
        this.id = builder.id;
        this.includedObjectVersions = builder.includedObjectVersions;
        this.optionalFields = builder.optionalFields;
        this.schedule = builder.schedule;
    }

    public static Builder builder() {
        return new Builder();
    }

    public InventoryDestination destination() {
        return destination;
    }

    public Boolean isEnabled() {
        return isEnabled;
    }

    public InventoryFilter filter() {
        return filter;
    }

    public String id() {
        return id;
    }

    public String includedObjectVersions() {
        return includedObjectVersions;
    }

    /**
     * Only the string form is offered in this stub; the SDK class also returns these fields as
     * enum constants.
     */
    public List<String> optionalFieldsAsStrings() {
        return optionalFields;
    }

    public InventorySchedule schedule() {
        return schedule;
    }

    @Override
    public String toString() {
        return ModelText.of("InventoryConfiguration")
                .add("destination", destination)
                .add("isEnabled", isEnabled)
                .add("filter", filter)
                .add("id", id)
                .add("includedObjectVersions", includedObjectVersions)
                .add("optionalFields", optionalFields)
                .add("schedule", schedule)
                .build();
    }

    public static final class Builder {

        private InventoryDestination destination;
        private Boolean isEnabled;
        private InventoryFilter filter;
        private String id;
        private String includedObjectVersions;
        private List<String> optionalFields;
        private InventorySchedule schedule;

        public Builder destination(InventoryDestination destination) {
            this.destination = destination;
            return this;
        }

        public Builder isEnabled(Boolean isEnabled) {
            this.isEnabled = isEnabled;
            return this;
        }

        public Builder filter(InventoryFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder includedObjectVersions(String includedObjectVersions) {
            this.includedObjectVersions = includedObjectVersions;
            return this;
        }

        public Builder optionalFieldsWithStrings(Collection<String> optionalFields) {
            this.optionalFields = optionalFields == null ? null
                    : Collections.unmodifiableList(new ArrayList<>(optionalFields));
            return this;
        }

        public Builder schedule(InventorySchedule schedule) {
            this.schedule = schedule;
            return this;
        }

        public InventoryConfiguration build() {
            return new InventoryConfiguration(this);
        }
    }
}
