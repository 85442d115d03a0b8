package com.dallatec.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Parses an INI file into sections of key/value maps, keeping file order for both sections and
 * keys.
 */
public class IniReader {

	private transient String currentSection;

	private transient Map<String, String> currentValues;

	protected Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	private String[] commentPrefixes = { ";", "#", "//" };

	/**
	 * <p>
	 * Reads the whole ini file in the constructor. A missing file or a
	 * directory leaves the reader empty; a read error throws an IOException.
	 * </p>
	 * 
	 * @param filename
	 * @throws IOException
	 */
	public IniReader(String filename) throws IOException {
		BufferedReader reader = null;
		try {
			File file = new File(filename);
			if (file.exists() && file.isFile()) {
				reader = new BufferedReader(new FileReader(file));
				readLines(reader);
				reader.close();
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	protected void readLines(BufferedReader reader) throws IOException {
		for (String line = reader.readLine(); line != null; line = reader
				.readLine()) {
			parseLine(line);
		}
	}

	/**
	 * A "[name]" line opens a new section, and a repeated name replaces the earlier section. Key
	 * lines before the first section header are dropped because currentValues is still null.
	 */
	protected void parseLine(String line) {
		line = line.trim();
		if (line.matches("\\[.*\\]")) {
			currentSection = line.replaceFirst("\\[(.*)\\]", "$1");
			currentValues = new LinkedHashMap<String, String>();
			sections.put(currentSection.trim(), currentValues);
		} else if (line.matches(".*=.*") && !line.startsWith("#")) {
			if (currentValues != null) {
				for (String comment : commentPrefixes) {
					int semicolonIndex = line.indexOf(comment);
					if (semicolonIndex != -1)
						line = line.substring(0, semicolonIndex);
				}

				// Stripping a comment can remove the "=", so the line is checked again before it
				// is split.
				if (line.length() > 0 && line.indexOf("=") != -1) {
					// The limit of 2 splits only at the first "=". For example "a=b=c" gives key
					// "a" and value "b=c".
					String[] kv = line.split("=", 2);
					currentValues.put(kv[0].trim(), kv[1].trim());
				}
			}
		}
	}

	/**
	 * <p>
	 * Get the value of a property in a specific section.
	 * </p>
	 * 
	 * @param sectionName
	 * @param key
	 * @return value for property, or null if the section or the property
	 *         does not exist
	 */
	public String getValue(String sectionName, String key) {
		Map<String, String> section = sections.get(sectionName);
		return (null == section) ? null : section.get(key);
	}

	/**
	 * Return a set of all available section headings
	 * 
	 * @return sections
	 */
	public Set<String> getSections() {
		return sections.keySet();
	}

	/**
	 * Returns all properties within a given section
	 * 
	 * @param section
	 * @return properties
	 */
	public Map<String, String> getSection(String section) {
		return sections.get(section);
	}

	/**
	 * 
	 * @param section
	 * @param key
	 * @return true, if the given section does not contain the given key
	 */
	public boolean isMissing(String section, String key) {
		Map<String, String> properties = sections.get(section);
		if (properties != null) {
			if (properties.get(key) == null)
				return true;
			else
				return false;
		}
		return true;
	}

	/**
	 * Returns all read sections and keys.
	 */
	public Map<String, Map<String, String>> getAllSections() {
		// Returns the live internal map, so callers' changes alter this reader's contents.
		return sections;
	}

}
