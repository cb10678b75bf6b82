/*
 * Ant task that turns a MIDlet JAR (or .zip) into a Palm PRC by running the MakeMIDPApp class from
 * MakeMIDPApp.jar in a forked JVM. The setters store attributes in fields. execute validates the
 * helper JAR, the input JAR and the JAD or main class, then getCommandLineArgs turns the fields
 * into one quoted argument string for the Java task. A nonzero exit code from the helper becomes a
 * BuildException. getCommandLineArgs fills in the long name and output name as it goes, so
 * anything reading those fields must run after it.
 */
package com.talletia.ant.j2me;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Path;

/**
 * An Ant task to convert JARs to PRCs using the MIDP4Palm helper,
 * MakeMIDPApp.
 */
public class JARToPRCTask extends Task {

    /**
     * The three flags default to false; beam is the one whose false value still adds an option,
     * -nobeam, to every run.
     */
    private boolean m_beam = false;
    private boolean m_verbose = false;
    private boolean m_networking = false;
    private File m_jar;
    /**
     * Kept as a String and used as given; when unset, getCommandLineArgs derives it from the JAR
     * name and overwrites this field.
     */
    private String m_prc;
    private String m_mainClass;
    private String m_version;
    private String m_name;
    private String m_longName;
    private String m_creator;
    private String m_type;
    private String m_classpath;
    private String m_bootclasspath;
    private File m_jad;
    private File m_icon;
    private File m_listIcon;
    private File m_smallIcon;

    public void setBeam(boolean b) {
        m_beam = b;
    }

    public void setVerbose(boolean b) {
        m_verbose = b;
    }

    public void setNetworking(boolean b) {
        m_networking = b;
    }

    public void setJar(File f) {
        m_jar = f;
    }

    public void setPRC(String f) {
        m_prc = f;
    }

    public void setMainClass(String mainClass) {
        m_mainClass = mainClass;
    }

    public void setVersion(String version) {
        m_version = version;
    }

    public void setName(String name) {
        m_name = name;
    }

    public void setLongname(String longName) {
        m_longName = longName;
    }

    public void setCreator(String creator) {
        m_creator = creator;
    }

    public void setType(String type) {
        m_type = type;
    }

    public void setClasspath(String classpath) {
        m_classpath = classpath;
    }

    public void setBootclasspath(String bootclasspath) {
        m_bootclasspath = bootclasspath;
    }

    public void setJad(File f) {
        m_jad = f;
    }

    public void setIcon(File f) {
        m_icon = f;
    }

    public void setListicon(File f) {
        m_listIcon = f;
    }

    public void setSmallicon(File f) {
        m_smallIcon = f;
    }

    /**
     * Builds the arguments in a fixed order: options, then -o with the output name, the optional
     * -jad, -JARtoPRC with the JAR, and last the main class. Paths and names are wrapped in double
     * quotes so that the Java task's line splitting keeps a value with spaces as one argument;
     * unquoted values such as version, creator and type would be split at any space. Icons are
     * checked here, so a missing icon aborts before the helper runs.
     */
    private String getCommandLineArgs() {
        StringBuffer arguments = new StringBuffer();

        if (m_version != null) {
            arguments.append("-version ");
            arguments.append(m_version);
            arguments.append(" ");
        }

        if (m_icon != null) {
            checkIconFile(m_icon, "icon");
            arguments.append("-icon \"");
            arguments.append(m_icon);
            arguments.append("\" ");
        }

        if (m_listIcon != null) {
            checkIconFile(m_listIcon, "listicon");
            arguments.append("-listicon \"");
            arguments.append(m_listIcon);
            arguments.append("\" ");
        }

        if (m_smallIcon != null) {
            checkIconFile(m_smallIcon, "smallicon");
            arguments.append("-smallicon \"");
            arguments.append(m_smallIcon);
            arguments.append("\" ");
        }

        // If we have just the name, then say that the long name will be the
        // same as the name
        if (m_name != null) {
            arguments.append("-name \"");
            arguments.append(m_name);
            arguments.append("\" ");

            if (m_longName == null) {
                // Writing the field rather than a local means -longname is emitted just below, and
                // the value stays set for any later call.
                m_longName = m_name;
            }
        }

        if (m_longName != null) {
            arguments.append("-longname \"");
            arguments.append(m_longName);
            arguments.append("\" ");
        }

        if (m_creator != null) {
            arguments.append("-creator ");
            arguments.append(m_creator);
            arguments.append(" ");
        }

        if (m_type != null) {
            arguments.append("-type ");
            arguments.append(m_type);
            arguments.append(" ");
        }

        if (m_classpath != null) {
            arguments.append("-classpath \"");
            arguments.append(m_classpath);
            arguments.append("\" ");
        }

        if (m_bootclasspath != null) {
            arguments.append("-bootclasspath \"");
            arguments.append(m_bootclasspath);
            arguments.append("\" ");
        }

        // These are automatic unless the user has asked for otherwise
        if (!m_beam) {
            // Since beam defaults to false, -nobeam is passed on every run that does not set beam
            // to true.
            arguments.append("-nobeam ");
        }

        if (m_networking) {
            arguments.append("-networking ");
        }

        if (m_verbose) {
            arguments.append("-v ");
        }

        // The output file - use the jar file name as the basis, unless the user
        // has specified otherwise
        arguments.append("-o \"");

        if (m_prc == null) {
            // Relies on execute having required a .jar or .zip name; it drops the last four
            // characters and adds .prc, so app.jar and app.zip both give app.prc, with no
            // directory part.
            m_prc = m_jar.getName().substring(0, m_jar.getName().length() - ".jar".length()) + ".prc";
        }

        arguments.append(m_prc);
        arguments.append("\" ");

        // .jad may be null
        if (m_jad != null) {
            arguments.append("-jad \"");
            arguments.append(m_jad);
            arguments.append("\" ");
        }

        arguments.append("-JARtoPRC \"");
        arguments.append(m_jar);
        arguments.append("\" ");

        // The main class is optional when a JAD is given
        if (m_mainClass != null) {
            // Appended last and unquoted, straight after the JAR path; when null the argument
            // string ends with the JAR.
            arguments.append(m_mainClass);
        }

        return arguments.toString();
    }

