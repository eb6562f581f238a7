package com.telrolio.app.paxposlink;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes "key=value" lines under "[SECTION]" headers of one .ini file. Each write
 * rewrites the file at once; keys are matched exactly within the current section.
 */
public class IniFile {
    private final File file;
    private String section = "";

    public IniFile(String filename) {
        this.file = new File(filename);
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * The stored value, or defaultValue when the file, the section or the key is missing.
     */
    public String read(String key, String defaultValue) {
        List<String> lines = load();
        int start = findSection(lines);
        if (start < 0) {
            return defaultValue;
        }
        for (int i = start + 1; i < lines.size() && !isSectionHeader(lines.get(i)); i++) {
            String line = lines.get(i);
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                return line.substring(eq + 1).trim();
            }
        }
        return defaultValue;
    }

    /**
     * Replaces the key's line in the current section, or appends it to the section (adding the
     * section at the end of the file when missing). A null value is written as empty.
     */
    public void write(String key, String value) {
        List<String> lines = load();
        String entry = key + "=" + (value == null ? "" : value);
        int start = findSection(lines);
        if (start < 0) {
            lines.add("[" + section + "]");
            lines.add(entry);
        } else {
            int i = start + 1;
            boolean replaced = false;
            for (; i < lines.size() && !isSectionHeader(lines.get(i)); i++) {
                String line = lines.get(i);
                int eq = line.indexOf('=');
                if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                    lines.set(i, entry);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                lines.add(i, entry);
            }
        }
        save(lines);
    }

    private int findSection(List<String> lines) {
        String header = "[" + section + "]";
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).trim().equalsIgnoreCase(header)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSectionHeader(String line) {
        String trimmed = line.trim();
        return trimmed.startsWith("[") && trimmed.endsWith("]");
    }

    private List<String> load() {
        List<String> lines = new ArrayList<>();
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }

    private void save(List<String> lines) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
