/*
 * Tests three file helpers against files in a JUnit temporary folder: ZipUtils packing a folder or
 * a list of paths, FileDigest's MD5 of a file, and RandomFileReader reading byte ranges.
 */
package com.netease.nrtc.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.netease.nrtc.utility.file.RandomFileReader;
import com.netease.nrtc.utility.logupload.ZipUtils;
import com.netease.nrtc.utility.net.FileDigest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders first, so nested paths such as sub/b.log can be written.
     */
    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Sorted so the assertions do not depend on the order in which entries were written.
     */
    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile zf = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                names.add(e.getName());
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void zipsAFolderAndAListOfPaths() throws Exception {
        File dir = tmp.newFolder("logs");
        write(new File(dir, "a.log"), "first");
        write(new File(dir, "sub/b.log"), "second");
        write(new File(dir, "other/b.log"), "same name, other folder");
        File zip = new File(tmp.getRoot(), "dir.zip");
        ZipUtils.zipPath(dir.getPath(), zip.getPath());
        // Entry names are relative to the zipped folder and keep their subfolders, so the two
        // b.log files stay apart.
        assertEquals(Arrays.asList("a.log", "other/b.log", "sub/b.log"), entries(zip));

        // a path that is gone adds nothing
        File c = write(new File(tmp.getRoot(), "c.txt"), "third");
        File list = new File(tmp.getRoot(), "list.zip");
        // A listed folder adds its files by bare name (sub/b.log becomes b.log) and a listed file
        // adds itself by name. The missing gone.log is skipped.
        ZipUtils.zipPaths(Arrays.asList(c.getPath(), new File(dir, "sub").getPath(),
                new File(dir, "gone.log").getPath()), list.getPath());
        assertEquals(Arrays.asList("b.log", "c.txt"), entries(list));
    }

    @Test
    public void givesTheMd5OfAFile() throws Exception {
        File f = write(tmp.newFile("abc.txt"), "abc");
        // Lowercase hex of the digest of the bytes "abc"; a missing file gives null instead of an
        // exception.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileDigest.md5OfFile(f.getPath()));
        assertNull(FileDigest.md5OfFile(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void readsAChunkAtAnOffset() throws Exception {
        RandomFileReader reader = new RandomFileReader(write(tmp.newFile("data"), "0123456789"), null);
        assertEquals(10, reader.getLength());
        // readAt(offset, count) returns count bytes starting at offset: offset 3, count 3 gives
        // "345".
        assertArrayEquals("345".getBytes(StandardCharsets.UTF_8), reader.readAt(3, 3));
        // A read past the end is cut short: 5 bytes asked at offset 8 of 10 give only "89". At
        // offset 10 nothing is left and null comes back.
        assertArrayEquals("89".getBytes(StandardCharsets.UTF_8), reader.readAt(8, 5));
        assertNull(reader.readAt(10, 1));
        reader.close();
        // Reads after close fail with IOException.
        try {
            reader.readAt(0, 1);
            fail("read after close");
        } catch (IOException expected) {
        }
    }
}
