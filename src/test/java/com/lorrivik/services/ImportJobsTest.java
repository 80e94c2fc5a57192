package com.lorrivik.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.importing.RccFormatException;
import com.lorrivik.services.importing.RlfFormatException;
import com.lorrivik.services.importing.detection.DefaultAnalyteTypeHelper;
import com.lorrivik.services.preview.FilePreviewService;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.FileUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Imports a code set (RLF) and raw count files (RCC) as the import actions do, on a database
 * created under a temporary program folder, and reads lanes and counts back.
 */
class ImportJobsTest {

    /**
     * Static so the static setup can read it; the imported database under it is shared by every
     * test of the class.
     */
    @TempDir
    static Path home;

    /**
     * Never cancels and ignores progress, so each import runs to the end without a dialog.
     */
    static final ProgressMonitor MONITOR = new ProgressMonitor() {
        public void setProgress(float p) { }
        public void setMessage(String message) { }
        public boolean isCancelled() { return false; }
        public void setVisible(Boolean show) { }
    };

    /**
     * Non-null means the code set and the S1 and S2 lanes are already imported; other job test
     * classes read it through a static import.
     */
    static ServiceFactory factory;
    static FilePreviewService preview;

    /** Default QC settings per code set, as the import dialog's QC page hands them over. */
    static Map<String, List<QCDetails>> qc() {
        // The key must be the code set name in TESTSET.rlf, or the RCC import finds no QC settings
        // for its lanes.
        return Collections.singletonMap("TESTSET", Arrays.asList(
                new QCDetails(new QCParameter(), AnalyteType.mRNA), new QCDetails(new QCParameter(), AnalyteType.SYSTEM)));
    }

    static File data(String name) throws URISyntaxException {
        // A missing resource makes getResource return null, which fails here with a
        // NullPointerException.
        return new File(ImportJobsTest.class.getResource(name).toURI());
    }

    /** Reads an RLF as the import dialog does: its preview, then the analyte types of its records. */
    static RlfFilePreviewObject rlf(String name) throws URISyntaxException {
        RlfFilePreviewObject file = preview.parseRlfFile(data(name));
        new DefaultAnalyteTypeHelper().setAnalyteTypeDetailsList(file);
        return file;
    }

    /**
     * The import wizard's analyte-type page, set up on every file pick, gives the mRNA details of a
     * code set that has no lanes yet the records of that code set, numbered by order number; the
     * import relinks the code set's records through them.
     */
    static void fillRecordsAsAnalyteTypePageDoes(RccFilePreviewObject... files) {
        for (RccFilePreviewObject file : files) {
            AnalyteTypeDetails details = AnalyteTypeDetailsUtil.findAnyByAnalyteType(file.getAnalyteTypeDetailsList(), AnalyteType.mRNA);
            // Files whose code set already has lanes, files without mRNA details, and details that
            // already hold records are skipped, so a second call adds no duplicates.
            if (file.isCodesetEmpty() && details != null && details.getFileRecords().isEmpty()) {
                for (CodesetRecord record : AnalyteTypeDetailsUtil.getCodesetRecords(details)) {
                    details.getFileRecords().add(new FileRecord(record.getAccession(), record.getGeneName(),
                            record.getCodeClass().getName(), record.getAnalyteType(), record.getOrderNumber()));
                }
            }
        }
    }

    @BeforeAll
    static void importCodesetAndLanes() throws Exception {
        if (factory != null) {
            return; // already imported in this run (other job tests start from these lanes)
        }
        // A job test of another class starting first has no injected folder: it takes its own.
        System.setProperty("user.home", (home != null ? home : Files.createTempDirectory("lorrivik")).toString());
        factory = ServiceFactory.getInstance();
        preview = factory.createFilePreviewService();

        // The code set must be in the database before the RCC files, whose code set is looked up
        // by name.
        assertTrue(factory.createRlfImportService().importFiles(MONITOR, rlf("TESTSET.rlf")).isCompleted());

        List<RccFilePreviewObject> rccFiles = preview.findRccFiles(data("S1.RCC"), data("S2.RCC"));
        RccFilePreviewObject[] files = rccFiles.toArray(new RccFilePreviewObject[0]);
        // Order as in the wizard: the code-set and file flags are set before the records are
        // filled, and the fill reads isCodesetEmpty.
        preview.setupCodesetAlreadyLoaded(files);
        preview.setupRccAlreadyLoaded(files);
        fillRecordsAsAnalyteTypePageDoes(files);
        factory.createRccImportService().importFiles(MONITOR, qc(), files);
    }

