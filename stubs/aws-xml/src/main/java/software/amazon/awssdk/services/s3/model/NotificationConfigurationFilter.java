/*
 * Stand-in for the S3 SDK model class NotificationConfigurationFilter (early XML API): a bucket
 * notification's filter, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

public final class NotificationConfigurationFilter {

    private final S3KeyFilter key;

    private NotificationConfigurationFilter(Builder builder) {
        this.key = builder.key;
    }

    public static Builder builder() {
        return new Builder();
    }

    public S3KeyFilter key() {
        return key;
    }

    @Override
    public String toString() {
        return ModelText.of("NotificationConfigurationFilter").add("key", key).build();
    }

    public static final class Builder {

        private S3KeyFilter key;

        public Builder key(S3KeyFilter key) {
            this.key = key;
            return this;
        }

        public NotificationConfigurationFilter build() {
            return new NotificationConfigurationFilter(this);
        }
    }
}
