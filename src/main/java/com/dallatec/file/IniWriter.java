package com.dallatec.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Serialises a section map to INI text and overwrites the target file with it.
 */
public class IniWriter {

	public static String NEWLINE = "\r\n";
	private StringBuffer newIni = new StringBuffer();

	/**
	 * <p>
	 * Writes some sections and properties in to an INI file, replacing its
	 * content.
	 * </p>
	 * 
	 * @param filename
	 * @param sections
	 * @throws IOException
	 *             if something went wrong
	 */
	public IniWriter(String filename,
			Map<String, Map<String, String>> sections) throws IOException {
		BufferedWriter writer = null;
		try {
			writer = openWriter(filename);
			// The whole text is built in memory first and then written in a single call.
			writeSections(sections);
			writer.write(newIni.toString());
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	private BufferedWriter openWriter(String filename) throws IOException {
		File file = new File(filename);
		return new BufferedWriter(new FileWriter(file, false));
	}

	/**
	 * Output keeps the map's iteration order, and every line ends with NEWLINE ("\r\n").
	 */
	private void writeSections(Map<String, Map<String, String>> sections) {
		for (Map.Entry<String, Map<String, String>> entry : sections.entrySet()) {
			String section = entry.getKey();
			Map<String, String> properties = entry.getValue();
			// The section name is written as it stands. A name containing "]" would not parse back
			// the same way with IniReader.
			newIni.append("[" + section + "]");
			newIni.append(NEWLINE);
			for (Map.Entry<String, String> property : properties.entrySet()) {
				// a value of ";" writes the key as a comment line
				if (";".equals(property.getValue())) {
					newIni.append(property.getValue() + property.getKey());
				} else {
					newIni.append(property.getKey() + "=" + property.getValue());
				}
				newIni.append(NEWLINE);
			}
		}
	}
}