    @Test
    void lanesAndCountsReadBack() throws Exception {
        List<Codeset> codesets = factory.createRawDataService().loadCodesetListWithLanes();
        assertEquals(1, codesets.size());
        Codeset codeset = codesets.get(0);
        assertEquals("TESTSET", codeset.getCodesetName());
        assertEquals(2, codeset.getLanes().size());

        List<List<Integer>> counts = new ArrayList<>();
        for (Lane lane : codeset.getLanes()) {
            List<Integer> laneCounts = new ArrayList<>();
            for (int count : FileUtil.loadCodeSummary(lane.getCodeSummaryFilePath())) {
                laneCounts.add(count);
            }
            Collections.sort(laneCounts);
            counts.add(laneCounts);
        }
        // Lanes come back in no fixed order, so they are ordered by their smallest count. The
        // counts are small, so subtracting them cannot overflow.
        counts.sort((a, b) -> a.get(0) - b.get(0));
        assertEquals(Arrays.asList(10, 100, 250, 400, 1000), counts.get(0));
        assertEquals(Arrays.asList(20, 300, 500, 800, 2000), counts.get(1));
    }

    @Test
    void previewMarksLoadedFilesAndUnknownCodesets() throws Exception {
        RccFilePreviewObject loaded = preview.findRccFiles(data("S1.RCC")).get(0);
        RccFilePreviewObject orphan = preview.findRccFiles(data("ORPHAN.RCC")).get(0);
        // ORPHAN.RCC names a code set that was never imported.
        preview.setupRccAlreadyLoaded(loaded, orphan);
        preview.setupCodesetAlreadyLoaded(loaded, orphan);
        assertTrue(loaded.isFileLoaded());
        assertTrue(loaded.isCodesetLoaded());
        assertFalse(orphan.isCodesetLoaded());
    }

    @Test
    void malformedLinesAreRejected() throws Exception {
        // A bad RLF makes the import throw, while a bad RCC is recorded on its file.
        assertThrows(RlfFormatException.class, () ->
                factory.createRlfImportService().importFiles(MONITOR, rlf("BADCLASS.rlf")));
        RccFilePreviewObject bad = preview.findRccFiles(data("BADCOUNT.RCC")).get(0);
        preview.setupCodesetAlreadyLoaded(bad);
        // The import records a file's format error on the file (the dialog shows it) and goes on.
        factory.createRccImportService().importFiles(MONITOR, qc(), bad);
        assertTrue(bad.getImportError() instanceof RccFormatException);
    }

    @Test
    void aSampleOfAFailedFileIsCreatedAgainByALaterFile() throws Exception {
        // Two files of a new sample in one run: the first has a wrong count and is rolled back.
        Path dir = Files.createTempDirectory("rcc");
        // A new sample id, so the failed file's sample is not one already in the database.
        String bad = new String(Files.readAllBytes(data("BADCOUNT.RCC").toPath())).replace("ID,Sample1", "ID,Sample9");
        Files.write(dir.resolve("A9.RCC"), bad.getBytes());
        // Same sample with the bad count set to 250 and another stage position: a second, valid
        // lane that must create the rolled-back sample again.
        Files.write(dir.resolve("B9.RCC"), bad.replace(",many", ",250").replace("StagePosition,1", "StagePosition,9").getBytes());
        RccFilePreviewObject[] files = preview.findRccFiles(dir.resolve("A9.RCC").toFile(), dir.resolve("B9.RCC").toFile())
                .toArray(new RccFilePreviewObject[0]);
        preview.setupCodesetAlreadyLoaded(files);
        factory.createRccImportService().importFiles(MONITOR, qc(), files);
        List<Lane> added = new ArrayList<>();
        for (Lane lane : factory.createRawDataService().loadCodesetListWithLanes().get(0).getLanes()) {
            if (lane.getRccFileName().equals("B9.RCC")) {
                added.add(lane);
            }
        }
        try {
            assertTrue(files[0].getImportError() instanceof RccFormatException);
            assertNull(files[1].getImportError());
            assertEquals(1, added.size());
        } finally {
            // Removes the lane again so that other tests still see two lanes.
            factory.createRawDataService().deleteLanes(added.toArray(new Lane[0]));
        }
    }

    @Test
    void rlfRecordsWithAnEmptyLastColumnAreRead() throws Exception {
        Path file = Files.createTempDirectory("rlf").resolve("NOCOMMENTS.rlf");
        // Replacing ",none" with "," leaves each record's last column empty; all 5 records must
        // still be read.
        Files.write(file, new String(Files.readAllBytes(data("TESTSET.rlf").toPath())).replace(",none", ",").getBytes());
        RlfFilePreviewObject rlf = preview.parseRlfFile(file.toFile());
        new DefaultAnalyteTypeHelper().setAnalyteTypeDetailsList(rlf);
        assertEquals(5, rlf.getFileRecords().size());
    }

    @Test
    void previewOfAFileThatIsNoRlfHasNoVersion() throws Exception {
        // The import dialog reads the preview and shows "Wrong file format" for a missing version.
        assertNull(preview.parseRlfFile(data("NOTANRLF.rlf")).getVersion());
    }
}
