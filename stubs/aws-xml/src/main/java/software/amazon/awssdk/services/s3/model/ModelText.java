/*
 * Stand-in for the S3 SDK's toString helper: writes a model as Name(field=value, ...), leaving
 * out fields that are null.
 */
package software.amazon.awssdk.services.s3.model;

final class ModelText {

    private final StringBuilder text;
    private boolean first = true;

    private ModelText(String name) {
        text = new StringBuilder(name).append('(');
    }

    static ModelText of(String name) {
        return new ModelText(name);
    }

    ModelText add(String field, Object value) {
        if (value != null) {
            text.append(first ? "" : ", ").append(field).append('=').append(value);
            first = false;
        }
        return this;
    }

    String build() {
        return text.append(')').toString();
    }
}
