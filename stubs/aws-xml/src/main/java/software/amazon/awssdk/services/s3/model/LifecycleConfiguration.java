/*
 * Stand-in for the S3 SDK model class LifecycleConfiguration (early XML API): a bucket lifecycle
 * configuration, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class LifecycleConfiguration {

    private final List<Rule> rules;

    private LifecycleConfiguration(Builder builder) {
        this.rules = builder.rules;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<Rule> rules() {
        return rules;
    }

    @Override
    public String toString() {
        return ModelText.of("LifecycleConfiguration").add("rules", rules).build();
    }

    public static final class Builder {

        private List<Rule> rules;

        public Builder rules(Collection<Rule> rules) {
            this.rules = rules == null ? null
                    : Collections.unmodifiableList(new ArrayList<>(rules));
            return this;
        }

        public LifecycleConfiguration build() {
            return new LifecycleConfiguration(this);
        }
    }
}
