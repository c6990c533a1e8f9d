/*
 * Part of the backend stand-in (see Backend): the in-memory tables. Each table is a list of rows
 * (maps of field name to value, values kept as strings or nested lists/maps). Every file in the
 * seed folder is a JSON object of table name to rows; tables of several files are joined.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class Store {

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private int nextId = 1000;

    static Store load(File seedFolder) {
        Store store = new Store();
        File[] files = seedFolder.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) throw new IllegalStateException("no seed folder at " + seedFolder.getAbsolutePath());
        Arrays.sort(files);
        for (File file : files) {
            try {
                Map<String, List<Map<String, Object>>> seed = new Gson().fromJson(
                        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                        new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
                seed.forEach((table, rows) -> rows.forEach(row -> store.insert(table, row)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return store;
    }

    /** The rows of a table (created empty when first named). */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a copy of the row, with a new "id" unless it has one, and returns the stored row. */
    public synchronized Map<String, Object> insert(String table, Map<String, ?> row) {
        Map<String, Object> copy = new LinkedHashMap<>(row);
        if (!copy.containsKey("id") || String.valueOf(copy.get("id")).isEmpty()) copy.put("id", String.valueOf(nextId++));
        table(table).add(copy);
        return copy;
    }

    public synchronized Map<String, Object> byId(String table, String id) {
        return table(table).stream().filter(r -> id.equals(String.valueOf(r.get("id")))).findFirst().orElse(null);
    }

    public synchronized boolean delete(String table, String id) {
        return table(table).removeIf(r -> id.equals(String.valueOf(r.get("id"))));
    }

    /** The rows whose fields equal the given values: where("tanks", "l_id", "1", "fuel_type", "p"). */
    public synchronized List<Map<String, Object>> where(String table, String... fieldValues) {
        return filter(table, row -> {
            for (int i = 0; i < fieldValues.length; i += 2)
                if (!fieldValues[i + 1].equals(String.valueOf(row.get(fieldValues[i])))) return false;
            return true;
        });
    }

    public synchronized List<Map<String, Object>> filter(String table, Predicate<Map<String, Object>> test) {
        return table(table).stream().filter(test).collect(Collectors.toList());
    }
}
