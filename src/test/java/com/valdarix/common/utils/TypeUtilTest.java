package com.valdarix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

public class TypeUtilTest {

    /** The conversion rules its callers rest on (online params, manifest meta-data, MapComparator). */
    @Test
    public void conversionsKeepTheirCallersRules() {
        // ObjectToIntDef: numbers, trimmed numeric strings, else the default (ResponseUtil: "abc" gives -1).
        assertEquals(7, TypeUtil.ObjectToIntDef(7.9d, 30));
        // Surrounding spaces are trimmed before parsing, so " 45 " reads as 45 rather than falling
        // back to 30.
        assertEquals(45, TypeUtil.ObjectToIntDef(" 45 ", 30));
        assertEquals(-1, TypeUtil.ObjectToIntDef("abc", -1));
        // An empty string gets the default, just as null does; it is not read as 0.
        assertEquals(30, TypeUtil.ObjectToIntDef("", 30));
        assertEquals(30, TypeUtil.ObjectToIntDef(null, 30));

        // ObjectToDouble: MapComparator keeps a value as a string only when this throws.
        assertEquals(2.5d, TypeUtil.ObjectToDouble("2.5"), 0d);
        assertEquals(3d, TypeUtil.ObjectToDouble(3), 0d);
        // The throw itself is the signal MapComparator relies on, so this conversion must not
        // swallow it and return a fallback.
        try {
            TypeUtil.ObjectToDouble("level");
            fail("a non-number must throw");
        } catch (NumberFormatException expected) {
        }

        // ObjectToString: meta-data such as DBT_CHANNEL="360" arrives as an Integer; null gives "".
        assertEquals("360", TypeUtil.ObjectToString(Integer.valueOf(360)));
        // Null gives an empty string, never the text "null".
        assertEquals("", TypeUtil.ObjectToString(null));
    }

    /** MapComparator: two empty values are equal either way round; an empty value sorts before a word. */
    @Test
    public void mapComparatorTreatsTwoEmptyValuesAsEqual() {
        MapComparator byName = new MapComparator("name", true, true);
        Map<String, String> none = Collections.singletonMap("name", "");
        Map<String, String> blank = Collections.singletonMap("name", " ");
        Map<String, String> word = Collections.singletonMap("name", "level");
        // A lone space counts as empty, just as "" does, and the result is 0 whichever way round
        // they are passed.
        assertEquals(0, byName.compare(none, blank));
        assertEquals(0, byName.compare(blank, none));
        // The exact values -1 and 1 are checked, not only their signs.
        assertEquals(-1, byName.compare(none, word));
        assertEquals(1, byName.compare(word, none));
    }
}
