/*
 * parse makes one pass over the characters as a small state machine that builds rows of cells. It
 * then pairs every later row with the names in the first row.
 */
package com.fs.starfarer.loading;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses CSV text into one JSON object per row, keyed by the header row, with string values.
 * A quoted cell may hold commas, newlines and doubled quotes; a missing cell is "", and empty
 * lines are skipped.
 */
public class CsvParser {

	public static JSONArray parse(String csv) throws JSONException {
		List<List<String>> lines = new ArrayList<List<String>>();
		List<String> line = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		boolean cellStarted = false;
		
		// Running one step past the end with a made-up '\n' flushes the last row when the text has
		// no final newline.
		for (int i = 0; i <= csv.length(); i++) {
			char c = i < csv.length() ? csv.charAt(i) : '\n';
			if (quoted) {
				if (c != '"') cell.append(c);
				else if (i + 1 < csv.length() && csv.charAt(i + 1) == '"') cell.append(csv.charAt(++i));
				else quoted = false;
			} else if (c == '"') {
				// A quote anywhere in an unquoted cell opens quoting, and the quoted text is added
				// to whatever came before it.
				quoted = true;
				cellStarted = true;
			} else if (c == ',') {
				line.add(cell.toString());
				cell.setLength(0);
				// Set so that a line holding only separators, or only "", is still kept as a row
				// of empty cells.
				cellStarted = true;
			} else if (c == '\n') {
				if (cellStarted || cell.length() > 0) {
					line.add(cell.toString());
					lines.add(line);
				}
				line = new ArrayList<String>();
				cell.setLength(0);
				cellStarted = false;
			} else if (c != '\r') {
				cell.append(c);
			}
		}
		
		JSONArray result = new JSONArray();
		// With no rows the result is an empty array, and a header with no rows after it gives an
		// empty array too.
		if (lines.isEmpty()) return result;
		List<String> header = lines.get(0);
		for (List<String> row : lines.subList(1, lines.size())) {
			JSONObject object = new JSONObject();
			for (int j = 0; j < header.size(); j++) {
				// Cells beyond the header are dropped, and a repeated header name keeps the later
				// column's value.
				object.put(header.get(j), j < row.size() ? row.get(j) : "");
			}
			result.put(object);
		}
		return result;
	}
}
