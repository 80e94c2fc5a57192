/*
 * Builds preview objects from files on disk and then annotates them from the database.
 * findRccFiles walks each root for .rcc files and parses each one with a Scanner, while
 * readRlfFile reads a single .rlf header. The setup methods open a Hibernate session per call,
 * look each object up by name, copy flags onto it, and close the session in finally. Those lookups
 * key on the file and codeset names the parsers set.
 */
package com.lorrivik.services.preview.impl;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.preview.FilePreviewObject;
import com.lorrivik.services.preview.FilePreviewService;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.preview.RlfFilePreviewObject;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.hibernate.Session;

public class FilePreviewServiceImpl extends AbstractService implements FilePreviewService{

    public FilePreviewServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public void setupRccAlreadyLoaded(RccFilePreviewObject... filePreviewObjects) {
        Session s = openSession();
        try{
            GenericDao<Lane> lanes = new GenericDao<Lane>(s, Lane.class);
            for(RccFilePreviewObject filePreviewObject : filePreviewObjects) {
                // Any lane whose rccFileName equals the bare file name, without its folder, marks
                // the file loaded. Two files with the same name in different folders therefore get
                // the same answer.
                Object o = lanes.findByProperty("rccFileName", filePreviewObject.getFileName());
                filePreviewObject.setFileLoaded(o != null);
            }
        }
        finally {
            s.close();
        }
    }

    @Override
    public void setupCodesetAlreadyLoaded(FilePreviewObject... filePreviewObjects) {
        Session s = openSession();
        try{
            GenericDao<Codeset> codesets = new GenericDao<Codeset>(s, Codeset.class);
            for(FilePreviewObject filePreviewObject : filePreviewObjects) {
                Object o = codesets.findByProperty("codesetName", filePreviewObject.getCodesetName());
                // Resetting first means an object whose codeset is not found ends up not loaded,
                // even if an earlier call marked it. In that case its multiplex flag and codeset
                // type keep their previous values.
                filePreviewObject.setCodesetLoaded(false);
                if(o != null) {
                    Codeset c = (Codeset)o;
                    filePreviewObject.setCodesetLoaded(c.isLoaded());
                    filePreviewObject.setMultiplexedFlag(c.isMultiplexedFlag());
                    filePreviewObject.setCodesetType(c.getCodesetType());
                }
            }
        }
        finally {
            s.close();
        }
    }

    /**
     * Drop the list of folders or files and do the file preview
     */
    @Override
    public List<RccFilePreviewObject> findRccFiles(File... rootFiles) {
        if(rootFiles == null || rootFiles.length == 0) {
            return Collections.emptyList();
        }
        ArrayList<RccFilePreviewObject> result = new ArrayList<RccFilePreviewObject>();
        for(File rootFile : rootFiles) {
            List<File> fileList = getAllFiles(rootFile, RCC_FILE_EXT);
            for(File file : fileList) {
                // If a file cannot be opened, parseRccFile throws a RuntimeException, which ends
                // the whole search and discards the results gathered so far.
                RccFilePreviewObject rccFile = parseRccFile(file);
                result.add(rccFile);
            }
        }
        return result;
    }

