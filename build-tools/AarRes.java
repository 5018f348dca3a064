/*
 * AarRes: the Android part of the Maven build (no Gradle, no Android SDK).
 *
 * Run by exec-maven-plugin in generate-sources as a single-file Java program:
 *   java build-tools/AarRes.java key=value ... [-- extra aapt args]
 *
 * Inputs (key=value):
 *   aars=FILE        AAR paths in resource priority order (written by dependency:build-classpath,
 *                    includeTypes=aar, includeScope=runtime); consumers must come before their dependencies
 *   testAars=FILE    test-only AARs (excludeScope=runtime): only their classes are used
 *   manifest=FILE    the app's AndroidManifest.xml
 *   res=DIR          the app's res/ (highest priority)
 *   assets=DIR       the app's assets/ (may be missing)
 *   work=DIR         scratch dir (unpacked, normalized library res and merged assets)
 *   classes=DIR      where library classes are extracted (target/classes: on compile and test class paths)
 *   testClasses=DIR  where test-only library classes are extracted (target/test-classes)
 *   gen=DIR          R.java output (added as a source root by build-helper)
 *   apk=FILE         resource apk written by aapt (Robolectric's android_resource_apk)
 *   aapt=PATH        aapt binary (Debian: /usr/bin/aapt)
 *   framework=FILE   framework-res.apk for aapt -I (Debian: /usr/share/android-framework-res/framework-res.apk)
 *   packages=P1:P2   the app's other packages whose classes use R (optional)
 *
 * What it does:
 *   1. unpacks each AAR: res/ (normalized for aapt1, see normalize*), assets/, classes.jar and libs/*.jar
 *      (extracted into classes/), AndroidManifest.xml's package attribute;
 *   2. finds the library packages whose classes reference their own R class (byte scan for "pkg/R$");
 *   3. runs aapt package -M manifest -S appres -S libres... --auto-add-overlay -I framework -J gen
 *      --extra-packages p1:p2... -F apk [extra args];
 *   4. skips all of it when nothing changed since the last successful run (stamp file).
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as one pass in main: parse the arguments, hash the inputs, and return early when the hash
 * and the recorded outputs still match. Otherwise it deletes the previous outputs, unpacks every
 * AAR, runs aapt once, and only then records the outputs and the hash. The static helpers keep no
 * state; everything a later run needs lives in files under work: stamp, outputs.txt, extracted.txt
 * and aapt-command.txt.
 */
public class AarRes {
    /**
     * Part of the hashed input, so changing this string forces a full re-run even when no input
     * file changed.
     */
    static final String VERSION = "4";

