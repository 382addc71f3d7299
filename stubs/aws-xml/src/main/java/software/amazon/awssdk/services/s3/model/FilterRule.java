/*
 * Stand-in for the S3 SDK model class FilterRule (early XML API): one name/value rule of a key
 * filter, built by the unmarshallers through its builder.
 */
package software.amazon.awssdk.services.s3.model;

public final class FilterRule {

    private final String name;
    private final String value;

    private FilterRule(Builder builder) {
        this.name = builder.name;
        this.value = builder.value;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String name() {
        return name;
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return ModelText.of("FilterRule").add("name", name).add("value", value).build();
    }

    public static final class Builder {

        private String name;
        private String value;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public FilterRule build() {
            return new FilterRule(this);
        }
    }
}