    /**
     * The message names the attribute, as in "icon file does not exist or is not a file", and a
     * directory fails the check just like a missing path.
     */
    private void checkIconFile(File file, String argName)
            throws BuildException {
        if (!file.isFile()) {
            throw new BuildException(argName + " file does not exist or is not a file", location);
        }
    }

    public void execute() throws BuildException {
        // Get the location of the midp4palm distribution from a property set
        // by the build file
        String midp4palmHome = project.getProperty("midp4palm.home");

        // If midp4palm.home is unset, the concatenation gives a path beginning with the text null,
        // which fails the isFile check and shows the hint message.
        File makeMIDPAppJar = new File(midp4palmHome +
                File.separator +
                "MakeMIDPApp.jar");
        if (!makeMIDPAppJar.isFile()) {
            throw new BuildException("Unable to find MakeMIDPApp.jar, be sure that \"midp4palm.home\" " +
                    "property is set correctly", location);
        }

        if (m_jar == null) {
            throw new BuildException("You must specify a JAR file containing classes " +
                    "for your application with the \"jar\" attribute", location);
        }

        if (!m_jar.getName().endsWith(".jar") && !m_jar.getName().endsWith(".zip")) {
            throw new BuildException("The specified jar file must have a .jar or .zip extension", location);
        }

        if (!m_jar.isFile()) {
            throw new BuildException("The specified jar, " +
                    m_jar +
                    ", either does not exist or is not a file", location);
        }

        if (m_jad != null) {
            if (!m_jad.isFile()) {
                throw new BuildException("The specified jad, " +
                        m_jad +
                        ", either does not exist or is not a file", location);
            }
        } else if (m_mainClass == null) {
            throw new BuildException("If you are not using a JAD you must specify a " +
                    "\"mainclass\" attribute as the entry point to your MIDlet");
        }

        // Run MakeMIDPApp in a forked java task
        Java javaHelper = (Java) project.createTask("java");

        // Tidy up the java task
        javaHelper.setTaskName(this.getTaskName());
        // Forking runs the helper in its own JVM with only MakeMIDPApp.jar on its classpath, and
        // executeJava then returns the helper's exit code.
        javaHelper.setFork(true);
        javaHelper.setClassname("palm.database.MakeMIDPApp");

        String arguments = getCommandLineArgs();

        // m_prc is only sure to be set after getCommandLineArgs, so this log must stay after that
        // call.
        log("Creating " + m_prc);
        log("Arguments to MakeMIDPApp: " + arguments, Project.MSG_VERBOSE);

        // setLine splits the string at spaces, keeps quoted sections together and removes the
        // quotes.
        javaHelper.createArg().setLine(arguments);

        Path jars = new Path(project);
        jars.setLocation(makeMIDPAppJar);
        javaHelper.setClasspath(jars);

        if (javaHelper.executeJava() != 0) {
            throw new BuildException("Execution of MakeMIDPApp helper failed");
        }
    }
}
