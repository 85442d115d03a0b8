/*
 * Writes a map of sections to a file in INI form when constructed, replacing any existing content.
 * The whole text is built in buffer by formatSections, written with a single write, and the writer
 * is closed in finally even if formatting throws.
 */
package com.dallatec.file2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class IniWriter {
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Public, static and mutable, so changing it affects every later write.
	 */
	public static String lineSeparator ="\r\n";
	public IniWriter(String options,Map<String,Map<String,String>>sections)
			throws IOException {
		BufferedWriter outFile=null;
		try{
		outFile=openWriter(options);
		formatSections(sections);
		outFile.write(buffer.toString());
		}finally{
			if(outFile!=null){
				outFile.close();
			}
		}
		
		
	}

	private BufferedWriter openWriter(String path) throws IOException {
		File output = new File(path);
		BufferedWriter outFile = new BufferedWriter(new FileWriter(output,
				false));
		return outFile;
	}

	private void formatSections(Map<String, Map<String, String>> sections) {
		Set<Entry<String, Map<String, String>>> setItem = sections.entrySet();
		for (Iterator<Entry<String, Map<String, String>>> iterator = setItem
				.iterator(); iterator.hasNext();) {
			Entry<String, Map<String, String>> item = iterator.next();
			String key=item.getKey();
			Map<String, String> insideSetting=item.getValue();
			buffer.append("["+key+"]");
			buffer.append(lineSeparator);
			Set<Entry<String, String>> insideSet=insideSetting.entrySet();
			Iterator<Entry<String, String>> insideSetIterator=insideSet.iterator();
			while(insideSetIterator.hasNext()){
				Entry<String, String> s=insideSetIterator.next();
				// A value of ";" turns the entry into a comment line with no "="; key "note"
				// becomes ";note", which IniReader skips.
				if(";".equals(s.getValue())){
					buffer.append(s.getValue()+s.getKey());
				}else{
					buffer.append(s.getKey()+"="+s.getValue());
				}
				buffer.append(lineSeparator);
			}
			
		}
	}
}
