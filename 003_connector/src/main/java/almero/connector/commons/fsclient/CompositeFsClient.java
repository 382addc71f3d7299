/*
 * FsClient over several file systems: each call goes to the client of the file system its url
 * names. A url of a file system the configuration did not enable is refused.
 */
package almero.connector.commons.fsclient;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import almero.connector.commons.log.TracingContext;

public final class CompositeFsClient implements FsClient {

    /**
     * Keyed by file system name and holding only the names the configuration enabled, so a missing
     * key means the file system is refused.
     */
    private final Map<FsName, FsClient> clients;

    private CompositeFsClient(Map<FsName, FsClient> clients) {
        this.clients = clients;
    }

    public static CompositeFsClient create(CompositeConfig config) {
        final Map<FsName, FsClient> clients = new EnumMap<>(FsName.class);
        // Each enabled name gets a client of its own; FILE is the only FsName, so this is the only
        // case.
        for (FsName fsName : config.enabledFs()) {
            switch (fsName) {
                case FILE:
                    clients.put(fsName, new FileFsClient());
                    break;
            }
        }
        return new CompositeFsClient(clients);
    }

    private FsClient client(FsUrl url) {
        // Routing goes by the url's fsName. For example, a FILE url with enabledFs empty finds no
        // client and throws IllegalArgumentException instead of returning null.
        final FsClient client = clients.get(url.fsName());
        if (client == null) {
            throw new IllegalArgumentException("File system " + url.fsName() + " is not enabled for " + url);
        }
        return client;
    }

    @Override
    public Stream<FsPath> listFiles(TracingContext ctx, FsUrl root) {
        return client(root).listFiles(ctx, root);
    }

    @Override
    public <T> Optional<T> readYamlFile(TracingContext ctx, FsUrl url, Class<T> type) {
        return client(url).readYamlFile(ctx, url, type);
    }

    @Override
    public <T> T readJsonBlob(TracingContext ctx, FsUrl url, Class<T> type) {
        return client(url).readJsonBlob(ctx, url, type);
    }

    @Override
    public void close() {
        // Closes each client that create(...) built, in the EnumMap's order.
        clients.values().forEach(FsClient::close);
    }
}
