/*
 * Prepares an Android resource build for plain Maven and Robolectric, driven by main in a fixed
 * order: each step takes what the step before produced. unpackAars turns the AAR list into {name,
 * package, res dir, R.txt} rows; runAapt passes their res dirs to aapt; writeRClasses uses their
 * package and R.txt to decide which symbols each library's R class gets. extraAndroidPackage
 * builds an APK that aapt links against next to the framework one. All paths are resolved against
 * the static base and target fields that main sets first, so no other method may run before it.
 * Unpacked AARs and the extra APK are cached between runs, while aapt output, R sources and the
 * source mirror are rebuilt every time.
 */
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (single-file Java program).
 * 1. Unpacks every AAR's classes.jar (and libs/*.jar) into target/classes and its res/ into target/aars,
 *    rewriting the aapt2-only syntax that Debian's aapt (v1) rejects.
 * 2. Makes a small extra "android" package with the public framework resources that API 35 has and
 *    framework-res.apk (API 29) lacks, each with its API 35 id.
 * 3. Compiles src/main/AndroidManifest.xml and src/main/res with aapt into target/resources.ap_ and writes
 *    R.java for the app and for every library package.
 * 4. Mirrors src/main/java (symlinks) into target/src-mirror.
 * 5. Writes Robolectric's test_config.properties.
 * Usage: java tools/AndroidPrep.java <basedir> <targetdir>
 */
