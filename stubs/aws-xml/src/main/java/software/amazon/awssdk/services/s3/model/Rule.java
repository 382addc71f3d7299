/*
 * Stand-in for the S3 SDK model class Rule (early XML API): one rule of a lifecycle configuration,
 * built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

/**
 * Holds a lifecycle rule's id, prefix, status and expiration; unlike the SDK model, this stub
 * defines no equals or hashCode, so equality is by identity.
 */
public final class Rule {

    private final String id;
    private final String prefix;
    private final String status;
    private final LifecycleExpiration expiration;

    private Rule(Builder builder) {
        this.id = builder.id;
        this.prefix = builder.prefix;
        this.status = builder.status;
        this.expiration = builder.expiration;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String id() {
        return id;
    }

    public String prefix() {
        return prefix;
    }

    public String status() {
        return status;
    }

    public LifecycleExpiration expiration() {
        return expiration;
    }

    @Override
    public String toString() {
        return ModelText.of("Rule")
                .add("id", id)
                .add("prefix", prefix)
                .add("status", status)
                .add("expiration", expiration)
                .build();
    }

    public static final class Builder {

        private String id;
        private String prefix;
        private String status;
        private LifecycleExpiration expiration;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder expiration(LifecycleExpiration expiration) {
            this.expiration = expiration;
            return this;
        }

        public Rule build() {
            return new Rule(this);
        }
    }
}
