/*
 * Converts Schedule objects to and from JSON through one Gson instance that maps fields by
 * reflection. The stream overload wraps the bytes in a reader and delegates to the reader
 * overload.
 */
package org.pelmezo.alert.model.serializer;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

import org.pelmezo.alert.model.Schedule;

/**
 * Serializes & deserializes Schedule objects using the JSON format.
 *
 */
public class JsonScheduleSerializer implements ScheduleSerializer {

    private final Gson gson = new Gson();

    @Override
    public void serialize(final Writer out, final Schedule schedule) throws IOException {
        out.write(gson.toJson(schedule));
        // Flushes so the text reaches the underlying stream; closing the writer is left to the
        // caller.
        out.flush();
    }

    @Override
    public Schedule deserialize(final Reader reader) throws IOException {
        return gson.fromJson(reader, Schedule.class);
    }

    @Override
    public Schedule deserialize(final InputStream inputStream, final Context context)
            throws IOException {
        // Bytes are decoded with the platform default charset; the context goes unused here.
        final Reader reader = new InputStreamReader(inputStream);
        return deserialize(reader);
    }
}
