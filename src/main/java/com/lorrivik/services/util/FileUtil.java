/*
 * Keeps the program's data files under the data files root. Every String path is relative to that
 * root and resolved through getActualFile, while File arguments are used as given. Numeric arrays
 * are stored as Java-serialized objects inside gzip files. The save methods build the relative
 * path with getValidFilePath, create the folder and return the path for the caller to keep, and
 * the load methods read it back. The multi-file loaders place each file in one column of a matrix.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.ProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

/**
 * Static utility methods to save/load serialized objects.
 */
public final class FileUtil {

    /** Copies {@code sourceFile} to {@code targetFolderName} and gzip it while copying. */
    public static String copyAndCompressFile(File sourceFile, String targetFolderName) throws IOException {
        // The target folder is created first. The returned value is the relative name of the copy
        // with .gz appended, the form getUncompressedFile(String) reads back.
        final File dir = getActualFile(targetFolderName);
        createDirectory(dir);
        final String name = getValidFilePath(targetFolderName, sourceFile.getName() + ".gz");
        final FileInputStream is = new FileInputStream(sourceFile);
        final FileOutputStream os = new FileOutputStream(getActualFile(name));
        final GZIPOutputStream gzip = new GZIPOutputStream(os);
        try {
            byte buff[] = new byte[2048]; // read 2k bytes at a time
            int len;
            // read returns -1 at the end of the file, which ends the loop.
            while ((len = is.read(buff)) > 0) {
                gzip.write(buff, 0, len);
            }
        } finally {
            // The gzip stream is closed first, so its trailer is written before the underlying
            // streams close.
            gzip.close();
            os.close();
            is.close();
        }
        return name;
    }

    public static File getActualFile(String name) {
        // Relative names resolve under the root, so copy/a.gz becomes <root>/copy/a.gz.
        return new File(ApplicationInfo.getDataFilesRootDirectory(), name);
    }

