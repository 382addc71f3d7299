/*
 * Stand-in for the S3 SDK model class LifecycleRuleFilter (early XML API): a lifecycle rule's
 * filter, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

/**
 * Holds a prefix, a tag and an And operator, any of them null; unlike the SDK model, this stub
 * defines no equals or hashCode, so equality is by identity.
 */
public final class LifecycleRuleFilter {

    private final String prefix;
    private final Tag tag;
    private final LifecycleRuleAndOperator and;

    private LifecycleRuleFilter(Builder builder) {
        this.prefix = builder.prefix;
        this.tag = builder.tag;
        this.and = builder.and;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String prefix() {
        return prefix;
    }

    public Tag tag() {
        return tag;
    }

    public LifecycleRuleAndOperator and() {
        return and;
    }

    @Override
    public String toString() {
        return ModelText.of("LifecycleRuleFilter")
                .add("prefix", prefix)
                .add("tag", tag)
                .add("and", and)
                .build();
    }

    public static final class Builder {

        private String prefix;
        private Tag tag;
        private LifecycleRuleAndOperator and;

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder tag(Tag tag) {
            this.tag = tag;
            return this;
        }

        public Builder and(LifecycleRuleAndOperator and) {
            this.and = and;
            return this;
        }

        public LifecycleRuleFilter build() {
            return new LifecycleRuleFilter(this);
        }
    }
}
