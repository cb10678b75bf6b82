/*
 * Drives the jartoprc task through generated build files, with midp4palm.home set to a prepared
 * folder. One test converts a JAR with its JAD and icon and inspects the PRC, one checks the
 * default PRC name and place, and one walks through each input error.
 */
package com.talletia.ant.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class JARToPRCTaskTest extends TaskTestSupport {
    private static final String HOME = "midp4palm.home=" + new File("target/stubs/midp4palm").getAbsolutePath();

    /**
     * Hello.class holds only the text class; these tests need just an entry named
     * hello/Hello.class in the archive.
     */
    private static final String CLASSES = "<mkdir dir='classes/hello'/>"
            + "<echo file='classes/hello/Hello.class'>class</echo>";

    @Test
    public void convertsAJARWithItsJADToAPRC() throws Exception {
        run(CLASSES + "<jar destfile='game.jar' basedir='classes'/>"
                + "<echo file='game.jad'>MIDlet-Jar-URL: game.jar</echo><echo file='icon.png'>icon</echo>"
                + "<jartoprc jar='game.jar' jad='game.jad' icon='icon.png' mainclass='hello.Hello' prc='hello.prc'"
                + " name='Hello Game' creator='HeLo' type='appl' version='1.0'/>", HOME);

        String prc = read("hello.prc");
        assertTrue(prc.startsWith("Hello Game\0"));
        // Offset 60 follows the 32-byte name and 28 bytes of attribute, version, date and info
        // fields, so type appl then creator HeLo fill characters 60 to 67.
        assertEquals("applHeLo", prc.substring(60, 68));
        // read decodes ISO-8859-1, one char per byte, so this checks that the JAR's bytes appear
        // unchanged inside the PRC.
        assertTrue(prc.contains(read("game.jar")));
    }

    @Test
    public void namesThePRCAfterTheJARInTheBasedir() throws Exception {
        run(CLASSES + "<zip destfile='lib/game.zip' basedir='classes'/><jartoprc jar='lib/game.zip' mainclass='hello.Hello'/>", HOME);

        // The PRC takes the archive's name without its extension, game, and lands in the basedir
        // rather than in lib.
        assertTrue(file("game.prc").isFile());
    }

    @Test
    public void failsOnWrongInputs() throws Exception {
        run(CLASSES + "<jar destfile='game.jar' basedir='classes'/>");

        assertFails("Unable to find MakeMIDPApp.jar", "<jartoprc jar='game.jar' mainclass='hello.Hello'/>");
        assertFails("Unable to find MakeMIDPApp.jar", "<jartoprc jar='game.jar' mainclass='hello.Hello'/>",
                "midp4palm.home=" + m_folder.getRoot());
        assertFails("You must specify a JAR file", "<jartoprc mainclass='hello.Hello'/>", HOME);
        assertFails("must have a .jar or .zip extension", "<jartoprc jar='build.xml' mainclass='hello.Hello'/>", HOME);
        assertFails("The specified jar", "<jartoprc jar='missing.jar' mainclass='hello.Hello'/>", HOME);
        // No mainclass is given, yet the JAD error is expected, so a missing JAD is reported
        // before a missing main class.
        assertFails("The specified jad", "<jartoprc jar='game.jar' jad='missing.jad'/>", HOME);
        assertFails("you must specify a \"mainclass\"", "<jartoprc jar='game.jar'/>", HOME);
        assertFails("icon file does not exist", "<jartoprc jar='game.jar' mainclass='hello.Hello' icon='missing.png'/>", HOME);
        assertFails("Execution of MakeMIDPApp helper failed", "<jartoprc jar='game.jar' mainclass='hello.Missing'/>", HOME);
    }
}
