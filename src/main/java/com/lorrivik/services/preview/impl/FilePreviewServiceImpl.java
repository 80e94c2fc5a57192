/*
 * Builds preview objects for run (.rcc) and reference-library (.rlf) files before import and marks
 * how they relate to what is already stored. findRccFiles walks each root recursively, and
 * parseRccFile reads every matching file with one Scanner in a fixed order: date, codeset name,
 * multiplex markers, then analyte types from the shared helper. parseRlfFile reads key=value
 * entries the same way but sets no analyte types. The setup methods then annotate already built
 * objects, either against stored lanes and codesets in a session they open and close themselves,
 * or against repeated names within the same batch.
 */
package com.lorrivik.services.preview.impl;

import com.google.common.base.Throwables;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.importing.detection.AnalyteTypeHelper;
import com.lorrivik.services.importing.detection.DefaultAnalyteTypeHelper;
import com.lorrivik.services.preview.FilePreviewObject;
import com.lorrivik.services.preview.FilePreviewService;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.LaneUtil;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;

public class FilePreviewServiceImpl extends AbstractService implements FilePreviewService {
    private static final Logger LOGGER = Logger.getLogger(FilePreviewServiceImpl.class);

    // RLF file contents' constants.
    private static final String BACKBONE = "Backbone=";
    private static final String NSPOT = "NSpot=";
    private static final String VERSION = "Version=";
    private static final String NBASE_PAIR = "NBasePair=";
    private static final String DATE = "Date=";

    // RCC file contents' constants.
    private static final String DATE_PATTERN = "Date,.+";
    /**
     * Each ".+" runs only to the end of its line, because a dot does not match line terminators.
     * The literal comma keeps "Endogenous," from matching an "Endogenous2," line.
     */
    private static final String GENE_RLF_PATTERN = "GeneRLF,.+";
    private static final String ENDOGENOUS_PATTERN = "Endogenous,.+";
    private static final String ENDOGENOUS2_PATTERN = "Endogenous2,.+";
    private static final String ENDOGENOUS1S_PATTERN = "Endogenous1s,.+";
    private static final String ENDOGENOUS2S_PATTERN = "Endogenous2s,.+";

    /**
     * Shared helper instance; parseRlfFile leaves the analyte types to its callers, after they
     * have checked the version read.
     */
    private final AnalyteTypeHelper analyteTypeHelper = new DefaultAnalyteTypeHelper();



