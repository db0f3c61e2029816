// Stand-in for Minecraft: a styled text component; translation keys resolve from every assets/<ns>/lang/en_us.json.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /**
     * %d is accepted like %s here, whereas Minecraft rejects it and shows the translated pattern
     * unformatted.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> language;
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        // The format is ignored, whereas Minecraft applies it to the style.
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : format(translate(key)));
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    public String toString() {
        return getString();
    }

    private String format(String pattern) {
        Matcher matcher = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String arg = "%";
            if (!matcher.group(2).equals("%")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // A missing argument becomes empty text, whereas Minecraft then shows the whole
                // translated pattern unformatted.
                Object value = index < args.length ? args[index] : "";
                arg = value instanceof Component component ? component.getString() : String.valueOf(value);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(arg));
        }
        return matcher.appendTail(out).toString();
    }

    private static synchronized String translate(String key) {
        if (language == null) {
            language = loadLanguage();
        }
        return language.getOrDefault(key, key);
    }

    private static Map<String, String> loadLanguage() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = MutableComponent.class.getClassLoader();
        TreeSet<String> namespaces = new TreeSet<>();
        try {
            for (URL root : Collections.list(loader.getResources("assets/"))) {
                if (root.getProtocol().equals("file")) {
                    File[] dirs = new File(root.toURI()).listFiles(File::isDirectory);
                    for (File dir : dirs == null ? new File[0] : dirs) {
                        namespaces.add(dir.getName());
                    }
                } else if (root.getProtocol().equals("jar")) {
                    ((JarURLConnection) root.openConnection()).getJarFile().stream()
                            .map(entry -> entry.getName().split("/"))
                            .filter(parts -> parts.length == 4 && parts[2].equals("lang"))
                            .forEach(parts -> namespaces.add(parts[1]));
                }
            }
            // Namespaces load in sorted order, so a key defined in two namespaces keeps the text
            // from the later one; Minecraft takes language files from resource packs.
            for (String namespace : namespaces) {
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            map.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the lang files", e);
        }
        return map;
    }
}