    public static void createDirectory(File dir) {
        // An existing directory is accepted as is, and mkdirs also creates missing parents. An
        // existing plain file with that name passes the exists check too.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("Could not create directory: " + dir.getAbsolutePath());
        }
    }

    /**
     * Returns InputStream with uncompressed file {@code fileName}. Throws RuntimeException if {@code fileName} is not
     * found.
     */
    public static InputStream getUncompressedFile(String fileName) throws IOException {
        final File file = getActualFile(fileName);
        // Checked first, so a missing file gives a message naming the relative path.
        if (!file.exists()) {
            throw new RuntimeException("Raw file " + fileName + " does not exist.");
        }
        final InputStream is = new FileInputStream(file);
        // The caller owns the returned stream and must close it, which also closes the file
        // stream.
        return new GZIPInputStream(is);
    }

    /**
     * Opens a gzip-compressed file given by its own path (not under the program's data folder).
     */
    public static InputStream getUncompressedFile(File file) throws IOException {
        return new GZIPInputStream(new FileInputStream(file));
    }

    /**
     * Deletes specified file. File is either deleted or marked for deletion on exit. Deletion errors are ignored, they
     * just leave a dangling file.
     */
    public static void deleteFile(String fileName) {
        final File file = getActualFile(fileName);
        // A missing file is skipped. A file that cannot be deleted now is removed when the JVM
        // exits.
        if (file.exists()) {
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
    }

    /**
     * Deletes a file or a directory with its content; a missing file is ignored.
     */
    public static void deleteFile(File file) {
        FileUtils.deleteQuietly(file);
    }

    public static void createDirectoryIfNotExists(File dir) {
        createDirectory(dir);
    }

    /**
     * Creates the file (a marker) and writes the current date into it.
     */
    public static void createFileAndSaveDate(File file) {
        try {
            // The marker holds the current date text in UTF-8, and any write error surfaces as a
            // RuntimeException.
            FileUtils.writeStringToFile(file, new Date().toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies {@code sourceFile} into {@code targetFolderName} (relative to the data files root)
     * and returns the copy's relative name.
     */
    public static String copyFile(File sourceFile, String targetFolderName) throws IOException {
        createDirectory(getActualFile(targetFolderName));
        // The copy keeps the source file name unless that name exceeds 255 characters.
        final String name = getValidFilePath(targetFolderName, sourceFile.getName());
        FileUtils.copyFile(sourceFile, getActualFile(name));
        return name;
    }

    public static void copyDirectory(File sourceDir, File targetDir, boolean preserveFileDate) throws IOException {
        FileUtils.copyDirectory(sourceDir, targetDir, preserveFileDate);
    }

    public static String readFile(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /**
     * Unpacks the archive into {@code targetDir} and returns the files and folders it created;
     * stops early when the monitor (which may be null) is cancelled.
     */
    public static List<File> unZip(File zipFile, File targetDir, ProgressMonitor monitor) throws IOException {
        final List<File> result = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zipFile)) {
            final int total = zip.size();
            // Canonical paths resolve .. and symbolic links, so each entry can be compared with
            // the root.
            final String root = targetDir.getCanonicalPath();
            int done = 0;
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (monitor != null && monitor.isCancelled()) {
                    break;
                }
                final File target = new File(targetDir, entry.getName());
                final String targetPath = target.getCanonicalPath();
                // An entry such as ../x resolves outside the root and aborts the whole unpack with
                // IOException; the root itself is allowed.
                if (!targetPath.equals(root) && !targetPath.startsWith(root + File.separator)) {
                    throw new IOException("Archive entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    createDirectory(target);
                } else {
                    // Parent folders are created because an archive may list a file before its
                    // directory entry, or omit that entry.
                    createDirectory(target.getParentFile());
                    try (InputStream in = zip.getInputStream(entry)) {
                        FileUtils.copyInputStreamToFile(in, target);
                    }
                }
                result.add(target);
                if (monitor != null) {
                    // Progress is the share of entries done, so 4 entries report 0.25, 0.5, 0.75
                    // and 1.0. A cancelled run returns only the entries unpacked so far.
                    monitor.setProgress((float) ++done / total);
                }
            }
        }
        return result;
    }

    public static String saveCodeSummary(int[] codeSummary, String fileName) throws IOException {
        // Files go into year and month subfolders, as in data/expression/<year>/<month>/name.
        final String yyyyMM = new SimpleDateFormat("yyyy/MM/").format(new Date());
        final String folderName = "data/expression/" + yyyyMM;
        final String serFilePath = getValidFilePath(folderName, fileName);
        saveObjectToFile(codeSummary, folderName, serFilePath);
        return serFilePath;
    }

    public static String saveNormalizedData(double[] data, String folderName, String fileName) throws IOException {
        // Returns the relative path to store; loadSerializedRatioData reads it back.
        final String serFilePath = getValidFilePath(folderName, fileName);
        saveObjectToFile(data, folderName, serFilePath);
        return serFilePath;
    }

    public static String saveRatioData(double[] data, String folderName, String fileName) throws IOException {
        final String serFilePath = getValidFilePath(folderName, fileName);
        saveObjectToFile(data, folderName, serFilePath);
        return serFilePath;
    }

    public static String getValidFilePath(String folderName, String fileName) {
        // Overlong file names are replaced with a generated one
        if (fileName.length() > 255) {
            // The nanoTime suffix varies between calls, but the original name, extension included,
            // is lost.
            fileName = "Truncated_" + System.nanoTime();
        }
        // Exactly one slash joins the parts, so data/x and data/x/ both give data/x/a.ser for
        // a.ser.
        return folderName.endsWith("/") ? folderName + fileName : folderName + "/" + fileName;
    }

    public static int[] loadCodeSummary(String fileName) throws IOException, ClassNotFoundException {
        // The file must hold a serialized int[]; anything else fails the cast with
        // ClassCastException.
        return (int[]) loadObjectFromFile(fileName);
    }

    public static float[] loadCodeSummaryFloat(String fileName) throws IOException, ClassNotFoundException {
        final int[] counts = loadCodeSummary(fileName);
        final float[] result = new float[counts.length];
        for (int i = 0; i < counts.length; i++) {
            // Each int widens to float; counts above 2^24 may lose their lowest digits.
            result[i] = counts[i];
        }
        return result;
    }

    public static double[] loadSerializedRatioData(String fileName) throws IOException, ClassNotFoundException {
        return (double[]) loadObjectFromFile(fileName);
    }

    public static int[][] loadExpressionData(Lane... lanes) throws IOException, ClassNotFoundException {
        // LaneUtil.verifyCodeset runs before any file is read.
        LaneUtil.verifyCodeset(lanes);
        int[][] result = null;
        for (int i = 0; i < lanes.length; i++) {
            final Lane lane = lanes[i];
            final int[] counts = loadCodeSummary(lane.getCodeSummaryFilePath());
            if (result == null) {
                // The matrix is sized from the first lane's file. Rows are count positions and
                // columns are lanes, so two lanes with 3 counts each give int[3][2], and
                // result[j][i] is count j of lane i. With no lanes the result stays null.
                result = new int[counts.length][lanes.length];
            }
            for (int j = 0; j < counts.length; j++) {
                final int count = counts[j];
                result[j][i] = count;
            }
        }
        return result;
    }

    public static double[][] loadSerializedDoubleData(boolean probeLevel, ProbeGeneLevelsDataHolder... dataHolders)
            throws IOException, ClassNotFoundException {
        double[][] result = null;
        for (int i = 0; i < dataHolders.length; i++) {
            final ProbeGeneLevelsDataHolder data = dataHolders[i];
            // probeLevel chooses between the probe-level and the gene-level file of each holder.
            final double[] counts = loadSerializedRatioData(probeLevel ? data.getProbeLevelFilePath() : data
                    .getGeneLevelFilePath());
            if (result == null) {
                // Uses the same layout as loadExpressionData: one column per holder, sized from
                // the first file.
                result = new double[counts.length][dataHolders.length];
            }
            for (int j = 0; j < counts.length; j++) {
                final double count = counts[j];
                result[j][i] = count;
            }
        }
        return result;
    }

    public static double[][] loadSerializedDoubleData(String... fileNames) throws IOException, ClassNotFoundException {
        double[][] result = null;
        for (int i = 0; i < fileNames.length; i++) {
            final double[] counts = loadSerializedRatioData(fileNames[i]);
            if (result == null) {
                // Uses one column per file name, in argument order.
                result = new double[counts.length][fileNames.length];
            }
            for (int j = 0; j < counts.length; j++) {
                final double count = counts[j];
                result[j][i] = count;
            }
        }
        return result;
    }

    public static void saveObjectToFile(Object object, String folderName, String serFileName) throws IOException {
        // Create the target directory if it does not exist yet.
        createDirectory(getActualFile(folderName));
        // Only folderName is created here, so serFileName must lie inside it or in a folder that
        // already exists.
        final FileOutputStream out = new FileOutputStream(getActualFile(serFileName));
        final GZIPOutputStream gz = new GZIPOutputStream(out);
        final ObjectOutput serializer = new ObjectOutputStream(gz);
        try {
            serializer.writeObject(object);
        } finally {
            // Closing the serializer flushes its buffered object data into the gzip stream before
            // the gzip trailer is written.
            serializer.close();
            gz.close();
            out.close();
        }
    }

    public static Object loadObjectFromFile(String serFileName) throws IOException, ClassNotFoundException {
        // Reads a single object written by saveObjectToFile; callers cast it to the array type
        // they expect.
        final FileInputStream in = new FileInputStream(getActualFile(serFileName));
        final GZIPInputStream gz = new GZIPInputStream(in);
        final ObjectInput serializer = new ObjectInputStream(gz);
        try {
            return serializer.readObject();
        } finally {
            serializer.close();
            gz.close();
            in.close();
        }
    }

    public static String loadTextResourceFile(String path) {
        try {
            final StringWriter stringWriter = new StringWriter();
            // The resource is looked up relative to this class's package unless the path starts
            // with a slash.
            final InputStream inputStream = FileUtil.class.getResourceAsStream(path);
            final Scanner scanner = new Scanner(inputStream);
            while (scanner.hasNextLine()) {
                // Every line, the last one included, ends with \n, whatever the original line
                // endings were.
                stringWriter.append(scanner.nextLine()).append('\n');
            }
            inputStream.close();
            return stringWriter.toString();
        } catch (IOException x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private FileUtil() {
        // utility class
    }

}
