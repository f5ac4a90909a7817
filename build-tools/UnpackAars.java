/*
 * Prepares unpacked AARs for the resource step and their classes for compiling and running. main
 * unzips each .aar into a folder named after the file without its extension. It then unzips that
 * folder's classes.jar and every jar in libs into one shared classes folder. unzip does all
 * extraction and overwrites files with the same path, so a class found in two jars ends up as the
 * copy extracted last.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build helper: unzips each AAR of args[0] into its own folder under args[1] (res, assets, manifest stay
 * there for aapt), and extracts the classes of its classes.jar and libs/*.jar into args[2], or into args[3]
 * for the AARs whose file name starts with args[4] (the ones only the tests use).
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path aars = Path.of(args[0]), unpacked = Path.of(args[1]);
        Path classes = Path.of(args[2]), testClasses = Path.of(args[3]);
        // Only this folder is created up front; unzip creates every other folder it writes into.
        Files.createDirectories(testClasses);
        try (Stream<Path> files = Files.list(aars)) {
            for (Path aar : files.filter(f -> f.toString().endsWith(".aar")).toList()) {
                // Only a trailing .aar is removed, e.g. lib.aar becomes the folder lib.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = unpacked.resolve(name);
                unzip(aar, dir);
                Path target = name.startsWith(args[4]) ? testClasses : classes;
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), target);
                Path libs = dir.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> jars = Files.list(libs)) {
                        for (Path jar : jars.filter(f -> f.toString().endsWith(".jar")).toList()) unzip(jar, target);
                    }
                }
            }
        }
    }

    private static void unzip(Path zip, Path into) throws IOException {
        try (ZipFile file = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped, and META-INF, with its manifests and signature
                // files, is never extracted; each file's parent folders are created on demand
                // instead.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                Path out = into.resolve(entry.getName()).normalize();
                Files.createDirectories(out.getParent());
                try (InputStream in = file.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
