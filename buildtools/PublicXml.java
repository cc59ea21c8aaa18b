/*
 * Scans every resource folder first, building a map from resource type to defined names and a set
 * of the ids that any non-values XML file creates with "@+id/". It then reads each kept R file
 * line by line, taking the latest nested class name as the type of the int fields that follow.
 * Each field is kept only if that scan backs it, and its type byte is exchanged. The entries are
 * collected in a TreeMap keyed by the final id, so public.xml comes out sorted by id. Finally
 * public.xml and ids.xml are written into the output folder.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Writes public.xml and ids.xml into a values folder of its own for aapt, so that
 * every resource the folders define keeps the id that the hand-kept R.java files give it.
 *
 * Only names that the resource folders define are pinned (aapt1 refuses a public entry
 * with no resource). Pinned ids that no values file declares go to ids.xml, since aapt1
 * does not count an "@+id/x" of a layout. Type ids A and B are written exchanged
 * (aapt1 demands attr at type 0x01); ResTypeSwap exchanges them back after aapt.
 *
 * Usage: java PublicXml.java A B outValuesDir keptR.java... -- resDir...
 */
public class PublicXml {
    /**
     * Matched with lookingAt, so leading indentation is allowed; the captured class name becomes
     * the type of the fields below it.
     */
    static final Pattern CLASS = Pattern.compile("\\s*public static final class (\\w+)");
    /**
     * Accepts a hex or a decimal literal; array fields and other lines do not match and are
     * ignored.
     */
    static final Pattern FIELD = Pattern.compile("\\s*public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
    /**
     * Names may contain dots; scan stores them with '.' turned into '_' so they compare with R
     * field names.
     */
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

    public static void main(String[] args) throws Exception {
        // Both type ids are read as bare hex digits, e.g. "01" and "02".
        int a = Integer.parseInt(args[0], 16), b = Integer.parseInt(args[1], 16);
        Path out = Paths.get(args[2]);
        // Arguments before "--" are R files and those after are resource folders; without "--" no
        // folder is scanned, so no field qualifies and both files come out empty.
        List<String> rFiles = new ArrayList<>(), resDirs = new ArrayList<>();
        List<String> target = rFiles;
        for (int i = 3; i < args.length; i++) {
            if (args[i].equals("--")) target = resDirs;
            else target.add(args[i]);
        }
        Map<String, Set<String>> defined = new HashMap<>();
        Set<String> layoutIds = new HashSet<>();
        for (String d : resDirs) scan(Paths.get(d), defined, layoutIds);

        // Keyed by id, so when two fields carry the same id, the one read last wins.
        TreeMap<Integer, String> lines = new TreeMap<>();
        // Sorted and free of duplicates, so a name pinned from several R files appears once.
        Set<String> pinnedIds = new TreeSet<>();
        for (String r : rFiles) {
            // Fields seen before any class line have no type and are skipped.
            String type = null;
            for (String line : Files.readAllLines(Paths.get(r), StandardCharsets.UTF_8)) {
                Matcher m = CLASS.matcher(line);
                if (m.lookingAt()) { type = m.group(1); continue; }
                m = FIELD.matcher(line);
                if (!m.lookingAt() || type == null || type.equals("styleable")) continue;
                String name = realName(defined.get(type), m.group(1));
                // An id that no values file declares still qualifies when a layout creates it with
                // "@+id/".
                boolean isId = type.equals("id") && layoutIds.contains(m.group(1));
                if (name == null && !isId) continue;
                // Such an id is pinned under its field name and also declared in ids.xml.
                if (name == null) { name = m.group(1); pinnedIds.add(name); }
                // Long.decode reads both "0x7f020005" and decimal forms; the cast keeps the low 32
                // bits.
                int id = (int) Long.decode(m.group(2)).longValue();
                int t = (id >> 16) & 0xff;
                // With A=01 and B=02, 0x7f020005 has t=2, so the mask clears the type byte and A
                // goes in: 0x7f010005. Other types keep their byte.
                if (t == a || t == b) id = (id & 0xff00ffff) | ((t == a ? b : a) << 16);
                lines.put(id, String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>", type, name, id));
            }
        }
        // Creating the folder first lets the writes below succeed on a fresh build.
        Files.createDirectories(out);
        write(out.resolve("public.xml"), lines.values());
        List<String> ids = new ArrayList<>();
        for (String n : pinnedIds) ids.add("  <item type=\"id\" name=\"" + n + "\"/>");
        write(out.resolve("ids.xml"), ids);
        System.out.printf("PublicXml: %d public entries, %d ids%n", lines.size(), ids.size());
    }

    /** The resource name behind an R field name (R turns '.' into '_'), or null. */
    static String realName(Set<String> names, String field) {
        if (names == null) return null;
        // Linear match after '.'→'_', e.g. "ic.boat" matches field "ic_boat"; if two names map to
        // one field, HashSet order decides.
        for (String n : names) if (n.replace('.', '_').equals(field)) return n;
        return null;
    }

    static void scan(Path res, Map<String, Set<String>> defined, Set<String> layoutIds) throws Exception {
        // A missing folder adds nothing instead of failing.
        if (!Files.isDirectory(res)) return;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        try (DirectoryStream<Path> subs = Files.newDirectoryStream(res)) {
            for (Path sub : subs) {
                // The type is the folder name before its first '-', so "drawable-hdpi" gives
                // "drawable" and "values-zh" gives "values".
                String type = sub.getFileName().toString().split("-")[0];
                try (DirectoryStream<Path> files = Files.newDirectoryStream(sub)) {
                    for (Path file : files) {
                        String fn = file.getFileName().toString();
                        if (!type.equals("values")) {
                            // A file resource is named by the text before its first dot, e.g.
                            // "bg.9.png" gives "bg".
                            add(defined, type, fn.substring(0, fn.indexOf('.') < 0 ? fn.length() : fn.indexOf('.')));
                            if (fn.endsWith(".xml")) {
                                Matcher m = NEW_ID.matcher(Files.readString(file, StandardCharsets.UTF_8));
                                while (m.find()) layoutIds.add(m.group(1).replace('.', '_'));
                            }
                            continue;
                        }
                        if (!fn.endsWith(".xml")) continue;
                        // Only the direct children of the root element are resource declarations.
                        NodeList nodes = f.newDocumentBuilder().parse(file.toFile()).getDocumentElement().getChildNodes();
                        for (int i = 0; i < nodes.getLength(); i++) {
                            if (!(nodes.item(i) instanceof Element)) continue;
                            Element e = (Element) nodes.item(i);
                            String tag = e.getTagName(), name = e.getAttribute("name");
                            if (name.isEmpty()) continue;
                            if (tag.equals("declare-styleable")) {
                                // Only the attrs are defined here, never the styleable itself;
                                // getElementsByTagName finds them at any depth, and framework
                                // "android:" attrs are left out.
                                NodeList attrs = e.getElementsByTagName("attr");
                                for (int j = 0; j < attrs.getLength(); j++) {
                                    String an = ((Element) attrs.item(j)).getAttribute("name");
                                    if (!an.startsWith("android:")) add(defined, "attr", an);
                                }
                            } else if (tag.equals("item") && !e.getAttribute("type").isEmpty()) {
                                add(defined, e.getAttribute("type"), name);
                            } else if (!name.startsWith("android:")) {
                                // Otherwise the tag is the type, except that "string-array",
                                // "integer-array" and the like all count as "array".
                                add(defined, tag.endsWith("-array") ? "array" : tag, name);
                            }
                        }
                    }
                }
            }
        }
    }

    static void add(Map<String, Set<String>> defined, String type, String name) {
        defined.computeIfAbsent(type, k -> new HashSet<>()).add(name);
    }

    static void write(Path file, Collection<String> entries) throws IOException {
        // With no entries the output is an empty resources element.
        Files.writeString(file, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- Generated by buildtools/PublicXml.java at build time -->\n<resources>\n"
                + String.join("\n", entries) + "\n</resources>\n", StandardCharsets.UTF_8);
    }
}
