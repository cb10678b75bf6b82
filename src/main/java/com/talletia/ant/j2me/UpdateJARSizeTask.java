/*
 * Ant task that keeps a JAD's MIDlet-Jar-Size equal to the byte length of the JAR named by its
 * MIDlet-Jar-URL. It loads the JAD as UTF-8 properties, resolves the URL as a path relative to the
 * JAD's directory, and compares the sizes as decimal strings. The JAD is rewritten only when they
 * differ, as key: value lines built from the loaded properties.
 */
package com.talletia.ant.j2me;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * A task that updates the MIDlet-Jar-Size attribute in the JAD
 * to be the size of the jar that is specified in the
 * MIDlet-Jar-URL attribute.
 */
public class UpdateJARSizeTask extends Task {
    private static final String MIDLET_JAR_SIZE = "MIDlet-Jar-Size";
    private File m_jad;

    public void setJad(File f) {
        m_jad = f;
    }

    public void execute() throws BuildException {
        if (m_jad == null) {
            throw new BuildException("You must specify a JAD file with the \"jad\" attribute", location);
        }
        if (!m_jad.isFile()) {
            throw new BuildException("The specified JAD file, " +
                m_jad +
                " either does not exist or is not a file", location);
        }

        try {
            // MIDP JADs are read as property files
            Properties jadProperties = new Properties();
            FileInputStream fin = new FileInputStream(m_jad);

            // Properties accepts a colon as the key separator and skips the space after it, so a
            // JAD line such as MIDlet-Name: Demo loads as an ordinary entry.
            jadProperties.load(new InputStreamReader(fin, "UTF-8"));

            fin.close();

            String jarFileSpec = jadProperties.getProperty("MIDlet-Jar-URL");

            if (jarFileSpec == null) {
                throw new BuildException("No JAR file specified in the JAD with the " +
                    "\"MIDlet-Jar-URL\" property", location);
            }

            String jadPath = m_jad.getPath();
            int fileNameLength = m_jad.getName().length();
            int pathLength = jadPath.length();

            // Cuts the file name off the end of the path, so dist/app.jad becomes dist/, the
            // directory that the JAR URL is resolved against.
            jadPath = jadPath.substring(0, pathLength - fileNameLength);

            File jarFile = new File(jadPath, jarFileSpec);

            if (!jarFile.isFile()) {
                throw new BuildException("The JAR file specified in the JAD, " +
                    jarFile +
                    ", either does not exist or is not a file", location);
            }

            String actualJarLength = Long.toString(jarFile.length());
            String jadJarLength = jadProperties.getProperty(MIDLET_JAR_SIZE);

            // A missing size attribute reads as null, never equals the actual length, and so gets
            // added by the rewrite.
            if (!actualJarLength.equals(jadJarLength)) {
                log("Updating " + m_jad + " with new JAR size of " + actualJarLength);

                jadProperties.setProperty(MIDLET_JAR_SIZE, actualJarLength);

                // Written by hand as "key: value" lines rather than with
                // Properties.store
                FileOutputStream fout = new FileOutputStream(m_jad);
                // Properties.store would write = separators, a comment header and backslash
                // escapes, none of which fit the key: value JAD form.
                PrintWriter pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));

                // Entries come out in the Hashtable's iteration order, not the JAD's original line
                // order, and only the loaded key/value pairs are written back.
                Iterator it = jadProperties.keySet().iterator();
                String key;

                while (it.hasNext()) {
                    key = (String) it.next();
                    pw.print(key);
                    pw.print(": ");
                    pw.println(jadProperties.getProperty(key));
                }

                pw.close();
                fout.close();
            }
        } catch (IOException e) {
            throw new BuildException("Problem processing the JAD file: " +
                    e.getMessage(), location);
        }
    }
}
