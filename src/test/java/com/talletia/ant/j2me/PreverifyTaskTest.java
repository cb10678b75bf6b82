/*
 * Runs the preverify task on a folder of two class-like files, one in a subpackage, and checks
 * both the copies it writes and each configuration error.
 */
package com.talletia.ant.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class PreverifyTaskTest extends TaskTestSupport {
    // The Ant property os.name naming Windows stands in for Windows
    private static final String WINDOWS = "os.name=Windows XP";

    private static final String WTK = "j2mewtk.home=" + new File("stubs/wtk").getAbsolutePath();

    /**
     * The ISO-8859-1 echo writes the four bytes CA FE BA BE, the class-file magic number, as each
     * class file's content.
     */
    private static final String MAGIC = "encoding='ISO-8859-1'>&#xCA;&#xFE;&#xBA;&#xBE;</echo>";

    private static final String CLASSES = "<mkdir dir='out'/><mkdir dir='in/game'/>"
            + "<echo file='in/Game.class' " + MAGIC + "<echo file='in/game/Menu.class' " + MAGIC;

    private static final String PREVERIFY = "<preverify unverified='in' verified='out'/>";

    @Test
    public void preverifiesClassesIntoTheVerifiedFolder() throws Exception {
        run(CLASSES + PREVERIFY, WINDOWS, WTK);

        // Game.class comes out byte-for-byte as it went in, and Menu.class keeps its game
        // subfolder.
        assertEquals(read("in/Game.class"), read("out/Game.class"));
        assertTrue(file("out/game/Menu.class").isFile());
    }

    @Test
    public void failsOffWindowsOrOnWrongFolders() throws Exception {
        // This first run only sets up an empty preverify.exe under wtk and a text-only Bad.class
        // for the checks below.
        run(CLASSES + "<touch file='wtk/bin/preverify.exe' mkdirs='true'/><echo file='bad/Bad.class'>text</echo>");

        assertFails("only supported under Windows", PREVERIFY, "os.name=Linux", WTK);
        assertFails("Preverify executable not found", PREVERIFY, WINDOWS, "j2mewtk.home=" + m_folder.getRoot());
        // wtk holds the executable but no midpapi.zip, so this passes the executable check and
        // fails on the library.
        assertFails("midpapi.zip not found", PREVERIFY, WINDOWS, "j2mewtk.home=" + file("wtk"));
        assertFails("unverified attribute must be set", "<preverify verified='out'/>", WINDOWS, WTK);
        assertFails("build.xml does not exist or is not a directory",
                "<preverify unverified='build.xml' verified='out'/>", WINDOWS, WTK);
        assertFails("verified attribute must be set", "<preverify unverified='in'/>", WINDOWS, WTK);
        assertFails("missing does not exist or is not a directory",
                "<preverify unverified='in' verified='missing'/>", WINDOWS, WTK);
        // Bad.class holds plain text instead of class bytes, and the task reports the tool's
        // failure.
        assertFails("Call to preverify failed", "<preverify unverified='bad' verified='out'/>", WINDOWS, WTK);
    }
}
