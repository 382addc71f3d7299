/*
 * Stand-in for the S3 SDK model class LambdaFunctionConfiguration (early XML API): a bucket
 * notification to a cloud function, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Holds one notification target with its events and filter; unlike the SDK model, this stub
 * defines no equals or hashCode, so equality is by identity.
 */
public final class LambdaFunctionConfiguration {

    private final String id;
    private final String lambdaFunctionArn;
    private final List<String> events;
    private final NotificationConfigurationFilter filter;

    private LambdaFunctionConfiguration(Builder builder) {
        this.id = builder.id;
        this.lambdaFunctionArn = builder.lambdaFunctionArn;
        this.events = builder.events;
        this.filter = builder.filter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String id() {
        return id;
    }

    public String lambdaFunctionArn() {
        return lambdaFunctionArn;
    }

    /**
     * Only the string form exists in this stub; the SDK class also gives the events as enum
     * constants.
     */
    public List<String> eventsAsStrings() {
        return events;
    }

    public NotificationConfigurationFilter filter() {
        return filter;
    }

    @Override
    public String toString() {
        return ModelText.of("LambdaFunctionConfiguration")
                .add("id", id)
                .add("lambdaFunctionArn", lambdaFunctionArn)
                .add("events", events)
                .add("filter", filter)
                .build();
    }

    public static final class Builder {

        private String id;
        private String lambdaFunctionArn;
        private List<String> events;
        private NotificationConfigurationFilter filter;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder lambdaFunctionArn(String lambdaFunctionArn) {
            this.lambdaFunctionArn = lambdaFunctionArn;
            return this;
        }

        public Builder eventsWithStrings(Collection<String> events) {
            this.events = events == null ? null
                    : Collections.unmodifiableList(new ArrayList<>(events));
            return this;
        }

        public Builder filter(NotificationConfigurationFilter filter) {
            this.filter = filter;
            return this;
        }

        public LambdaFunctionConfiguration build() {
            return new LambdaFunctionConfiguration(this);
        }
    }
}
