/*
 * Stand-in for the S3 SDK model class Initiator (early XML API): an upload's initiator
 * (ListMultipartUploads), built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

/**
 * Holds an upload initiator's id and display name; unlike the SDK model, this stub defines no
 * equals or hashCode, so equal values compare unequal.
 */
public final class Initiator {

    private final String id;
    private final String displayName;

    private Initiator(Builder builder) {
        this.id = builder.id;
        this.displayName = builder.displayName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return ModelText.of("Initiator").add("id", id).add("displayName", displayName).build();
    }

    public static final class Builder {

        private String id;
        private String displayName;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Initiator build() {
            return new Initiator(this);
        }
    }
}
