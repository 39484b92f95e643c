package io.casper.android.api.response.model;

import com.google.gson.Gson;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The fonts list's rules: sorted by name ignoring case, and a downloaded file is the listed font
 * of the same name (so the fonts screen shows it once).
 */
public class FontEntryTest {

    @Test
    public void sortsByNameAndMatchesDownloadsByName() {
        // A case-sensitive sort would put "C" before "a" and "b". Ignoring case gives a, b, C.
        List<FontEntry> fonts = new ArrayList<>(Arrays.asList(font("b"), font("C"), font("a")));
        Collections.sort(fonts);
        assertEquals("a", fonts.get(0).getName());
        assertEquals("C", fonts.get(2).getName());

        // A downloaded file equals the listed font of the same name, across the two types. Case
        // counts, so "B" is not "b".
        assertTrue(fonts.contains(new DownloadedFile("b", new File("b.ttf"))));
        assertFalse(fonts.contains(new DownloadedFile("B", new File("B.ttf"))));
    }

    private static FontEntry font(String name) {
        // Each font is built through Gson from JSON of the same shape the fonts list is read from.
        return new Gson().fromJson("{\"name\":\"" + name + "\",\"download\":\"x\"}", FontEntry.class);
    }
}
