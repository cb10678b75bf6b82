/*
 * Runs updatejarsize on JADs written by echo and checks that a wrong MIDlet-Jar-Size is replaced
 * by the JAR's byte count, that a right one is left alone, and that bad JAD or JAR references
 * fail.
 */
package com.talletia.ant.j2me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpdateJARSizeTaskTest extends TaskTestSupport {
    /**
     * game.jar holds the five bytes 12345; the echo element is left open so each test adds its own
     * last lines and closes it.
     */
    private static final String JAR_AND_JAD = "<mkdir dir='dist'/>"
            + "<echo file='dist/game.jar'>12345</echo>"
            + "<echo file='dist/game.jad' encoding='UTF-8'>MIDlet-Name: Game${line.separator}"
            + "MIDlet-Vendor: Caf\u00e9${line.separator}"
            + "MIDlet-Jar-URL: game.jar${line.separator}";

    @Test
    public void setsTheSizeOfTheJARBesideTheJAD() throws Exception {
        // MIDlet-Jar-URL game.jar is resolved against the JAD's folder dist, where the 5-byte JAR
        // sits, so size 1 becomes 5.
        run(JAR_AND_JAD + "MIDlet-Jar-Size: 1${line.separator}</echo><updatejarsize jad='dist/game.jad'/>");

        String jad = read("dist/game.jad");
        assertTrue(jad, jad.contains("MIDlet-Jar-Size: 5"));
        assertTrue(jad, jad.contains("MIDlet-Name: Game"));
        assertTrue(jad, jad.contains("MIDlet-Jar-URL: game.jar"));
        // A JAD is UTF-8, and stays so when rewritten
        assertTrue(jad, jad.contains(new String("MIDlet-Vendor: Caf\u00e9".getBytes("UTF-8"), "ISO-8859-1")));
        assertTrue(m_build.getLog(), m_build.getLog().contains("new JAR size of 5"));
    }

    @Test
    public void leavesAJADWithTheRightSizeAsItIs() throws Exception {
        // A rewrite would drop the comment line
        run(JAR_AND_JAD + "# kept${line.separator}MIDlet-Jar-Size: 5</echo><updatejarsize jad='dist/game.jad'/>");

        assertTrue(read("dist/game.jad").contains("# kept"));
        // No Updating message appears, since the size already matches.
        assertFalse(m_build.getLog().contains("Updating"));
    }

    @Test
    public void failsOnAMissingJADOrJAR() throws Exception {
        assertFails("You must specify a JAD file", "<updatejarsize/>");
        // The project basedir is a directory, not a file.
        assertFails("either does not exist or is not a file", "<updatejarsize jad='.'/>");
        assertFails("No JAR file specified in the JAD",
                "<echo file='game.jad'>MIDlet-Name: Game</echo><updatejarsize jad='game.jad'/>");
        assertFails("The JAR file specified in the JAD",
                "<echo file='game.jad'>MIDlet-Jar-URL: missing.jar</echo><updatejarsize jad='game.jad'/>");
    }
}
