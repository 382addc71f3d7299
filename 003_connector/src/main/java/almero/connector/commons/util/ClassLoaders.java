/*
 * A connector runs in its own plug-in class loader, while libraries that look classes up through
 * the thread's context class loader (Jackson modules, HTTP clients) would see the host's one.
 * fixContextClassLoader runs the given code with the connector's class loader as context class
 * loader and puts the previous one back afterwards.
 */
package almero.connector.commons.util;

import java.util.function.Supplier;

public final class ClassLoaders {

    private ClassLoaders() {
    }

    public static <T> T fixContextClassLoader(Supplier<T> supplier) {
        final Thread thread = Thread.currentThread();
        final ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(ClassLoaders.class.getClassLoader());
        try {
            return supplier.get();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
