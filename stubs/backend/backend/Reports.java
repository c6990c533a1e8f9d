/*
 * Part of the backend stand-in (see Backend): the company's reports, each for one
 * location of the token's company and a date range (date_from..date_to, both yyyy-MM-dd,
 * inclusive), computed from the entry tables that the employee screens write. Writes no table.
 *
 * Tables read (fields as the writing area's top comment lists them; every entry row has id,
 * company_id, l_id, user_id, date):
 * - Stock: sales (reading_report, get_pump_list from its data lines, inventory reports, over/short),
 *   fuel_purchases (xp "No" rows: inventory reports), oil_purchases (o_stock, oil_data, oil_cgst,
 *   oil_sgst), daily_prices (dailyprice_report, over/short prices).
 * - Money: expenses (expense_report, expense_details, over/short), credit_sales (creditdebit
 *   credits, totalcredit_fule), bank_deposits and bank_deposit_lines (bank reports, bankdeposit_edit,
 *   creditdebit debits = a customer's payments), online_transactions (bank withdrawals),
 *   card_entries (ioc / d card / w wallet takings), petty_cash, seeded petty_cash_members.
 * - Manage: locations, oil_packages (label of oil lines).
 */
package backend;

import static backend.Values.dbl;
import static backend.Values.first;
import static backend.Values.json;
import static backend.Values.num;
import static backend.Values.str;


import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

final class Reports {

