/*
 * Iterates the items of a paged source, fetching a page only when the previous one is used up.
 * byOffset asks for the page at offset 0, then at the offset after the items received so far,
 * and stops at the first empty page.
 */
package almero.connector.commons.collection;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.IntFunction;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class PaginatedIterable<T> implements Iterable<T> {
    private final IntFunction<List<T>> pageAtOffset;

    private PaginatedIterable(IntFunction<List<T>> pageAtOffset) {
        this.pageAtOffset = pageAtOffset;
    }

    public static <T> PaginatedIterable<T> byOffset(IntFunction<List<T>> pageAtOffset) {
        return new PaginatedIterable<>(pageAtOffset);
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<>() {
            private int offset = 0;
            private Iterator<T> page = null;
            private boolean ended = false;

            @Override
            public boolean hasNext() {
                while (!ended && (page == null || !page.hasNext())) {
                    final List<T> items = pageAtOffset.apply(offset);
                    if (items == null || items.isEmpty()) {
                        ended = true;
                    } else {
                        offset += items.size();
                        page = items.iterator();
                    }
                }
                return !ended;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return page.next();
            }
        };
    }

    public Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }
}
