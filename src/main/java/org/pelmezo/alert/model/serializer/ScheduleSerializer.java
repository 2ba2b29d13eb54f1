/*
 * Declares the contract for writing a Schedule to a Writer and for reading one from a Reader or an
 * InputStream.
 */
package org.pelmezo.alert.model.serializer;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import org.pelmezo.alert.model.Schedule;

/**
 * Serializes and deserializes a schedule for a specific file format.
 * 
 */
public interface ScheduleSerializer {

    void serialize(Writer out, Schedule schedule) throws IOException;

    Schedule deserialize(Reader reader) throws IOException;

    /**
     * The Context lets implementations resolve app resources while reading.
     */
    Schedule deserialize(InputStream in, Context context) throws IOException;
}