    private RccFilePreviewObject parseRccFile(File file) {
        RccFilePreviewObject rccFile = new RccFilePreviewObject();
        rccFile.setFileName(file.getName());
        rccFile.setFileObject(file);
        Scanner scanner = null;
        try {
            scanner = new Scanner(file);
            try {
                // With horizon 0, findWithinHorizon searches the rest of the input without limit
                // and moves past the match. The Date, GeneRLF and Positive lines are therefore
                // found only in that order, and a key that is absent leaves the position
                // unchanged. Because '.' stops at a line end, each match is the rest of its line.
                String date = scanner.findWithinHorizon("Date,.+", 0);
                if(date != null) {
                    date = date.substring(5).trim();
                    // A value that is not yyyyMMdd is caught below, which leaves the date null and
                    // lets scanning continue after the Date line.
                    rccFile.setDate(PARSE_DATE_FORMAT.parse(date));
                }
            }
            catch(ParseException e) {
                //TODO: log the error as we skip this field
                e.printStackTrace();
            }
            String geneRLF = scanner.findWithinHorizon("GeneRLF,.+", 0);
            if(geneRLF != null) {
                // Eight is the length of "GeneRLF,", so "GeneRLF,abc" gives "abc", which is stored
                // upper-cased as "ABC".
                geneRLF = geneRLF.substring(8).trim();
                rccFile.setCodesetName(geneRLF);
            }
            // The file is flagged multiplexed only when Positive, Positive2, Positive3 and
            // Positive4 lines all appear, in that order. The comma right after each key stops
            // "Positive," from matching "Positive2,". Otherwise the flag stays false.
            if(scanner.findWithinHorizon("Positive,.+", 0) != null) {
                if(scanner.findWithinHorizon("Positive2,.+", 0) != null) {
                    if(scanner.findWithinHorizon("Positive3,.+", 0) != null) {
                        if(scanner.findWithinHorizon("Positive4,.+", 0) != null) {
                            rccFile.setMultiplexedFlag(true);
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
        finally {
            if(scanner != null) {
                scanner.close();
            }
        }
        return rccFile;
    }

    private List<File> getAllFiles(File root, String ext) {
        // The name is lower-cased before the check, so "A.RCC" counts as ".rcc". A plain file
        // without the extension falls through: listFiles returns null for a non-directory, which
        // gives an empty list.
        if(root.isFile() && root.getName().toLowerCase().endsWith(ext)) {
            return Collections.singletonList(root);//the file itself
        }
        File[] listOfFiles = root.listFiles();
        if(listOfFiles == null || listOfFiles.length == 0) {
            return Collections.emptyList();
        }
        List<File> files = new ArrayList<File>();
        for(File fileInFolder : listOfFiles) {
            files.addAll(getAllFiles(fileInFolder, ext));
        }
        return files;
    }

    private static final String BACKBONE = "Backbone=";

    private static final String NSPOT = "NSpot=";

    private static final String VERSION = "Version=";

    private static final String NBASE_PAIR = "NBasePair=";

    private static final String DATE = "Date=";

    @Override
    public RlfFilePreviewObject readRlfFile(File rlfFile) {
        RlfFilePreviewObject result = new RlfFilePreviewObject();
        String fileName = rlfFile.getName();
        // The codeset name is the file name up to its last dot, so "abc.v2.rlf" gives "abc.v2",
        // stored as "ABC.V2".
        String codesetName = fileName.substring(0, fileName.lastIndexOf("."));
        result.setCodesetName(codesetName);
        result.setFileName(fileName);
        result.setFileObject(rlfFile);
        try {
            Scanner scanner = new Scanner(rlfFile);
            try {

                // Keys are searched in this fixed order by a Scanner that only moves forward. A
                // key placed earlier in the file than the previous one is not found and stays
                // null.
                String value = scanRlfValue(scanner, VERSION);
                result.setVersion(value);

                value = scanRlfValue(scanner, DATE);
                if(value != null) {
                    // Unlike in the .rcc scan, a bad date is not skipped here. The ParseException
                    // reaches the outer catch, and the whole read fails with a RuntimeException.
                    result.setDate(PARSE_DATE_FORMAT.parse(value));
                }

                value = scanRlfValue(scanner, NSPOT);
                result.setnSpot(value);

                value = scanRlfValue(scanner, BACKBONE);
                result.setBackbone(value);

                value = scanRlfValue(scanner, NBASE_PAIR);
                result.setnBasePair(value);

            }
            finally{
                scanner.close();
            }
            return result;
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String scanRlfValue(Scanner scanner, String key) {
        String value = scanner.findWithinHorizon(key+".+", 0);
        if(value != null) {
            // Drops the key, so "NSpot=12" minus the six characters of "NSpot=" gives "12". A
            // missing key returns null without moving the scanner.
            value = value.substring(key.length()).trim();
        }
        return value;
    }

}
