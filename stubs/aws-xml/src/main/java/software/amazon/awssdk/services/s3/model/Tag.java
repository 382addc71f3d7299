/*
 * Stand-in for the S3 SDK model class Tag (early XML API): an object tag (key and value), built by
 * the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

public final class Tag {

    private final String key;
    private final String value;

    private Tag(Builder builder) {
        this.key = builder.key;
        this.value = builder.value;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return ModelText.of("Tag").add("key", key).add("value", value).build();
    }

    public static final class Builder {

        private String key;
        private String value;

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Tag build() {
            return new Tag(this);
        }
    }
}
