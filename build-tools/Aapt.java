/*
 * Builds the Android resources needed to run the app's unit tests off-device. main gathers the
 * app's res folder and each unpacked library's res folder as aapt -S inputs, and merges every
 * assets folder into one. packageOf reads a library's package from its manifest, and usesOwnR,
 * with indexOf, scans that library's classes.jar for references to the package's own R. A single
 * aapt run then writes R.java and the resource package, and the properties file that points to
 * them is written only after aapt exits with success.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build helper: runs Debian's aapt over the app's res and every unpacked AAR's res, making R.java for the
 * app and for each library package whose classes use their own R, the resource package (.ap_) and the merged
 * assets, and writes the test_config.properties by which Robolectric finds them.
 * Arguments: the app's src/main, the folder of unpacked AARs, the module's target folder, the app package.
 */
public class Aapt {
    /**
     * Passed with -I, so references to framework resources resolve against it without being
     * packaged into the output.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path main = Path.of(args[0]).toAbsolutePath().normalize(), aars = Path.of(args[1]);
        Path target = Path.of(args[2]);
        Path manifest = main.resolve("AndroidManifest.xml"), assets = target.resolve("merged-assets");
        Path gen = target.resolve("generated-sources/r"), apk = target.resolve("resources.ap_");
        Files.createDirectories(gen);
        Files.createDirectories(assets);
        // The app's res is the first -S and aapt gives earlier resource folders priority, so the
        // app's values win over a library's; --auto-add-overlay lets later folders add resources
        // the app lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(),
                "-F", apk.toString(), "-A", assets.toString(), "-S", main.resolve("res").toString()));
        List<String> packages = new ArrayList<>();
        List<Path> libraries;
        try (Stream<Path> dirs = Files.list(aars)) {
            // Sorted so the order of the -S arguments and of the asset copies is the same on every
            // run.
            libraries = dirs.filter(Files::isDirectory).sorted().toList();
        }
        for (Path library : libraries) {
            if (Files.isDirectory(library.resolve("res"))) {
                command.add("-S");
                command.add(library.resolve("res").toString());
            }
            copyTree(library.resolve("assets"), assets);
            String name = packageOf(library.resolve("AndroidManifest.xml"));
            // Each listed package gets an R.java with the same ids as the app's, e.g. a library in
            // package a.b whose classes refer to a/b/R$string gets a class a.b.R.
            if (name != null && usesOwnR(library.resolve("classes.jar"), name)) packages.add(name);
        }
        // Copied after all libraries, so an app asset replaces a library asset with the same
        // relative path.
        copyTree(main.resolve("assets"), assets);
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit stops here, before any properties file is written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The manifest path is absolute because main was made absolute; args[3] names the package
        // of the app's R class.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                + "android_custom_package=" + args[3] + "\n");
    }

    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package attribute anywhere in the text, e.g. package="a.b" gives a.b;
        // null when the manifest is missing or has none.
        Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return matcher.find() ? matcher.group(1) : null;
    }

    static boolean usesOwnR(Path jar, String name) throws IOException {
        if (!Files.exists(jar)) return false;
        // Slashes turn the package into an internal class-name prefix, and R$ matches any nested R
        // class such as a/b/R$string; these characters are ASCII, so ISO-8859-1 yields the same
        // bytes a class file's constant pool holds.
        byte[] needle = (name.replace('.', '/') + "/R$").getBytes(StandardCharsets.ISO_8859_1);
        try (ZipFile file = new ZipFile(jar.toFile())) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.getName().endsWith(".class")) continue;
                try (InputStream in = file.getInputStream(entry)) {
                    // Stops at the first class file that contains the name; each class is read
                    // whole into memory for the search.
                    if (indexOf(in.readAllBytes(), needle) >= 0) return true;
                }
            }
        }
        return false;
    }

    /**
     * Naive byte search that returns the first match position or -1; when needle is longer than
     * data the loop never runs, e.g. 3 bytes of data and a 6-byte needle give -1.
     */
    static int indexOf(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A library or app without this folder contributes nothing.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // Keeps each file's path below from, so from/fonts/x.ttf lands at to/fonts/x.ttf;
                // REPLACE_EXISTING lets a later call overwrite an earlier one's file.
                Path out = to.resolve(from.relativize(file).toString());
                Files.createDirectories(out.getParent());
                Files.copy(file, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