    static void register(Backend b) {
        // K3, K4: sales (meter-reading) report and one entry's pump-wise lines.
        b.on("reading_report", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> sale : range(call, "sales", call.get("location_id"))) rows.add(new LinkedHashMap<>(sale));
            return Reply.ok("Sales report", rows);
        });
        b.on("get_pump_list", call -> {
            Map<String, Object> sale = call.store().byId("sales", call.get("id"));
            if (sale == null || !company(call).equals(str(sale.get("company_id")))) return Reply.fail("No sales entry found");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> line : json(sale.get("data"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                String type = str(line.get("fuelType"));
                if (!"p".equals(type) && !"d".equals(type) && !"o".equals(type)) continue; // the report has no XP section
                row.put("type", type);
                row.put("name", line.get("name"));
                row.put("id", line.get("id"));
                row.put("PumpId", line.get("id"));
                if ("o".equals(type)) {
                    Map<String, Object> pkg = call.store().byId("oil_packages", str(line.get("id")));
                    row.put("Reading", first(line, "value", "qty"));
                    row.put("packet_type", pkg == null ? line.get("name") : pkg.get("packet_type"));
                    row.put("packet_value", pkg == null ? "" : pkg.get("p_qty"));
                    row.put("p_qty", pkg == null ? "" : pkg.get("p_qty"));
                    row.put("p_type", pkg == null ? "" : pkg.get("p_type"));
                    row.put("RDRId", sale.get("id"));
                    row.put("sel_price", pkg == null ? "" : pkg.get("packet_value"));
                } else {
                    row.put("Reading", str(line.get("Reading")));
                    row.put("qty", str(line.get("qty")));
                }
                rows.add(row);
            }
            return Reply.ok("Pump-wise sales", rows);
        });

        // P5: a customer's credits (credit sales) and debits (payments in bank deposits).
        b.on("creditdebit", call -> {
            String customer = call.get("customer_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : range(call, "credit_sales", call.get("location_id"))) {
                if (!customer.equals(str(c.get("customer_id")))) continue;
                Map<String, Object> row = pick(c, "id", "date", "customer_id", "bill_no", "vehicle_no", "amount", "quantity", "remark", "fuel_type");
                row.put("payment_type", "c");
                row.put("transaction_number", "");
                row.put("bank_name", "");
                rows.add(row);
            }
            for (Map<String, Object> d : range(call, "bank_deposit_lines", call.get("location_id"))) {
                if (!customer.equals(str(d.get("customer_id")))) continue;
                Map<String, Object> row = pick(d, "id", "date", "customer_id", "transaction_number", "transaction_type", "bank_name", "amount", "remark");
                row.put("payment_type", "d");
                rows.add(row);
            }
            rows.sort(Comparator.comparing(r -> str(r.get("date"))));
            return Reply.ok("Credit / debit statement", rows);
        });

        // I10, I8: expenses per date and one date's lines.
        b.on("expense_report", call -> {
            Map<String, Double> totals = new LinkedHashMap<>();
            for (Map<String, Object> e : range(call, "expenses", call.get("location_id")))
                totals.merge(str(e.get("date")), dbl(e.get("amount")), Double::sum);
            List<Map<String, Object>> rows = new ArrayList<>();
            totals.forEach((date, total) -> {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("DATE", date);
                row.put("total", num(total));
                rows.add(row);
            });
            return Reply.ok("Expense report", rows);
        });
        b.on("expense_details", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> e : day(call, "expenses", call.get("location_id"), call.get("date")))
                rows.add(pick(e, "id", "date", "exps_name", "amount", "reson", "expense_type"));
            return Reply.ok("Expenses of the date", rows);
        });

        // Q4, Q5, Q3: bank totals per date, one date's entries, one deposit's customer lines.
        b.on("bank_report", call -> {
            String lId = call.get("lid"), from = call.get("sdate"), to = call.get("edate");
            TreeSet<String> dates = new TreeSet<>();
            for (String t : new String[]{"bank_deposits", "online_transactions", "card_entries", "petty_cash"})
                for (Map<String, Object> r : range(call, t, lId, from, to)) dates.add(str(r.get("date")));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String date : dates) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("date", date);
                row.put("deposit_amount", total(day(call, "bank_deposits", lId, date), "deposit_amount"));
                row.put("chequedeposit", total(day(call, "bank_deposits", lId, date), "depositamonut"));
                row.put("amount", total(day(call, "online_transactions", lId, date), "amount"));
                row.put("card_amount", total(cards(call, lId, date, "d"), "amount"));
                row.put("wallet_list", total(cards(call, lId, date, "w"), "amount"));
                row.put("petty_cash_deposit", total(petty(call, lId, date, "d"), "amount"));
                row.put("petty_cash_withdrawal", total(petty(call, lId, date, "c"), "amount"));
                rows.add(row);
            }
            return Reply.ok("Bank report", rows);
        });
        b.on("bank_report_details", call -> {
            String lId = call.get("lid"), date = call.get("date");
            Map<String, Object> out = new LinkedHashMap<>();
            List<Map<String, Object>> deposits = new ArrayList<>();
            for (Map<String, Object> d : day(call, "bank_deposits", lId, date)) {
                Map<String, Object> row = pick(d, "id", "date", "deposit_amount");
                row.put("depositamonut", num(dbl(d.get("depositamonut"))));
                deposits.add(row);
            }
            out.put("bankdeposit", deposits);
            List<Map<String, Object>> cards = new ArrayList<>();
            for (Map<String, Object> c : cards(call, lId, date, "d")) {
                Map<String, Object> row = pick(c, "id", "date", "batch_no", "name");
                row.put("card_amount", c.get("amount"));
                cards.add(row);
            }
            out.put("creadit_dabit_list", cards);
            List<Map<String, Object>> online = new ArrayList<>();
            for (Map<String, Object> o : day(call, "online_transactions", lId, date))
                online.add(pick(o, "id", "date", "amount", "cheque_tras_no", "name"));
            out.put("onlinelist", online);
            List<Map<String, Object>> wallets = new ArrayList<>();
            for (Map<String, Object> w : cards(call, lId, date, "w")) wallets.add(pick(w, "id", "date", "amount", "batch_no", "name"));
            out.put("wallet_list", wallets);
            List<Map<String, Object>> petty = new ArrayList<>();
            for (Map<String, Object> p : day(call, "petty_cash", lId, date))
                petty.add(pick(p, "id", "name", "date", "amount", "remark", "type", "transaction_type", "transaction_no"));
            out.put("get_petty_cash_tasection_list", petty);
            return Reply.ok("Bank report of the date", Reply.one(out));
        });
        b.on("bankdeposit_edit", call -> {
            Map<String, Object> deposit = call.store().byId("bank_deposits", call.get("bankdeposit_id"));
            if (deposit == null || !company(call).equals(str(deposit.get("company_id")))) return Reply.fail("No bank deposit found");
            Map<String, Object> out = new LinkedHashMap<>(deposit);
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Map<String, Object> l : call.store().where("bank_deposit_lines", "deposit_id", str(deposit.get("id")))) {
                Map<String, Object> row = pick(l, "id", "transaction_type", "bank_name", "transaction_number", "amount", "remark");
                row.put("name", l.get("customer_name"));
                lines.add(row);
            }
            out.put("d_amount", lines);
            return Reply.ok("Bank deposit", Reply.one(out));
        });

        // L5, L6: stock per date with the day's sales and takings; one date's detail.
        b.on("inventory_report", call -> {
            String lId = call.get("location_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> sale : range(call, "sales", lId)) {
                String date = str(sale.get("date"));
                Map<String, Object> row = new LinkedHashMap<>(sale);
                row.put("pstock", num(stock(call, lId, "p", date)));
                row.put("dstock", num(stock(call, lId, "d", date)));
                row.put("ostok", oilStock(call, lId, date));
                Map<String, Object> price = price(call, lId, date);
                row.put("pet_price", price == null ? "0" : price.get("pet_price"));
                row.put("dis_price", price == null ? "0" : price.get("dis_price"));
                takings(call, lId, date, row);
                row.put("expence", sum(day(call, "expenses", lId, date), "amount"));
                rows.add(row);
            }
            return Reply.ok("Inventory report", rows);
        });
        b.on("inventory_report_detail", call -> {
            String lId = call.get("location_id"), date = call.get("date");
            List<Map<String, Object>> sales = day(call, "sales", lId, date);
            List<Map<String, Object>> purchases = new ArrayList<>(day(call, "fuel_purchases", lId, date));
            purchases.removeIf(p -> !"No".equals(str(p.get("xp"))));
            List<Map<String, Object>> oils = day(call, "oil_purchases", lId, date);
            if (sales.isEmpty() && purchases.isEmpty() && oils.isEmpty()) return Reply.fail("No stock entries on this date");
            Map<String, Object> out = new LinkedHashMap<>();
            Map<String, Object> sale = sales.isEmpty() ? new LinkedHashMap<>() : sales.get(0);
            out.put("p_id", sale.get("id"));
            for (String f : new String[]{"p", "d"}) {
                out.put(f + "stock", num(stock(call, lId, f, date)));
                double dip = 0;
                for (Map<String, Object> t : json(sale.get("deep_data")))
                    if (f.equals(str(t.get("fuelType")))) dip += dbl(t.get("volume"));
                out.put(f + "_deep_reading", num(dip));
                for (String k : new String[]{"_tank_reading", "_total_selling", "_testing", "_sales_vat", "_selling_price"})
                    out.put(f + k, num(dbl(sale.get(f + k))));
                for (String k : new String[]{f + "_quantity", f + "v_taxamount", f + "_fuelamount", f + "_cess_tax"})
                    out.put(k, sum(purchases, k));
                String newPrice = "";
                for (Map<String, Object> p : purchases) if (!str(p.get(f + "_new_price")).isEmpty()) newPrice = str(p.get(f + "_new_price"));
                out.put(f + "_new_price", newPrice);
            }
            out.put("ostok", oilStock(call, lId, date));
            out.put("oil_reading", num(dbl(sale.get("oil_reading"))));
            out.put("oil_pure_benefit", num(dbl(sale.get("oil_pure_benefit"))));
            out.put("oil_sgst", sum(oils, "oil_sgst"));
            out.put("oil_cgst", sum(oils, "oil_cgst"));
            List<Map<String, Object>> oilData = new ArrayList<>();
            for (Map<String, Object> o : oils)
                for (Map<String, Object> item : json(o.get("oil_data"))) {
                    Map<String, Object> pkg = call.store().byId("oil_packages", str(item.get("oil_id")));
                    Map<String, Object> line = new LinkedHashMap<>();
                    line.put("id", item.get("oil_id"));
                    line.put("o_m_id", o.get("id"));
                    line.put("name", item.get("name"));
                    line.put("packet_type", pkg == null ? item.get("name") : pkg.get("packet_type"));
                    line.put("qty", item.get("qty"));
                    line.put("buyprice", item.get("buyprice"));
                    oilData.add(line);
                }
            Map<String, Object> oilDetails = new LinkedHashMap<>();
            oilDetails.put("oil_data", oilData);
            out.put("oil_details", Reply.one(oilDetails));
            takings(call, lId, date, out);
            List<Map<String, Object>> paid = day(call, "bank_deposit_lines", lId, date);
            paid.removeIf(l -> str(l.get("customer_id")).isEmpty());
            out.put("totalcreditcash_fule", sum(paid, "amount"));
            out.put("cash_on_hand", num(dbl(sale.get("cash_on_hand"))));
            return Reply.ok("Inventory of the date", Reply.one(out));
        });

        // J5: the day's prices as entered.
        b.on("dailyprice_report", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : range(call, "daily_prices", call.get("location_id")))
                rows.add(pick(p, "id", "date", "pet_price", "dis_price", "xp_pet_price", "xp_dis_price"));
            return Reply.ok("Daily price report", rows);
        });

        // R2, R4: a location's petty-cash members and one member's transactions.
        b.on("petty_cash_member_list_company", call -> {
            String company = company(call);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : call.store().where("petty_cash_members", "l_id", call.get("location"), "company_id", company)) {
                Map<String, Object> row = new LinkedHashMap<>(m);
                row.put("report", "1");
                rows.add(row);
            }
            return Reply.ok("Petty-cash members", rows);
        });
        b.on("petty_reportlist", call -> {
            String member = call.get("member_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : range(call, "petty_cash", call.get("location"), call.get("sdate"), call.get("edate")))
                if (member.equals(str(p.get("member_id"))))
                    rows.add(pick(p, "id", "date", "name", "type", "amount", "remark", "transaction_type", "transaction_no", "bank_name"));
            return Reply.ok("Petty-cash report", rows);
        });
    }

    // ---- selections ----

    /** The company of the token's user (an unknown token stops the call with status "3"). */
    private static String company(Call call) throws Reply.Stop {
        return str(call.user().get("company_id"));
    }

    /** Rows of a location of the user's company within date_from..date_to, by date. */
    private static List<Map<String, Object>> range(Call call, String table, String lId) throws Reply.Stop {
        return range(call, table, lId, call.get("date_from"), call.get("date_to"));
    }

    private static List<Map<String, Object>> range(Call call, String table, String lId, String from, String to) throws Reply.Stop {
        List<Map<String, Object>> rows = rows(call, table, lId, r -> {
            String d = str(r.get("date"));
            return d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
        });
        rows.sort(Comparator.comparing(r -> str(r.get("date"))));
        return rows;
    }

    private static List<Map<String, Object>> day(Call call, String table, String lId, String date) throws Reply.Stop {
        return rows(call, table, lId, r -> date.equals(str(r.get("date"))));
    }

    private static List<Map<String, Object>> rows(Call call, String table, String lId, Predicate<Map<String, Object>> test) throws Reply.Stop {
        String company = company(call);
        return call.store().filter(table, r -> company.equals(str(r.get("company_id"))) && lId.equals(str(r.get("l_id"))) && test.test(r));
    }

    private static List<Map<String, Object>> cards(Call call, String lId, String date, String type) throws Reply.Stop {
        List<Map<String, Object>> rows = day(call, "card_entries", lId, date);
        rows.removeIf(r -> !type.equals(str(r.get("payment_type"))));
        return rows;
    }

    private static List<Map<String, Object>> petty(Call call, String lId, String date, String type) throws Reply.Stop {
        List<Map<String, Object>> rows = day(call, "petty_cash", lId, date);
        rows.removeIf(r -> !type.equals(str(r.get("type"))));
        return rows;
    }

    // ---- figures ----

    /** Litres of petrol (p) or diesel (d) in stock at the end of a date: bought minus sold (less testing) up to it. */
    private static double stock(Call call, String lId, String f, String date) throws Reply.Stop {
        double stock = 0;
        for (Map<String, Object> p : rows(call, "fuel_purchases", lId, r -> str(r.get("date")).compareTo(date) <= 0))
            if ("No".equals(str(p.get("xp")))) stock += dbl(p.get(f + "_quantity"));
        for (Map<String, Object> s : rows(call, "sales", lId, r -> str(r.get("date")).compareTo(date) <= 0))
            stock -= dbl(s.get(f + "_total_selling"));
        return stock;
    }

    /** The oil stock figure of the last oil purchase up to a date ("0" before any). */
    private static String oilStock(Call call, String lId, String date) throws Reply.Stop {
        List<Map<String, Object>> rows = rows(call, "oil_purchases", lId, r -> str(r.get("date")).compareTo(date) <= 0);
        rows.sort(Comparator.comparing(r -> str(r.get("date"))));
        return rows.isEmpty() ? "0" : num(dbl(rows.get(rows.size() - 1).get("o_stock")));
    }

    /** The prices in force on a date: that date's entry, else the latest before it (null before any). */
    private static Map<String, Object> price(Call call, String lId, String date) throws Reply.Stop {
        List<Map<String, Object>> rows = rows(call, "daily_prices", lId, r -> str(r.get("date")).compareTo(date) <= 0);
        rows.sort(Comparator.comparing(r -> str(r.get("date"))));
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /** The day's takings other than cash: reward card, cards, customer credit, wallets. */
    private static void takings(Call call, String lId, String date, Map<String, Object> row) throws Reply.Stop {
        row.put("totalioc_fule", sum(cards(call, lId, date, "ioc"), "amount"));
        row.put("totalcard_fule", sum(cards(call, lId, date, "d"), "amount"));
        row.put("totalcredit_fule", sum(day(call, "credit_sales", lId, date), "amount"));
        row.put("totalextracash_fule", sum(cards(call, lId, date, "w"), "amount"));
    }

    /** The sum of a field over rows. */
    private static String sum(List<Map<String, Object>> rows, String field) {
        double sum = 0;
        for (Map<String, Object> r : rows) sum += dbl(r.get(field));
        return num(sum);
    }

    /** The sum of a field over rows, or "" when there are no rows (the bank report hides blank figures). */
    private static String total(List<Map<String, Object>> rows, String field) {
        return rows.isEmpty() ? "" : sum(rows, field);
    }

    // ---- values ----

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, str(row.get(k)));
        return out;
    }
}
