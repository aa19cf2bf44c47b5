package app.sql;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import json.JsonMapper;
import json.JsonSyntaxException;
import json.TypeAdapter;
import json.TypeAdapterFactory;

import reflect.TypeToken;

import stream.JsonReader;
import stream.JsonToken;
import stream.JsonWriter;

final class SqlDateTypeAdapter extends TypeAdapter<java.sql.Date> {
    /**
     * Matches only the exact raw type java.sql.Date; subclasses and other types get null, so
     * another factory must handle them.
     */
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(JsonMapper gson, TypeToken<T> type) {
            return type.getRawType() == java.sql.Date.class ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
        }
    };

    /**
     * SimpleDateFormat is not thread-safe, so every use below is synchronized on this adapter.
     * Month names follow the default locale.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateTypeAdapter() {
    }

    @Override
    public java.sql.Date read(JsonReader in) {
        // A JSON null is consumed and mapped to a null date.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String s = in.nextString();
        try {
            synchronized (this) {
                java.util.Date date = format.parse(s);
                return new java.sql.Date(date.getTime());
            }
        } catch (ParseException e) {
            // Bad input fails with the offending text and the reader's path in the message.
            throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Date; at path " + in.getPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, java.sql.Date value) {
        String s;
        if (value == null) {
            out.nullValue();
            return;
        }
        synchronized (this) {
            s = format.format(value);
        }
        out.value(s);
    }
}
