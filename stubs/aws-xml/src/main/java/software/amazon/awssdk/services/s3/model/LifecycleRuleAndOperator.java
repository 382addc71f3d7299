/*
 * Stand-in for the S3 SDK model class LifecycleRuleAndOperator (early XML API): the And of a
 * lifecycle rule filter, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Pairs a prefix with a list of tags; unlike the SDK model, this stub defines no equals or
 * hashCode, so equality is by identity.
 */
public final class LifecycleRuleAndOperator {

    private final String prefix;
    private final List<Tag> tags;

    private LifecycleRuleAndOperator(Builder builder) {
        this.prefix = builder.prefix;
        this.tags = builder.tags;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String prefix() {
        return prefix;
    }

    public List<Tag> tags() {
        return tags;
    }

    @Override
    public String toString() {
        return ModelText.of("LifecycleRuleAndOperator")
                .add("prefix", prefix)
                .add("tags", tags)
                .build();
    }

    public static final class Builder {

        private String prefix;
        private List<Tag> tags;

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder tags(Collection<Tag> tags) {
            this.tags = tags == null ? null
                    : Collections.unmodifiableList(new ArrayList<>(tags));
            return this;
        }

        public LifecycleRuleAndOperator build() {
            return new LifecycleRuleAndOperator(this);
        }
    }
}
