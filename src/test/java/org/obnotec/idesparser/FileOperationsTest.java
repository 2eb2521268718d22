/*
 * Checks FileOperations against a JUnit temporary folder. It creates a subfolder, writes a text
 * file and a byte file into it, then reads both back and lists them. Finally it empties and
 * deletes the subfolder. Each call resolves names against the current folder that changeDir last
 * set, so the steps only work in this order.
 */
package org.obnotec.idesparser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileOperationsTest {

    @TempDir
    Path dir;

    @Test
    public void writesReadsListsAndRemovesFilesUnderPlainNames() throws Exception {
        FileOperations fop = new FileOperations(dir.toString());
        assertTrue(fop.createDir("work"));
        assertTrue(fop.directoryExists("work"));
        fop.changeDir("work");
        assertTrue(fop.createFile("a.txt", new StringBuilder("text")));
        assertTrue(fop.createFile("b.bin", new byte[] { 1, 2, 3 }));
        assertTrue(Files.isRegularFile(dir.resolve("work").resolve("a.txt")));
        assertEquals("text", fop.readFile("a.txt"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, fop.readFileBytes("b.bin"));
        assertEquals(2, fop.listFiles().size());

        fop.changeDir("..");
        // Moving up one level leaves the reported current folder ending in the platform separator,
        // not as the bare temporary path.
        assertEquals(dir.toString() + File.separator, fop.getCurrentDir());
        fop.changeDir("work");
        // The test expects "*" to delete every file in the current folder, which the empty listing
        // on the next line confirms.
        fop.removeFile("*");
        assertEquals(0, fop.listFiles().size());
        fop.changeDir("..");
        fop.removeRecursive("work");
        assertFalse(fop.fileExists("work"));
    }
}
