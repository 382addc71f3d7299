/*
 * Stand-in for the S3 SDK model class InventorySchedule (early XML API): an inventory
 * configuration's schedule, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

public final class InventorySchedule {

    private final String frequency;

    private InventorySchedule(Builder builder) {
        this.frequency = builder.frequency;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String frequency() {
        return frequency;
    }

    @Override
    public String toString() {
        return ModelText.of("InventorySchedule").add("frequency", frequency).build();
    }

    public static final class Builder {

        private String frequency;

        public Builder frequency(String frequency) {
            this.frequency = frequency;
            return this;
        }

        public InventorySchedule build() {
            return new InventorySchedule(this);
        }
    }
}
