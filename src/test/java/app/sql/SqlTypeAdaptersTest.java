/*
 * Checks that the SQL date and time adapter factories, each registered on its own Gson, write
 * java.sql.Date and java.sql.Time as US-locale text and read that text back. It also checks that
 * JSON null passes through unchanged in both directions. Unparseable text must fail with a
 * JsonSyntaxException that quotes the text, names the SQL type and gives the JSON path.
 */
package app.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class SqlTypeAdaptersTest {
    @BeforeClass
    public static void englishMonthsAndMarkers() {
        // The expected strings hold English month names and AM/PM markers, so the default locale
        // is fixed before any test builds its formats.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void datesAndTimesRoundTrip() {
        Gson dates = new GsonBuilder().registerTypeAdapterFactory(SqlDateTypeAdapter.FACTORY).create();
        Gson times = new GsonBuilder().registerTypeAdapterFactory(SqlTimeTypeAdapter.FACTORY).create();

        java.sql.Date date = java.sql.Date.valueOf("2024-03-07");
        assertEquals("\"Mar 7, 2024\"", dates.toJson(date));
        assertEquals(date, dates.fromJson("\"Mar 7, 2024\"", java.sql.Date.class));

        java.sql.Time time = java.sql.Time.valueOf("13:05:09");
        assertEquals("\"01:05:09 PM\"", times.toJson(time));
        // Compared by text, so only the hours, minutes and seconds read back from "01:05:09 PM"
        // have to match 13:05:09.
        assertEquals(time.toString(), times.fromJson("\"01:05:09 PM\"", java.sql.Time.class).toString());

        assertNull(dates.fromJson("null", java.sql.Date.class));
        assertNull(times.fromJson("null", java.sql.Time.class));
        assertEquals("null", dates.toJson(null, java.sql.Date.class));
    }

    @Test
    public void badTextFailsNamingTextAndPath() {
        Gson dates = new GsonBuilder().registerTypeAdapterFactory(SqlDateTypeAdapter.FACTORY).create();
        Gson times = new GsonBuilder().registerTypeAdapterFactory(SqlTimeTypeAdapter.FACTORY).create();
        try {
            // Wrapping the bad value in an array puts it at path $[0], and the message must report
            // that path.
            dates.fromJson("[\"soon\"]", java.sql.Date[].class);
            fail();
        } catch (JsonSyntaxException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'soon' as SQL Date; at path $[0]"));
        }
        try {
            times.fromJson("\"25 o'clock\"", java.sql.Time.class);
            fail();
        } catch (JsonSyntaxException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("'25 o'clock' as SQL Time; at path $"));
        }
    }
}
