/*
 * Resolves one zeepath to the items extracted for it: the parser turns the path into a value (e.g.
 * the descriptor found under it), the filter decides whether that value can be processed, and the
 * processor builds the items. A value the filter refuses gives the default result (empty unless
 * set). The key names the log entries written.
 */
package almero.connector.commons.zeepath;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.source.ZeePath;

/**
 * Built only as builder(key).parser(...), then an optional filter, then processor, then an
 * optional defaultResult, then build(); process keeps no per-call state, so it can run for many
 * paths.
 */
public final class ZeePathProcessor<T, R> {
    private static final SimpleLogger log = SimpleLogger.of(ZeePathProcessor.class);

    private final String key;
    private final Function<ZeePath, T> parser;
    private final Predicate<? super T> filter;
    private final Function<? super T, ? extends List<R>> processor;
    /**
     * Called anew on every refused value; the default List::of gives an immutable empty list, so
     * callers must not add to it.
     */
    private final Supplier<? extends List<R>> defaultResult;

    private ZeePathProcessor(Stage<T, R> stage) {
        this.key = stage.key;
        this.parser = stage.parser;
        this.filter = stage.filter;
        this.processor = stage.processor;
        this.defaultResult = stage.defaultResult;
    }

    public static Builder builder(String key) {
        return new Builder(key);
    }

    public List<R> process(TracingContext ctx, ZeePath path) {
        try {
            T value = parser.apply(path);
            // With the default filter every parsed value, null included, goes on to the processor.
            if (!filter.test(value)) {
                log.entry(key + "_not_found").context(ctx).with("path", path).warn();
                return defaultResult.get();
            }
            List<R> result = processor.apply(value);
            // A null list from the processor fails here on size() and is then logged as a failure.
            log.entry(key + "_success").context(ctx).with("item_count", result.size()).info();
            return result;
        } catch (RuntimeException e) {
            log.entry(key + "_failure").context(ctx).with("path", path).error(e);
            throw e;
        }
    }

    public static final class Builder {
        private final String key;

        private Builder(String key) {
            this.key = key;
        }

        /**
         * Fixes the parsed type T; the result type stays Object until processor replaces the
         * stage.
         */
        public <T> Stage<T, Object> parser(Function<ZeePath, T> parser) {
            Stage<T, Object> stage = new Stage<>(key);
            stage.parser = parser;
            return stage;
        }
    }

    public static final class Stage<T, R> {
        private final String key;
        private Function<ZeePath, T> parser;
        private Predicate<? super T> filter = value -> true;
        private Function<? super T, ? extends List<R>> processor;
        private Supplier<? extends List<R>> defaultResult = List::of;

        private Stage(String key) {
            this.key = key;
        }

        public Stage<T, R> filter(Predicate<? super T> filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Returns a new stage that copies key, parser and filter but not defaultResult, so a
         * defaultResult set earlier falls back to List::of; set it after this call.
         */
        public <S> Stage<T, S> processor(Function<? super T, ? extends List<S>> processor) {
            Stage<T, S> stage = new Stage<>(key);
            stage.parser = parser;
            stage.filter = filter;
            stage.processor = processor;
            return stage;
        }

        public Stage<T, R> defaultResult(Supplier<? extends List<R>> defaultResult) {
            this.defaultResult = defaultResult;
            return this;
        }

        /**
         * The processor copies the stage's fields at this point, so later changes to the stage do
         * not reach it; building before processor leaves processor null, and process then fails.
         */
        public ZeePathProcessor<T, R> build() {
            return new ZeePathProcessor<>(this);
        }
    }
}
