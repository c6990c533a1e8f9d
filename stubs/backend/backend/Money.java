/*
 * Part of the backend stand-in (see Backend): the employee's money entries (expenses,
 * salary and loans, credit sales and card takings, bank deposits, online payments, company
 * credit/debit, petty cash, budget, savings, daily maintenance, month-start balances) and the
 * views of a day's expenses, credit/debit, bank-deposit and online-transaction entries.
 *
 * Tables written here (every row also has id, company_id, l_id (location), user_id and date
 * yyyy-MM-dd of the entry; amounts are the posted strings, "" when not given):
 * - expenses (master_add_expense; one row per line): expense_type_id, exps_name, amount, reson
 *   (reason), expense_type (cash | bank | company).
 * - salaries (add_salary; one row per post): worker_id, worker_name, amount (salary paid),
 *   extra_amount, bonas_amount, add_advance (advance given), cutfromtheloan (loan paid back),
 *   paymentType (cs | n), transactionNo, bankName, hours, remark.
 * - credit_sales (master_credit_debit; one row per line): payment_type "c", customer_id,
 *   customer_name, fuel_type (p | d | o | cng), bill_no, vehicle_no, quantity, amount, remark.
 * - card_entries (new_credit_debit; one row per taking): payment_type ("ioc" reward card,
 *   "d" credit/debit card, "w" wallet), card_id (wallets row id, "" for the reward card), name,
 *   batch_no, amount, remark.
 * - bank_deposits (bank_deposit_new; one row per post): deposit_amount (cash deposited),
 *   depositamonut (total of the cheque/customer lines), remark "".
 * - bank_deposit_lines (bank_deposit_new; one row per line): deposit_id (bank_deposits id),
 *   customer_id, customer_name, transaction_type (cs | c | n | ccard), transaction_number,
 *   bank_name, amount, remark.
 * - online_transactions (online_transaction): invoice_no, creditors_id, name (creditor name),
 *   amount, paid_by (n | c | cs), cheque_tras_no, bank_name, remark.
 * - company_credit_debit (add_company_credit_debit_master; one row per line): type (c credit |
 *   d debit), amount, transaction_no (document no), remark, credit_commision (credit |
 *   commission | "").
 * - petty_cash (petty_cash_transaction): member_id, name (member name), type (d cash in | c cash
 *   out), amount, transaction_type (cs | c | n), transaction_no, bank_name, remark, count_status.
 * - budget_cash (budget_transaction): type (d in | c out), amount, transaction_type (cs | c | n),
 *   transaction_no, bank_name, remark, count_status.
 * - saving_transactions (saving_member_transaction): member_id, name, amount, remark.
 * - maintenance_reports (daily_maintenance_submit; one row per checklist item): category_id,
 *   name, report (Yes | No), remark.
 * - month_balances (add_last_mnth_data; date = last day of the month): cash_on_hand, credit,
 *   debit, ioc_amount, budget, l_salary, company_discount, company_charge.
 * Seeded in seed/money.json (for location "1" of company "1"): workers, customers, creditors and
 * expense_types in Manage's shape, and what no endpoint creates: wallets (id, name, type wallet |
 * card, l_id, company_id), petty_cash_members (id, name, l_id, l_name, company_id, phone_no,
 * cheque_no, bank_name, personal_guarantor, address, report), saving_members (id, name, l_id,
 * company_id), maintenance_categories (id, name, l_id, company_id).
 * Read from other areas: daily_prices (Stock), cng_prices (Cng), oil_packages, oil_purchases.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Money {

    static void register(Backend b) {
        // Master data of the employee's location.
        b.on("emply_worker_list", Money::workers);
        b.on("user_list", Money::customers);
        b.on("company_creditors_list", Money::creditors);
        b.on("get_expence_list", Money::expenseTypes);
        b.on("employee_wallet_list", Money::wallets);
        b.on("petty_cash_member_list", call -> members(call, "petty_cash_members", "petty-cash accounts"));
        b.on("saving_member_member_list", call -> members(call, "saving_members", "saving members"));
        b.on("daily_maintenance_cat", call -> members(call, "maintenance_categories", "maintenance items"));
        b.on("daily_price", Money::dailyPrice);
        // Entries.
        b.on("master_add_expense", Money::addExpense);
        b.on("worker_remaning_salsry", Money::remainingSalary);
        b.on("add_salary", Money::addSalary);
        b.on("master_credit_debit", Money::addCreditSales);
        b.on("new_credit_debit", Money::addCardEntry);
        b.on("bank_deposit_new", Money::addBankDeposit);
        b.on("online_transaction", Money::addOnlineTransaction);
        b.on("add_company_credit_debit_master", Money::addCompanyCreditDebit);
        b.on("petty_cash_transaction", Money::addPettyCash);
        b.on("budget_transaction", Money::addBudget);
        b.on("saving_member_transaction", Money::addSaving);
        b.on("daily_maintenance_submit", Money::addMaintenance);
        b.on("add_last_mnth_data", Money::addMonthBalance);
        b.on("detail_for_last_mnth", Money::lastMonthDetail);
        // Views of a day.
        b.on("get_user_entry_expensein_details", Money::dayExpenses);
        b.on("get_user_entry_credit_debit", Money::dayCreditDebit);
        b.on("get_user_entry_bankdeposit", Money::dayBankDeposits);
        b.on("get_user_entry_onlinetransaction", Money::dayOnlineTransactions);
    }

    // ---- master data ----

    private static Reply workers(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> w : call.store().where("workers", "location_id", s(user, "l_id"))) {
            Map<String, Object> row = new LinkedHashMap<>(w);
            row.put("companyId", s(w, "company_id"));
            row.put("l_name", locationName(call.store(), s(w, "location_id")));
            row.put("report", "1");
            rows.add(row);
        }
        if (rows.isEmpty()) return Reply.fail("No workers available at your location");
        return Reply.ok("Workers of your location", rows);
    }

    private static Reply customers(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : call.store().where("customers", "l_id", s(user, "l_id"))) {
            Map<String, Object> row = new LinkedHashMap<>(c);
            row.put("l_name", locationName(call.store(), s(c, "l_id")));
            row.put("report", "1");
            rows.add(row);
        }
        return Reply.ok("Customers of your location", rows);
    }

    private static Reply creditors(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        List<Map<String, Object>> rows = call.store().where("creditors", "location_id", s(user, "l_id"));
        return Reply.ok("Creditors of your location", rows);
    }

    private static Reply expenseTypes(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        List<Map<String, Object>> rows = call.store().where("expense_types", "location_id", s(user, "l_id"));
        return Reply.ok("Expense types of your location", rows);
    }

    private static Reply wallets(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("wallet_list", idNames(call.store().where("wallets", "l_id", s(user, "l_id"), "type", "wallet")));
        row.put("card_list", idNames(call.store().where("wallets", "l_id", s(user, "l_id"), "type", "card")));
        return Reply.ok("Wallets and cards of your location", Reply.one(row));
    }

    private static Reply members(Call call, String table, String what) throws Reply.Stop {
        Map<String, Object> user = call.user();
        List<Map<String, Object>> rows = call.store().where(table, "l_id", s(user, "l_id"));
        if (rows.isEmpty()) return Reply.fail("No " + what + " available at your location");
        return Reply.ok(what.substring(0, 1).toUpperCase() + what.substring(1) + " of your location", idNames(rows));
    }

    /** J3: the prices in force on the date (the latest set on or before it) and the oil packages. */
    private static Reply dailyPrice(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        String lid = s(user, "l_id"), date = call.get("date");
        Map<String, Object> fuel = latest(call.store(), "daily_prices", lid, date);
        Map<String, Object> cng = latest(call.store(), "cng_prices", lid, date);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("date", date);
        row.put("pet_price", fuel == null ? "" : s(fuel, "pet_price"));
        row.put("dis_price", fuel == null ? "" : s(fuel, "dis_price"));
        row.put("xp_pet_price", fuel == null ? "" : s(fuel, "xp_pet_price"));
        row.put("xp_dis_price", fuel == null ? "" : s(fuel, "xp_dis_price"));
        row.put("cng_price", cng == null ? "" : s(cng, "cng_price"));
        List<Map<String, Object>> oils = new ArrayList<>();
        for (Map<String, Object> p : call.store().where("oil_packages", "location_id", lid)) {
            Map<String, Object> oil = new LinkedHashMap<>();
            oil.put("id", s(p, "id"));
            oil.put("description", s(p, "name"));
            oil.put("packet_value", s(p, "packet_value"));
            oil.put("packet_type", s(p, "packet_type"));
            oil.put("p_price", s(p, "packet_value"));
            oil.put("p_type", s(p, "p_type"));
            oil.put("p_qty", s(p, "p_qty"));
            oil.put("stock", money(oilPurchased(call.store(), lid, s(p, "id"), date)));
            oils.add(oil);
        }
        row.put("oil_list", oils);
        return Reply.ok("Prices of " + date, Reply.one(row));
    }

    // ---- entries ----

    /** I6: one expenses row per posted line. */
    private static Reply addExpense(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        List<Map<String, Object>> lines = json(call.get("data"));
        if (call.get("date").isEmpty() || lines.isEmpty()) return Reply.fail("Add at least one expense");
        for (Map<String, Object> line : lines) {
            Map<String, Object> row = entry(call, user);
            row.put("expense_type_id", s(line, "id"));
            row.put("exps_name", s(line, "name"));
            row.put("amount", s(line, "value"));
            row.put("reson", s(line, "reason"));
            row.put("expense_type", s(line, "expense_type"));
            call.store().insert("expenses", row);
        }
        return Reply.ok(lines.size() + " expense(s) saved");
    }

    /**
     * D6: the worker's monthly salary less what was paid or advanced in the month of the date,
     * the extra pay less what extra was paid, and the loan (advances less repayments) up to the date.
     */
    private static Reply remainingSalary(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        Map<String, Object> worker = call.store().byId("workers", call.get("worker_id"));
        if (worker == null || !s(worker, "location_id").equals(s(user, "l_id"))) return Reply.fail("No such worker at your location");
        String date = call.get("date");
        String month = date.length() >= 7 ? date.substring(0, 7) : date;
        List<Map<String, Object>> paid = call.store().filter("salaries", r -> s(r, "worker_id").equals(s(worker, "id"))
                && s(r, "date").compareTo(date) <= 0);
        List<Map<String, Object>> inMonth = paid.stream().filter(r -> s(r, "date").startsWith(month)).collect(Collectors.toList());
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("worker_id", s(worker, "id"));
        row.put("name", s(worker, "name"));
        row.put("salary", money(num(s(worker, "salary")) - sum(inMonth, "amount") - sum(inMonth, "add_advance")));
        row.put("extra_salary", money(num(s(worker, "extra_salary")) - sum(inMonth, "extra_amount")));
        row.put("loan", money(sum(paid, "add_advance") - sum(paid, "cutfromtheloan")));
        return Reply.ok("Remaining salary of " + s(worker, "name"), Reply.one(row));
    }

    /** D7: a salary payment (PaySalary) or an advance / loan repayment (AddLoan). */
    private static Reply addSalary(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        Map<String, Object> worker = call.store().byId("workers", call.get("worker_id"));
        if (worker == null || !s(worker, "location_id").equals(s(user, "l_id"))) return Reply.fail("No such worker at your location");
        if (call.get("date").isEmpty()) return Reply.fail("Select a date");
        Map<String, Object> row = entry(call, user);
        row.put("worker_id", s(worker, "id"));
        row.put("worker_name", s(worker, "name"));
        for (String f : new String[]{"amount", "extra_amount", "bonas_amount", "add_advance", "cutfromtheloan",
                "paymentType", "transactionNo", "bankName", "hours", "remark"}) row.put(f, call.get(f));
        call.store().insert("salaries", row);
        boolean salary = !call.get("amount").isEmpty();
        return Reply.ok((salary ? "Salary of " : "Advance / loan of ") + s(worker, "name") + " saved");
    }

    /** P1: one credit_sales row per posted line. */
    private static Reply addCreditSales(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        List<Map<String, Object>> lines = json(call.get("data"));
        if (call.get("date").isEmpty() || lines.isEmpty()) return Reply.fail("Add at least one customer entry");
        for (Map<String, Object> line : lines) {
            Map<String, Object> row = entry(call, user);
            row.put("payment_type", call.get("payment_type"));
            row.put("customer_id", s(line, "customerId"));
            row.put("customer_name", s(line, "customeName"));
            row.put("fuel_type", s(line, "fuelType"));
            row.put("bill_no", s(line, "billNo"));
            row.put("vehicle_no", s(line, "vehicleNo"));
            row.put("quantity", s(line, "qty"));
            row.put("amount", s(line, "amount"));
            row.put("remark", s(line, "remarks"));
            call.store().insert("credit_sales", row);
        }
        return Reply.ok(lines.size() + " customer entr" + (lines.size() == 1 ? "y" : "ies") + " saved");
    }

    /** P2: the reward-card taking, one row per card (type = JSON card list) and per wallet. */
    private static Reply addCardEntry(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        if (call.get("date").isEmpty()) return Reply.fail("Select a date");
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> reward = entry(call, user);
        reward.put("payment_type", "ioc");
        reward.put("card_id", "");
        reward.put("name", "Reward Card");
        reward.put("batch_no", call.get("iocbatch_no"));
        reward.put("amount", call.get("iocamount"));
        rows.add(reward);
        for (Map<String, Object> card : json(call.get("type"))) {
            Map<String, Object> row = entry(call, user);
            row.put("payment_type", "d");
            row.put("card_id", s(card, "id"));
            row.put("name", s(card, "bank_name"));
            row.put("batch_no", s(card, "batch_no"));
            row.put("amount", s(card, "amount"));
            rows.add(row);
        }
        for (Map<String, Object> wallet : json(call.get("walletdata"))) {
            Map<String, Object> row = entry(call, user);
            row.put("payment_type", "w");
            row.put("card_id", s(wallet, "id"));
            row.put("name", s(wallet, "name"));
            row.put("batch_no", "");
            row.put("amount", s(wallet, "value"));
            rows.add(row);
        }
        for (Map<String, Object> row : rows) {
            row.put("remark", call.get("remark"));
            call.store().insert("card_entries", row);
        }
        return Reply.ok("Card entry saved");
    }

    /** Q1: the deposit and one bank_deposit_lines row per customer line. */
    private static Reply addBankDeposit(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        List<Map<String, Object>> lines = json(call.get("data"));
        if (call.get("date").isEmpty()) return Reply.fail("Select a date");
        if (lines.isEmpty() && call.get("cash_deposit_amount").isEmpty()) return Reply.fail("Enter a cash deposit or add a cheque");
        Map<String, Object> deposit = entry(call, user);
        deposit.put("deposit_amount", call.get("cash_deposit_amount"));
        deposit.put("depositamonut", money(sum(lines, "amount")));
        deposit.put("remark", "");
        deposit = call.store().insert("bank_deposits", deposit);
        for (Map<String, Object> line : lines) {
            Map<String, Object> row = entry(call, user);
            row.put("deposit_id", s(deposit, "id"));
            row.put("customer_id", s(line, "customerId"));
            row.put("customer_name", s(line, "customerName"));
            row.put("transaction_type", s(line, "paymentType"));
            row.put("transaction_number", s(line, "transactioNo"));
            row.put("bank_name", s(line, "bankName"));
            row.put("amount", s(line, "amount"));
            row.put("remark", s(line, "remark"));
            call.store().insert("bank_deposit_lines", row);
        }
        return Reply.ok("Bank deposit saved");
    }

    /** Q6: a payment to a creditor of the location. */
    private static Reply addOnlineTransaction(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        Map<String, Object> creditor = call.store().byId("creditors", call.get("creditors_id"));
        if (creditor == null || !s(creditor, "location_id").equals(s(user, "l_id"))) return Reply.fail("No such creditor at your location");
        if (call.get("date").isEmpty() || call.get("amount").isEmpty()) return Reply.fail("Enter the date and amount");
        Map<String, Object> row = entry(call, user);
        row.put("creditors_id", s(creditor, "id"));
        row.put("name", s(creditor, "name"));
        for (String f : new String[]{"invoice_no", "amount", "paid_by", "cheque_tras_no", "bank_name", "remark"}) row.put(f, call.get(f));
        call.store().insert("online_transactions", row);
        return Reply.ok("Payment to " + s(creditor, "name") + " saved");
    }

    /** P8: one company_credit_debit row per posted line. */
    private static Reply addCompanyCreditDebit(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        List<Map<String, Object>> lines = json(call.get("data"));
        String type = call.get("type");
        if (lines.isEmpty()) return Reply.fail("Add at least one entry");
        if (!type.equals("c") && !type.equals("d")) return Reply.fail("Unknown entry type");
        for (Map<String, Object> line : lines) {
            Map<String, Object> row = entry(call, user);
            row.put("type", type);
            row.put("amount", s(line, "amount"));
            row.put("transaction_no", s(line, "transactioNo"));
            row.put("remark", s(line, "remark"));
            row.put("credit_commision", s(line, "credit_commision"));
            call.store().insert("company_credit_debit", row);
        }
        return Reply.ok("Company " + (type.equals("c") ? "credit" : "debit") + " saved");
    }

    /** R3: petty cash in (type d) or out (type c) for a member of the location. */
    private static Reply addPettyCash(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        Map<String, Object> member = call.store().byId("petty_cash_members", call.get("memberid"));
        if (member == null || !s(member, "l_id").equals(s(user, "l_id"))) return Reply.fail("No such account at your location");
        if (call.get("amount").isEmpty()) return Reply.fail("Enter the amount");
        Map<String, Object> row = cashRow(call, user);
        row.put("member_id", s(member, "id"));
        row.put("name", s(member, "name"));
        call.store().insert("petty_cash", row);
        return Reply.ok("Petty cash " + (call.get("type").equals("d") ? "in" : "out") + " saved");
    }

    /** R5: budget cash in (type d) or out (type c). */
    private static Reply addBudget(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        if (call.get("amount").isEmpty()) return Reply.fail("Enter the amount");
        call.store().insert("budget_cash", cashRow(call, user));
        return Reply.ok("Budget cash " + (call.get("type").equals("d") ? "in" : "out") + " saved");
    }

    /** R7: a deposit of a saving member of the location. */
    private static Reply addSaving(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        Map<String, Object> member = call.store().byId("saving_members", call.get("memberid"));
        if (member == null || !s(member, "l_id").equals(s(user, "l_id"))) return Reply.fail("No such member at your location");
        if (call.get("amount").isEmpty()) return Reply.fail("Enter the amount");
        Map<String, Object> row = entry(call, user);
        row.put("member_id", s(member, "id"));
        row.put("name", s(member, "name"));
        row.put("amount", call.get("amount"));
        row.put("remark", call.get("remark"));
        call.store().insert("saving_transactions", row);
        return Reply.ok("Saving of " + s(member, "name") + " saved");
    }

    /** T2: one maintenance_reports row per checklist item; a "No" needs its reason. */
    private static Reply addMaintenance(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        List<Map<String, Object>> items = json(call.get("data"));
        if (items.isEmpty()) return Reply.fail("No checklist items sent");
        for (Map<String, Object> item : items)
            if (s(item, "report").equalsIgnoreCase("no") && s(item, "remark").trim().isEmpty())
                return Reply.fail("Enter the reason for " + s(item, "name"));
        for (Map<String, Object> item : items) {
            Map<String, Object> row = entry(call, user);
            row.put("category_id", s(item, "id"));
            row.put("name", s(item, "name"));
            row.put("report", s(item, "report"));
            row.put("remark", s(item, "remark"));
            call.store().insert("maintenance_reports", row);
        }
        return Reply.ok("Daily maintenance saved");
    }

    /** S1: the closing balances of a month (date = its last day); a second post replaces them. */
    private static Reply addMonthBalance(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        if (call.get("date").isEmpty() || call.get("cash_on_hand").isEmpty()) return Reply.fail("Enter the cash on hand");
        call.store().table("month_balances").removeIf(r -> s(r, "l_id").equals(s(user, "l_id")) && s(r, "date").equals(call.get("date")));
        Map<String, Object> row = entry(call, user);
        for (String f : new String[]{"cash_on_hand", "credit", "debit", "ioc_amount", "budget", "l_salary",
                "company_discount", "company_charge"}) row.put(f, call.get(f));
        call.store().insert("month_balances", row);
        return Reply.ok("Last month's balances saved");
    }

    /**
     * S2: totals of the month before the date: company debits, salaries paid, bank deposits (cash and
     * cheques), payments to creditors; the salary budget: the budget of the month's own closing entry
     * if made, else the previous closing budget plus budget cash in less budget cash out in the month.
     */
    private static Reply lastMonthDetail(Call call) throws Reply.Stop {
        Map<String, Object> user = call.user();
        String lid = s(user, "l_id");
        LocalDate day;
        try {
            day = LocalDate.parse(call.get("date"));
        } catch (RuntimeException e) {
            return Reply.fail("Invalid date");
        }
        String month = day.minusMonths(1).toString().substring(0, 7);
        Predicate<Map<String, Object>> inMonth = r -> s(r, "l_id").equals(lid) && s(r, "date").startsWith(month);
        Store store = call.store();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("month", month);
        row.put("totaldebit", money(sum(store.filter("company_credit_debit", inMonth.and(r -> s(r, "type").equals("d"))), "amount")));
        row.put("totalsalary", money(sum(store.filter("salaries", inMonth), "amount")));
        List<Map<String, Object>> deposits = store.filter("bank_deposits", inMonth);
        row.put("total_bankdeposit", money(sum(deposits, "deposit_amount") + sum(deposits, "depositamonut")));
        row.put("total_onlinetransaction", money(sum(store.filter("online_transactions", inMonth), "amount")));
        String lastDay = day.minusDays(1).toString();
        Map<String, Object> own = store.where("month_balances", "l_id", lid, "date", lastDay).stream().findFirst().orElse(null);
        row.put("current_salary", own == null ? "" : s(own, "budget"));
        Map<String, Object> before = store.filter("month_balances", r -> s(r, "l_id").equals(lid) && s(r, "date").compareTo(month) < 0)
                .stream().max(Comparator.comparing(r -> s(r, "date"))).orElse(null);
        List<Map<String, Object>> budget = store.filter("budget_cash", inMonth);
        double in = sum(budget.stream().filter(r -> s(r, "type").equals("d")).collect(Collectors.toList()), "amount");
        double out = sum(budget.stream().filter(r -> s(r, "type").equals("c")).collect(Collectors.toList()), "amount");
        row.put("last_m_salary", money((before == null ? 0 : num(s(before, "budget"))) + in - out));
        return Reply.ok("Totals of " + month, Reply.one(row));
    }

    // ---- views of a day ----

    private static Reply dayExpenses(Call call) throws Reply.Stop {
        List<Map<String, Object>> rows = ofDay(call, "expenses");
        if (rows.isEmpty()) return Reply.fail("No expenses recorded on " + call.get("date"));
        return Reply.ok("Expenses of " + call.get("date"), rows);
    }

    private static Reply dayCreditDebit(Call call) throws Reply.Stop {
        List<Map<String, Object>> credit = new ArrayList<>();
        for (Map<String, Object> r : ofDay(call, "credit_sales")) {
            Map<String, Object> row = new LinkedHashMap<>(r);
            row.put("name", s(r, "customer_name"));
            credit.add(row);
        }
        List<Map<String, Object>> cards = ofDay(call, "card_entries");
        if (credit.isEmpty() && cards.isEmpty()) return Reply.fail("No credit/debit entries on " + call.get("date"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("credi_debit", credit);
        row.put("wallet_data", cards);
        return Reply.ok("Credit/debit entries of " + call.get("date"), Reply.one(row));
    }

    private static Reply dayBankDeposits(Call call) throws Reply.Stop {
        List<Map<String, Object>> lines = ofDay(call, "bank_deposit_lines");
        if (lines.isEmpty()) return Reply.fail("No bank deposits on " + call.get("date"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("credit_debit_data", lines);
        return Reply.ok("Bank deposits of " + call.get("date"), Reply.one(row));
    }

    private static Reply dayOnlineTransactions(Call call) throws Reply.Stop {
        List<Map<String, Object>> rows = ofDay(call, "online_transactions");
        if (rows.isEmpty()) return Reply.fail("No online transactions on " + call.get("date"));
        return Reply.ok("Online transactions of " + call.get("date"), rows);
    }

    // ---- helpers ----

    /** A new entry row: who posted it, where and for which date. */
    private static Map<String, Object> entry(Call call, Map<String, Object> user) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("company_id", s(user, "company_id"));
        row.put("l_id", s(user, "l_id"));
        row.put("user_id", s(user, "id"));
        row.put("date", call.get("date"));
        return row;
    }

    private static Map<String, Object> cashRow(Call call, Map<String, Object> user) {
        Map<String, Object> row = entry(call, user);
        row.put("type", call.get("type"));
        row.put("amount", call.get("amount"));
        row.put("transaction_type", call.get("paymenttype"));
        row.put("transaction_no", call.get("chequenumber"));
        row.put("bank_name", call.get("bank_name"));
        row.put("remark", call.get("remark"));
        row.put("count_status", call.get("count_status"));
        return row;
    }

    private static List<Map<String, Object>> ofDay(Call call, String table) throws Reply.Stop {
        Map<String, Object> user = call.user();
        return call.store().where(table, "l_id", s(user, "l_id"), "date", call.get("date"));
    }

    /** The row of a per-date table (l_id, date) in force on the date: the latest on or before it. */
    private static Map<String, Object> latest(Store store, String table, String lid, String date) {
        return store.filter(table, r -> s(r, "l_id").equals(lid) && s(r, "date").compareTo(date) <= 0)
                .stream().max(Comparator.comparing(r -> s(r, "date"))).orElse(null);
    }

    /** Packets of an oil package bought (oil_purchases lines) up to the date. */
    private static double oilPurchased(Store store, String lid, String oilId, String date) {
        double qty = 0;
        for (Map<String, Object> p : store.filter("oil_purchases", r -> s(r, "l_id").equals(lid) && s(r, "date").compareTo(date) <= 0))
            for (Map<String, Object> line : json(s(p, "oil_data")))
                if (s(line, "oil_id").equals(oilId)) qty += num(s(line, "qty"));
        return qty;
    }

    private static String locationName(Store store, String lid) {
        return store.where("locations", "l_id", lid).stream().map(l -> s(l, "l_name")).findFirst().orElse("");
    }

    private static List<Map<String, Object>> idNames(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", s(r, "id"));
            row.put("name", s(r, "name"));
            out.add(row);
        }
        return out;
    }

    /** A posted JSON list of objects ([] when blank or not a list); numbers are kept as their text. */
    static List<Map<String, Object>> json(String text) {
        if (text == null || text.trim().isEmpty()) return new ArrayList<>();
        try {
            List<Map<String, Object>> list = new Gson().fromJson(text, new TypeToken<List<Map<String, Object>>>() {}.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    private static String s(Map<String, ?> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static double num(String text) {
        try {
            return text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double sum(List<Map<String, Object>> rows, String field) {
        double total = 0;
        for (Map<String, Object> r : rows) total += num(s(r, field));
        return total;
    }

    private static String money(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }
}
