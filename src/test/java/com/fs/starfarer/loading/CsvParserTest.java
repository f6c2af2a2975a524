/*
 * Tests CsvParser.parse, which turns CSV text into a JSONArray with one object per data row, keyed
 * by the header cells.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;

public class CsvParserTest {
	
	@Test
	public void quotedCellsKeepCommasNewlinesAndQuotes() throws Exception {
		// The input mixes CRLF and LF endings. It has a quoted cell holding a comma and a newline,
		// a doubled quote standing for one quote, and a blank line. The blank line gives no row,
		// so two rows come back.
		JSONArray rows = CsvParser.parse("id,desc,tags\r\nwolf,\"fast, light\nfrigate\",\"say \"\"hi\"\"\"\n\ngnat,plain\n");
		assertEquals(2, rows.length());
		assertEquals("fast, light\nfrigate", rows.getJSONObject(0).getString("desc"));
		assertEquals("say \"hi\"", rows.getJSONObject(0).getString("tags"));
		assertEquals("plain", rows.getJSONObject(1).getString("desc"));
		// a missing cell reads as empty
		assertEquals("", rows.getJSONObject(1).getString("tags"));
	}
	
	@Test
	public void emptyCellsAndLastLineWithoutNewline() throws Exception {
		// The line ",\n" has both cells empty but still counts as a row, and the final b,2 is read
		// without a trailing newline.
		JSONArray rows = CsvParser.parse("id,value\n,\nb,2");
		assertEquals(2, rows.length());
		assertEquals("", rows.getJSONObject(0).getString("id"));
		assertEquals("2", rows.getJSONObject(1).getString("value"));
	}
}
