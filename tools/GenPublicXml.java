/*
 * Cross-checks a hand-written R.java against res/ and the Java sources, then writes the XML that
 * makes the build keep R.java's ids. main reads each type, name and hex id from R.java, gathers
 * the names res/ defines, and scans the source roots for R uses that res/ lacks. Any such use
 * exits with status 1 before anything is written. Both outputs come out sorted, since every map
 * and set is a TreeMap or TreeSet.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build tool: keeps the hand-written R.java the R of the app.
 * Writes values/public.xml, pinning every resource that res/ defines to the id R.java gives it,
 * and values/ids.xml, declaring every R.id. Fails when compiled code names a resource that
 * res/ does not define.
 * Usage: java GenPublicXml.java R.java resDir outDir pom.xml sourceRoot...
 */
public class GenPublicXml {
    /**
     * Only entries written exactly as "name=0x..;", with no spaces around the equals sign, are
     * read; other lines of R.java are skipped.
     */
    static final Pattern R_ENTRY = Pattern.compile("public static final int (\\w+)=(0x[0-9a-fA-F]+);");
    static final Pattern R_CLASS = Pattern.compile("public static final class (\\w+) \\{");
    static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|string|color|dimen|array|style|drawable|item)\\b([^>]*)>");
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");
    /**
     * The lookbehind skips references after a dot or word character, so android.R.string.ok is not
     * checked; id is not among the types, so R.id uses are never reported.
     */
    static final Pattern USE = Pattern.compile("(?<![\\w.])R\\.(anim|array|color|dimen|drawable|layout|string|style|xml)\\.(\\w+)");
    static final Pattern EXCLUDE = Pattern.compile("<exclude>([^<]+)</exclude>");

    public static void main(String[] args) throws IOException {
        File rJava = new File(args[0]), res = new File(args[1]), out = new File(args[2]), pom = new File(args[3]);
        Map<String, Map<String, String>> r = new TreeMap<>();
        String type = null;
        // An entry takes the type of the nearest class line above it, so app_name=0x7f050000 under
        // "class string {" is filed as string; entries before any class line are dropped.
        for (String line : Files.readAllLines(rJava.toPath(), StandardCharsets.UTF_8)) {
            Matcher c = R_CLASS.matcher(line), e = R_ENTRY.matcher(line);
            if (c.find()) type = c.group(1);
            else if (e.find() && type != null) r.computeIfAbsent(type, k -> new TreeMap<>()).put(e.group(1), e.group(2));
        }

        Map<String, Set<String>> defined = new TreeMap<>();
        for (File dir : list(res)) {
            // The kind is the folder name up to its first hyphen, so drawable-hdpi feeds drawable
            // and values-zh is read like values.
            String kind = dir.getName().split("-")[0];
            for (File f : list(dir)) {
                if (!kind.equals("values")) {
                    // Everything from the first dot is cut, so icon.9.png and icon.png both define
                    // drawable icon.
                    defined.computeIfAbsent(kind, k -> new TreeSet<>()).add(f.getName().replaceAll("\\..*$", ""));
                    continue;
                }
                Matcher m = VALUE.matcher(read(f));
                while (m.find()) {
                    Matcher n = NAME.matcher(m.group(2)), t = TYPE.matcher(m.group(2));
                    if (!n.find()) continue;
                    // The three array tags all count as array; an item counts only with a type
                    // attribute, so style items, which have a name but no type, add nothing.
                    String k = m.group(1).endsWith("array") ? "array" : m.group(1);
                    if (k.equals("item")) { if (!t.find()) continue; k = t.group(1); }
                    defined.computeIfAbsent(k, x -> new TreeSet<>()).add(n.group(1));
                }
            }
        }

        List<String> excludes = new ArrayList<>();
        Matcher ex = EXCLUDE.matcher(read(pom));
        while (ex.find()) excludes.add(ex.group(1).trim());
        Set<String> missing = new TreeSet<>();
        for (int i = 4; i < args.length; i++) {
            File root = new File(args[i]);
            if (!root.isDirectory()) continue;
            try (Stream<java.nio.file.Path> s = Files.walk(root.toPath())) {
                for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) s::iterator) {
                    // Backslashes become slashes so a pom exclude written with forward slashes
                    // also matches Windows paths; the match is exact on the path relative to the
                    // source root.
                    String rel = root.toPath().relativize(p).toString().replace('\\', '/');
                    if (!rel.endsWith(".java") || rel.endsWith("/R.java") || excludes.contains(rel)) continue;
                    Matcher u = USE.matcher(read(p.toFile()));
                    while (u.find()) {
                        Set<String> d = defined.get(u.group(1));
                        // A use is missing when res/ defines nothing of its type or lacks the
                        // name; the file is part of each entry, so a resource used in two files is
                        // listed twice.
                        if (d == null || !d.contains(u.group(2))) missing.add("R." + u.group(1) + "." + u.group(2) + " (" + rel + ")");
                    }
                }
            }
        }
        if (!missing.isEmpty()) {
            System.err.println("Resources used by the code that res/ does not define:");
            missing.forEach(m -> System.err.println("  " + m));
            System.exit(1);
        }

        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        r.forEach((t, entries) -> entries.forEach((name, id) -> {
            boolean isId = t.equals("id");
            if (isId) ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            // Every R.id is made public because ids.xml declares them all; other entries are kept
            // only when res/ defines them, so R.java entries with no resource are left out.
            if (isId || defined.getOrDefault(t, Set.of()).contains(name))
                pub.append("  <public type=\"").append(t).append("\" name=\"").append(name).append("\" id=\"").append(id).append("\"/>\n");
        }));
        File values = new File(out, "values");
        values.mkdirs();
        Files.writeString(new File(values, "public.xml").toPath(), pub + "</resources>\n");
        Files.writeString(new File(values, "ids.xml").toPath(), ids + "</resources>\n");
    }

    /**
     * listFiles gives null for a path that is not a readable directory; the empty array makes a
     * missing res/ define nothing, so every use is then reported missing.
     */
    static File[] list(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
