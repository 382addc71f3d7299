/*
 * Stand-in for the S3 SDK model class InventoryDestination (early XML API): an inventory
 * configuration's destination, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

/**
 * Wraps one bucket destination; unlike the SDK model, this stub defines no equals or hashCode, so
 * equality is by identity.
 */
public final class InventoryDestination {

    private final InventoryS3BucketDestination s3BucketDestination;

    private InventoryDestination(Builder builder) {
        this.s3BucketDestination = builder.s3BucketDestination;
    }

    public static Builder builder() {
        return new Builder();
    }

    public InventoryS3BucketDestination s3BucketDestination() {
        return s3BucketDestination;
    }

    @Override
    public String toString() {
        return ModelText.of("InventoryDestination")
                .add("s3BucketDestination", s3BucketDestination)
                .build();
    }

    public static final class Builder {

        private InventoryS3BucketDestination s3BucketDestination;

        public Builder s3BucketDestination(InventoryS3BucketDestination s3BucketDestination) {
            this.s3BucketDestination = s3BucketDestination;
            return this;
        }

        public InventoryDestination build() {
            return new InventoryDestination(this);
        }
    }
}
