package com.talletia.ant.j2me;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildFileRule;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the tasks as a user's build file does: each test writes a build file that declares
 * them with taskdef by class name, in a new folder that is the project's basedir.
 */
public abstract class TaskTestSupport {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Rule
    public BuildFileRule m_build = new BuildFileRule();

    /**
     * Runs body as the one target of the build file, with each "name=value" given as a user
     * property, as ant -D sets it.
     */
    protected void run(String body, String... properties) throws IOException {
        File buildFile = file("build.xml");
        Files.write(buildFile.toPath(), ("<project default='t'>"
                + "<taskdef name='updatejarsize' classname='com.talletia.ant.j2me.UpdateJARSizeTask'/>"
                + "<taskdef name='jartoprc' classname='com.talletia.ant.j2me.JARToPRCTask'/>"
                + "<taskdef name='preverify' classname='com.talletia.ant.j2me.PreverifyTask'/>"
                + "<target name='t'>" + body + "</target></project>").getBytes("UTF-8"));
        m_build.configureProject(buildFile.getPath());
        for (String property : properties) {
            int equals = property.indexOf('=');
            m_build.getProject().setUserProperty(property.substring(0, equals), property.substring(equals + 1));
        }
        m_build.executeTarget("t");
    }

    /** Runs body and checks that the build fails with a message holding expected. */
    protected void assertFails(String expected, String body, String... properties) throws IOException {
        try {
            run(body, properties);
            fail("The build should fail with: " + expected);
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }

    protected File file(String name) {
        return new File(m_folder.getRoot(), name);
    }

    protected String read(String name) throws IOException {
        return new String(Files.readAllBytes(file(name).toPath()), "ISO-8859-1");
    }
}
