/*
 * Re-imports raw RCC and RLF data files from a version-3 data folder using the current import
 * services. Lanes are grouped by codeset id. For each group, its data files are decompressed into
 * a fresh temporary directory, previewed, and imported together with QC details built from the
 * same lanes. After that, each codeset's RLF file is decompressed into one shared temporary
 * directory, and every file there is parsed, given analyte-type details and imported. An
 * RccFormatException becomes a MigrationException. The finally block clears the CodesetUtil and
 * LaneUtil caches and closes the source session.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.google.common.io.Files;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.CodesetType;
import com.lorrivik.model.migration.ver3.entity.CodesetV3;
import com.lorrivik.model.migration.ver3.entity.LaneV3;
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
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Session;

public class RCCAndRLFMigrationServiceV3 extends AbstractMigrationServiceVer3<Lane> {

    private static final ServiceFactory SERVICE_FACTORY = ServiceFactory.getInstance();

    /**
     * Builds the codeset-name-to-QC-details map handed to the RCC import for each lane group.
     */
    private final QCDetailsServiceImpl qcDetailsService = new QCDetailsServiceImpl();
    private final RccImportService rccImportService;
    private final RlfImportService rlfImportService;

    public RCCAndRLFMigrationServiceV3(ProgressMonitor monitor) {
        super(monitor);

        this.rccImportService = SERVICE_FACTORY.createRccImportService();
        this.rlfImportService = SERVICE_FACTORY.createRlfImportService();
    }

    /**
     * Uses EmptyMigrationProgressMonitor so the monitor calls made during migration still have a
     * target when no monitor is supplied.
     */
    public RCCAndRLFMigrationServiceV3() {
        super(new EmptyMigrationProgressMonitor());

        this.rccImportService = SERVICE_FACTORY.createRccImportService();
        this.rlfImportService = SERVICE_FACTORY.createRlfImportService();
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();

        Session sourceSession = getSession(dataSource);

        try {
            monitor.setMessage("Exporting RCC files");

            // Grouping loads lanes through its own short-lived session in findAllLanes, separate
            // from sourceSession.
            HashMap<Long, List<LaneV3>> codesetIdToLanesMap = prepareOldLanes(model, dataSource);
            // HashMap iteration order is unspecified, so the order in which codesets are imported
            // is not fixed.
            for (Long codesetId : codesetIdToLanesMap.keySet()) {
                List<LaneV3> oldLanes = codesetIdToLanesMap.get(codesetId);

                FilePreviewService filePreviewService =
                        ServiceFactory.getInstance().createFilePreviewService();

                // A new temporary directory per codeset means each import call sees only that
                // codeset's RCC files.
                File preparedRCCFilesDir = prepareRCCFiles(dataSource, oldLanes);

                List<RccFilePreviewObject> rccFiles = filePreviewService.findRccFiles(preparedRCCFilesDir);
                RccFilePreviewObject[] rccFilePreviewObjects = rccFiles.toArray(new RccFilePreviewObject[rccFiles.size()]);

                rccImportService.importFiles(monitor, qcDetailsService.generateCodesetNameToQCDetailsMapVer3(oldLanes), rccFilePreviewObjects);
            }

            monitor.setMessage("Exporting RLF files");

            FilePreviewService filePreviewService =
                    ServiceFactory.getInstance().createFilePreviewService();

            GenericDao<CodesetV3> codesetOldDao = new GenericDao<CodesetV3>(sourceSession, CodesetV3.class);
            List<CodesetV3> oldCodesets = codesetOldDao.findAll();

            // listFiles returns null when the path is not a readable directory; both null and an
            // empty array skip the RLF import.
            File[] oldRLFFiles = prepareRLFFiles(dataSource, oldCodesets).listFiles();

            if (oldRLFFiles != null) {
                if (oldRLFFiles.length > 0) {
                    for (File rlfFile : oldRLFFiles) {
                        RlfFilePreviewObject rlfFilePreviewObject = filePreviewService.parseRlfFile(rlfFile);
                        // Analyte-type details are filled on the preview object before it is
                        // imported.
                        new DefaultAnalyteTypeHelper().setAnalyteTypeDetailsList(rlfFilePreviewObject);
                        rlfImportService.importFiles(monitor, rlfFilePreviewObject);
                    }
                }
            }

        } catch (RccFormatException e) {
            throw new MigrationException(e.getMessage(), e);
        } finally {
            // These caches are cleared even when an import throws, so a failed run leaves no
            // cached codesets or lanes behind.
            CodesetUtil.clearCaches();
            LaneUtil.clearCaches();

            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }

    /**
     * Lanes with no codeset are dropped. Example: lanes A and B on codeset 5 and lane C with no
     * codeset give {5: [A, B]}.
     */
    private HashMap<Long, List<LaneV3>> prepareOldLanes(MigrationModel model, File dataSource){
        HashMap<Long, List<LaneV3>> codesetIdToLanesMap = new HashMap<>();

        List<LaneV3> allLanes = findAllLanes(dataSource);

        for(LaneV3 laneV3 : allLanes){
            CodesetV3 codeset = laneV3.getCodeset();
            if(codeset != null){
                long codesetID = codeset.getId();
                if(!codesetIdToLanesMap.containsKey(codesetID)){
                    codesetIdToLanesMap.put(codesetID, new ArrayList<LaneV3>());
                }

                codesetIdToLanesMap.get(codesetID).add(laneV3);
            }
        }

        refreshOldLanes(dataSource, codesetIdToLanesMap.values());

        return codesetIdToLanesMap;
    }

    private File prepareRCCFiles(File dataSource, List<LaneV3> oldLanes) {

        // separator of the other platform, replaced by the local one
        String wrongSeparator = File.separator.equals("\\") ? "/" : "\\";

        Path tempDirOld = null;

        try {
            tempDirOld = Files.createTempDir().toPath();

            for (LaneV3 oldLane : oldLanes) {
                // Progress is the lane's position divided by the count; with 4 lanes it reports 0,
                // 0.25, 0.5 and 0.75, and never reaches 1 inside the loop.
                monitor.setProgress((float) oldLanes.indexOf(oldLane) / oldLanes.size());

                final String oldRccFilePath = oldLane.getDataFilePath();
                // Example: on Windows a stored path "run1/a.rcc.gz" becomes "run1\a.rcc.gz"; on
                // other systems backslashes become slashes.
                String convertedOldRccFilePath = oldRccFilePath.replace(wrongSeparator, File.separator);
                File dataFile = new File(dataSource.getAbsolutePath() + File.separator + "data" + File.separator
                        + convertedOldRccFilePath);

                // An existing file of codeset type Other is skipped without a message, while a
                // missing file aborts the whole migration whatever its codeset type.
                if (dataFile.exists() && oldLane.getCodeset().getCodesetType() != CodesetType.Other) {

                    // The decompressed copy is named after the source with every ".gz" removed, so
                    // "a.rcc.gz" is written as "a.rcc" in the temporary directory.
                    createFileFromStream(tempDirOld.toAbsolutePath().toString(),
                            FileUtil.getUncompressedFile(dataFile), dataFile.getName().replace(".gz", ""));
                } else if (!dataFile.exists())
                    throw new MigrationException("File '" + dataFile.getAbsolutePath() + "' doesn't exist");
            }

            return tempDirOld.toFile();
        } catch (IOException e) {
            throw new MigrationException(e.getMessage(), e);
        }
    }

    private File prepareRLFFiles(File dataSource, List<CodesetV3> oldCodesets){
        // separator of the other platform, replaced by the local one
        String wrongSeparator = File.separator.equals("\\") ? "/" : "\\";

        Path tempFile = null;

        try {
            tempFile = Files.createTempDir().toPath();

            for (CodesetV3 oldCodeset : oldCodesets) {
                monitor.setProgress((float) oldCodesets.indexOf(oldCodeset) / oldCodesets.size());

                final String oldRlfFilePath = oldCodeset.getDataFilePath();
                // Codesets with a null or empty RLF path are skipped; lane paths get no such
                // check.
                if(oldRlfFilePath != null && !oldRlfFilePath.isEmpty()) {
                    String convertedOldRLFFilePath = oldRlfFilePath.replace(wrongSeparator, File.separator);
                    File dataFile = new File(dataSource.getAbsolutePath() + File.separator + "data" + File.separator
                            + convertedOldRLFFilePath);

                    if (dataFile.exists() && oldCodeset.getCodesetType() != CodesetType.Other)
                        createFileFromStream(tempFile.toAbsolutePath().toString(), FileUtil.getUncompressedFile(dataFile), dataFile.getName().replace(".gz",""));
                    else if(!dataFile.exists())
                        throw new MigrationException("File '" + dataFile.getAbsolutePath() + "' doesn't exist");
                }

            }

            return tempFile.toFile();
        } catch (IOException e) {
            throw new MigrationException(e.getMessage(), e);
        }
    }

    /**
     * Opens and closes its own session, so the lanes it returns come from a session that is
     * already closed.
     */
    public List<LaneV3> findAllLanes(File dataSource){
        Session sourceSession = getSession(dataSource);
        try{
            return new GenericDao<LaneV3>(sourceSession, LaneV3.class).findAll();
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }

    /**
     * Takes ownership of inputStream and closes it through try-with-resources; a file with the
     * same name is overwritten, and the copy uses a 1024-byte buffer.
     */
    private void createFileFromStream(String outputFilePath, InputStream inputStream, String fileName)
            throws IOException {
        File file = new File(outputFilePath + File.separator + fileName);
        // Creates any missing parent directories so the output stream can open the file.
        Files.createParentDirs(file);
        try (InputStream input = inputStream;
             FileOutputStream outputStream = new FileOutputStream(file)) {
            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = input.read(bytes)) != -1)
                outputStream.write(bytes, 0, read);
        }
    }
}
