/*
 * Part of the backend stand-in (see Backend): reading the stored string values.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Values {

    /** A list of rows posted as JSON text ("" or unreadable text gives an empty list). */
    static List<Map<String, Object>> json(Object text) {
        String s = str(text);
        if (s.trim().isEmpty()) return new ArrayList<>();
        try {
            List<Map<String, Object>> list = new Gson().fromJson(s, new TypeToken<List<Map<String, Object>>>() {}.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** The first of the keys that holds a value. */
    static String first(Map<String, Object> row, String... keys) {
        for (String k : keys) if (row.get(k) != null && !str(row.get(k)).isEmpty()) return str(row.get(k));
        return "";
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static double dbl(Object o) {
        try {
            return Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A number as the app shows it: 1200 for 1200.0, 12.5 for 12.5. */
    static String num(double d) {
        return new BigDecimal(String.valueOf(Math.round(d * 100) / 100.0)).stripTrailingZeros().toPlainString();
    }
}
