/*
 * Resolves resource paths against an ordered list of sources built by load: a file is read from
 * the first source that holds it, while listing runs from the last. The singleton from instance()
 * is made and loaded on its first call, under a lock. Streams from openStream are recorded per
 * path so that release can close them all; streams from getStreams are left to the caller. clear
 * followed by load rebuilds the default sources.
 */
package com.fs.util;

import com.fs.starfarer.launcher.ModManager;
import com.fs.util.container.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * A layered file system over the resource paths, highest priority first: by default each
 * enabled mod's folder, then the core data on the classpath (CORE_PATH). A file in a mod
 * overlays the same file in the core.
 */
public class ResourceLoader {
	private static Logger log = Logger.getLogger(ResourceLoader.class);
	
	/** The path that stands for the core data on the classpath. */
	public static final String CORE_PATH = "classpath:";
	
	/**
	 * One source: the core data when folder is null, else a folder on disk, marked as a mod when a
	 * spec was read from it.
	 */
	public static class ResourceEntry {
		public boolean isMod;
		/** The ModManager.ModSpec of a mod, else null. */
		public Object modSpec;
		public String sourceType;
		public String sourceId;
		private File folder;
	}
	
	private static ResourceLoader instance;
	
	public static synchronized ResourceLoader instance() {
		if (instance == null) {
			instance = new ResourceLoader();
			instance.load();
		}
		return instance;
	}
	
	public static ResourceLoader getInstance() {
		return instance();
	}
	
	private List<String> paths = new ArrayList<String>();
	private List<ResourceEntry> sources = new ArrayList<ResourceEntry>();
	/**
	 * Streams handed out by openStream, keyed by the path asked for; every access locks on this
	 * map.
	 */
	private Map<String, List<InputStream>> opened = new HashMap<String, List<InputStream>>();
	
	public List<String> getPaths() {
		return paths;
	}
	
	public void clear() {
		paths.clear();
		sources.clear();
	}
	
	public void addPath(String path) {
		paths.add(path);
	}
	
	/**
	 * Builds the sources from the paths. With no paths set, they are the enabled mods and then
	 * the core. A folder with a mod_info.json is a mod; a missing folder is skipped.
	 */
	public void load() {
		// Defaults are written into paths, so a second load reuses them rather than adding them
		// again.
		if (paths.isEmpty()) {
			for (ModManager.ModSpec mod : ModManager.getInstance().getEnabledMods()) {
				paths.add(mod.getPath());
			}
			paths.add(CORE_PATH);
		}
		sources.clear();
		for (String path : paths) {
			ResourceEntry entry = new ResourceEntry();
			entry.sourceId = path;
			if (path.equals(CORE_PATH)) {
				entry.sourceType = "core";
			} else {
				entry.folder = new File(path);
				// A skipped folder leaves no entry, so source indices can differ from path
				// indices.
				if (!entry.folder.isDirectory()) {
					log.warn("Resource folder [" + path + "] not found");
					continue;
				}
				// An unreadable mod spec stops the whole load with an unchecked exception, while a
				// null spec just marks a plain folder.
				try {
					entry.modSpec = ModManager.loadSpec(entry.folder);
				} catch (Exception e) {
					throw new RuntimeException("Could not read the mod in [" + path + "]", e);
				}
				entry.isMod = entry.modSpec != null;
				entry.sourceType = entry.isMod ? "mod" : "folder";
			}
			log.info("Resource source [" + entry.sourceType + ": " + path + "]");
			sources.add(entry);
		}
	}
	
	/** The file from the highest priority source that holds it. */
	public InputStream openStream(String path) throws IOException {
		for (ResourceEntry entry : sources) {
			InputStream in = open(entry, path);
			if (in == null) continue;
			synchronized (opened) {
				// A path opened several times collects several streams, all closed by one release
				// call.
				if (!opened.containsKey(path)) opened.put(path, new ArrayList<InputStream>());
				opened.get(path).add(in);
			}
			return in;
		}
		// Reached only when no source holds the file.
		throw new FileNotFoundException("Resource [" + path + "] not found");
	}
	
