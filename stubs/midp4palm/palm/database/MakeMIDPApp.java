/*
 * A stand-in for MIDP4Palm's converter, MakeMIDPApp, which can't be had here. It reads the
 * arguments as JARToPRCTask writes them and writes a Palm resource database (PRC) holding the
 * JAR, the JAD and the icons when given, and one text resource that describes the MIDlet. It
 * does none of the converter's own work for the Palm's Java VM.
 */
package palm.database;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

public class MakeMIDPApp {
    /** Seconds from 1904, where Palm dates start, to 1970. */
    private static final long PALM_EPOCH = 2082844800L;

    private static final List<String> VALUE_OPTIONS = Arrays.asList("-version", "-icon", "-listicon",
            "-smallicon", "-name", "-longname", "-creator", "-type", "-classpath", "-bootclasspath", "-o", "-jad");

    public static void main(String[] args) {
        try {
            convert(args);
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("MakeMIDPApp: " + e.getMessage());
            System.exit(1);
        }
    }

    private static void convert(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        String jar = null;
        String mainClass = null;

        for (int i = 0; i < args.length && jar == null; i++) {
            if (args[i].equals("-nobeam") || args[i].equals("-networking") || args[i].equals("-v")) {
                options.put(args[i], "");
            } else if (VALUE_OPTIONS.contains(args[i]) && i + 1 < args.length) {
                options.put(args[i], args[++i]);
            } else if (args[i].equals("-JARtoPRC") && i + 1 < args.length && i + 3 >= args.length) {
                // The JAR and the optional main class are the last arguments
                jar = args[i + 1];
                mainClass = i + 2 < args.length ? args[i + 2] : null;
            } else {
                throw new IllegalArgumentException("unknown option or missing value: " + args[i]);
            }
        }

        String out = options.get("-o");
        if (out == null || jar == null) {
            throw new IllegalArgumentException("usage: MakeMIDPApp [options] -o PRC -JARtoPRC JAR [MAINCLASS]");
        }

        String jarName = new File(jar).getName();
        String name = options.getOrDefault("-name", jarName.substring(0, Math.max(jarName.lastIndexOf('.'), 0)));
        String type = fourCharacters(options.getOrDefault("-type", "appl"), "type");
        String creator = fourCharacters(options.getOrDefault("-creator", "????"), "creator");

        if (mainClass != null) {
            String entry = mainClass.replace('.', '/') + ".class";
            boolean found = holdsClass(jar, entry);
            String classpath = options.get("-classpath");
            for (String path : classpath == null ? new String[0] : classpath.split(File.pathSeparator)) {
                found = found || holdsClass(path, entry);
            }
            if (!found) {
                throw new IllegalArgumentException("main class " + mainClass + " not found in " + jar + " or on -classpath");
            }
        }

        // Each resource's data, by its 4-character type, in the order they are written
        Map<String, byte[]> resources = new LinkedHashMap<>();
        String[][] files = { { "-JARtoPRC", "Jar " }, { "-jad", "Jad " }, { "-icon", "icon" },
                { "-listicon", "licn" }, { "-smallicon", "sicn" } };
        options.put("-JARtoPRC", jar);
        for (String[] file : files) {
            if (options.containsKey(file[0])) {
                resources.put(file[1], read(options.get(file[0])));
            }
        }
        String text = "longname=" + options.getOrDefault("-longname", name)
                + "\nversion=" + options.getOrDefault("-version", "")
                + "\nmainclass=" + (mainClass == null ? "" : mainClass)
                + "\nbeam=" + !options.containsKey("-nobeam")
                + "\nnetworking=" + options.containsKey("-networking") + "\n\0";
        resources.put("tSTR", text.getBytes("ISO-8859-1"));

        // The 78-byte header of a Palm database, big-endian
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream prc = new DataOutputStream(bytes);
        byte[] nameField = Arrays.copyOf(name.getBytes("ISO-8859-1"), 32);
        nameField[31] = 0;
        prc.write(nameField);
        prc.writeShort(0x0001); // attributes: a resource database
        prc.writeShort(1); // version
        int now = (int) (System.currentTimeMillis() / 1000 + PALM_EPOCH);
        prc.writeInt(now); // created
        prc.writeInt(now); // modified
        prc.writeInt(0); // last backed up
        prc.writeInt(0); // modification number
        prc.writeInt(0); // application info
        prc.writeInt(0); // sort info
        prc.writeBytes(type);
        prc.writeBytes(creator);
        prc.writeInt(0); // unique id seed
        prc.writeInt(0); // next record list
        prc.writeShort(resources.size());

        // One 10-byte entry a resource, then their data
        int offset = 78 + 10 * resources.size();
        for (Map.Entry<String, byte[]> resource : resources.entrySet()) {
            prc.writeBytes(resource.getKey());
            prc.writeShort(1);
            prc.writeInt(offset);
            offset += resource.getValue().length;
        }
        for (byte[] resource : resources.values()) {
            prc.write(resource);
        }

        if (options.containsKey("-v")) {
            System.out.println("Writing " + out + ": " + name + ", type " + type + ", creator " + creator
                    + ", resources " + resources.keySet());
        }
        try {
            Files.write(new File(out).toPath(), bytes.toByteArray());
        } catch (IOException e) {
            throw new IOException("can't write " + out, e);
        }
    }

    private static String fourCharacters(String value, String what) {
        if (value.length() != 4) {
            throw new IllegalArgumentException(what + " must be 4 characters: " + value);
        }
        return value;
    }

    private static byte[] read(String path) throws IOException {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new IOException("can't read " + path, e);
        }
    }

    /** Whether a folder or a JAR on a classpath holds the class file entry. */
    private static boolean holdsClass(String path, String entry) throws IOException {
        File file = new File(path);
        if (file.isDirectory()) {
            return new File(file, entry).isFile();
        }
        try (ZipFile zip = new ZipFile(file)) {
            return zip.getEntry(entry) != null;
        } catch (IOException e) {
            throw new IOException("can't read " + path, e);
        }
    }
}
