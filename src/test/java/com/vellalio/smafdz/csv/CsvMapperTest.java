/*
 * Parses small CSV texts into LevelConfig rows with CsvMapper and checks where each cell lands and
 * which cells make parsing fail.
 */
package com.vellalio.smafdz.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.game.data.LevelConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** The tables are read by column letter, one row a line, empty cells left unset. */
public class CsvMapperTest {
    /**
     * Encodes the text as UTF-8 bytes to give parse an input stream.
     */
    private static List<LevelConfig> read(String text) throws Exception {
        return new CsvMapper<>(LevelConfig.class).parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void cellsGoToTheirColumnsAndEmptyOnesStayUnset() throws Exception {
        // The first row ends in CRLF and the second in LF, and both come back as rows; the leading
        // comma leaves column A empty.
        List<LevelConfig> levels = read(",TOWER,1,B:C,A,F_20,G,comboT=5\r\n,BOX,4,,A,,,,env=box1.json\n");
        assertEquals(2, levels.size());
        LevelConfig tower = levels.get(0), box = levels.get(1);
        assertEquals(LevelConfig.UnitType.TOWER, tower.getType());
        assertEquals(1, tower.getCount());
        assertEquals("B:C", tower.getTag());
        assertEquals("F_20", tower.getStarTag(1));
        assertEquals(5, tower.getTriggerInt("comboT", 0));
        assertEquals(LevelConfig.UnitType.BOX, box.getType());
        assertNull(box.getTag());
        assertEquals("box1.json", box.getTriggerString("env", null));
    }

    @Test
    public void aCellOfTheWrongKindIsRefused() {
        assertThrows(CsvException.class, () -> read(",TOWER,one\n"));
        // A count that isn't a number fails with CsvException, and an unknown type name fails with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> read(",SHIP,1\n"));
    }
}
