/*
 * Loads and saves a map's NBT root as compressed data, and checks on both paths that the root
 * holds 128×128 pixels, a scale inside MapScale's range and a valid ID hierarchy. Reading rejects
 * any root whose version field is not 2. Writing validates first, then stamps the version onto a
 * rebuilt copy and writes it through AtomicFiles.
 */
package org.dravavex.server.map;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.dravavex.api.map.MapScale;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.persistence.AtomicFiles;
import org.dravavex.server.persistence.NbtFiles;

/**
 * Reads and writes version 2 map data files.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MapDataFiles {
    private static final int DATA_VERSION = 2;

    public static NbtMap read(Path path, long mapId) throws IOException {
        NbtMap root = NbtFiles.readCompressed(path);
        if (root.getInt("version") != DATA_VERSION) {
            throw new IOException("Unsupported map data format: " + path);
        }
        validate(root, mapId);
        return root;
    }

    public static void write(Path path, long mapId, NbtMap root) throws IOException {
        validate(root, mapId);
        // The version is added after validation, so the caller's root does not need it and its own
        // map is left as it was.
        root = root.toBuilder().putInt("version", DATA_VERSION).build();
        AtomicFiles.write(path, NbtFiles.encodeCompressed(root));
    }

    private static void validate(NbtMap root, long mapId) throws IOException {
        int scale = root.getInt("scale");
        int[] pixels = root.getIntArray("pixels");
        long[] hierarchy = root.getLongArray("mapIds");
        if (pixels.length != 128 * 128
                || scale < 0
                || scale >= MapScale.values().length) {
            throw new IOException("Invalid map dimensions or scale");
        }
        // The hierarchy holds one ID per scale from this map's scale upward, so with N scales and
        // scale 1 it must hold N−1 IDs. A valid scale keeps that length at one or more, so
        // hierarchy[0] can be read once the length check passes. The first ID must be this map's
        // own, and all IDs must be non-negative and distinct.
        if (hierarchy.length != MapScale.values().length - scale
                || hierarchy[0] != mapId
                || Arrays.stream(hierarchy).anyMatch(id -> id < 0)
                || Arrays.stream(hierarchy).distinct().count() != hierarchy.length) {
            throw new IOException("Invalid map scale hierarchy");
        }
    }
}
