/*
 * Stand-in for the S3 SDK model class InventoryS3BucketDestination (early XML API): the bucket an
 * inventory is written to, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

/**
 * Holds account, bucket, format and prefix as plain strings; unlike the SDK model, this stub
 * defines no equals or hashCode, so two equal destinations compare unequal.
 */
public final class InventoryS3BucketDestination {

    private final String accountId;
    private final String bucket;
    private final String format;
    private final String prefix;

    private InventoryS3BucketDestination(Builder builder) {
        this.accountId = builder.accountId;
        this.bucket = builder.bucket;
        this.format = builder.format;
        this.prefix = builder.prefix;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String accountId() {
        return accountId;
    }

    public String bucket() {
        return bucket;
    }

    public String format() {
        return format;
    }

    public String prefix() {
        return prefix;
    }

    @Override
    public String toString() {
        return ModelText.of("InventoryS3BucketDestination")
                .add("accountId", accountId)
                .add("bucket", bucket)
                .add("format", format)
                .add("prefix", prefix)
                .build();
    }

    public static final class Builder {

        private String accountId;
        private String bucket;
        private String format;
        private String prefix;

        public Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder bucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public Builder format(String format) {
            this.format = format;
            return this;
        }

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public InventoryS3BucketDestination build() {
            return new InventoryS3BucketDestination(this);
        }
    }
}
