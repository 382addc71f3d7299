/*
 * Structured logging over slf4j. An entry is a key (e.g. git_clone_failed) with an optional tracing
 * context, key/value pairs, a start time (written as the elapsed milliseconds) and a level. A
 * supplier value is only evaluated when the entry is written. A quiet entry leaves the stack trace
 * out and keeps only the exception's message. exception(...) writes the entry as an error and
 * returns the exception built from the entry's text, for the caller to throw.
 */
package almero.connector.commons.log;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimpleLogger {
    private final Logger logger;

    private SimpleLogger(Logger logger) {
        this.logger = logger;
    }

    public static SimpleLogger of(Class<?> type) {
        return new SimpleLogger(LoggerFactory.getLogger(type));
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public Entry entry(String key) {
        return new Entry(key);
    }

    public final class Entry {
        private final String key;
        private final List<Object[]> values = new ArrayList<>();
        private TracingContext context;
        private Instant startTime;
        private boolean quiet;

        private Entry(String key) {
            this.key = key;
        }

        public Entry context(TracingContext context) {
            this.context = context;
            return this;
        }

        public Entry with(String name, Object value) {
            values.add(new Object[]{name, value});
            return this;
        }

        public Entry with(String name, Supplier<?> value) {
            values.add(new Object[]{name, value});
            return this;
        }

        public Entry startTime(Instant startTime) {
            this.startTime = startTime;
            return this;
        }

        public Entry quiet() {
            this.quiet = true;
            return this;
        }

        public void info() {
            if (logger.isInfoEnabled()) {
                logger.info(text());
            }
        }

        public void warn() {
            if (logger.isWarnEnabled()) {
                logger.warn(text());
            }
        }

        public void debug() {
            if (logger.isDebugEnabled()) {
                logger.debug(text());
            }
        }

        public void error() {
            logger.error(text());
        }

        public void error(Throwable e) {
            if (quiet) {
                logger.error(text() + " error=" + e);
            } else {
                logger.error(text(), e);
            }
        }

        public <E extends Throwable> E exception(Throwable cause, BiFunction<String, Throwable, E> factory) {
            error(cause);
            return factory.apply(text(), cause);
        }

        public <E extends Throwable> E exception(Function<String, E> factory) {
            error();
            return factory.apply(text());
        }

        private String text() {
            StringBuilder text = new StringBuilder(key);
            if (context != null) {
                text.append(' ').append(context);
            }
            for (Object[] value : values) {
                Object v = value[1] instanceof Supplier ? ((Supplier<?>) value[1]).get() : value[1];
                text.append(' ').append(value[0]).append('=').append(v);
            }
            if (startTime != null) {
                text.append(" duration_ms=").append(Duration.between(startTime, Instant.now()).toMillis());
            }
            return text.toString();
        }
    }
}
