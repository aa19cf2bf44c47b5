/*
 * Gson adapter that writes java.sql.Date values as text in the pattern MMM d, yyyy and reads such
 * text back, with JSON null mapping to Java null in both directions. The factory hands Gson this
 * adapter only for that exact type.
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

final class SqlDateTypeAdapter extends TypeAdapter<java.sql.Date> {
    /**
     * Builds a fresh adapter per create call; returning null for any other type lets Gson try
     * other factories. Subclasses of java.sql.Date do not match, since the raw type is compared
     * with ==.
     */
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return type.getRawType() == java.sql.Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
        }
    };

    /**
     * SimpleDateFormat keeps mutable state, so each parse and format on it runs under a lock on
     * this adapter; month names follow the default locale.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateTypeAdapter() {
    }

    @Override
    public java.sql.Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            synchronized (this) {
                java.util.Date date = format.parse(text);
                return new java.sql.Date(date.getTime());
            }
        } catch (ParseException e) {
            // Parse failures surface as JsonSyntaxException carrying the text and the JSON path of
            // the value just read.
            throw new JsonSyntaxException("Failed parsing '" + text + "' as SQL Date; at path " + in.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, java.sql.Date value) throws IOException {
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
