/*
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app: the employee's
 * sales, fuel and oil purchases, densities, daily prices and tank variation, and the
 * views of a day's sales, fuel-purchase and oil-purchase entries.
 *
 * Tables written here (every row also has id, company_id, l_id (location), user_id and date
 * yyyy-MM-dd; values are the posted strings; JSON fields are kept as the posted JSON text):
 * - sales (add_details; one row per l_id+date, a re-post replaces it): data (JSON of the pump lines
 *   [{id, name, fuelType, value (previous reading), prevReading, Reading (closing reading), qty
 *   (litres), ...}] and the oil lines [{id, name, fuelType "o", value (packets), qty, ...}]),
 *   oil_reading (oil sales amount), p_tank_reading, d_tank_reading (litres in the tanks by the dips),
 *   deep_data (JSON [{id, tank_id, reading (tank name), volume (dip), deepReading (litres),
 *   fuelType}]), p_total_selling, d_total_selling (litres sold less testing), p_selling_price,
 *   d_selling_price, p_sales_vat, d_sales_vat, oil_pure_benefit,
 *   p_testing, d_testing, cash_on_hand, and the XP set xpp_tank_reading, xpd_tank_reading,
 *   xpp_total_selling, xpd_total_selling, xpp_selling_price, xpd_selling_price, xpp_sales_vat,
 *   xpd_sales_vat, xpp_testing, xpd_testing.
 * - fuel_purchases (add_inventory and xp_add_inventory; one row per post): xp "No"|"Yes" (p_ = XP
 *   petrol and d_ = XP diesel when "Yes"), p_invoice_no, p_paymenttype (c|n), p_chequenumber,
 *   p_bank_name, p_quantity, p_fuelamount, pv_taxamount, p_price, prev_p_stock, prev_p_price,
 *   p_new_price, p_cess_tax, p_total_amount, p_other_tax, p_vehicle_no, p_invoice_density,
 *   p_observer_density, p_sample (JSON [{name}]), the same with d_/dv_, and qty_in_tank (JSON
 *   [{id, tank_id, reading (tank name), volume (litres received), deepReading, fuelType}]).
 * - oil_purchases (oil_inventory; one row per post): invoice_no, oil_data (JSON [{oil_id, qty, ltr,
 *   total, name, cgst, sgst, buyprice, nettTotal}]), oil_cgst, oil_sgst, oil_amount, benefits,
 *   charges, nett_total, o_quantity, prev_o_stock, o_stock, oil_cgst_percent, oil_sgst_percent.
 * - daily_prices (dailyprice_add; one row per l_id+date, upsert): pet_price, dis_price,
 *   xp_pet_price, xp_dis_price.
 * - densities (add_density, both variants; one row per l_id+date, upsert): p_/d_/xpp_/xpd_ +
 *   decant_hydro_reading, decant_temp, decant_density.
 * - tank_densities (add_tank_density; one row per post): data (JSON [{tankId, tankName, fuelType,
 *   hydrometerReading, temperature, density}]).
 * - tank_variations (add_tank_entry; one row per post): liter, meterjson (JSON [{id, type
 *   "meter"|"tank", beforeReading, afterReading, sales, beforeDeepReading, afterDeepReading,
 *   meterName, fuelType}]), created_date_time (yyyy-MM-dd HH:mm:ss).
 * Seeded in seed/stock.json: pumps of location "1" (id, name, l_id, location_id, l_name, company_id,
 * type p|d|xpp|xpd, report, reading = opening meter reading).
 */
package backend;

