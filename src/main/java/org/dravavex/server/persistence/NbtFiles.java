/*
 * Reads and writes gzip-compressed NBT whose root tag must be a compound. readCompressed opens a
 * file through a gzip NBT reader and throws an IOException for any other root type.
 * encodeCompressed serializes a compound into an in-memory byte array, not a file, so the caller
 * decides where the bytes are stored.
 */
package org.dravavex.server.persistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.dravavex.nbt.NBTInputStream;
import org.dravavex.nbt.NBTOutputStream;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtUtils;

/**
 * Utilities for gzip-compressed NBT persistence files.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NbtFiles {

    public static NbtMap readCompressed(Path path) throws IOException {
        try (InputStream file = Files.newInputStream(path);
             NBTInputStream input = NbtUtils.createGZIPReader(file)) {
            // Only the first root tag is read; a root of any other tag type falls through to the
            // exception.
            if (input.readTag() instanceof NbtMap data) {
                return data;
            }
            throw new IOException("Stored NBT must contain a compound: " + path);
        }
    }

    public static byte[] encodeCompressed(NbtMap data) throws IOException {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            // The inner try closes the NBT writer before toByteArray, so the gzip trailer is
            // flushed into the buffer and the returned bytes form a complete stream.
            try (NBTOutputStream output = NbtUtils.createGZIPWriter(bytes)) {
                output.writeTag(data);
            }
            return bytes.toByteArray();
        }
    }
}
