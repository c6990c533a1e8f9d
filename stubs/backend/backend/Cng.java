/*
 * Part of the backend stand-in (see Backend): the CNG module.
 *
 * Tables this area writes (every row also carries l_id, company_id, user_id of the poster):
 *   cng_prices    {date, cng_price}                       one row per (l_id, date), upserted by
 *                 cng_dailyprice_add; get_dily_price (Stock.java) and daily_price read cng_price
 *                 from here.
 *   cng_purchases {date, assignment_no, invoice_no, quantity (kg), amount, price_per_kg, vat,
 *                 tcs_tax, round_off, nett_total, remarks, from_date, to_date}   (cng_add_inventory)
 *   cng_sales     {date, total_selling (kg), selling_price, cash_on_hand,
 *                 meter_rading = list of {id (nozzle id), nozzleName, prevReading, reading, qty}}
 *                 (cng_add_sales; meter_rading is kept parsed, values as strings)
 * Seed (seed/cng.json): CNG nozzles are rows of `pumps` with type "cng" {id, name, l_id, l_name,
 * company_id, type, opening_reading}.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Cng {

    static void register(Backend b) {
        b.on("cng_dailyprice_add", Cng::addPrice);
        b.on("cng_add_inventory", Cng::addPurchase);
        b.on("cng_add_sales", Cng::addSales);
        b.on("cng_nozzle", Cng::nozzles);
    }

    /** J6: the CNG selling price of the poster's location for a date (a second post replaces it). */
    private static Reply addPrice(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        String date = call.get("date");
        String price = call.get("cng_price").trim();
        if (date.isEmpty()) return Reply.fail("Please select a date");
        if (!isNumber(price)) return Reply.fail("Please enter a valid CNG price");
        Map<String, Object> row = stamped(user);
        row.put("date", date);
        row.put("cng_price", price);
        List<Map<String, Object>> old = call.store().where("cng_prices", "l_id", str(user.get("l_id")), "date", date);
        if (!old.isEmpty()) {
            old.get(0).putAll(row);
            return Reply.ok("CNG price updated successfully", Reply.one(old.get(0)));
        }
        return Reply.ok("CNG price added successfully", Reply.one(call.store().insert("cng_prices", row)));
    }

    /** L7: one CNG purchase (invoice) of the poster's location. */
    private static Reply addPurchase(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        if (call.get("date").isEmpty()) return Reply.fail("Please select a date");
        if (!isNumber(call.get("quantity")) || Double.parseDouble(call.get("quantity")) <= 0)
            return Reply.fail("Please enter a valid quantity");
        if (!isNumber(call.get("amount"))) return Reply.fail("Please enter a valid amount");
        Map<String, Object> row = stamped(user);
        for (String field : new String[]{"date", "assignment_no", "invoice_no", "quantity", "amount", "price_per_kg",
                "vat", "tcs_tax", "round_off", "nett_total", "remarks", "from_date", "to_date"})
            row.put(field, call.get(field));
        return Reply.ok("CNG purchase added successfully", Reply.one(call.store().insert("cng_purchases", row)));
    }

    /** K5: the nozzle readings of a day; the total is recomputed from the readings. */
    private static Reply addSales(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        String date = call.get("date");
        if (date.isEmpty()) return Reply.fail("Please select a date");
        List<Map<String, Object>> posted;
        try {
            posted = new Gson().fromJson(call.get("meter_rading"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        } catch (RuntimeException e) {
            return Reply.fail("Invalid meter readings");
        }
        if (posted == null || posted.isEmpty()) return Reply.fail("No CNG nozzle readings to save");
        List<Map<String, Object>> meter = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> line : posted) {
            String id = number(line.get("id"));
            Map<String, Object> nozzle = call.store().byId("pumps", id);
            if (nozzle == null || !"cng".equals(str(nozzle.get("type"))))
                return Reply.fail("Unknown CNG nozzle " + id);
            double prev = Double.parseDouble(number(line.get("prevReading")));
            double reading = Double.parseDouble(number(line.get("reading")));
            if (reading < prev) return Reply.fail("Reading of " + nozzle.get("name") + " is below its previous reading");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", id);
            out.put("nozzleName", str(nozzle.get("name")));
            out.put("prevReading", number(prev));
            out.put("reading", number(reading));
            out.put("qty", number(reading - prev));
            meter.add(out);
            total += reading - prev;
        }
        Map<String, Object> row = stamped(user);
        row.put("date", date);
        row.put("total_selling", number(total));
        row.put("selling_price", call.get("selling_price"));
        row.put("cash_on_hand", call.get("cash_on_hand"));
        row.put("meter_rading", meter);
        return Reply.ok("CNG sales added successfully", Reply.one(call.store().insert("cng_sales", row)));
    }

    /** G9: the location's CNG nozzles with their last reading before the date, and the date's price. */
    private static Reply nozzles(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        String lId = str(user.get("l_id"));
        String date = call.get("date");
        List<Map<String, Object>> sales = call.store().filter("cng_sales",
                r -> lId.equals(str(r.get("l_id"))) && str(r.get("date")).compareTo(date) < 0);
        sales.sort(Comparator.comparing(r -> str(r.get("date"))));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> nozzle : call.store().where("pumps", "l_id", lId, "type", "cng")) {
            String id = str(nozzle.get("id"));
            String reading = str(nozzle.get("opening_reading")).isEmpty() ? "0" : str(nozzle.get("opening_reading"));
            for (Map<String, Object> sale : sales)
                for (Object line : (List<?>) sale.get("meter_rading"))
                    if (id.equals(str(((Map<?, ?>) line).get("id")))) reading = str(((Map<?, ?>) line).get("reading"));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", id);
            out.put("name", str(nozzle.get("name")));
            out.put("Reading", reading);
            list.add(out);
        }
        if (list.isEmpty()) return Reply.ok("No CNG nozzle is set up for this location");
        List<Map<String, Object>> prices = call.store().where("cng_prices", "l_id", lId, "date", date);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("nozzle", list);
        data.put("price", prices.isEmpty() ? "" : prices.get(0).get("cng_price"));
        return Reply.ok("CNG nozzles", Reply.one(data));
    }

    private static Map<String, Object> stamped(Map<String, Object> user) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("l_id", str(user.get("l_id")));
        row.put("company_id", str(user.get("company_id")));
        row.put("user_id", str(user.get("id")));
        return row;
    }

    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A posted JSON number (Gson gives a Double) as text, whole numbers without ".0". */
    private static String number(Object value) {
        double d = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(str(value));
        return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
