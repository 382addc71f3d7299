/*
 * Stand-in for the S3 SDK model class LifecycleExpiration (early XML API): a lifecycle rule's
 * expiration, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

import java.time.Instant;

/**
 * Holds an expiry date, a day count and a delete-marker flag, any of them null; unlike the SDK
 * model, this stub defines no equals or hashCode.
 */
public final class LifecycleExpiration {

    private final Instant date;
    private final Integer days;
    private final Boolean expiredObjectDeleteMarker;

    private LifecycleExpiration(Builder builder) {
        this.date = builder.date;
        this.days = builder.days;
        this.expiredObjectDeleteMarker = builder.expiredObjectDeleteMarker;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Instant date() {
        return date;
    }

    public Integer days() {
        return days;
    }

    public Boolean expiredObjectDeleteMarker() {
        return expiredObjectDeleteMarker;
    }

    @Override
    public String toString() {
        return ModelText.of("LifecycleExpiration")
                .add("date", date)
                .add("days", days)
                .add("expiredObjectDeleteMarker", expiredObjectDeleteMarker)
                .build();
    }

    public static final class Builder {

        private Instant date;
        private Integer days;
        private Boolean expiredObjectDeleteMarker;

        public Builder date(Instant date) {
            this.date = date;
            return this;
        }

        public Builder days(Integer days) {
            this.days = days;
            return this;
        }

        public Builder expiredObjectDeleteMarker(Boolean expiredObjectDeleteMarker) {
            this.expiredObjectDeleteMarker = expiredObjectDeleteMarker;
            return this;
        }

        public LifecycleExpiration build() {
            return new LifecycleExpiration(this);
        }
    }
}
