/*
 * Imports old lane data files and codeset data files by unpacking them from the temp database
 * folder and passing them to the regular import services. migrate groups the old lanes by codeset.
 * For each group it decompresses the lanes' files into a fresh temp directory, previews them, and
 * imports them with QC details built from the same lanes. It then unpacks every codeset's file
 * into one more temp directory, and parses and imports those files one by one. Each Session opened
 * through getSession is cleared and closed, then clearCaches runs, in a finally block.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver1;

import com.google.common.io.Files;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver1.CodesetType;
import com.lorrivik.model.migration.ver1.entity.CodesetV1;
import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.importing.RccFormatException;
import com.lorrivik.services.importing.RccImportService;
import com.lorrivik.services.importing.RlfImportService;
import com.lorrivik.services.importing.detection.DefaultAnalyteTypeHelper;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.EmptyMigrationProgressMonitor;
import com.lorrivik.services.migration.impl.QCDetailsServiceImpl;
import com.lorrivik.services.preview.FilePreviewService;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.services.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Session;

public class RCCAndRLFMigrationServiceV1 extends AbstractMigrationServiceVer1<Lane> {

    private static final ServiceFactory SERVICE_FACTORY =
            ServiceFactory.getInstance();

    /**
     * The QC helper and both import services are built once per instance and reused for every
     * codeset group and every codeset file.
     */
    private final QCDetailsServiceImpl qcDetailsService = new
            QCDetailsServiceImpl();
    private final RccImportService rccImportService =
            SERVICE_FACTORY.createRccImportService();
    private final RlfImportService rlfImportService =
            SERVICE_FACTORY.createRlfImportService();

    public RCCAndRLFMigrationServiceV1(ProgressMonitor monitor) {
        super(monitor);
    }

    public RCCAndRLFMigrationServiceV1() {
        super(new EmptyMigrationProgressMonitor());
    }

    /**
     * Lane files are imported before codeset files. Only RccFormatException is wrapped here. The
     * helpers throw MigrationException without declaring it, so it is unchecked and passes through
     * unchanged, as does any other runtime failure.
     */
    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        Session sourceSession = getSession(dataSource);
        try {
            monitor.setMessage("Exporting RCC files");
            HashMap<Long, List<LaneV1>> codesetIdToLanesMap =
                    prepareOldLanes(dataSource);

            // Each codeset gets its own temp directory, so findRccFiles sees only that codeset's
            // files, and the QC details map is built from exactly the lanes those files came from.
            // Codesets are visited in HashMap order, which is unspecified.
            for (Long codesetId : codesetIdToLanesMap.keySet()) {
                List<LaneV1> oldLanes = codesetIdToLanesMap.get(codesetId);
                FilePreviewService filePreviewService = ServiceFactory
                        .getInstance().createFilePreviewService();
                File preparedRCCFilesDir = prepareRCCFiles(dataSource,
                        oldLanes);
                List<RccFilePreviewObject> rccFiles =
                        filePreviewService.findRccFiles(preparedRCCFilesDir);
                RccFilePreviewObject[] rccFilePreviewObjects =
                        rccFiles.toArray(new RccFilePreviewObject[rccFiles
                        .size()]);

                rccImportService.importFiles(monitor,
                        qcDetailsService.generateCodesetNameToQCDetailsMapVer1(oldLanes),
                        rccFilePreviewObjects);
            }

            monitor.setMessage("Exporting RLF files");
            FilePreviewService filePreviewService = ServiceFactory
                    .getInstance().createFilePreviewService();

            // Codesets are read through this method's session, whereas the lanes came from the
            // separate short-lived session in findAllLanes.
            GenericDao<CodesetV1> codesetOldDao =
                    new GenericDao<CodesetV1>(sourceSession,
                            CodesetV1.class);
            List<CodesetV1> oldCodesets = codesetOldDao.findAll();
            File[] oldRLFFiles = prepareRLFFiles(dataSource, oldCodesets)
                    .listFiles();

            // listFiles returns null when the path is not a readable directory, and an empty array
            // when no codeset had a usable file; either way the loop is skipped.
            if (oldRLFFiles != null && oldRLFFiles.length > 0) {
                for (File rlfFile : oldRLFFiles) {
                    RlfFilePreviewObject rlfFilePreviewObject = filePreviewService.parseRlfFile(rlfFile);
                    new DefaultAnalyteTypeHelper().setAnalyteTypeDetailsList(rlfFilePreviewObject);
                    rlfImportService.importFiles(monitor, rlfFilePreviewObject);
                }
            }
        } catch (RccFormatException e) {
            throw new MigrationException(e.getMessage(), e);
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }

    /**
     * Groups lanes by the id of their codeset, dropping lanes that have no codeset and keeping
     * findAll order within each list. For example, lanes A(codeset 5), B(none), C(5) and D(7) give
     * {5: [A, C], 7: [D]}.
     */
    private HashMap<Long, List<LaneV1>> prepareOldLanes(File dataSource) {
        HashMap<Long, List<LaneV1>> codesetIdToLanesMap = new HashMap<>();
        List<LaneV1> allLanes = findAllLanes(dataSource);
        for (LaneV1 laneV1 : allLanes) {
            CodesetV1 codeset = laneV1.getCodeset();
            if (codeset != null) {
                long codesetID = codeset.getId();
                if (!codesetIdToLanesMap.containsKey(codesetID)) {
                    codesetIdToLanesMap.put(codesetID,
                            new ArrayList<LaneV1>());
                }
                codesetIdToLanesMap.get(codesetID).add(laneV1);
            }
        }

        refreshOldLanes(dataSource, codesetIdToLanesMap.values());

        return codesetIdToLanesMap;
    }

    /**
     * Unpacks every lane's data file into a new temp directory and returns that directory. A
     * stored path such as "run1/a.gz" has each '/' replaced by the platform separator and is
     * resolved under dataSource/data. A lane whose codeset type is Other is skipped if its file
     * exists, but a missing file aborts the migration whatever the type. Each lane's codeset is
     * non-null here because prepareOldLanes drops lanes without one.
     */
    private File prepareRCCFiles(File dataSource, List<LaneV1> oldLanes) {
        String oldDataDirectory = "data";
        File tempFile = Files.createTempDir();

        try {
            for (LaneV1 oldLane : oldLanes) {
                // Progress is the lane's index over the list size, so 4 lanes report 0, 0.25, 0.5
                // and 0.75. indexOf returns the first match, so a lane listed twice repeats its
                // earlier value.
                monitor.setProgress((float) oldLanes.indexOf(oldLane) / oldLanes
                        .size());
                String oldRccFilePath = oldLane.getDataFilePath();
                String convertedOldRccFilePath;
                if (oldRccFilePath.contains("/")) {
                    convertedOldRccFilePath =
                            oldRccFilePath.replace("/", File.separator);
                } else {
                    convertedOldRccFilePath = oldRccFilePath;
                }
                File dataFile = new File(dataSource.getAbsolutePath() +
                        File.separator + oldDataDirectory +
                        File.separator + convertedOldRccFilePath);
                if (dataFile.exists() && oldLane.getCodeset()
                        .getCodesetType() != CodesetType.Other) {
                    // The target name drops every ".gz" in the file name, and createFileFromStream
                    // then drops two more leading characters.
                    createFileFromStream(tempFile.getAbsolutePath(),
                            FileUtil.getUncompressedFile(dataFile),
                            dataFile.getName().replace(".gz", ""));
                } else if (!dataFile.exists()) {
                    throw new MigrationException("File '" + dataFile
                            .getAbsolutePath() + "' doesn't exist");
                }
            }
        } catch (IOException e) {
            throw new MigrationException(e.getMessage(), e);
        }
        return tempFile;
    }

    /**
     * Works like prepareRCCFiles but per codeset, and a codeset with a null or empty path is
     * skipped rather than checked. All codesets' files go into one temp directory, so two files
     * with the same unpacked name write to the same target.
     */
    private File prepareRLFFiles(File dataSource, List<CodesetV1>
            oldCodesets) {
        File tempFile = Files.createTempDir();
        try {
            for (CodesetV1 oldCodeset : oldCodesets) {
                monitor.setProgress((float) oldCodesets.indexOf(oldCodeset) /
                        oldCodesets.size());
                String oldRlfFilePath = oldCodeset.getDataFilePath();

                if (oldRlfFilePath != null && !oldRlfFilePath.isEmpty()) {
                    String convertedOldRLFFilePath;
                    if (oldRlfFilePath.contains("/")) {
                        convertedOldRLFFilePath =
                                oldRlfFilePath
                                        .replace("/", File.separator);
                    } else {
                        convertedOldRLFFilePath =
                                oldRlfFilePath;
                    }
                    File dataFile = new File(dataSource.getAbsolutePath() +
                            File.separator + "data" +
                            File.separator + convertedOldRLFFilePath);
                    if (dataFile.exists() && oldCodeset.getCodesetType() !=
                            CodesetType.Other) {
                        createFileFromStream(tempFile.getAbsolutePath(),
                                FileUtil.getUncompressedFile(dataFile),
                                dataFile.getName().replace(".gz", ""));
                    } else if (!dataFile.exists()) {
                        throw new MigrationException("File '" + dataFile
                                .getAbsolutePath() + "' doesn't exist");
                    }
                }
            }
        } catch (IOException e) {
            throw new MigrationException(e.getMessage(), e);
        }
        return tempFile;
    }

    /**
     * Opens its own session, loads every LaneV1 and closes the session before returning, so the
     * returned lanes are detached from any session.
     */
    public List<LaneV1> findAllLanes(File dataSource) {
        Session sourceSession = getSession(dataSource);
        try {
            return new GenericDao<>(sourceSession, LaneV1.class).findAll();
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }

    /**
     * Writes the stream to outputFilePath/fileName with the first two characters of fileName
     * removed, so "abdata.RCC" becomes "data.RCC". A name shorter than two characters throws
     * StringIndexOutOfBoundsException. Parent directories are created first. Bytes are then copied
     * in 1024-byte chunks until read returns -1, and try-with-resources closes the output stream.
     */
    private void createFileFromStream(String outputFilePath,
                                      InputStream inputStream,
                                      String fileName) throws IOException {
        File file = new File(outputFilePath + File.separator +
                fileName.substring(2));
        Files.createParentDirs(file);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] bytes = new byte[1024];
            int read;
            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        }
    }

}