	/** Closes the streams that openStream gave out for the path. */
	public void release(String path) {
		List<InputStream> streams;
		synchronized (opened) {
			streams = opened.remove(path);
		}
		if (streams == null) return;
		for (InputStream in : streams) {
			try {
				in.close();
			} catch (IOException e) {
				log.warn("Could not close [" + path + "]", e);
			}
		}
	}
	
	/** One stream for each source that holds the file, highest priority first. */
	public List<Pair<ResourceEntry, InputStream>> getStreams(String path) throws IOException {
		List<Pair<ResourceEntry, InputStream>> result = new ArrayList<Pair<ResourceEntry, InputStream>>();
		for (ResourceEntry entry : sources) {
			InputStream in = open(entry, path);
			if (in != null) result.add(new Pair<ResourceEntry, InputStream>(entry, in));
		}
		return result;
	}
	
	/** The paths of the files in the folder, each once. */
	public List<String> listNames(String dir) throws IOException {
		return listNamesIn(dir, "", true);
	}
	
	/**
	 * The paths ("dir/name") of the files in the folder whose names end in the extension, from
	 * the lowest priority source first. With lowestPriorityOnly each path is listed once, else
	 * once for each source that holds it.
	 */
	public List<String> listNamesIn(String dir, String extension, boolean lowestPriorityOnly) throws IOException {
		List<String> result = new ArrayList<String>();
		// The folder name is normalised first: data\config\ becomes data/config, giving paths such
		// as data/config/a.json.
		dir = dir.replace('\\', '/');
		if (dir.endsWith("/")) dir = dir.substring(0, dir.length() - 1);
		// Sources run from the core end to the first mod, so with the flag set a path keeps the
		// place where the lowest priority source lists it; an empty extension matches every name.
		for (int i = sources.size() - 1; i >= 0; i--) {
			for (String name : list(sources.get(i), dir)) {
				if (!name.endsWith(extension)) continue;
				String path = dir + "/" + name;
				if (!lowestPriorityOnly || !result.contains(path)) result.add(path);
			}
		}
		return result;
	}
	
	private InputStream open(ResourceEntry entry, String path) throws IOException {
		// Backslashes become slashes; the core is read through the class loader, whose
		// getResourceAsStream gives null when the resource is absent, and a folder source gives
		// null unless the path names a regular file.
		path = path.replace('\\', '/');
		if (entry.folder == null) {
			return ResourceLoader.class.getClassLoader().getResourceAsStream(path);
		}
		File file = new File(entry.folder, path);
		return file.isFile() ? new FileInputStream(file) : null;
	}
	
	private Set<String> list(ResourceEntry entry, String dir) throws IOException {
		// A sorted set, so names come out in order and once each per source.
		Set<String> names = new TreeSet<String>();
		if (entry.folder != null) {
			listFolder(new File(entry.folder, dir), names);
			return names;
		}
		// the core may lie in several class folders and jars
		Enumeration<URL> urls = ResourceLoader.class.getClassLoader().getResources(dir);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if (url.getProtocol().equals("jar")) {
				JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
				Enumeration<JarEntry> en = jar.entries();
				while (en.hasMoreElements()) {
					String name = en.nextElement().getName();
					// Jar entries cover the whole archive, so only direct children of dir are
					// kept: the prefix is cut off, and anything still holding a slash, or left
					// empty as the folder's own entry, is dropped.
					if (!name.startsWith(dir + "/")) continue;
					name = name.substring(dir.length() + 1);
					if (!name.isEmpty() && name.indexOf('/') == -1) names.add(name);
				}
			} else {
				try {
					listFolder(new File(url.toURI()), names);
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
			}
		}
		return names;
	}
	
	private static void listFolder(File folder, Set<String> names) {
		File[] files = folder.listFiles();
		// listFiles gives null for a missing folder, which then adds nothing; subfolders are never
		// listed.
		if (files == null) return;
		for (File file : files) {
			if (file.isFile()) names.add(file.getName());
		}
	}
}
