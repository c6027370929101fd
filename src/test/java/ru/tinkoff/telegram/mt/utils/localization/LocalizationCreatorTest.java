/*
 * Checks LocalizationCreator end to end. It writes an English strings.xml and a Russian.xml under
 * the folders the program reads, runs the program, and compares the rewritten Russian file line by
 * line.
 */
package ru.tinkoff.telegram.mt.utils.localization;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the program the way a user does: from the messenger project's root folder. */
public class LocalizationCreatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rebuildsRussianFileInEnglishOrderAndMarksUntranslatedLines() throws Exception {
        File en = new File(tmp.getRoot(), "TMessagesProj/src/main/res/values/strings.xml");
        File ru = new File(tmp.getRoot(), "TMessagesProj/src/main/assets/Russian.xml");
        en.getParentFile().mkdirs();
        ru.getParentFile().mkdirs();
        // The input files are written and the output is read back in the same default charset.
        Charset cs = Charset.defaultCharset();
        Files.write(en.toPath(), Arrays.asList(
                "<resources>",
                "    <string name=\"Hello\">Hello</string>",
                "    <string name=\"Bye\">Bye</string>",
                "    <string name=\"New\">New</string>",
                "</resources>"), cs);
        // The Russian file lists Bye before Hello and has Old, which the English file lacks, while
        // New has no translation.
        Files.write(ru.toPath(), Arrays.asList(
                "<resources>",
                "    <string name=\"Bye\">Poka</string>",
                "    <string name=\"Hello\">Privet</string>",
                "    <string name=\"Old\">Staroe</string>",
                "</resources>"), cs);

        // The program runs in a child JVM with this test's class path so that its working
        // directory is tmp; inheritIO passes its output through.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), LocalizationCreator.class.getName())
                .directory(tmp.getRoot()).inheritIO().start();
        assertEquals(0, p.waitFor());

        List<String> lines = Files.readAllLines(ru.toPath(), cs);
        assertEquals(Arrays.asList(
                "<resources>",
                "    <string name=\"Hello\">Privet</string>",
                "    <string name=\"Bye\">Poka</string>",
                "    <string name=\"New\">New</string> <!-- TODO LOCALIZE --> ",
                "</resources>"), lines);
    }
}
