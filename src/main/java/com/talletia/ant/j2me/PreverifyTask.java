/*
 * Ant task that runs the Wireless Toolkit's preverify.exe over a directory of compiled classes and
 * writes the preverified classes into a second directory. It finds the tool and midpapi.zip under
 * the j2mewtk.home property and checks that both attribute directories exist. It then builds a
 * command line and runs it with Ant's Execute, turning a nonzero exit code or an I/O failure into
 * a BuildException. Only Windows hosts are accepted, since the executable name is fixed to
 * preverify.exe.
 */
package com.talletia.ant.j2me;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.Path;

/**
 * An Ant task to preverify classes in a directory using the
 * preverify tool.
 *
 * At the moment this only supports preverify under Windows.
 */
public class PreverifyTask extends Task {

    private File m_unverified;
    private File m_verified;

    public void setUnverified(File f) {
        m_unverified = f;
    }

    public void setVerified(File f) {
        m_verified = f;
    }

    public void execute() throws BuildException {
        // Only supporting Windows preverify right now
        if (project.getProperty("os.name").toLowerCase().indexOf("windows") == -1) {
            throw new BuildException("Preverify is only supported under Windows at this time", location);
        }

        // Get the home directory of the J2ME WTK
        String j2meWTKHome = project.getProperty("j2mewtk.home");

        // With j2mewtk.home unset, the path begins with the text null and fails the isFile check
        // below.
        File preverify = new File(j2meWTKHome +
                    File.separator +
                    "bin" +
                    File.separator +
                    "preverify.exe");

        // Just to check that the user has specified the correct path
        if (!preverify.isFile()) {
            throw new BuildException("Preverify executable not found, be sure that " +
                "j2mewtk.home property is set correctly", location);
        }

        // This archive becomes preverify's classpath in the command built below.
        File midpapiZip = new File(j2meWTKHome +
                File.separator +
                "lib" +
                File.separator +
                "midpapi.zip");

        if (!midpapiZip.isFile()) {
            throw new BuildException("midpapi.zip not found, be sure that " +
                "j2mewtk.home property is set correctly", location);
        }

        if (m_unverified == null) {
            throw new BuildException("unverified attribute must be set", location);
        }

        // Both directories must already exist; the task does not create the verified output
        // directory.
        if (!m_unverified.isDirectory()) {
            throw new BuildException("unverified " +
                m_unverified +
                " does not exist or is not a directory", location);
        }

        if (m_verified == null) {
            throw new BuildException("verified attribute must be set", location);
        }

        if (!m_verified.isDirectory()) {
            throw new BuildException("verified " +
                m_verified +
                " does not exist or is not a directory", location);
        }

        try {
            // Classpath for preverify: the MIDP API classes
            Path p = new Path(project);
            p.setLocation(midpapiZip);

            // Build the preverify command line
            Commandline command = new Commandline();
            command.setExecutable(preverify.getPath());
            command.createArgument().setValue("-classpath");
            command.createArgument().setPath(p);
            command.createArgument().setValue("-d");
            command.createArgument().setFile(m_verified);
            command.createArgument().setFile(m_unverified);

            log("Preverifying classes to " + m_verified);
            log("Executing: " + command, Project.MSG_VERBOSE);

            Execute exec = new Execute();
            exec.setCommandline(command.getCommandline());
            // Blocks until preverify ends; starting the process can throw IOException, which the
            // catch wraps with this task's location.
            exec.execute();

            if (exec.getExitValue() != 0) {
                throw new BuildException("Call to preverify failed");
            }
        } catch (IOException e) {
            throw new BuildException(e, location);
        }
    }
}
