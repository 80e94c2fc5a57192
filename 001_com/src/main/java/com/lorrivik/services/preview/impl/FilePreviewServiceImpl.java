/*
 * Builds preview objects for RCC and RLF files before they are loaded. findRccFiles walks each
 * root recursively for .rcc files and parses each one. readRlfFile parses a single RLF file. Both
 * read header values with Scanner.findWithinHorizon, which only moves forward, so the searches
 * must follow the order of the entries in the file. The setup methods change the passed objects in
 * place: one flags repeated names within a batch, and the other two look up stored Lane and
 * Codeset rows through a session opened and closed inside each call.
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

import org.hibernate.Session;

public class FilePreviewServiceImpl extends AbstractService implements FilePreviewService {

  /**
   * Keys of the RLF header entries; each is matched together with the rest of its line and then
   * cut off to leave the value.
   */
  private static final String BACKBONE = "Backbone=";
  private static final String NSPOT = "NSpot=";
  private static final String VERSION = "Version=";
  private static final String NBASE_PAIR = "NBasePair=";
  private static final String DATE = "Date=";

  public FilePreviewServiceImpl(SessionProvider sessionProvider) {
    super(sessionProvider);
  }

  @Override
  public void setupRccAlreadyLoaded(RccFilePreviewObject... filePreviewObjects) {
    // One session serves every lookup in the batch and is closed in finally even if a query
    // throws.
    Session session = openSession();
    try {
      GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);
      for (RccFilePreviewObject filePreviewObject : filePreviewObjects) {
        Object existingLane = laneDao.findByProperty("rccFileName", filePreviewObject.getFileName());
        // A Lane whose rccFileName equals the file name marks the file as loaded; otherwise the
        // flag is set to false.
        filePreviewObject.setFileLoaded(existingLane != null);
      }
    } finally {
      session.close();
    }
  }

  @Override
  public void setupRccDuplicated(RccFilePreviewObject... filePreviewObjects) {
    // Only the second and later objects with the same name are flagged, and no object is set back
    // to false, so for names a, b, a only the third is marked.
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
        Object existingCodeset = codesetDao.findByProperty("codesetName", filePreviewObject.getCodesetName());
        // Reset first so an object with no stored codeset ends up not loaded; its multiplexed flag
        // and codeset type are then left as they were.
        filePreviewObject.setCodesetLoaded(false);
        if (existingCodeset != null) {
          Codeset codeset = (Codeset) existingCodeset;
          filePreviewObject.setCodesetLoaded(codeset.isLoaded());
          filePreviewObject.setMultiplexedFlag(codeset.isMultiplexedFlag());
          filePreviewObject.setCodesetType(codeset.getCodesetType());
        }
      }
    } finally {
      session.close();
    }
  }

  @Override
  public List<RccFilePreviewObject> findRccFiles(File... rootFiles) {

    if (rootFiles == null || rootFiles.length == 0) {
      return Collections.emptyList();
    }

    ArrayList<RccFilePreviewObject> result = new ArrayList<>();

    for (File rootFile : rootFiles) {
      // Matches are gathered depth first; a file reachable from two roots is parsed and added
      // twice.
      List<File> fileList = getAllFiles(rootFile, ".rcc");
      for (File file : fileList) {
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
        // Horizon 0 searches the whole rest of the input, and '.+' stops at the line end. A miss
        // leaves the position unchanged; a hit moves past the match, so later searches see only
        // the text after it.
        String date = scanner.findWithinHorizon("Date,.+", 0);
        if (date != null) {
          date = date.substring("Date,".length()).trim();
          Date parsedDate = LaneUtil.parseDate(date);
          rccFile.setDate(parsedDate);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }

      String geneRLF = scanner.findWithinHorizon("GeneRLF,.+", 0);
      if (geneRLF != null) {
        // extract codeset name
        geneRLF = geneRLF.substring("GeneRLF,".length()).trim();

        rccFile.setCodesetName(geneRLF);
      }

      // Endogenous2 is found only if it comes after the Endogenous line, and its search runs only
      // when the first one succeeds.
      if ((scanner.findWithinHorizon("Endogenous,.+", 0) != null)
              && (scanner.findWithinHorizon("Endogenous2,.+", 0) != null)) {
        rccFile.setMultiplexedFlag(true);
      }

      // These searches start wherever the earlier ones stopped, so the Endogenous1s and
      // Endogenous2s lines must follow them.
      if ((scanner.findWithinHorizon("Endogenous1s,.+", 0) != null)
              && (scanner.findWithinHorizon("Endogenous2s,.+", 0) != null)) {
        rccFile.setMultiplexed32Flag(true);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    } finally {
      if (scanner != null) {
        scanner.close();
      }
    }

    return rccFile;
  }

  private List<File> getAllFiles(File root, String ext) {
    // The extension is tested against the lowercased name, so ext must be lower case. A file that
    // does not match gets null from listFiles and returns an empty list.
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
  public RlfFilePreviewObject readRlfFile(File rlfFile) {
    RlfFilePreviewObject result = new RlfFilePreviewObject();
    String fileName = rlfFile.getName();
    // The codeset name is the file name up to its last dot; a name with no dot makes substring
    // throw before the file is opened.
    String codesetName = fileName.substring(0, fileName.lastIndexOf("."));
    result.setCodesetName(codesetName);
    result.setFileName(fileName);
    result.setFileObject(rlfFile);

    try {
      Scanner scanner = new Scanner(rlfFile);

      try {
        // A missing key yields null and leaves the position in place, so the next key can still be
        // found.
        String value = scanRlfValue(scanner, VERSION);
        result.setVersion(value);

        value = scanRlfValue(scanner, DATE);
        if (value != null) {
          value = value.trim();
          // A bad date here ends the whole read through the outer catch as a RuntimeException.
          Date parsedDate = LaneUtil.parseDate(value);
          result.setDate(parsedDate);
        }

        value = scanRlfValue(scanner, NSPOT);
        result.setnSpot(value);

        value = scanRlfValue(scanner, BACKBONE);
        result.setBackbone(value);

        value = scanRlfValue(scanner, NBASE_PAIR);
        result.setnBasePair(value);
      } finally {
        scanner.close();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    return result;
  }

  private String scanRlfValue(Scanner scanner, String key) {
    String value = scanner.findWithinHorizon(key + ".+", 0);
    if (value != null) {
      // Example: key "NSpot=" and match "NSpot= 42 " give "42".
      value = value.substring(key.length()).trim();
    }
    return value;
  }

}
