/*
 * Keeps a small text file of event records and rewrites it whole on every append: the file is
 * read, lines whose record matches the new one are dropped, and the new line goes last. All public
 * methods lock the instance, so within one store a read never sees a rewrite half done. readAll
 * returns the raw bytes as stored and clear deletes the file; nothing here splits or parses them
 * for the caller.
 */
package com.albetor.sdk.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A file of serialized event records, one a line. A record replaces the stored records of the
 * same event, so each event is kept once, with its latest time.
 */
public final class EventStore {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File file;

    public EventStore(File file) {
        this.file = file;
    }

    public final synchronized void append(String text) {
        // When the builder yields null for the new text, nothing can match it and every stored
        // line is kept, so the text is simply added.
        EventRecord record = new EventRecord.Builder(text).build();
        List<String> lines = new ArrayList<String>();
        byte[] content = read();
        if (content != null) {
            // Empty parts from consecutive newlines are skipped, so blank lines disappear on the
            // next rewrite.
            for (String line : new String(content, UTF8).split("\n")) {
                if (line.length() == 0) {
                    continue;
                }
                EventRecord stored = new EventRecord.Builder(line).build();
                // Lines that cannot be read back are kept as they are.
                if (record != null && stored != null && stored.isSameEvent(record)) {
                    continue;
                }
                lines.add(line);
            }
        }
        // The new text goes last, so the file stays ordered by the last append of each event.
        lines.add(text);

        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(line).append('\n');
        }
        write(out.toString().getBytes(UTF8));
    }

    /**
     * The whole store, or null when it holds nothing.
     */
    public final synchronized byte[] readAll() {
        byte[] content = read();
        return content == null || content.length == 0 ? null : content;
    }

    public final synchronized void clear() {
        file.delete();
    }

    /**
     * Returns null when the file is missing or cannot be read; an existing empty file yields an
     * empty array, which readAll also turns into null.
     */
    private byte[] read() {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void write(byte[] content) {
        OutputStream out = null;
        try {
            // Parent directories are made first so a store whose folder does not exist yet can
            // still be written; the stream then replaces the file's whole content.
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(content);
        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
