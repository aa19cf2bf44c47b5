/*
 * Gson adapter that writes java.sql.Time values as text in the 12-hour pattern hh:mm:ss a with an
 * AM/PM marker and reads such text back; JSON null maps to Java null both ways. The factory
 * supplies it only for that exact type.
 */
package app.sql;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

final class SqlTimeTypeAdapter extends TypeAdapter<java.sql.Time> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // The raw type must match exactly, so subclasses get null and Gson keeps looking; each
            // call builds a new adapter.
            return typeToken.getRawType() == java.sql.Time.class ? (TypeAdapter<T>) new SqlTimeTypeAdapter()
                    : null;
        }
    };

    /**
     * A shared mutable formatter, guarded by synchronizing on this adapter in read and write; the
     * AM/PM text follows the default locale.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeTypeAdapter() {
    }

    @Override
    public java.sql.Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            synchronized (this) {
                // The pattern holds only time-of-day fields, so the date part of the parsed
                // instant is whatever SimpleDateFormat fills in by default.
                java.util.Date date = format.parse(text);
                return new java.sql.Time(date.getTime());
            }
        } catch (ParseException e) {
            // Unparseable text becomes JsonSyntaxException with the text and path of the value
            // just consumed.
            throw new JsonSyntaxException("Failed parsing '" + text + "' as SQL Time; at path " + in.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, java.sql.Time value) throws IOException {
        String text;
        if (value == null) {
            out.nullValue();
            return;
        }
        synchronized (this) {
            text = format.format(value);
        }
        out.value(text);
    }
}
