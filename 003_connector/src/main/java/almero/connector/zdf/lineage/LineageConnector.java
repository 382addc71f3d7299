/*
 * Collects data process items from JSON files found by a FileFinder, parsing each file as a
 * LineageRoot. A sync scans every file, converts each lineage entry into a SourceProcess through
 * ZdfConverter, and returns the collected list. Files that fail to parse are logged and skipped.
 */
package almero.connector.zdf.lineage;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.json.JsonMapper;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.jdk.JCustomItemCollect;
import almero.connector.source.SourceItem;
import almero.connector.source.SourceProcess;
import almero.connector.zdf.FileFinder;
import almero.connector.zdf.ZdfConverter;
import almero.connector.zdf.model.FileRef;
import almero.connector.zdf.model.LineageRoot;

public class LineageConnector extends JCustomItemCollect {

    private static final SimpleLogger log = SimpleLogger.of(LineageConnector.class);


    @NotNull
    private final FileFinder fileFinder;

    private final String connectionCode;


    public LineageConnector(@NotNull FileFinder fileFinder, String connectionCode) {
        this.fileFinder = fileFinder;
        this.connectionCode = connectionCode;
    }

    @Override
    public void close() {
        fileFinder.close();
    }

    @Override
    public Iterator<SourceItem> doSync() {
        final TracingContext ctx = TracingContext.synchronize(connectionCode);
        log.entry("zdf_lineage_sync_start").context(ctx).info();
        // Files are handled in the order the finder returns them. All processes are gathered into
        // a list so the count can be logged before iteration starts.
        final List<SourceItem> dataProcessList = fileFinder.findAlmeroFiles(ctx)
                .stream()
                .flatMap(path -> toDataProcessStream(ctx, path))
                .collect(Collectors.toList());
        log.entry("zdf_lineage_sync_success")
                .context(ctx)
                .with("item_count", dataProcessList.size())
                .info();
        return dataProcessList.iterator();
    }

    /**
     * Yields nothing for a null parse or a read failure. Conversions that return null are dropped,
     * so the stream holds only converted processes, each tied to the file it came from.
     */
    private Stream<SourceProcess> toDataProcessStream(TracingContext ctx, final FileRef fileRef) {
        try {
            final LineageRoot lineage = JsonMapper.of().readFromFile(fileRef.getPath(), LineageRoot.class);
            if (lineage == null) {
                return Stream.empty();
            }
            return lineage
                    .getLineage()
                    .stream()
                    .map(dataProcess -> ZdfConverter.processToSourceItem(ctx, dataProcess, fileRef))
                    .filter(Objects::nonNull);
        } catch (Exception e) {
            // Logged quietly with the file reference so that the sync carries on with the
            // remaining files.
            log.entry("zdf_lineage_json_conversion_failed")
                    .context(ctx).with("file_path", fileRef).quiet().error(e);
            return Stream.empty();
        }
    }
}
