/*
 * Adapts an injected Path provider into a File provider, converting the supplied path on each
 * call.
 */
package org.dravavex.server.inject.provider;

import com.google.inject.Provider;

import java.io.File;
import java.nio.file.Path;

public abstract class PathAsFileProvider implements Provider<File> {

    protected Provider<Path> path;

    @Override
    public File get() {
        return path.get().toFile();
    }
}