    /**
     * Instantiates a new File preview service impl.
     *
     * @param sessionProvider the session provider
     */
    public FilePreviewServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }


    @Override
    public void setupRccAlreadyLoaded(RccFilePreviewObject... filePreviewObjects) {
        Session session = openSession();
        try {
            GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);

            for (RccFilePreviewObject filePreviewObject : filePreviewObjects) {
                // A file counts as loaded when any stored Lane has the same rccFileName. The flag
                // is set to true or false on every call, so stale values are replaced.
                Object object = laneDao.findByProperty("rccFileName", filePreviewObject.getFileName());
                filePreviewObject.setFileLoaded(object != null);
            }
        } finally {
            session.close();
        }
    }

    @Override
    public void setupRccDuplicated(RccFilePreviewObject... filePreviewObjects) {
        // The first object with a given name stays unflagged and each later one is marked
        // duplicated. For names a, b, a only the third is flagged. The flag is never set back to
        // false here.
        Set<String> names = new HashSet<>(filePreviewObjects.length);

        for (RccFilePreviewObject filePreviewObject : filePreviewObjects) {
            String fileName = filePreviewObject.getFileName();
            if (!names.contains(fileName)) {
                names.add(fileName);
            } else {
                filePreviewObject.setFileDuplicated(true);
            }
        }
    }

    @Override
    public void setupCodesetAlreadyLoaded(FilePreviewObject... filePreviewObjects) {
        Session session = openSession();
        try {
            GenericDao<Codeset> codesetDao = new GenericDao<>(session, Codeset.class);

            for (FilePreviewObject filePreviewObject : filePreviewObjects) {
                String codesetName = filePreviewObject.getCodesetName();

                // A null or empty codeset name only marks the codeset empty; codesetLoaded keeps
                // whatever value it had.
                if (StringUtils.isNotEmpty(codesetName)) {
                    Object object = codesetDao.findByProperty("codesetName", codesetName);

                    // Reset the flag so an earlier value does not remain when the codeset is not found
                    filePreviewObject.setCodesetLoaded(false);

                    // If the codeset exists, take over its state
                    if (object != null) {
                        Codeset codeset = (Codeset) object;
                        filePreviewObject.setCodesetLoaded(codeset.isLoaded());
                        // On RlfFilePreviewObject setMultiplexed has an empty body, so this line
                        // only affects RCC objects. Their parsed multiplex flag is overwritten by
                        // the stored codeset's flag.
                        filePreviewObject.setMultiplexed(codeset.isMultiplexedFlag());
                        List<Lane> lanes = CodesetUtil.getLanes(codeset, session);
                        filePreviewObject.setCodesetEmpty(lanes.isEmpty());
                        if (filePreviewObject instanceof RccFilePreviewObject) {
                            ((RccFilePreviewObject)filePreviewObject).setAnalyteTypeDetailsList(CodesetUtil.getAnalyteTypeDetailsList(codeset,session));
                        }

                    } else {
                        filePreviewObject.setCodesetEmpty(true);
                   }
                } else {
                    filePreviewObject.setCodesetEmpty(true);
                }
            }
        } finally {
            session.close();
        }
    }


    @Override
    public List<RccFilePreviewObject> findRccFiles(File... rootFiles) {
        // Null or zero roots return an immutable empty list.
        if (rootFiles == null || rootFiles.length == 0) {
            return Collections.emptyList();
        }
        ArrayList<RccFilePreviewObject> result = new ArrayList<>();
        for (File rootFile : rootFiles) {
            List<File> fileList = getAllFiles(rootFile, FilePreviewService.RCC_FILE_EXT);
            for (File file : fileList) {
                RccFilePreviewObject rccFile = parseRccFile(file);
                result.add(rccFile);
            }
        }
        return result;
    }

    /**
     * Parse rcc file. Reads the whole file and extracts some values using a regular expression.
     *
     * @param file the file object
     *
     * @return the RccFilePreviewObject
     */
    private RccFilePreviewObject parseRccFile(File file) {
        RccFilePreviewObject rccFile = new RccFilePreviewObject();
        rccFile.setFileName(file.getName());
        rccFile.setFileObject(file);

        Scanner scanner = null;
        try {
            scanner = new Scanner(file);

            try {
                // A horizon of 0 searches the rest of the input, and a match moves the scanner
                // past it. Every later search therefore starts after this line, so the patterns
                // must appear in the file in the order they are searched. A miss leaves the
                // position unchanged.
                String date = scanner.findWithinHorizon(DATE_PATTERN, 0);
                if (date != null) {
                    // Drops the five-character "Date," prefix. For example, "Date,20190101" leaves
                    // "20190101" for LaneUtil.parseDate.
                    date = date.substring(5).trim();
                    Date parsedDate = LaneUtil.parseDate(date);
                    rccFile.setDate(parsedDate);
                }
            } catch (ParseException e) {
                // An unparsable date leaves the date null. Scanning continues from after the Date
                // line.
                LOGGER.error(Throwables.getStackTraceAsString(e));  // Ignore and continue
            }

           String geneRLF = scanner.findWithinHorizon(GENE_RLF_PATTERN, 0);
            if (geneRLF != null) {
                // Drops the eight-character "GeneRLF," prefix; the setter then upper-cases the
                // rest, so "GeneRLF,abc_1" becomes "ABC_1".
                geneRLF = geneRLF.substring(8).trim();
                rccFile.setCodesetName(geneRLF);
            }

            // If both Endogenous and Endogenous2 lines are found then multiplexed
            if (scanner.findWithinHorizon(ENDOGENOUS_PATTERN, 0) != null &&
            		scanner.findWithinHorizon(ENDOGENOUS2_PATTERN, 0) != null) {
            	// Because of short-circuiting, Endogenous2 is searched only after an Endogenous
            	// line was found, and only from that point on.
            	rccFile.setMultiplexed(true);
            }

            // If both Endogenous1s and Endogenous2s lines are found then multiplexed32
            if (scanner.findWithinHorizon(ENDOGENOUS1S_PATTERN, 0) != null &&
            		scanner.findWithinHorizon(ENDOGENOUS2S_PATTERN, 0) != null) {
            	// These searches start wherever the previous ones stopped, so Endogenous1s and
            	// Endogenous2s lines before a matched Endogenous2 line are not seen.
            	rccFile.setMultiplexed32(true);
            }

            analyteTypeHelper.setAnalyteTypeDetailsList(rccFile);
        } catch (Exception e) {
            // Any other failure, including a missing file, aborts the whole findRccFiles call.
            throw new RuntimeException(e);
        } finally {
            if (scanner != null) {
               scanner.close();
            }
        }
        return rccFile;
    }

    /**
     * Gets all files.
     *
     * @param root the root file or folder
     * @return the all files
     */

    private List<File> getAllFiles(File root, String ext) {
        // The extension is compared with the lower-cased name, so "RUN.RCC" matches. A file that
        // does not match falls through, and listFiles on a non-directory returns null, giving an
        // empty list.
        if (root.isFile() && root.getName().toLowerCase().endsWith(ext)) {
            return Collections.singletonList(root);
        }

        File[] listOfFiles = root.listFiles();
        if (listOfFiles == null || listOfFiles.length == 0) {
            return Collections.emptyList();
        }
        List<File> files = new ArrayList<>();
        for (File fileInFolder : listOfFiles) {
            files.addAll(getAllFiles(fileInFolder, ext));
        }
        return files;
    }

    @Override
    public RlfFilePreviewObject parseRlfFile(File rlfFile) {
        RlfFilePreviewObject result = new RlfFilePreviewObject();

        String fileName = rlfFile.getName();
        // The codeset name is the file name without its last extension, upper-cased by the setter.
        // For example, "MyLib.v2.rlf" becomes "MYLIB.V2".
        String codesetName = fileName.substring(0, fileName.lastIndexOf("."));
        result.setCodesetName(codesetName);   // From the file name we set the codeset too.
        result.setFileName(fileName);
        result.setFileObject(rlfFile);

        try (Scanner scanner = new Scanner(rlfFile)) {
            // Version
            String value = scanRlfValue(scanner, VERSION);
            result.setVersion(value);

            // Date
            value = scanRlfValue(scanner, DATE);
            if (value != null) {
                value = value.trim();
                // Unlike parseRccFile, a date that cannot be parsed is not caught here, so the
                // whole call fails with a RuntimeException.
                Date date = LaneUtil.parseDate(value);
                result.setDate(date);
            }
            // NSpot
            value = scanRlfValue(scanner, NSPOT);
            result.setNSpot(value);

            // Backbone
            value = scanRlfValue(scanner, BACKBONE);
            result.setBackbone(value);

            // NBasePair
            value = scanRlfValue(scanner, NBASE_PAIR);
            result.setNBasePair(value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    private String scanRlfValue(Scanner scanner, String key) {
        // The key is used as a regex prefix, and the match ends at the line end. For example,
        // "NSpot= 4 " yields "4" after the key length is cut off and the rest is trimmed.
        String value = scanner.findWithinHorizon(key + ".+", 0);
        if (value != null) {
            value = value.substring(key.length()).trim();
        }
        return value;
    }

}
