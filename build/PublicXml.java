// Build step: writes a public.xml that gives every resource defined under res/ the value R.java has.
// Usage: java PublicXml.java R.java outValuesDir resDir...
// Ids made with @+id in layouts are declared in ids.xml beside it, since aapt wants a public id defined in values.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class PublicXml {
	public static void main(String[] args) throws IOException {
		// Maps a resource type (the nested class name in R.java, such as "layout") to each field
		// name and its value text. It is filled by a line scan, so R.java must have each class
		// header and each field on its own line.
		Map<String, Map<String, String>> r = new HashMap<>();
		String type = null;
		Pattern cls = Pattern.compile("static final class (\\w+)");
		Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(\\w+);");
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			Matcher m = cls.matcher(line);
			// A field line counts only after a class header has been seen; putIfAbsent keeps a
			// single map when the same class name appears twice.
			if (m.find()) { type = m.group(1); r.putIfAbsent(type, new LinkedHashMap<>()); continue; }
			m = field.matcher(line);
			if (m.find() && type != null) r.get(type).put(m.group(1), m.group(2));
		}
		// Sorted and free of duplicates, so a resource defined in several qualifier directories
		// yields one line, in a fixed order.
		Set<String> defined = new TreeSet<>();
		Pattern newId = Pattern.compile("@\\+id/(\\w+)");
		Pattern valueTag = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|bool|integer|attr|item|drawable|plurals)\\b([^>]*)>");
		Pattern nameAttr = Pattern.compile("\\bname=\"([\\w.]+)\"");
		Pattern typeAttr = Pattern.compile("\\btype=\"(\\w+)\"");
		List<File> dirs = new ArrayList<>();
		// Each argument from index 2 on is a res directory; its children are qualifier directories
		// such as drawable-hdpi or values-zh.
		for (int i = 2; i < args.length; i++) {
			File[] in = new File(args[i]).listFiles();
			if (in != null) dirs.addAll(Arrays.asList(in));
		}
		for (File dir : dirs) {
			// The part before the first '-' is the resource type, so "drawable-hdpi" and
			// "drawable" both give "drawable".
			String base = dir.getName().split("-")[0];
			File[] files = dir.listFiles();
			if (files == null) continue;
			for (File f : files) {
				// "icon.9.png" loses ".9.png" first and becomes "icon"; "main.xml" becomes "main".
				String name = f.getName().replaceAll("\\.9\\.png$", "").replaceAll("\\.[^.]*$", "");
				if (!base.equals("values")) defined.add(base + "/" + name);
				if (!f.getName().endsWith(".xml")) continue;
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				Matcher m = newId.matcher(text);
				while (m.find()) defined.add("id/" + m.group(1));
				if (!base.equals("values")) continue;
				m = valueTag.matcher(text);
				while (m.find()) {
					String tag = m.group(1);
					Matcher n = nameAttr.matcher(m.group(2));
					if (!n.find()) continue;
					// An item tag names its type in a type attribute, and items without one are
					// skipped.
					if (tag.equals("item")) {
						Matcher t = typeAttr.matcher(m.group(2));
						if (!t.find()) continue;
						tag = t.group(1);
					}
					if (tag.endsWith("-array")) tag = "array";
					defined.add(tag + "/" + n.group(1));
				}
			}
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// Starts as a copy of the XML header and the opening resources tag.
		StringBuilder ids = new StringBuilder(out);
		for (String d : defined) {
			String[] tn = d.split("/");
			Map<String, String> values = r.get(tn[0]);
			// Dotted names such as "Theme.Light" are looked up as "Theme_Light", the form R.java
			// fields take; names missing from R.java are left out.
			String v = values == null ? null : values.get(tn[1].replace('.', '_'));
			if (v == null) continue;
			if (tn[0].equals("id")) ids.append("  <item type=\"id\" name=\"" + tn[1] + "\" />\n");
			// Long.decode reads hex text such as "0x7f0a0001" as well as decimal text, and %08x
			// pads the value to eight digits.
			out.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", tn[0], tn[1], Long.decode(v)));
		}
		out.append("</resources>\n");
		ids.append("</resources>\n");
		Path dir = Paths.get(args[1]);
		Files.createDirectories(dir);
		Files.write(dir.resolve("public.xml"), out.toString().getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("ids.xml"), ids.toString().getBytes(StandardCharsets.UTF_8));
	}
}
