/*
 * Picks a codeset type from the code class names found in a file. Names come from an RCC code
 * summary for RCC previews, and from key=value lines for other existing files. They are then
 * checked against CODESET_INFO_LIST in order. The first entry whose included names are all present
 * and whose excluded names are all absent decides the type; null means no entry fit.
 */
package com.lorrivik.services.util;

import com.google.common.collect.Lists;
import com.lorrivik.model.CodesetType;
import com.lorrivik.services.importing.impl.RccData;
import com.lorrivik.services.importing.impl.RccFileParser;
import com.lorrivik.services.importing.impl.RccContentType;
import com.lorrivik.services.preview.FilePreviewObject;
import com.lorrivik.services.preview.RccFilePreviewObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodesetTypeUtil {

	/**
	 * Pairs a codeset type with class names that must all be present and names that must all be
	 * absent.
	 */
	private static class CodesetInfo {
		public CodesetType codesetType;
		public List<String> includedClassNames;
		public List<String> excludedClassNames;

		public CodesetInfo(CodesetType codesetType, List<String> includedClassNames, List<String> excludedClassNames) {
			this.codesetType = codesetType;
			this.includedClassNames = includedClassNames;
			this.excludedClassNames = excludedClassNames;
		}
	}

	/**
	 * Order matters because the first fitting entry wins. For example, {Endogenous, Invariant}
	 * fails the first GX entry, which excludes Invariant, and then fits the first CNV entry.
	 * {Endogenous, Protein} fails GX and Protein through their exclusions and fits GeneProtein.
	 */
	private static final List<CodesetInfo> CODESET_INFO_LIST = Lists.newArrayList(
			new CodesetInfo(CodesetType.GX, Lists.newArrayList("Endogenous"), Lists.newArrayList("Invariant", "Protein")),
			new CodesetInfo(CodesetType.GX, Lists.newArrayList("Endogenous1", "Endogenous2", "Endogenous3", "Endogenous4"), Lists.newArrayList("Invariant1", "Invariant2", "Invariant3", "Invariant4")),
			new CodesetInfo(CodesetType.GX, Lists.newArrayList("Endogenous1s", "Endogenous2s", "Endogenous3s", "Endogenous4s"), new ArrayList<String>()),

			new CodesetInfo(CodesetType.CNV, Lists.newArrayList("Endogenous", "Invariant"), new ArrayList<String>()),
			new CodesetInfo(CodesetType.CNV, Lists.newArrayList("Endogenous1", "Endogenous2", "Endogenous3", "Endogenous4", "Invariant1", "Invariant2", "Invariant3", "Invariant4"), new ArrayList<String>()),

			new CodesetInfo(CodesetType.Protein, Lists.newArrayList("Protein"), Lists.newArrayList("Endogenous")),
			new CodesetInfo(CodesetType.GeneProtein, Lists.newArrayList("Endogenous", "Protein"), new ArrayList<String>()),

			new CodesetInfo(CodesetType.miRNA, Lists.newArrayList("Endogenous1", "Positive"), Lists.newArrayList("Positive1", "Positive2", "Invariant1", "Invariant2")),
			new CodesetInfo(CodesetType.miRGE, Lists.newArrayList("Endogenous1", "Endogenous2", "Positive1", "Positive2"), Lists.newArrayList("Invariant1", "Invariant2")));

	public static CodesetType recognizeCodesetType(FilePreviewObject filePreviewObject) {
		File file          = filePreviewObject.getFileObject();
		List<String> classNames = new ArrayList<>();

		if (filePreviewObject instanceof RccFilePreviewObject) {
			RccFileParser        parser     = new RccFileParser();
			RccData              rccData    = parser.parse(file, RccContentType.CODE_SUMMARY);
			List<String>         allClassNames  = rccData.getCodeSummaryMap().get("codeclass");
			// Duplicate class names are skipped, so each name is kept once in first-seen order.
			for (String className : allClassNames) {
				if (!classNames.contains(className)) {
					classNames.add(className);
				}
			}
		} else if (file.exists()) {
			// A non-RCC file that does not exist leaves classNames empty; every entry has included
			// names, so the method then returns null.
			try (FileReader       fr = new FileReader(file);
				 BufferedReader bufferedReader = new BufferedReader(fr)) {
				Map<String,String>    classNameMap = new HashMap<>();
				String currentRecord;
				while ((currentRecord = bufferedReader.readLine()) != null) {
					currentRecord = currentRecord.trim();
					// Only lines with exactly one non-trailing "=" count; a line like "a=" splits
					// into one part and is ignored.
					String      [] split         = currentRecord.split("=");
					if (split.length == 2) {
						String key = split[0].toLowerCase();

						if(key.contains("classname"))
							classNameMap.put(key.replace("classname", ""), split[1]);

						// A record's first comma field is looked up in classNameMap as it is read.
						// Class name lines must therefore come before the record lines that use
						// them, or null is added.
						if(key.contains("record")) {
							String value = split[1];
							String[] values = value.split(",");
							if(!classNames.contains(classNameMap.get(values[0])))
								classNames.add(classNameMap.get(values[0]));
						}

					}
				}
			}catch (IOException e) {
				// After a read error, the stack trace is printed and matching goes on with the
				// names read so far.
				e.printStackTrace();
			}
		}

		for (CodesetInfo codesetInfo : CODESET_INFO_LIST) {
			if (classNames.containsAll(codesetInfo.includedClassNames)) {
				// An entry without exclusions matches as soon as all of its included names are
				// present.
				if(codesetInfo.excludedClassNames.isEmpty()) {
					return codesetInfo.codesetType;
				}

				boolean fit = true;

				for(String excludedClassName : codesetInfo.excludedClassNames) {
					if (classNames.contains(excludedClassName)) {
						fit = false;
						break;
					}
				}

				if(fit) {
					return codesetInfo.codesetType;
				}
			}
		}

		return null;
	}
}
