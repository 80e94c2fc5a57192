/*
 * Checks that the CSV, TXT and RLF file filters accept any directory whatever its name, and accept
 * a file only when its last extension matches, in any letter case.
 */
package com.lorrivik.ui.component;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrivik.ui.component.dialog.importfiles.importrlf.RlfFileFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileFiltersTest {

    @TempDir
    Path dir;

    @Test
    void filtersAcceptFoldersAndTheirExtensionInAnyCase() throws IOException {
        // The folder name ends in .d, matching no filter's extension, so each filter must accept
        // it for being a directory.
        File folder = dir.resolve("data.csv.d").toFile();
        // The directory has to exist on disk to count as one.
        assertTrue(folder.mkdir());
        for (FileFilter filter : new FileFilter[] {new CsvFileFilter(), new TxtFileFilter(), new RlfFileFilter()}) {
            assertTrue(filter.accept(folder));
        }
        assertTrue(new CsvFileFilter().accept(new File("export.CSV")));
        assertFalse(new CsvFileFilter().accept(new File("export.txt")));
        assertTrue(new TxtFileFilter().accept(new File("genes.txt")));
        assertFalse(new TxtFileFilter().accept(new File("genes.csv")));
        assertTrue(new RlfFileFilter().accept(new File("panel.RLF")));
        // The name holds .rlf but ends in .zip, so only the last extension counts.
        assertFalse(new RlfFileFilter().accept(new File("panel.rlf.zip")));
    }
}
