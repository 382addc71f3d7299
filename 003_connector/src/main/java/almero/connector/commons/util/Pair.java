/*
 * An immutable pair of two values, such as a header name and its value.
 */
package almero.connector.commons.util;

import java.util.Objects;

/**
 * Equality and hash go by both values, so pairs built from equal values match whatever their
 * declared type arguments, since generics are erased at run time.
 */
public final class Pair<L, R> {

    private final L left;
    private final R right;

    private Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Pair<L, R> of(L left, R right) {
        return new Pair<>(left, right);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Pair)) return false;
        Pair<?, ?> that = (Pair<?, ?>) o;
        // Objects.equals lets either side be null: of(null, "x") equals another of(null, "x").
        return Objects.equals(left, that.left) && Objects.equals(right, that.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, right);
    }

    @Override
    public String toString() {
        // e.g. of("Accept", "json") prints (Accept, json); a null value prints as null.
        return "(" + left + ", " + right + ")";
    }
}
