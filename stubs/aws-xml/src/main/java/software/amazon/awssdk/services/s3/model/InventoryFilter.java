/*
 * Stand-in for the S3 SDK model class InventoryFilter (early XML API): an inventory
 * configuration's filter, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

public final class InventoryFilter {

    private final String prefix;

    private InventoryFilter(Builder builder) {
        this.prefix = builder.prefix;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String prefix() {
        return prefix;
    }

    @Override
    public String toString() {
        return ModelText.of("InventoryFilter").add("prefix", prefix).build();
    }

    public static final class Builder {

        private String prefix;

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public InventoryFilter build() {
            return new InventoryFilter(this);
        }
    }
}
