/*
 * Parses an INI-style file into ordered section maps when it is constructed; if the path is
 * missing or is not a regular file, the result is no sections, not an error. Lines are parsed one
 * at a time, and currentSection and currentValues track the most recent header, so key=value lines
 * that come before any header are dropped. The accessors return the live internal maps.
 */
package com.dallatec.file2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IniReader {

    protected Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
    private transient String currentSection;
    private transient Map<String, String> currentValues;

    public IniReader(String inputfile) throws IOException {
        String comments[] = new String[]{";", "#", "//"};
        this.commentPrefixes = comments;
        BufferedReader reader = null;
        try {
            File testdata = new File(inputfile);
            if (testdata.exists() && testdata.isFile()) {
                reader = new BufferedReader(new FileReader(testdata));
                load(reader);
                reader.close();
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    protected void load(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            parseLine(line);
        }
    }

    protected void parseLine(String line) {
        String l = line.trim();
        if (l.matches("\\[.*\\]")) {
            currentSection = l.replaceFirst("\\[(.*)\\]", "$1");
            currentValues = new LinkedHashMap<String, String>();
            sections.put(currentSection.trim(), currentValues);
        } else if (l.matches(".*=.*") && !l.startsWith("#")) {
            if (currentValues != null) {
                // strip inline comments before splitting key and value
                for (String cp : commentPrefixes) {
                    int inlineCommentStart = l.indexOf(cp);
                    if (inlineCommentStart != -1) {
                        l = l.substring(0, inlineCommentStart);
                    }
                }
                if (l.length() > 0) {
                    // Cutting a comment may remove the "=": for example, "x;=y" becomes "x" and is
                    // skipped.
                    if (l.indexOf("=") != -1) {
                        String keyValue[] = l.split("=", 2);
                        String key = keyValue[0].trim();
                        String value = keyValue[1].trim();
                        currentValues.put(key, value);
                    }
                }
            }
        }
    }
    /**
     * Filled in the constructor before load runs, since parseLine loops over it.
     */
    private String commentPrefixes[];

    public String getValue(String section, String key) {
        Map<String, String> values = sections.get(section);
        if (values == null) {
            return null;
        }
        return values.get(key);
    }

    public Set<String> getSectionNames() {
        return sections.keySet();
    }

    public Map<String, String> getSection(String sectionName) {
        return sections.get(sectionName);
    }

    /**
     * Returns true when the section itself is absent or lacks the key.
     */
    public boolean isMissing(String sectionName, String key) {
        boolean ret = true;
        Map<String, String> values = sections.get(sectionName);
        if (values != null) {
            ret = values.get(key) == null;
        }
        return ret;
    }

    /**
     * Returns the internal map itself, so changes made by the caller change this reader's data.
     */
    public Map<String, Map<String, String>> getSections() {
        return sections;
    }
}
