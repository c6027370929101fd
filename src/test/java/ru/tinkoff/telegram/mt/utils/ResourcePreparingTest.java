/*
 * Tests ResourcePreparing.main, which takes a folder and an optional name prefix and sorts files
 * named with a density digit into drawable-mdpi, -hdpi, -xhdpi and -xxhdpi folders under that
 * folder. Each test writes small files into a TemporaryFolder, runs main on its root and reads the
 * results back by path.
 */
package ru.tinkoff.telegram.mt.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourcePreparingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void sortsDensitySuffixedFilesIntoDrawableFolders() throws Exception {
        // Digits 1 to 4 select mdpi, hdpi, xhdpi and xxhdpi, and the digit is dropped from the
        // name. "icon.2.png" becomes icon.png in drawable-hdpi, so a dot before the digit goes
        // too, and "logo4", which has no extension, becomes logo.
        write("icon1.png", "m");
        write("icon.2.png", "h");
        write("logo3.png", "x");
        write("logo4", "xx");
        ResourcePreparing.main(new String[]{tmp.getRoot().getPath()});

        assertEquals("m", read("drawable-mdpi/icon.png"));
        assertEquals("h", read("drawable-hdpi/icon.png"));
        assertEquals("x", read("drawable-xhdpi/logo.png"));
        assertEquals("xx", read("drawable-xxhdpi/logo"));
    }

    @Test
    public void putsTheOptionalPrefixInFrontAndLeavesUnknownFilesAlone() throws Exception {
        write("arrow2.png", "a");
        write("readme.txt", "r");
        // readme.txt stays where it is and appears in no drawable folder under either name.
        // drawable-hdpi holds nothing but mt_arrow.png, so neither other file lands there.
        write(".png", "d");
        ResourcePreparing.main(new String[]{tmp.getRoot().getPath(), "mt_"});

        assertEquals("a", read("drawable-hdpi/mt_arrow.png"));
        assertTrue(new File(tmp.getRoot(), "readme.txt").exists());
        for (String d : new String[]{"drawable-mdpi", "drawable-hdpi", "drawable-xhdpi", "drawable-xxhdpi"}) {
            assertFalse(new File(tmp.getRoot(), d + "/readme.txt").exists());
            assertFalse(new File(tmp.getRoot(), d + "/mt_readme.txt").exists());
        }
        assertArrayEquals(new String[]{"mt_arrow.png"}, new File(tmp.getRoot(), "drawable-hdpi").list());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAMissingFolder() {
        // A folder that does not exist is refused with IllegalArgumentException.
        ResourcePreparing.main(new String[]{new File(tmp.getRoot(), "none").getPath()});
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), "UTF-8");
    }
}