    /**
     * Arguments are split at the first '=', so a value may itself contain '='. A repeated key
     * keeps its last value. Every argument after "--" goes to aapt untouched, even one that looks
     * like key=value.
     */
    public static void main(String[] argv) throws Exception {
        Map<String, String> a = new LinkedHashMap<>();
        List<String> extra = new ArrayList<>();
        boolean rest = false;
        for (String s : argv) {
            if (rest) { extra.add(s); continue; }
            if (s.equals("--")) { rest = true; continue; }
            int i = s.indexOf('=');
            if (i < 0) throw new IllegalArgumentException("expected key=value: " + s);
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path manifest = Paths.get(req(a, "manifest")), appRes = Paths.get(req(a, "res"));
        Path appAssets = Paths.get(a.getOrDefault("assets", "src/main/assets"));
        Path work = Paths.get(req(a, "work")), classes = Paths.get(req(a, "classes"));
        Path testClasses = Paths.get(req(a, "testClasses")), gen = Paths.get(req(a, "gen"));
        Path apk = Paths.get(req(a, "apk"));
        String aapt = a.getOrDefault("aapt", "aapt");
        String framework = a.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
        // A missing list file gives an empty list, so the run still works with no libraries.
        List<Path> aars = readList(a.get("aars")), testAars = readList(a.get("testAars"));

        if (!Files.isRegularFile(Paths.get(framework)))
            die("missing " + framework + ": apt-get install -y aapt android-framework-res");
        // Only a value containing a slash is checked here; a bare name such as aapt is left to the
        // PATH lookup when the process starts.
        if (aapt.contains("/") && !Files.isExecutable(Paths.get(aapt)))
            die("missing " + aapt + ": apt-get install -y aapt android-framework-res");

        // ---- up-to-date check -------------------------------------------------------------
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The whole argument map and the extra aapt arguments are hashed, so any change on the
        // command line, even to an output path, forces a re-run; the LinkedHashMap keeps the
        // argument order, so the same command line gives the same text.
        upd(md, VERSION + "|" + a + "|" + extra + "|" + aars + "|" + testAars);
        // AARs are hashed by path, size and modification time only; their bytes are not read here.
        for (Path p : aars) upd(md, p + ":" + Files.size(p) + ":" + Files.getLastModifiedTime(p));
        for (Path p : testAars) upd(md, p + ":" + Files.size(p) + ":" + Files.getLastModifiedTime(p));
        List<Path> roots = new ArrayList<>(List.of(manifest, appRes, appAssets));
        if (a.containsKey("self")) roots.add(Paths.get(a.get("self")));   // this program: re-run when it changes
        for (Path root : roots) {
            if (!Files.exists(root)) continue;
            try (Stream<Path> st = Files.walk(root)) {
                // Sorted so that the walk order, and with it the hash, does not depend on the
                // order in which the file system lists entries.
                for (Path p : st.sorted().collect(Collectors.toList()))
                    if (Files.isRegularFile(p)) upd(md, p + ":" + Files.size(p) + ":" + Files.getLastModifiedTime(p));
            }
        }
        // Hex SHA-256 of everything fed in above.
        String stamp = HexFormat.of().formatHex(md.digest());
        Path stampFile = work.resolve("stamp");
        List<String> outputs = new ArrayList<>();
        if (Files.exists(work.resolve("outputs.txt"))) outputs = Files.readAllLines(work.resolve("outputs.txt"));
        // The stamp alone is not enough. outputs.txt lists every file the last successful run
        // produced, and all of them, plus the apk and the gen dir, must still exist. So a deleted
        // target/classes triggers a re-run even when the stamp is unchanged.
        boolean outputsPresent = Files.exists(apk) && Files.isDirectory(gen)
                && outputs.stream().allMatch(o -> Files.exists(Paths.get(o)));
        if (outputsPresent && Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)) {
            System.out.println("[AarRes] up to date: " + apk);
            return;
        }

        // ---- clean what an earlier run produced --------------------------------------------
        Path extractedList = work.resolve("extracted.txt");
        // extracted.txt lives inside work, so it must be read before deleteTree(work) below. The
        // files it names sit in classes and testClasses, outside work, and would otherwise linger
        // from AARs that have since been dropped. Directories left behind are not removed.
        if (Files.exists(extractedList))
            for (String f : Files.readAllLines(extractedList)) Files.deleteIfExists(Paths.get(f));
        // Deleting work also deletes the stamp, so if anything below fails, the next run cannot
        // count as up to date and starts over.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(gen);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        Files.deleteIfExists(apk);

        // ---- unpack ----------------------------------------------------------------------
        Set<String> extracted = new TreeSet<>();
        // Keyed by the target file path, so same-named service files from different jars are
        // appended together instead of the last jar's copy overwriting the others. classes and
        // testClasses get separate entries because their paths differ.
        Map<String, StringBuilder> services = new TreeMap<>();   // merged META-INF/services per output dir
        List<Path> libRes = new ArrayList<>();
        // Keeps insertion order and drops duplicates: packages from the packages argument come
        // first, then library packages in AAR order.
        Set<String> rPackages = new LinkedHashSet<>();
        if (a.containsKey("packages")) rPackages.addAll(Arrays.asList(a.get("packages").split(":")));
        // Used only to keep the app's own package out of --extra-packages. It is null when the
        // manifest has no package attribute, and then no library is excluded.
        String appPackage = manifestPackage(Files.readString(manifest));
        Path mergedAssets = work.resolve("assets");
        int normalizedFiles = 0;
        // Copied before any AAR assets, so the existence check in the loop leaves app files in
        // place. Among the AARs, the first one listed wins.
        if (Files.isDirectory(appAssets)) copyTree(appAssets, mergedAssets);   // app assets win
        int n = 0;
        for (Path aar : aars) {
            // The two-digit index keeps each AAR's scratch dir distinct even when two files share
            // a name; for example, the fourth AAR, lib-1.0.aar, unpacks into work/03-lib-1.0.
            String name = String.format("%02d-%s", n++, aar.getFileName().toString().replaceAll("\\.aar$", ""));
            Path dir = work.resolve(name);
            String pkg = null;
            boolean usesR = false;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                ZipEntry me = z.getEntry("AndroidManifest.xml");
                if (me != null) pkg = manifestPackage(new String(z.getInputStream(me).readAllBytes(), StandardCharsets.UTF_8));
                // For package com.example.lib this is the bytes of com/example/lib/R$, the
                // internal-name prefix of its nested classes such as R$string. It is null when the
                // AAR has no manifest package, which also turns the scan off in extractJar.
                byte[] rRef = pkg == null ? null : (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
                for (ZipEntry e : Collections.list(z.entries())) {
                    String en = e.getName();
                    // Directory entries carry no data, and names containing .. are skipped before
                    // being resolved against any output dir.
                    if (e.isDirectory() || en.contains("..")) continue;
                    // The '/' of "res/" sits at index 3, so this accepts only files inside a
                    // folder under res/, such as res/layout/x.xml; a file lying directly in res/
                    // is skipped.
                    if (en.startsWith("res/") && en.lastIndexOf('/') > 3) {
                        byte[] b = z.getInputStream(e).readAllBytes();
                        if (en.endsWith(".xml")) {
                            // For res/values-v21/values.xml the folder is values-v21, so the
                            // values rewrite applies to every qualified values folder, and every
                            // other folder gets the reference rewrite.
                            String folder = en.substring(4, en.lastIndexOf('/'));
                            String s = new String(b, StandardCharsets.UTF_8);
                            String t = folder.startsWith("values") ? normalizeValues(s) : normalizeXml(s);
                            // Counted only when a rewrite changed the text; unchanged files are
                            // written with their original bytes.
                            if (!t.equals(s)) { normalizedFiles++; b = t.getBytes(StandardCharsets.UTF_8); }
                        }
                        write(dir.resolve(en), b);
                    } else if (en.startsWith("assets/")) {
                        Path out = mergedAssets.resolve(en.substring(7));
                        // Written only when no earlier source has the file, so the app and
                        // earlier-listed AARs keep precedence.
                        if (!Files.exists(out)) write(out, z.getInputStream(e).readAllBytes());
                    } else if (en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar"))) {
                        // OR-ed across classes.jar and every libs jar, so a reference found in any
                        // of them marks the package.
                        usesR |= extractJar(z.getInputStream(e), classes, extracted, services, rRef);
                    }
                }
            }
            // Only AARs that actually carried resource files add an -S dir.
            if (Files.isDirectory(dir.resolve("res"))) libRes.add(dir.resolve("res"));
            // aapt gives such a package its own R class, carrying the merged ids, through
            // --extra-packages. Packages whose classes never mention their R are left out, and the
            // app's package is already generated from the manifest.
            if (pkg != null && usesR && !pkg.equals(appPackage)) rPackages.add(pkg);
        }
        // Test-only AARs contribute classes alone: no resources, no assets, and no R scan, since
        // rRef is null.
        for (Path aar : testAars) {
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries()))
                    if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar")))
                        extractJar(z.getInputStream(e), testClasses, extracted, services, null);
            }
        }
        // Written only after every jar from both lists has been read, so each merged file holds
        // all contributions. The paths are added to extracted so that the next run deletes them
        // too.
        for (Map.Entry<String, StringBuilder> s : services.entrySet()) {
            write(Paths.get(s.getKey()), s.getValue().toString().getBytes(StandardCharsets.UTF_8));
            extracted.add(s.getKey());
        }
        Files.write(extractedList, extracted);

        // ---- aapt -------------------------------------------------------------------------
        Files.createDirectories(apk.getParent());
        // -f lets aapt overwrite, -m puts R.java under package dirs inside gen, and
        // --auto-add-overlay lets a later -S dir add resources that earlier ones do not declare.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework));
        // The app's res goes first and the libraries follow in list order, so the -S order matches
        // the priority order of the aars list.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(mergedAssets)) { cmd.add("-A"); cmd.add(mergedAssets.toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
        if (!rPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", rPackages)); }
        cmd.addAll(extra);
        System.out.println("[AarRes] " + aars.size() + " AARs (+" + testAars.size() + " test-only), "
                + extracted.size() + " library files extracted, " + normalizedFiles + " res files normalized for aapt1");
        // The exact command is saved in work and printed, so it can be rerun by hand after a
        // failure.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        System.out.println("[AarRes] " + String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The merged output is read to its end before waitFor, so aapt cannot block on a full pipe
        // while this side waits for it to exit.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (!out.isBlank()) System.out.print(out.lines().map(l -> "[aapt] " + l + "\n").collect(Collectors.joining()));
        // A zero exit without the apk also counts as failure. die exits, so outputs.txt and the
        // stamp are written only on success.
        if (rc != 0 || !Files.exists(apk)) die("aapt failed (exit " + rc + ")");
        List<String> outs = new ArrayList<>(extracted);
        outs.add(apk.toString());
        Files.write(work.resolve("outputs.txt"), outs);
        // Written last, so an interruption anywhere earlier leaves no stamp and the next run
        // redoes everything.
        Files.writeString(stampFile, stamp);
    }

    // aapt1 (Debian 10.0.0) rejects a few things that aapt2-era AARs contain; rewrite them:
    //  <id name="x"/>                       -> <item type="id" name="x"/>     ("Found tag id where item is expected")
    //  <attr format="..." name="android:x"/> -> <attr name="android:x"/>       ("Attribute "android:x" has already been defined")
    //  <dimen name="x">30%</dimen>          -> <item type="dimen" format="fraction" name="x">30%</item> ("Fraction types not allowed")
    static String normalizeValues(String s) {
        // These rewrites match only the exact shapes shown: a bare id tag, either self-closed or
        // with an empty body.
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // Only self-closing attrs named android:..., with format in either attribute order; the
        // library's own attrs are left alone.
        s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
        s = s.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
        // Only a dimen whose whole value is a number followed by % or %p matches; for example
        // <dimen name="gap">50%p</dimen> becomes <item type="dimen" format="fraction"
        // name="gap">50%p</item>, while 16dp is left as it is.
        s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        return s;
    }

    //  layouts etc.: forward references "@id/x" to an id that is declared later -> "@+id/x"
    //  ("No resource found that matches the given name (at 'layout_constraintBottom_toTopOf' with value '@id/...')")
    static String normalizeXml(String s) {
        // A plain text replace, not an XML parse: every attribute value starting with @id/ becomes
        // @+id/, forward reference or not, in every non-values XML file, drawables and menus
        // included.
        return s.replace("=\"@id/", "=\"@+id/");
    }

    /** Extracts a jar (given as a stream) into dir; returns whether any class references rRef. */
    static boolean extractJar(InputStream in, Path dir, Set<String> extracted, Map<String, StringBuilder> services,
                              byte[] rRef) throws IOException {
        boolean found = false;
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String en = e.getName();
            if (e.isDirectory() || en.contains("..")) continue;
            String up = en.toUpperCase(Locale.ROOT);
            // Each jar's manifest, its signature files (matched case-insensitively through the
            // upper-cased name) and module-info.class are not copied into the shared dir.
            if (up.equals("META-INF/MANIFEST.MF") || up.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")
                    || en.endsWith("module-info.class")) continue;
            byte[] b = zin.readAllBytes();
            Path out = dir.resolve(en);
            // Service files are held back for merging in main instead of being written here, and
            // they are not added to extracted at this point.
            if (en.startsWith("META-INF/services/")) {
                services.computeIfAbsent(out.toString(), k -> new StringBuilder()).append(new String(b, StandardCharsets.UTF_8)).append('\n');
                continue;
            }
            // Only .class files are scanned, and scanning stops after the first match, since the
            // result is just yes or no.
            if (rRef != null && !found && en.endsWith(".class") && indexOf(b, rRef) >= 0) found = true;
            // A file already written by an earlier jar is overwritten, so for duplicate names the
            // jar extracted last wins.
            write(out, b);
            extracted.add(out.toString());
        }
        return found;
    }

    /**
     * Plain forward search for the first position where n occurs in h, or -1 if there is none;
     * with h = "a/R$b" and n = "/R$" it returns 1. An empty n returns 0.
     */
    static int indexOf(byte[] h, byte[] n) {
        outer:
        for (int i = 0; i + n.length <= h.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Takes the first package="..." inside the first manifest start tag; [^>] keeps the match
     * inside that tag, across line breaks too. Single-quoted values are not matched, and null
     * means none was found.
     */
    static String manifestPackage(String xml) {
        Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The file holds paths joined by the platform path separator (: on Linux). Whitespace and
     * empty pieces are dropped, so a trailing newline or an empty file gives no entries.
     */
    static List<Path> readList(String file) throws IOException {
        if (file == null || !Files.exists(Paths.get(file))) return List.of();
        return Arrays.stream(Files.readString(Paths.get(file)).trim().split(Pattern.quote(File.pathSeparator)))
                .map(String::trim).filter(s -> !s.isEmpty()).map(Paths::get).collect(Collectors.toList());
    }

    static void write(Path p, byte[] b) throws IOException {
        // Parent dirs are created first, since zip entries arrive in any order.
        Files.createDirectories(p.getParent());
        Files.write(p, b);
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> st = Files.walk(from)) {
            for (Path p : st.collect(Collectors.toList()))
                if (Files.isRegularFile(p)) write(to.resolve(from.relativize(p).toString()), Files.readAllBytes(p));
        }
    }

    /**
     * Reversing the sorted walk puts every child before its parent (w/a/b, then w/a, then w), so
     * each directory is empty when it is deleted; a missing path is a no-op.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> st = Files.walk(p)) {
            for (Path q : st.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    /**
     * The zero byte after each string separates fields, so upd("ab") followed by upd("c") hashes
     * differently from upd("a") followed by upd("bc").
     */
    static void upd(MessageDigest md, String s) { md.update(s.getBytes(StandardCharsets.UTF_8)); md.update((byte) 0); }

    /**
     * die exits the JVM, so the return is reached only with a non-null value.
     */
    static String req(Map<String, String> a, String k) {
        String v = a.get(k);
        if (v == null) die("missing argument " + k + "=...");
        return v;
    }

    /**
     * Exit status 1 fails the calling exec step; nothing after a call to die runs.
     */
    static void die(String msg) {
        System.err.println("[AarRes] ERROR: " + msg);
        System.exit(1);
    }
}
