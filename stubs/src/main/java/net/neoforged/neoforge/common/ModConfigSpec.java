// Stand-in for NeoForge's ModConfigSpec: values in a TOML file, where a missing or invalid one is written back with its default.
package net.neoforged.neoforge.common;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.*;

import com.electronwill.nightconfig.core.*;
import com.electronwill.nightconfig.core.file.*;
import com.electronwill.nightconfig.toml.*;

public record ModConfigSpec(List<ConfigValue<?>> values) {
    /**
     * NeoForge loads configs itself; this method reads the TOML file, corrects each value and
     * saves the file back.
     */
    public void load(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            config.load();
            for (ConfigValue<?> value : values) value.load(config);
            config.save();
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean fallback) {
            return add(new BooleanValue(path, comment, fallback, raw -> raw instanceof Boolean value ? value : null));
        }

        public LongValue defineInRange(String path, long fallback, long min, long max) {
            return add(new LongValue(path, comment, fallback, raw -> raw instanceof Number value && value.longValue() >= min && value.longValue() <= max ? value.longValue() : null));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    public static class ConfigValue<T> {
        private final String path, comment;
        private final T fallback;
        private final Function<Object, T> check;
        private T value;

        ConfigValue(String path, String comment, T fallback, Function<Object, T> check) {
            this.path = path;
            this.comment = comment;
            this.value = this.fallback = fallback;
            this.check = check;
        }

        /**
         * Returns the fallback before load, where NeoForge's ConfigValue throws.
         */
        public T get() { return value; }

        void load(CommentedConfig config) {
            value = check.apply(config.get(path));
            if (value == null) config.set(path, value = fallback);
            if (comment != null) config.setComment(path, comment);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, Boolean fallback, Function<Object, Boolean> check) { super(path, comment, fallback, check); }
    }

    public static final class LongValue extends ConfigValue<Long> {
        LongValue(String path, String comment, Long fallback, Function<Object, Long> check) { super(path, comment, fallback, check); }
    }
}
