package com.garrotia.projectx.dungeon.server.logic;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Runs the relative power table tool and reads its table back.
 */
public class StatusConditionLogicTest
{
    @Test
    public void printsRelativePowerTable ()
        throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The old stream is put back in finally, so a failing tool can't leave later tests writing
        // into the buffer.
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            StatusConditionLogic.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Trimmed, and split on both \n and \r\n, so the count doesn't depend on the line
        // separator.
        String[] lines = out.toString("UTF-8").trim().split("\\r?\\n");

        // a header of resists -100..300, then one row for each power 0..300, in steps of 10
        assertEquals(32, lines.length);
        String[] header = lines[0].split(", ");
        // (300 - (-100)) / 10 + 1 = 41 resist columns after the power column.
        assertEquals(42, header.length);
        assertEquals("-100", header[1]);
        assertEquals("300", header[41]);

        // the row for power 100: its resist columns (index = resist / 10 + 11) give the gap
        String[] row = lines[11].split(", ");
        assertEquals("100", row[0]);
        assertEquals("100", row[11]); // resist 0: a gap of 100 or more is full power
        assertEquals("80", row[13]); // resist 20: a gap of 80 is on the upper slope
        assertEquals("50", row[16]); // resist 50: the two slopes meet at a gap of 50
        assertEquals("25", row[21]); // resist 100: no gap
        assertEquals("0", row[26]); // resist 150: a gap of -50 or less is no power
        assertEquals("0", row[41]);
    }
}