public class AndroidPrep {
    /**
     * aapt links against this APK with -I, and its resource list decides which names the extra
     * package still has to declare.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "org.vellevia.ds";
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Files.createDirectories(target);
        // Both files hold one line of paths joined by the platform path separator; android-all.txt
        // must list at least one jar, since get(0) throws on an empty list, and that first jar
        // supplies the android.R classes.
        List<Path> aars = readPathList(target.resolve("aars.txt"));
        Path androidAll = readPathList(target.resolve("android-all.txt")).get(0);
        List<String[]> libs = unpackAars(aars);
        Path extra = extraAndroidPackage(androidAll);
        Path rTxt = runAapt(libs, extra);
        writeRClasses(rTxt, libs);
        mirrorSources();
        writeTestConfig();
    }

    static List<Path> readPathList(Path file) throws IOException {
        String text = Files.readString(file).trim();
        List<Path> out = new ArrayList<>();
        // Without this check an empty file would yield one empty path, because splitting ""
        // returns [""].
        if (text.isEmpty()) return out;
        for (String s : text.split(Pattern.quote(File.pathSeparator))) out.add(Paths.get(s));
        return out;
    }

    // ---- 1. AARs ----
    /** Returns {name, package, resDir or "", rTxt or ""} per AAR, in the order given (dependents first). */
    static List<String[]> unpackAars(List<Path> aars) throws IOException {
        Path aarRoot = target.resolve("aars");
        Path classes = target.resolve("classes");
        Path stamp = aarRoot.resolve("stamp.txt");
        String key = aars.toString();
        // A rerun unpacks again when the stamp is missing, holds a different AAR list (adding or
        // reordering an AAR changes the list's string), or target/classes is gone.
        boolean fresh = !(Files.exists(stamp) && Files.readString(stamp).equals(key) && Files.isDirectory(classes));
        if (fresh) {
            // Deleting aars also removes the stamp, and target/classes is only created here, never
            // cleared, so class files are overwritten in place.
            deleteTree(aarRoot);
            Files.createDirectories(classes);
        }
        List<String[]> libs = new ArrayList<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aarRoot.resolve(name);
            if (fresh) {
                Files.createDirectories(dir);
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        // Every jar of every AAR lands in the one classes directory; a class path
                        // present in two jars keeps the one unpacked later.
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unpackJar(zip.getInputStream(e), classes);
                        } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                            Path out = dir.resolve(n);
                            Files.createDirectories(out.getParent());
                            byte[] data = zip.getInputStream(e).readAllBytes();
                            // Only resource XML is rewritten; the manifest and R.txt are stored
                            // byte for byte.
                            if (n.startsWith("res/") && n.endsWith(".xml")) data = rewriteXml(n, data);
                            Files.write(out, data);
                        }
                    }
                }
            }
            // On a cached run the package still comes from the manifest unpacked earlier; it stays
            // "" when there is none or it has no package attribute.
            String pkg = "";
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                if (m.find()) pkg = m.group(1);
            }
            // Macros are resolved within one AAR's res dir, so a macro defined in another AAR is
            // not seen here.
            if (fresh) inlineMacros(dir.resolve("res"));
            Path res = dir.resolve("res");
            Path r = dir.resolve("R.txt");
            // "" marks a missing res dir or R.txt; runAapt and writeRClasses test for it with
            // isEmpty.
            libs.add(new String[]{name, pkg, Files.isDirectory(res) ? res.toString() : "",
                    Files.exists(r) ? r.toString() : ""});
        }
        // Written last, so an unpack that fails midway leaves no stamp and the next run starts
        // fresh.
        if (fresh) Files.writeString(stamp, key);
        return libs;
    }

    static void unpackJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Skipping META-INF and module-info keeps the jars' manifests, signatures and module
            // descriptors from overwriting each other in the shared directory.
            if (e.isDirectory() || n.startsWith("META-INF/") || n.endsWith("module-info.class")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            // Copying from the ZipInputStream reads only the current entry's bytes.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static byte[] rewriteXml(String name, byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        if (name.startsWith("res/values")) {
            // In values files an <id name="x"/> or empty <id></id> becomes <item type="id"
            // name="x"/>, a format on an android: attr reference is dropped in either attribute
            // order, and a percentage dimen, e.g. <dimen name="w">50%</dimen>, becomes <item
            // type="dimen" name="w">50%</item>.
            s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            s = s.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
            s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
        } else {
            // In every other resource XML each @id/ reference becomes @+id/, which declares the id
            // if nothing else does.
            s = s.replace("=\"@id/", "=\"@+id/");
        }
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Replaces every @macro/x reference by the macro's value and drops the macro definitions. */
    static void inlineMacros(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        // Only macros whose body contains no '<' are matched; when a name is defined twice, the
        // one found last in walk order wins.
        Pattern def = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> st = Files.walk(res)) {
            files = st.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            Matcher m = def.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        if (macros.isEmpty()) return;
        for (Path f : files) {
            String s = Files.readString(f);
            String t = def.matcher(s).replaceAll("");
            // Up to five passes resolve macros whose values name other macros; unknown names are
            // put back unchanged, so leftover references end the loop at five.
            for (int i = 0; i < 5 && t.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                t = sb.toString();
            }
            // Files are rewritten only when something changed.
            if (!t.equals(s)) Files.writeString(f, t);
        }
    }

    // ---- 2. the extra framework package ----
    static Path extraAndroidPackage(Path androidAll) throws Exception {
        Path dir = target.resolve("android-extra");
        Path apk = dir.resolve("android-extra.apk");
        // The APK is reused once built; deleting it (or android-extra) makes the next run rebuild
        // it.
        if (Files.exists(apk)) return apk;
        deleteTree(dir);
        Set<String> framework = new HashSet<>();
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // A dump line naming android:attr/theme followed by a colon yields "attr/theme", the same
        // type/name form the check below builds.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\S+?):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) framework.add(m.group(1) + "/" + m.group(2));
            }
        }
        p.waitFor();
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // With a null parent the loader sees only the android-all jar, so android.R comes from it
        // and not from the running JVM.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : new String[]{"attr", "color", "dimen", "string", "integer", "bool", "id", "drawable"}) {
                Class<?> c = cl.loadClass("android.R$" + type);
                Map<String, Integer> ids = new TreeMap<>();
                Map<Integer, Integer> typeIds = new HashMap<>();
                for (Field f : c.getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    ids.put(f.getName(), id);
                    // Bits 16 to 23 of an id are its type byte: 0x01020003 counts towards type
                    // 0x02.
                    typeIds.merge((id >> 16) & 0xff, 1, Integer::sum);
                }
                // The most common type byte stands for the type; fields whose ids carry another
                // type byte are skipped below.
                int mainType = Collections.max(typeIds.entrySet(), Map.Entry.comparingByValue()).getKey();
                for (Map.Entry<String, Integer> e : ids.entrySet()) {
                    String name = e.getKey();
                    int id = e.getValue();
                    // Names framework-res already has are left out, so the extra package only adds
                    // the missing ones.
                    if (framework.contains(type + "/" + name) || ((id >> 16) & 0xff) != mainType) continue;
                    values.append("  ").append(declare(type, name)).append('\n');
                    // Each public entry pins the name to its API 35 id, so code compiled against
                    // those ids resolves to the same resource.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
                }
            }
        }
        values.append("</resources>\n");
        pub.append("</resources>\n");
        Path vdir = dir.resolve("res/values");
        Files.createDirectories(vdir);
        Files.writeString(vdir.resolve("values.xml"), values);
        Files.writeString(vdir.resolve("public.xml"), pub);
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        run("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString());
        return apk;
    }

    /**
     * The values are placeholders of the right kind; what is linked against is each name and its
     * pinned id.
     */
    static String declare(String type, String name) {
        switch (type) {
            case "attr": return "<attr name=\"" + name + "\" format=\"reference|color|dimension|float|integer|boolean|string|fraction\"/>";
            case "color": return "<color name=\"" + name + "\">#ff000000</color>";
            case "dimen": return "<dimen name=\"" + name + "\">0dp</dimen>";
            case "string": return "<string name=\"" + name + "\"></string>";
            case "integer": return "<integer name=\"" + name + "\">0</integer>";
            case "bool": return "<bool name=\"" + name + "\">false</bool>";
            case "id": return "<item type=\"id\" name=\"" + name + "\"/>";
            default: return "<item type=\"drawable\" name=\"" + name + "\">#00000000</item>";
        }
    }

    // ---- 3. aapt and R ----
    static Path runAapt(List<String[]> libs, Path extra) throws Exception {
        Path gen = target.resolve("aapt-gen");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", extra.toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "--output-text-symbols", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String[] lib : libs) {
            // Libraries without a res dir add no -S.
            if (!lib[2].isEmpty()) { cmd.add("-S"); cmd.add(lib[2]); }
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        run(cmd.toArray(new String[0]));
        // This is the file --output-text-symbols wrote into aapt-gen.
        return gen.resolve("R.txt");
    }

    /**
     * Group 1 is "[]" for array symbols, group 2 the type, group 3 the name and group 4 the value
     * text.
     */
    static final Pattern R_LINE = Pattern.compile("int(\\[\\])? (\\w+) (\\w+) (.*)");

    static void writeRClasses(Path rTxt, List<String[]> libs) throws IOException {
        Path out = target.resolve("generated-sources/r");
        deleteTree(out);
        // Keyed by "type name"; a repeated key keeps its last line.
        Map<String, String> all = new LinkedHashMap<>(); // "type name" -> line
        for (String line : Files.readAllLines(rTxt)) {
            Matcher m = R_LINE.matcher(line);
            if (m.matches()) all.put(m.group(2) + " " + m.group(3), line);
        }
        Map<String, Set<String>> perPackage = new TreeMap<>();
        // The app's R class gets every symbol aapt produced.
        perPackage.put(APP_PACKAGE, all.keySet());
        for (String[] lib : libs) {
            if (lib[1].isEmpty() || lib[1].equals(APP_PACKAGE)) continue;
            // AARs sharing a package add to one set and so to one R class.
            Set<String> keys = perPackage.computeIfAbsent(lib[1], k -> new LinkedHashSet<>());
            // A library without R.txt keeps an empty set, which the loop below skips.
            if (lib[3].isEmpty()) continue;
            for (String line : Files.readAllLines(Paths.get(lib[3]))) {
                Matcher m = R_LINE.matcher(line);
                // Only symbols also in the app's R.txt are kept, and writeR takes their values
                // from the app's R.txt, so every R class carries the ids that were packed into
                // resources.ap_.
                if (m.matches() && all.containsKey(m.group(2) + " " + m.group(3))) keys.add(m.group(2) + " " + m.group(3));
            }
        }
        for (Map.Entry<String, Set<String>> e : perPackage.entrySet()) {
            if (e.getValue().isEmpty() && !e.getKey().equals(APP_PACKAGE)) continue;
            writeR(out, e.getKey(), e.getValue(), all);
        }
    }

    static void writeR(Path out, String pkg, Set<String> keys, Map<String, String> all) throws IOException {
        Map<String, List<String>> byType = new TreeMap<>();
        // The TreeMap writes the inner classes sorted by type name.
        for (String k : keys) byType.computeIfAbsent(k.split(" ")[0], t -> new ArrayList<>()).add(all.get(k));
        StringBuilder sb = new StringBuilder("/* Generated by tools/AndroidPrep.java from aapt's R.txt. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> t : byType.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            List<String> arrays = new ArrayList<>();
            for (String line : t.getValue()) {
                Matcher m = R_LINE.matcher(line);
                // matches() must run before group() can be read; each line here came from a
                // successful R_LINE match.
                m.matches();
                // Array fields are not final because they are assigned in static init methods
                // rather than where they are declared.
                if (m.group(1) != null) {
                    sb.append("    public static int[] ").append(m.group(3)).append(";\n");
                    arrays.add(m.group(3) + " = new int[] " + m.group(4) + ";");
                } else {
                    sb.append("    public static final int ").append(m.group(3)).append(" = ").append(m.group(4)).append(";\n");
                }
            }
            if (!arrays.isEmpty()) {
                // Chunks of 200 keep each init method small, since a JVM method's bytecode is
                // limited to 64 KB: 450 arrays give (450+199)/200 = 3 methods covering 0–199,
                // 200–399 and 400–449.
                int chunks = (arrays.size() + 199) / 200;
                sb.append("    static {\n");
                for (int i = 0; i < chunks; i++) sb.append("      init").append(i).append("();\n");
                sb.append("    }\n");
                for (int i = 0; i < chunks; i++) {
                    sb.append("    private static void init").append(i).append("() {\n");
                    for (String a : arrays.subList(i * 200, Math.min(arrays.size(), (i + 1) * 200))) sb.append("      ").append(a).append('\n');
                    sb.append("    }\n");
                }
            }
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path file = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb);
    }

    // ---- 4. source mirror ----
    static void mirrorSources() throws IOException {
        Path src = base.resolve("src/main/java");
        Path mirror = target.resolve("src-mirror");
        // The mirror is rebuilt on each run, so added and removed sources are picked up.
        deleteTree(mirror);
        List<Path> files;
        try (Stream<Path> st = Files.walk(src)) {
            files = st.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
            Path link = mirror.resolve(rel);
            Files.createDirectories(link.getParent());
            // Each link points at the real file, so edits in src/main/java show through without
            // copying.
            Files.createSymbolicLink(link, f);
        }
    }

    // ---- 5. Robolectric ----
    static void writeTestConfig() throws IOException {
        Path dir = target.resolve("test-classes/com/android/tools");
        Files.createDirectories(dir);
        // Robolectric reads these keys to find the resource APK, the manifest and the package its
        // R class is in.
        Files.writeString(dir.resolve("test_config.properties"),
                "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                // Lines containing "ResourceType W" are dropped from the output.
                if (!line.contains("ResourceType W")) System.out.println(line);
            }
        }
        // A nonzero exit status ends the whole build step with an exception.
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd).substring(0, 200));
    }

    static void deleteTree(Path p) throws IOException {
        // Files.walk does not follow links, so the mirror's symlinks are deleted themselves and
        // not their targets; the reverse sort deletes children before their directories.
        if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> st = Files.walk(p)) {
            for (Path q : st.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
