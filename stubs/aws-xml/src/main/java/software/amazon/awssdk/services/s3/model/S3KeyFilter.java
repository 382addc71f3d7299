/*
 * Stand-in for the S3 SDK model class S3KeyFilter (early XML API): a notification filter on object
 * keys, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class S3KeyFilter {

    private final List<FilterRule> filterRules;

    private S3KeyFilter(Builder builder) {
        this.filterRules = builder.filterRules;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<FilterRule> filterRules() {
        return filterRules;
    }

    @Override
    public String toString() {
        return ModelText.of("S3KeyFilter").add("filterRules", filterRules).build();
    }

    public static final class Builder {

        private List<FilterRule> filterRules;

        public Builder filterRules(Collection<FilterRule> filterRules) {
            this.filterRules = filterRules == null ? null
                    : Collections.unmodifiableList(new ArrayList<>(filterRules));
            return this;
        }

        public S3KeyFilter build() {
            return new S3KeyFilter(this);
        }
    }
}
