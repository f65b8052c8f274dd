// Stand-in for Minecraft's TranslatableContents: a translation key with arguments, shown through
// the en_us.json language files on the class path (a missing key shows the key).
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.util.ClasspathData;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> language;

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> loaded = new HashMap<>();
            for (Map.Entry<String, List<URL>> file : ClasspathData.files("assets").entrySet()) {
                if (LANG_FILE.matcher(file.getKey()).matches()) {
                    for (URL url : file.getValue()) {
                        for (Map.Entry<String, JsonElement> entry : ClasspathData.readJson(url).getAsJsonObject().entrySet()) {
                            loaded.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
            language = loaded;
        }
        return language;
    }

    @Override
    public String getText() {
        String pattern = language().get(key);
        if (pattern == null) {
            pattern = fallback != null ? fallback : key;
        }
        StringBuilder text = new StringBuilder();
        Matcher matcher = FORMAT.matcher(pattern);
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            text.append(pattern, end, matcher.start());
            end = matcher.end();
            if ("%".equals(matcher.group(2))) {
                text.append('%');
            } else if ("s".equals(matcher.group(2))) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // An index out of range writes nothing here; Minecraft fails the whole pattern and
                // shows it unformatted.
                text.append(index >= 0 && index < args.length ? argText(args[index]) : "");
            } else {
                // Other specifiers are copied as written; Minecraft fails on them the same way and
                // shows the raw pattern.
                text.append(matcher.group());
            }
        }
        return text.append(pattern.substring(end)).toString();
    }

    private static String argText(Object arg) {
        // Arguments become plain strings here; Minecraft keeps an argument component with its own
        // style.
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TranslatableContents contents && contents.key.equals(key)
                && java.util.Objects.equals(contents.fallback, fallback) && Arrays.equals(contents.args, args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
