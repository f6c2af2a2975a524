/*
 * Static helpers that read game data through ResourceLoader and combine the copies each source
 * supplies into one result. JSON text is read whole, stripped of '#' comments and parsed, and
 * loadMergedJsonIgnoring and loadJsonMatching fold several copies together through mergeJson. CSV
 * copies are parsed by CsvParser and combined row by row: by key column in loadCsvMerged, or by
 * replacing rows with the same key in loadCsvPreferring. Both CSV loaders tag each row with
 * rowSourceKey. Every stream handed over by getStreams is closed by readAll once read, and
 * loadCsvMerged also closes the streams it discards.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.launcher.ModManager;
import com.fs.util.ResourceLoader;
import com.fs.util.container.Pair;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingUtils {
	private static Logger logger = Logger.getLogger(LoadingUtils.class);
	
	/**
	 * Column added to every loaded CSV row, holding "sourceId/originalDir" so each row records
	 * which source supplied it.
	 */
	public static String rowSourceKey = "fs_rowSource";
	
	public static List<String> listResources(String path) throws IOException {
		return ResourceLoader.instance().listNames(path);
	}
	
	/**
	 * Passes true as onlyLoadLowestPriority to ResourceLoader.listNamesIn, while
	 * listResourcesPlain passes false for the same lookup.
	 */
	public static List<String> listResourcesOverridable(String path, String overrides) throws IOException {
		return listResourcesInDir(path, overrides, true);
	}
	
	public static List<String> listResourcesPlain(String path, String dir) throws IOException {
		return listResourcesInDir(path, dir, false);
	}
	
	public static InputStream openResource(String path) throws IOException {
		return ResourceLoader.instance().openStream(path);
	}
	
	public static void releaseResource(String path) {
		ResourceLoader.instance().release(path);
	}
	
	/**
	 * Reads the whole resource as UTF-8 text, then hands it to parseJson with the path as the
	 * label used in error messages.
	 */
	public static JSONObject loadJson(String path) throws IOException, JSONException {
		logger.info("Loading JSON from [" + path + "]");
		return parseJson(path, readResourceText(path));
	}
	
	public static JSONObject loadJsonFromStream(String info, InputStream in) throws IOException, JSONException {
		logger.info("Loading JSON from [" + info + "]");
		return parseJson(info, readStreamText(in));
	}

	/**
	 * Accepts JSON with '#' line comments by removing them before parsing; any JSONException is
	 * rethrown with the info label on its first line so the failing source can be identified.
	 */
	public static JSONObject parseJson(String info, String json) throws IOException, JSONException {
		try {
			JSONObject res;
			StringBuffer sb;
			int i;
			char c;
			boolean ignore;

			// strip '#' comments up to the end of the line and drop '\r'
			sb = new StringBuffer();
			ignore = false;
			// A '#' anywhere on a line drops everything after it up to the newline, and each
			// newline resets that. For example "a: 1 # note\r\n" becomes "a: 1\n"; '\r' is dropped
			// and '\n' is kept.
			for (i = 0; i < json.length(); i++) {
				c = json.charAt(i);
				if (c == '\n' || c == '\r') {
					ignore = false;
					if (c == '\n')
						sb.append('\n');
					continue;
				}
				if (c == '#')
					ignore = true;
				if (!ignore)
					sb.append(c);
			}

			res = new JSONObject(sb.toString());
			return res;
		} catch (JSONException ex) {
			throw new JSONException(info + "\n" + ex.getMessage());
		}
	}

	public static String readResourceText(String path) throws IOException {
		return readAll(openResource(path));
	}
	
	public static String readStreamText(InputStream in) throws IOException {
		return readAll(in);
	}
	
	/**
	 * Writes the string as UTF-8 and refuses an existing file unless allowOverwrite is set. A
	 * directory path is always refused, because it exists and, when overwrite is allowed, the
	 * isDirectory check catches it.
	 */
	public static void writeFile(String data, String path, boolean allowOverwrite) throws IOException {
		File f = new File(path);
		if (f.exists() && !allowOverwrite)
			throw new RuntimeException(String.format("Can't save to %s, file exists", path));
		if (f.isDirectory())
			throw new RuntimeException(String.format("Can't save to %s, file is directory", path));
		
		// Creates missing parent directories so writing to a new nested path does not fail; a bare
		// file name has no parent and skips this.
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		
		BufferedOutputStream bOut = new BufferedOutputStream(new FileOutputStream(f));
		try {
			bOut.write(data.getBytes("UTF-8"));
		} finally {
			bOut.flush();
			bOut.close();
		}
	}
	
	/**
	 * Copies the stream in 1 MB chunks into memory, decodes it as UTF-8 and removes every '\r'.
	 * The finally block closes the stream, so callers must not use it afterwards.
	 */
	public static String readAll(InputStream in) throws IOException {
		byte[] b = new byte[1048576];// 1MB
		int read;
		StringBuffer sb;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		
		sb = new StringBuffer();
		try {
			while ((read = in.read(b)) != -1) {
				bytes.write(b, 0, read);
			}
			sb.append(bytes.toString("UTF-8"));
			return sb.toString().replaceAll("\\r", "");
		} catch (UnsupportedEncodingException ex) {
			return sb.toString().replaceAll("\\r", "");
		} finally {
			in.close();
		}
	}
	
	public static String readWithoutAnnotations(String path) throws IOException {
		String[] s;
		StringBuffer res;
		
		s = readResourceText(path).replaceAll("\\r", "").split("\n");
		res = new StringBuffer();
		for (String line : s) {
			if (line.contains("@SuppressWarnings"))
				res.append("\n");
			else if (line.contains("@Override"))
				res.append("\n");
			else res.append(line + "\n");
		}
		return res.toString();
	}
	
	public static JSONArray loadCsv(String path, String originalDir) throws IOException, JSONException {
		return loadCsvWithFlag(path, originalDir, false);
	}
	
	/**
	 * A null path gives an empty key list, which makes loadCsvMerged keep every row from every
	 * source with no duplicate checks.
	 */
	public static JSONArray loadCsvWithFlag(String path, String originalDir, boolean onlyLoadLowestPriority) throws IOException, JSONException {
		List<String> keys;
		
		keys = new ArrayList<String>();
		if (path != null)
			keys.add(path);
		return loadCsvMerged(keys, originalDir, onlyLoadLowestPriority);
	}
	
	/**
	 * Merges every copy of one CSV that getStreams returns, in list order. With key columns, the
	 * first source to supply a key wins and later rows with that key are skipped. A key repeated
	 * inside one file throws.
	 */
	public static JSONArray loadCsvMerged(List<String> keyColumns, String originalDir, boolean onlyLoadLowestPriority) throws IOException, JSONException {
		List<Pair<ResourceLoader.ResourceEntry, InputStream>> strs, strs2;
		ResourceLoader.ResourceEntry entry;
		InputStream in;
		List<JSONObject> objects;
		JSONObject object;
		JSONArray stream;
		Set<String> keySet, rowKeySet;
		String keyValue;
		boolean ignoreMe;
		int insertIndex;
		
		strs = ResourceLoader.instance().getStreams(originalDir);
		// Copy of the full list, kept because strs may be cleared below and the other streams
		// still need closing.
		strs2 = new ArrayList<Pair<ResourceLoader.ResourceEntry, InputStream>>(strs);
		// if a mod fully overrides this file, only use its entry and close the other streams
		for (Pair<ResourceLoader.ResourceEntry, InputStream> pair : strs) {
			if (!pair.one.isMod || pair.one.modSpec == null)
				continue;
			if (!((ModManager.ModSpec)pair.one.modSpec).getFullOverrides().contains(originalDir))
				continue;
			for (Pair<ResourceLoader.ResourceEntry, InputStream> pair2 : strs2) {
				if (pair2.two == pair.two)
					continue;
				// Streams other than the overriding one are closed here because they will never
				// reach readAll.
				pair2.two.close();
			}
			strs.clear();
			strs.add(pair);
			break;
		}
		objects = new ArrayList<JSONObject>();
		keySet = new HashSet<String>();
		for (Pair<ResourceLoader.ResourceEntry, InputStream> pair : strs) {
			entry = pair.one;
			in = pair.two;
			String str;
			rowKeySet = new HashSet<String>();
			logger.info("Loading CSV data from [" + pair.one.sourceType + ": " + pair.one.sourceId + "]");
			stream = CsvParser.parse(readAll(in));
			// Rows are normally appended. With onlyLoadLowestPriority, the last source in the list
			// inserts its rows at the front instead, still in their own file order.
			insertIndex = objects.size();	// insert after the rows loaded so far
			if (onlyLoadLowestPriority) {
				if (strs.indexOf(pair) == strs.size() - 1)
					insertIndex = 0;
			}
			for (int i = 0; i < stream.length(); i++) {
				object = stream.getJSONObject(i);
				if (keyColumns.isEmpty()) {
					object.put(rowSourceKey, entry.sourceId + "/" + originalDir);
					objects.add(insertIndex, object);
					insertIndex++;
				} else {
					ignoreMe = true;
					keyValue = "";
					// The key joins all key columns with " | ", for example columns id and hull
					// giving "wasp | frigate | ". A row is skipped only when every key column is
					// empty.
					for (String k : keyColumns) {
						str = object.getString(k);
						keyValue += str + " | ";
						ignoreMe &= str.isEmpty();
					}
					// an empty key means an empty row; skip it
					if (ignoreMe)
						continue;
					// duplicate rows in the same csv are not allowed
					if (rowKeySet.contains(keyValue))
						throw new RuntimeException("Duplicate key [" + keyValue + "] while loading [" + originalDir + " from [" + pair.one.sourceId + "]");
					rowKeySet.add(keyValue);
					// rows whose key was already loaded from an earlier csv are skipped
					if (!keySet.contains(keyValue)) {
						keySet.add(keyValue);
						object.put(rowSourceKey, entry.sourceId + "/" + originalDir);
						objects.add(insertIndex, object);
						insertIndex++;
					}
				}
			}
		}
		
		JSONArray res = new JSONArray();
		for (JSONObject obj : objects) {
			res.put(obj);
		}
		return res;
	}
	
	public static JSONObject loadMergedJson(String originalDir) throws IOException, JSONException {
		return loadMergedJsonIgnoring(originalDir, null);
	}
	
	/**
	 * Builds one JSON object from every copy of a file. A mod listing the path as a full override
	 * is returned alone. Otherwise the first non-mod copy is the base and every remaining copy is
	 * merged into it in list order. The ignore set is applied only to mod copies.
	 */
	public static JSONObject loadMergedJsonIgnoring(String originalDir, Set<String> ignore) throws IOException, JSONException {
		List<Pair<ResourceLoader.ResourceEntry, InputStream>> strs;
		JSONObject res, next;
		ResourceLoader.ResourceEntry entry;
		InputStream in;
		final boolean debug = false;
		
		if (debug) {
			logger.info("JSON LOADING DEBUG");
			logger.info("PATH: " + originalDir);
		}
		strs = ResourceLoader.instance().getStreams(originalDir);
		// is there a full override? just use that
		for (Pair<ResourceLoader.ResourceEntry, InputStream> pair : strs) {
			if (!pair.one.isMod || pair.one.modSpec == null)
				continue;
			ModManager.ModSpec spec = (ModManager.ModSpec)pair.one.modSpec;
			// The path is tried as given and with either separator style, so a full-override entry
			// written with '/' or '\\' both match.
			if (spec.getFullOverrides().contains(originalDir)
					|| spec.getFullOverrides().contains(originalDir.replaceAll("\\\\", "/"))
					|| spec.getFullOverrides().contains(originalDir.replaceAll("/", "\\\\"))
					) {
				
				res = loadJsonFromStream(pair.one.sourceType + ": " + pair.one.sourceId + " (" + originalDir + ")", 
						pair.two);
				if (debug) {
					logger.info("Loaded override result:");
					logger.info(res.toString(2));
				}
				return res;
			}
		}
		
		
		res = new JSONObject();
		// Removing the base copy is safe only because the loop breaks at once. It also keeps the
		// base from being merged into itself below; without a non-mod copy, merging starts from an
		// empty object.
		for (Pair<ResourceLoader.ResourceEntry, InputStream> pair : strs) {
			if (!pair.one.isMod) {
				strs.remove(pair);
				in = pair.two;
				res = loadJsonFromStream(pair.one.sourceType + ": " + pair.one.sourceId + " (" + originalDir + ")", 
						in);
				break;
			}
		}
		if (debug) {
			logger.info("Loaded master:");
			logger.info(res.toString(2));
		}
		
		for (Pair<ResourceLoader.ResourceEntry, InputStream> pair : strs) {
			entry = pair.one;
			in = pair.two;
			next = loadJsonFromStream(pair.one.sourceType + ": " + pair.one.sourceId + " (" + originalDir + ")", 
					in);
			if (debug) {
				logger.info("Merging master with:");
				logger.info(next.toString(2));
			}
			mergeJson(res, next, entry.isMod ? ignore : null);
		}
		if (debug) {
			logger.info("Merged result:");
			logger.info(res.toString(2));
		}
		
		return res;
	}
	
	/**
	 * Merges src into dst in place, taking keys in sorted order so results and errors are
	 * reproducible. Arrays are appended to, objects are merged recursively with the same ignore
	 * set, and anything else overwrites. A key that is an array in one and not in the other, or an
	 * object in one and not in the other, throws.
	 */
	private static void mergeJson(JSONObject dst, JSONObject src, Set<String> ignore) throws JSONException {
		Iterator<String> i;
		String key;
		
		i = new TreeSet<String>(src.keySet()).iterator();
		while (i.hasNext()) {
			key = i.next();
			
			if (ignore != null && ignore.contains(key))
				continue;
			
			if (src.optJSONArray(key) != null) {
				if (dst.has(key) && dst.optJSONArray(key) == null) {
					throw new RuntimeException(String.format("Value for key %s must be a JSON array", key));
				}
				if (!dst.has(key)) {
					dst.put(key, new JSONArray());
				}
				
				
				JSONArray srcArray = src.getJSONArray(key);
				if (srcArray.length() > 0) {
					JSONArray dstArray = dst.getJSONArray(key);
					
					// 4-element color/button arrays and music_ arrays are replaced
					// instead of appended to
					if ((dstArray.length() == 4 && 
							(key.toLowerCase().contains("color") || key.toLowerCase().contains("button")))
							|| key.toLowerCase().startsWith("music_")) {					
						while (dstArray.length() > 0) {
							dstArray.remove(0);
						}
					}
					
					for (int j = 0; j < srcArray.length(); j++) {
						dstArray.put(srcArray.get(j));
					}
				} else {
					// A source array of length 0 is how a later copy clears a list entirely.
					dst.put(key, new JSONArray());	// wipe out the array completely
				}
			} else if (src.optJSONObject(key) != null) {
				if (dst.has(key) && dst.optJSONObject(key) == null) {
					throw new RuntimeException(String.format("Value for key %s must be a JSON object", key));
				}
				if (!dst.has(key)) {
					dst.put(key, new JSONObject());
				}
				mergeJson(dst.getJSONObject(key), src.getJSONObject(key), ignore);
			} else dst.put(key, src.optString(key));
		}
	}
	
	public static Color getColor(JSONObject json, String key) throws JSONException {
		return FieldSerializer.getColor(json, key);
	}
	
	/**
	 * Any run of "\n" or "\r\n" becomes one "\n", for example "a\r\n\r\nb" gives "a\nb".
	 */
	public static String collapseNewlines(String s) {
		s = s.replaceAll("((\n)|(\r\n))+", "\n");
		return s;
	}
	
	public static List<String> listResourcesInDir(String dir, String subDir, boolean onlyLoadLowestPriority) throws IOException {
		return ResourceLoader.instance().listNamesIn(dir, subDir, onlyLoadLowestPriority);
	}
	
	
	// Return all entries that are in the given folder, and have the given extension
	public static List<String> listJarEntries(String jarFile, String folder, String extension) throws IOException {
		List<String> results;
		JarFile jar;
		JarEntry entry;
		Enumeration<JarEntry> en;
		String name;
		
		results = new ArrayList<String>();
		
		// When the jar is absent but ../starfarer.res/res exists, an empty list is returned
		// instead of throwing.
		if (!new File(jarFile).exists()) {
			if (new File("../starfarer.res/res").exists())
				return results;
			throw new RuntimeException("[" + jarFile + "] not found!!!");
		}
		
		jar = new JarFile(jarFile);
		en = jar.entries();
		while (en.hasMoreElements()) {
			entry = en.nextElement();
			name = entry.getName();
			
			String dirname;
			// Only entries directly inside folder match; an entry in a subfolder has a longer
			// dirname and fails the equals check.
			if (name.lastIndexOf("/") == -1) {
				dirname = "";
			} else {
				dirname = name.substring(0, name.lastIndexOf("/"));
			}
			
			if (dirname.equals(folder)
					&& name.endsWith(extension)) {
				results.add(name);
			}
		}
		jar.close();
		
		return results;
	}
	
	/**
	 * Loads the first source whose sourceId contains preferred, keeping all its rows. Rows from
	 * every other source then replace rows with the same key value, in list order.
	 */
	public static JSONArray loadCsvPreferring(String key, String originalDir, String preferred) throws IOException, JSONException {
		List<Pair<ResourceLoader.ResourceEntry, InputStream>> strs;
		ResourceLoader.ResourceEntry entry;
		InputStream in;
		List<JSONObject> objects;
		JSONObject object;
		JSONArray stream;
		String keyValue;
		
		strs = ResourceLoader.instance().getStreams(originalDir);
		objects = new ArrayList<JSONObject>();
		// load preferred first,
		for (Pair<ResourceLoader.ResourceEntry, InputStream> pair : strs) {
			// Removing from strs inside the loop is followed by break, so iteration never
			// continues over the changed list.
			if (pair.one.sourceId == null)
				continue;
			if (!pair.one.sourceId.contains(preferred))
				continue;
			
			strs.remove(pair);			
			entry = pair.one;
			in = pair.two;
			
			logger.info("Loading CSV data from [" + pair.one.sourceType + ": " + pair.one.sourceId + "]");
			stream = CsvParser.parse(readAll(in));
			for (int i = 0; i < stream.length(); i++) {
				object = stream.getJSONObject(i);
				object.put(rowSourceKey, entry.sourceId + "/" + originalDir);
				objects.add(object);
			}
			break;
		}
		// ...then other data can override those entries
		for (Pair<ResourceLoader.ResourceEntry, InputStream> pair : strs) {
			entry = pair.one;
			in = pair.two;
			logger.info("Loading CSV data from [" + pair.one.sourceType + ": " + pair.one.sourceId + "]");
			stream = CsvParser.parse(readAll(in));
			for (int i = 0; i < stream.length(); i++) {
				object = stream.getJSONObject(i);
				object.put(rowSourceKey, entry.sourceId + "/" + originalDir);
				keyValue = object.getString(key);
				// drop an earlier row with the same key
				for (JSONObject o2 : objects) {
					if (keyValue.equals(o2.getString(key))) {
						objects.remove(o2);
						break;
					}
				}
				objects.add(object);
			}
		}
		
		JSONArray res = new JSONArray();
		for (JSONObject obj : objects) {
			res.put(obj);
		}
		return res;
	}
	
	/**
	 * Uses the first source whose sourceId contains preferred as the base, or an empty object when
	 * none matches. Every other copy is then merged in with no ignore set and no full-override
	 * check.
	 */
	public static JSONObject loadJsonMatching(String originalDir, String preferred) throws IOException, JSONException {
		List<Pair<ResourceLoader.ResourceEntry, InputStream>> strs;
		JSONObject res, next;
		ResourceLoader.ResourceEntry entry;
		InputStream in;		
		
		res = new JSONObject();
		
		strs = ResourceLoader.instance().getStreams(originalDir);
		// load the preferred source first
		for (Pair<ResourceLoader.ResourceEntry, InputStream> pair : strs) {
			if (pair.one.sourceId == null)
				continue;
			if (!pair.one.sourceId.contains(preferred))
				continue;
			
			strs.remove(pair);
			in = pair.two;
			res = loadJsonFromStream(pair.one.sourceType + ": " + pair.one.sourceId + " (" + originalDir + ")", 
						in);
			break;
		}
		
		for (Pair<ResourceLoader.ResourceEntry, InputStream> pair : strs) {
			entry = pair.one;
			in = pair.two;
			next = loadJsonFromStream(pair.one.sourceType + ": " + pair.one.sourceId + " (" + originalDir + ")", 
					in);
			mergeJson(res, next, null);
		}
		
		return res;
	}
}
