/*
 * Checks FormulaNameTable.localize, which maps a language code and a function name to that
 * language's spelling.
 */
package app.formula.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FormulaNameTableTest {

    @Test
    public void localizesThroughTheTable() {
        assertEquals("SOMME", FormulaNameTable.localize("fr", "sum"));
        // Case does not matter in either argument: "DE" and "VLookup" still match.
        assertEquals("SVERWEIS", FormulaNameTable.localize("DE", "VLookup"));
        // The stored value is returned as is, tab included.
        assertEquals("BAR\tINDICAR.BARRA", FormulaNameTable.localize("es", "get"));
        // null comes back both for a language the table lacks and for an unknown function name.
        assertNull(FormulaNameTable.localize("it", "sum"));
        assertNull(FormulaNameTable.localize("en", "nosuchfunction"));
    }

    @Test
    public void rowsCarryTheirOwnKeyAndSpelling() {
        // Keys that share a prefix, such as varp and varpa, each return their own spelling.
        assertEquals("VAR.P", FormulaNameTable.localize("fr", "varp"));
        assertEquals("VAR.PA", FormulaNameTable.localize("fr", "varpa"));
        assertEquals("STDEVA", FormulaNameTable.localize("en", "stdeva"));
        assertEquals("STDEVPA", FormulaNameTable.localize("en", "stdevpa"));
    }
}
