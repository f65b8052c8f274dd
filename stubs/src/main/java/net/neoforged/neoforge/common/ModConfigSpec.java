// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults, ranges and comments, backed by a night-config TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ValueSpec> values;
    private final List<Section> sections;
    private volatile CommentedConfig loaded;

    private ModConfigSpec(List<ValueSpec> values, List<Section> sections) {
        this.values = List.copyOf(values);
        this.sections = List.copyOf(sections);
    }

    @Override
    public boolean isCorrect(CommentedConfig config) {
        // Only the declared values are checked here, so a file whose one fault is an unknown key
        // passes, and ConfigTracker then never calls correct or rewrites it. NeoForge also counts
        // unknown keys as incorrect and removes them.
        for (ValueSpec value : values) {
            if (!value.test(config.get(value.path))) {
                return false;
            }
        }
        return true;
    }

    // Rewrites the config in definition order: valid values are kept, missing or invalid ones get their
    // default, unknown keys are dropped, and the comments are written.
    @Override
    public void correct(CommentedConfig config) {
        List<Object> kept = new ArrayList<>();
        for (ValueSpec value : values) {
            Object current = config.get(value.path);
            kept.add(value.test(current) ? current : value.defaultValue);
        }
        config.clear();
        for (int i = 0; i < values.size(); i++) {
            ValueSpec value = values.get(i);
            config.set(value.path, kept.get(i));
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
        }
        for (Section section : sections) {
            if (section.comment != null && config.get(section.path) instanceof Config) {
                config.setComment(section.path, section.comment);
            }
        }
    }

    @Override
    public void acceptConfig(CommentedConfig config) {
        CommentedConfig copy = CommentedConfig.copy(config);
        this.loaded = copy;
    }

    private record Section(List<String> path, String comment) {
    }

    private record ValueSpec(List<String> path, Object defaultValue, String comment, Predicate<Object> validator) {
        boolean test(Object value) {
            return value != null && validator.test(value);
        }
    }

    public static class Builder {
        private final List<ValueSpec> values = new ArrayList<>();
        private final List<Section> sections = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ModConfigSpec.ConfigValue<?>> created = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (comment != null) {
                sections.add(new Section(List.copyOf(currentPath), comment));
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("Attempted to pop more than pushed");
            }
            currentPath.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name)), defaultValue, value -> value instanceof Boolean);
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<T>(path(name)), defaultValue, type::isInstance);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name)), defaultValue,
                    value -> (value instanceof Integer || value instanceof Long)
                            && ((Number) value).longValue() >= min && ((Number) value).longValue() <= max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name)), defaultValue,
                    value -> value instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max);
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Config spec built with unpopped sections: " + currentPath);
            }
            ModConfigSpec spec = new ModConfigSpec(values, sections);
            for (ConfigValue<?> value : created) {
                value.spec = spec;
            }
            return spec;
        }

        /**
         * The name is kept as one key even when it holds dots, and push does the same. NeoForge's
         * builder instead splits a dotted name into nested path parts.
         */
        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value, Object defaultValue, Predicate<Object> validator) {
            for (ValueSpec existing : values) {
                if (existing.path.equals(value.getPath())) {
                    throw new IllegalArgumentException("Config value " + String.join(".", value.getPath()) + " is defined twice");
                }
            }
            values.add(new ValueSpec(value.getPath(), defaultValue, comment, validator));
            created.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private ModConfigSpec spec;

        ConfigValue(List<String> path) {
            this.path = path;
        }

        public List<String> getPath() {
            return path;
        }

        public T get() {
            CommentedConfig config = spec == null ? null : spec.loaded;
            if (config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return convert(config.get(path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path) {
            super(path);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path) {
            super(path);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path) {
            super(path);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