import static backend.Values.dbl;
import static backend.Values.first;
import static backend.Values.json;
import static backend.Values.num;
import static backend.Values.str;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Stock {

    private static final List<String> SALES_FIELDS = Arrays.asList("data", "oil_reading", "p_tank_reading",
            "d_tank_reading", "deep_data", "p_total_selling", "d_total_selling", "p_sales_vat", "d_sales_vat",
            "oil_pure_benefit", "p_selling_price", "d_selling_price", "p_testing", "d_testing", "cash_on_hand",
            "xpp_tank_reading", "xpd_tank_reading", "xpp_total_selling", "xpd_total_selling", "xpp_sales_vat",
            "xpd_sales_vat", "xpp_selling_price", "xpd_selling_price", "xpp_testing", "xpd_testing");
    private static final List<String> PURCHASE_FIELDS = Arrays.asList("invoice_no", "paymenttype", "chequenumber",
            "bank_name", "quantity", "fuelamount", "price", "new_price", "cess_tax", "total_amount", "other_tax",
            "vehicle_no", "invoice_density", "observer_density", "sample");
    private static final List<String> OIL_FIELDS = Arrays.asList("invoice_no", "oil_data", "oil_cgst", "oil_sgst",
            "oil_amount", "benefits", "charges", "nett_total", "o_quantity", "prev_o_stock", "o_stock",
            "oil_cgst_percent", "oil_sgst_percent");
    private static final String[] FUELS = {"p", "d", "xpp", "xpd"};

    static void register(Backend b) {
        // Sales (K): the day's form, one per location and date.
        b.on("add_details", call -> {
            Map<String, Object> row = entry(call);
            for (String f : SALES_FIELDS) row.put(f, call.get(f));
            upsert(call.store(), "sales", row);
            return Reply.ok("Sales details added successfully");
        });
        b.on("daily_price_new", call -> {
            Map<String, Object> user = call.user();
            String lId = str(user.get("l_id")), date = call.get("date");
            Map<String, Object> out = prices(call.store(), lId, date);
            Map<String, Object> meters = new LinkedHashMap<>();
            meters.put("petrol", meters(call.store(), lId, "p", date));
            meters.put("diesel", meters(call.store(), lId, "d", date));
            meters.put("xppetrol", meters(call.store(), lId, "xpp", date));
            meters.put("xpdiesel", meters(call.store(), lId, "xpd", date));
            out.put("meter_reading", meters);
            out.put("tanks", tanks(call.store(), lId));
            List<Map<String, Object>> oils = new ArrayList<>();
            for (Map<String, Object> pkg : call.store().where("oil_packages", "location_id", lId)) {
                Map<String, Object> oil = new LinkedHashMap<>();
                oil.put("id", pkg.get("id"));
                oil.put("description", pkg.get("name"));
                oil.put("packet_value", pkg.get("p_qty"));
                oil.put("packet_type", pkg.get("packet_type"));
                oil.put("p_price", pkg.get("packet_value"));
                oil.put("p_type", pkg.get("p_type"));
                oil.put("p_qty", pkg.get("p_qty"));
                oil.put("stock", num(oilStock(call.store(), lId, str(pkg.get("id")), date)));
                oils.add(oil);
            }
            out.put("oil_type", oils);
            return Reply.ok("Daily price", Reply.one(out));
        });
        b.on("get_user_entry_readingdetails", call -> {
            Map<String, Object> user = call.user();
            Map<String, Object> sale = day(call.store(), "sales", str(user.get("l_id")), call.get("date"));
            if (sale == null) return Reply.fail("No sales entry for this date");
            Map<String, Object> out = new LinkedHashMap<>(sale);
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Map<String, Object> line : json(str(sale.get("data")))) {
                Map<String, Object> l = new LinkedHashMap<>(line);
                if (!l.containsKey("Reading")) l.put("Reading", first(line, "updateValue", "reading", "value"));
                if (!l.containsKey("value")) l.put("value", first(line, "qty", "Reading"));
                if (!l.containsKey("total")) l.put("total", first(line, "status", "amount", "qty"));
                lines.add(l);
            }
            out.put("data", lines);
            List<Map<String, Object>> tanks = new ArrayList<>();
            for (Map<String, Object> t : json(str(sale.get("deep_data")))) {
                Map<String, Object> tank = new LinkedHashMap<>();
                tank.put("id", t.get("id"));
                tank.put("tank_id", t.get("tank_id"));
                tank.put("deepreading", first(t, "deepReading", "deepreading"));
                tank.put("volume", t.get("volume"));
                tank.put("tank_name", first(t, "reading", "tank_name"));
                tanks.add(tank);
            }
            out.put("tank_wies_reading_sales", tanks);
            return Reply.ok("Sales entry", Reply.one(out));
        });

        // Prices (J).
        b.on("dailyprice_add", call -> {
            Map<String, Object> row = entry(call);
            for (String f : new String[]{"pet_price", "dis_price", "xp_pet_price", "xp_dis_price"}) row.put(f, call.get(f));
            Map<String, Object> old = day(call.store(), "daily_prices", str(row.get("l_id")), str(row.get("date")));
            if (old != null) old.putAll(row);
            else call.store().insert("daily_prices", row);
            return Reply.ok("Daily price saved successfully");
        });
        b.on("get_dily_price", call -> {
            Map<String, Object> user = call.user();
            String lId = str(user.get("l_id")), date = call.get("date");
            if (day(call.store(), "daily_prices", lId, date) == null && day(call.store(), "cng_prices", lId, date) == null)
                return Reply.fail("No price set for this date");
            return Reply.ok("Daily price", Reply.one(prices(call.store(), lId, date)));
        });

        // Fuel purchase (L).
        b.on("inventory_detail_for_add", call -> {
            Map<String, Object> user = call.user();
            String lId = str(user.get("l_id")), date = call.get("date");
            Store s = call.store();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("petrol", stock(s, lId, "p", false, date));
            out.put("diesel", stock(s, lId, "d", false, date));
            out.put("xppetrol", stock(s, lId, "p", true, date));
            out.put("xpdiesel", stock(s, lId, "d", true, date));
            Map<String, Object> sale = day(s, "sales", lId, date);
            Map<String, Object> selling = new LinkedHashMap<>();
            // The day's litres sold (less testing), under the names the purchase screens read.
            for (String f : FUELS) selling.put(f + "_tank_reading", num(sale == null ? 0 : dbl(sale.get(f + "_total_selling"))));
            selling.put("oil_reading", num(sale == null ? 0 : dbl(sale.get("oil_reading"))));
            out.put("selling", Reply.one(selling));
            Map<String, Object> oil = new LinkedHashMap<>();
            oil.put("o_stock", lastOilStock(s, lId, date));
            out.put("oil", Reply.one(oil));
            out.put("tanks", tanks(s, lId));
            return Reply.ok("Previous stock", Reply.one(out));
        });
        b.on("add_inventory", call -> purchase(call, "No"));
        b.on("xp_add_inventory", call -> purchase(call, "Yes"));
        b.on("get_user_entry_inventory", call -> {
            Map<String, Object> user = call.user();
            String lId = str(user.get("l_id")), date = call.get("date");
            List<Map<String, Object>> inventory = new ArrayList<>();
            for (Map<String, Object> p : call.store().where("fuel_purchases", "l_id", lId, "date", date)) {
                boolean xp = "Yes".equals(p.get("xp"));
                for (String f : new String[]{"p", "d"}) {
                    if (str(p.get(f + "_quantity")).isEmpty()) continue;
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", p.get("id"));
                    row.put("date", date);
                    row.put("fuel_type", xp ? "xp" + f : f);
                    for (Map.Entry<String, Object> e : p.entrySet())
                        if (e.getKey().startsWith(f + "_") || e.getKey().startsWith(f + "v_")) row.put(e.getKey(), e.getValue());
                    for (String k : new String[]{"invoice_no", "paymenttype", "chequenumber", "bank_name"})
                        row.put(k, p.get(f + "_" + k));
                    List<Map<String, Object>> tanks = new ArrayList<>();
                    for (Map<String, Object> t : json(str(p.get("qty_in_tank")))) {
                        String type = str(t.get("fuelType"));
                        if (!type.equals(f) && !type.equals("xp" + f)) continue;
                        Map<String, Object> tank = new LinkedHashMap<>();
                        tank.put("id", t.get("id"));
                        tank.put("tank_id", t.get("tank_id"));
                        tank.put("name", t.get("reading"));
                        tank.put("volume", t.get("volume"));
                        tanks.add(tank);
                    }
                    row.put("qty_in_tank_list", tanks);
                    inventory.add(row);
                }
            }
            List<Map<String, Object>> oils = new ArrayList<>();
            for (Map<String, Object> o : call.store().where("oil_purchases", "l_id", lId, "date", date)) {
                Map<String, Object> row = new LinkedHashMap<>(o);
                List<Map<String, Object>> details = new ArrayList<>();
                for (Map<String, Object> item : json(str(o.get("oil_data")))) {
                    Map<String, Object> pkg = call.store().byId("oil_packages", str(item.get("oil_id")));
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("id", item.get("oil_id"));
                    d.put("name", item.get("name"));
                    d.put("qty", item.get("qty"));
                    d.put("spacket_value", pkg == null ? "" : pkg.get("p_qty"));
                    d.put("packet_type", pkg == null ? "" : pkg.get("packet_type"));
                    d.put("p_type", pkg == null ? "" : pkg.get("p_type"));
                    d.put("net_total", item.get("nettTotal"));
                    details.add(d);
                }
                row.put("oil_details", details);
                oils.add(row);
            }
            if (inventory.isEmpty() && oils.isEmpty()) return Reply.fail("No inventory entry for this date");
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("inventory", inventory);
            out.put("oil_inventory", oils);
            return Reply.ok("Inventory entry", Reply.one(out));
        });

        // Oil purchase (M).
        b.on("oil_pump_data", call -> {
            Map<String, Object> user = call.user();
            String lId = str(user.get("l_id")), date = call.get("date");
            Store s = call.store();
            Map<String, Object> oil = new LinkedHashMap<>();
            oil.put("o_stock", lastOilStock(s, lId, date));
            Map<String, Object> sale = day(s, "sales", lId, date);
            Map<String, Object> selling = new LinkedHashMap<>();
            selling.put("oil_reading", num(sale == null ? 0 : dbl(sale.get("oil_reading"))));
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("oil", Reply.one(oil));
            detail.put("selling", Reply.one(selling));
            List<Map<String, Object>> pumps = new ArrayList<>();
            for (Map<String, Object> pkg : s.where("oil_packages", "location_id", lId)) {
                Map<String, Object> p = new LinkedHashMap<>(pkg);
                p.put("stock", num(oilStock(s, lId, str(pkg.get("id")), date)));
                pumps.add(p);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("inventory_detail", detail);
            out.put("pump_detail", pumps);
            return Reply.ok("Oil stock", Reply.one(out));
        });
        b.on("oil_inventory", call -> {
            Map<String, Object> row = entry(call);
            for (String f : OIL_FIELDS) row.put(f, call.get(f));
            call.store().insert("oil_purchases", row);
            return Reply.ok("Oil inventory added successfully");
        });

        // Density (N).
        b.on("check_density", call -> {
            Map<String, Object> user = call.user();
            String lId = str(user.get("l_id")), date = call.get("date");
            Map<String, Object> row = day(call.store(), "densities", lId, date);
            Map<String, Object> morning = day(call.store(), "tank_densities", lId, date);
            if (row == null && morning == null) return Reply.fail("No density for this date");
            // Every key the density screens read is present ("" when not recorded); the morning
            // values are those of the first tank of each fuel in the day's morning record.
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("id", row == null ? "" : row.get("id"));
            for (String f : FUELS)
                for (String k : new String[]{"_decant_hydro_reading", "_decant_temp", "_decant_density"})
                    out.put(f + k, row == null ? "" : str(row.get(f + k)));
            for (String f : new String[]{"p", "d"}) {
                Map<String, Object> tank = null;
                for (Map<String, Object> t : json(morning == null ? "" : str(morning.get("data"))))
                    if (tank == null && f.equals(t.get("fuelType"))) tank = t;
                out.put(f + "_morning_hydro_reading", tank == null ? "" : str(tank.get("hydrometerReading")));
                out.put(f + "_morning_temp", tank == null ? "" : str(tank.get("temperature")));
                out.put(f + "_morning_density", tank == null ? "" : str(tank.get("density")));
            }
            return Reply.ok("Density", Reply.one(out));
        });
        b.on("add_density", call -> {
            Map<String, Object> row = entry(call);
            for (String f : new String[]{"p", "d", "xpp", "xpd"})
                for (String k : new String[]{"_decant_hydro_reading", "_decant_temp", "_decant_density"})
                    if (call.fields().containsKey(f + k)) row.put(f + k, call.get(f + k));
            Map<String, Object> old = call.get("query_type").isEmpty() ? null : call.store().byId("densities", call.get("query_type"));
            if (old == null) old = day(call.store(), "densities", str(row.get("l_id")), str(row.get("date")));
            if (old != null) {
                row.remove("id");
                old.putAll(row);
            } else call.store().insert("densities", row);
            return Reply.ok("Density added successfully");
        });
        b.on("location_tank_list", call -> {
            Map<String, Object> user = call.user();
            return Reply.ok("Tanks", tanks(call.store(), str(user.get("l_id"))));
        });
        b.on("add_tank_density", call -> {
            Map<String, Object> row = entry(call);
            row.put("data", call.get("data"));
            call.store().insert("tank_densities", row);
            return Reply.ok("Morning density added successfully");
        });

        // Tank variation (O, G8).
        b.on("tank_nozzle", call -> {
            Map<String, Object> user = call.user();
            String lId = str(user.get("l_id")), date = call.get("date");
            Map<String, Object> meters = new LinkedHashMap<>();
            meters.put("petrol", meters(call.store(), lId, "p", date));
            meters.put("diesel", meters(call.store(), lId, "d", date));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("meter_reading", meters);
            // The test covers petrol and diesel meters only, so the XP tanks are left out too.
            List<Map<String, Object>> tanks = tanks(call.store(), lId);
            tanks.removeIf(t -> "yes".equalsIgnoreCase(str(t.get("xp_type"))));
            out.put("tanks", tanks);
            return Reply.ok("Nozzles", Reply.one(out));
        });
        b.on("add_tank_entry", call -> {
            Map<String, Object> row = entry(call);
            row.put("liter", call.get("liter"));
            row.put("meterjson", call.get("meterjson"));
            row.put("created_date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            call.store().insert("tank_variations", row);
            return Reply.ok("Tank variation added successfully");
        });
        b.on("add_tank_report", call -> {
            String lId = call.get("l_id"), from = call.get("sdate"), to = call.get("edate");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> v : call.store().filter("tank_variations", r -> lId.equals(r.get("l_id"))
                    && str(r.get("date")).compareTo(from) >= 0 && str(r.get("date")).compareTo(to) <= 0)) {
                List<Map<String, Object>> meters = new ArrayList<>(), tanks = new ArrayList<>();
                for (Map<String, Object> item : json(str(v.get("meterjson")))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", item.get("id"));
                    m.put("name", item.get("meterName"));
                    m.put("fuel_type", item.get("fuelType"));
                    m.put("buying_liter", v.get("liter"));
                    if ("tank".equals(item.get("type"))) {
                        m.put("befor_liter", item.get("beforeDeepReading"));
                        m.put("after_liter", item.get("afterDeepReading"));
                        m.put("befor_deep", item.get("beforeReading"));
                        m.put("after_deep", item.get("afterReading"));
                        tanks.add(m);
                    } else {
                        m.put("befor_meter", item.get("beforeReading"));
                        m.put("after_meter", item.get("afterReading"));
                        m.put("selling", item.get("sales"));
                        meters.add(m);
                    }
                }
                if (meters.isEmpty()) continue;
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", v.get("id"));
                entry.put("date", v.get("date"));
                entry.put("created_date_time", v.get("created_date_time"));
                entry.put("meterdetail", meters);
                entry.put("tankdetail", tanks);
                out.add(entry);
            }
            if (out.isEmpty()) return Reply.fail("No tank variation entry for this date");
            return Reply.ok("Tank variation report", out);
        });
    }

    /** A new entry row: who posted it, for which location and date. */
    private static Map<String, Object> entry(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("company_id", user.get("company_id"));
        row.put("l_id", user.get("l_id"));
        row.put("user_id", user.get("id"));
        row.put("date", call.get("date"));
        return row;
    }

    private static Reply purchase(Call call, String xp) throws Reply.Stop {
        Map<String, Object> row = entry(call);
        row.put("xp", xp);
        for (String f : new String[]{"p", "d"}) {
            for (String k : PURCHASE_FIELDS) row.put(f + "_" + k, call.get(f + "_" + k));
            row.put(f + "v_taxamount", call.get(f + "v_taxamount"));
            row.put("prev_" + f + "_stock", call.get("prev_" + f + "_stock"));
            row.put("prev_" + f + "_price", call.get("prev_" + f + "_price"));
        }
        row.put("qty_in_tank", call.get("qty_in_tank"));
        call.store().insert("fuel_purchases", row);
        return Reply.ok("Fuel inventory added successfully");
    }

    /** The one row of a per-day table for a location, or null. */
    private static Map<String, Object> day(Store s, String table, String lId, String date) {
        List<Map<String, Object>> rows = s.where(table, "l_id", lId, "date", date);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    private static void upsert(Store s, String table, Map<String, Object> row) {
        Map<String, Object> old = day(s, table, str(row.get("l_id")), str(row.get("date")));
        if (old != null) old.putAll(row);
        else s.insert(table, row);
    }

    /** The prices of a location's day (J1, with the CNG price of J6 when it is kept). */
    private static Map<String, Object> prices(Store s, String lId, String date) {
        Map<String, Object> p = day(s, "daily_prices", lId, date);
        Map<String, Object> cng = day(s, "cng_prices", lId, date);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : new String[]{"pet_price", "dis_price", "xp_pet_price", "xp_dis_price"}) out.put(f, p == null ? "" : p.get(f));
        Object cngPrice = p != null && p.containsKey("cng_price") ? p.get("cng_price") : cng == null ? "" : cng.get("cng_price");
        out.put("cng_price", cngPrice);
        return out;
    }

    /** The location's tanks as the entry screens read them. */
    private static List<Map<String, Object>> tanks(Store s, String lId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : s.where("tanks", "l_id", lId)) {
            Map<String, Object> tank = new LinkedHashMap<>();
            tank.put("id", t.get("id"));
            tank.put("tank_name", t.get("tank_name"));
            tank.put("fuel_type", t.get("fuel_type"));
            tank.put("xp_type", t.get("xp_type"));
            out.add(tank);
        }
        return out;
    }

    /**
     * The pumps of one fuel with their last known reading at a date: the latest of the pump's
     * opening reading, the closing readings of earlier sales entries (when their data lists pump
     * lines) and the "after" readings of tank-variation tests up to that date.
     */
    private static List<Map<String, Object>> meters(Store s, String lId, String type, String date) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pump : s.where("pumps", "l_id", lId, "type", type)) {
            String id = str(pump.get("id"));
            String reading = first(pump, "reading", "opening_reading"), at = "";
            if (reading.isEmpty()) reading = "0";
            for (Map<String, Object> sale : s.where("sales", "l_id", lId)) {
                String d = str(sale.get("date"));
                if (d.compareTo(date) >= 0 || d.compareTo(at) < 0) continue;
                for (Map<String, Object> line : json(str(sale.get("data"))))
                    if (!"o".equals(line.get("fuelType")) && id.equals(str(line.get("id"))) && !first(line, "Reading", "updateValue").isEmpty()) {
                        reading = first(line, "Reading", "updateValue");
                        at = d;
                    }
            }
            for (Map<String, Object> v : s.where("tank_variations", "l_id", lId)) {
                String d = str(v.get("date"));
                if (d.compareTo(date) > 0 || d.compareTo(at) < 0) continue;
                for (Map<String, Object> item : json(str(v.get("meterjson"))))
                    if ("meter".equals(item.get("type")) && id.equals(str(item.get("id")))) {
                        reading = str(item.get("afterReading"));
                        at = d;
                    }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("name", pump.get("name"));
            m.put("Reading", reading);
            out.add(m);
        }
        return out;
    }

    /**
     * One fuel's stock line at the start of a date (purchased before it minus sold before it),
     * its current cost price (the last new price) and the litres purchased on that date.
     */
    private static List<Object> stock(Store s, String lId, String f, boolean xp, String date) {
        double bought = 0, sold = 0, quantity = 0;
        String price = "0";
        for (Map<String, Object> p : s.where("fuel_purchases", "l_id", lId, "xp", xp ? "Yes" : "No")) {
            String d = str(p.get("date"));
            if (d.compareTo(date) < 0) bought += dbl(p.get(f + "_quantity"));
            if (d.equals(date)) quantity += dbl(p.get(f + "_quantity"));
            if (d.compareTo(date) <= 0 && !str(p.get(f + "_new_price")).isEmpty()) price = str(p.get(f + "_new_price"));
        }
        for (Map<String, Object> sale : s.where("sales", "l_id", lId))
            if (str(sale.get("date")).compareTo(date) < 0) sold += dbl(sale.get((xp ? "xp" : "") + f + "_total_selling"));
        Map<String, Object> line = new LinkedHashMap<>();
        line.put(f + "_stock", num(bought - sold));
        line.put(f + "_price", price);
        line.put(f + "_quantity", num(quantity));
        return Reply.one(line);
    }

    /** The oil stock figure of the last oil purchase up to a date ("0" before any). */
    private static String lastOilStock(Store s, String lId, String date) {
        String stock = "0";
        for (Map<String, Object> o : s.where("oil_purchases", "l_id", lId))
            if (str(o.get("date")).compareTo(date) <= 0) stock = str(o.get("o_stock"));
        return stock;
    }

    /** Packets of one oil package in stock at a date: bought up to it minus sold before it. */
    private static double oilStock(Store s, String lId, String oilId, String date) {
        double stock = 0;
        for (Map<String, Object> o : s.where("oil_purchases", "l_id", lId))
            if (str(o.get("date")).compareTo(date) <= 0)
                for (Map<String, Object> item : json(str(o.get("oil_data"))))
                    if (oilId.equals(str(item.get("oil_id")))) stock += dbl(item.get("qty"));
        for (Map<String, Object> sale : s.where("sales", "l_id", lId))
            if (str(sale.get("date")).compareTo(date) < 0)
                for (Map<String, Object> line : json(str(sale.get("data"))))
                    if ("o".equals(line.get("fuelType")) && oilId.equals(str(line.get("id")))) stock -= dbl(line.get("value"));
        return stock;
    }
}
