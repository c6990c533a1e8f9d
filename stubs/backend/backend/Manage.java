/*
 * Part of the backend stand-in (see Backend): the company's master data (locations, managers,
 * workers, customers, creditors, pumps, oil packages, expense types), all rows of the company of the
 * token's user (company_id). Every id is a string; l_name and report are added when listed.
 *
 * Tables written here:
 *   locations     id = l_id, l_id, l_name, company_id, report "1", phone_no, address, logo (upload name, served
 *                 under /uploads/), tank_type, tin, gst, dealar.
 *   users         managers: id, type "employee", email, password, company_id, l_id, UserFName, UserLName "",
 *                 UserMNumber, shift (1 day | 2 night | 3 24 hours); they log in as employees of l_id.
 *   workers       id, name, address, shift, adhar_no, mobile, location_id, locationid (= location_id), company_id,
 *                 companyId (= company_id), salary, extra_salary.
 *   customers     id, name, phone_no, address, cheque_no, bank_name, personal_guarantor, l_id, company_id.
 *   creditors     id, name, location_id, company_id.
 *   pumps         id, name, type (p | d as added here), l_id, location_id (= l_id), company_id.
 *   oil_packages  id, name, packet_type, packet_value (price), location_id, company_id, p_type (ltr|ml|kg), p_qty.
 *   expense_types id, exps_name, location_id, company_id.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Manage {

    static void register(Backend b) {
        // B. Locations
        b.on("company_location", call -> {
            String company = company(call);
            return Reply.ok("Locations", call.store().where("locations", "company_id", company));
        });
        b.on("add_location", call -> {
            String company = company(call);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("company_id", company);
            row.put("report", "1");
            locationFields(b, call, row);
            row = call.store().insert("locations", row);
            row.put("l_id", row.get("id"));
            return Reply.ok("Location added successfully", Reply.one(row));
        });
        b.on("edit_location", call -> {
            Map<String, Object> row = owned(call, "locations", call.get("location_id"));
            locationFields(b, call, row);
            return Reply.ok("Location updated successfully", Reply.one(row));
        });
        b.on("delete_location", call -> {
            Map<String, Object> row = owned(call, "locations", call.get("location_id"));
            call.store().delete("locations", str(row, "id"));
            return Reply.ok("Location deleted successfully");
        });

        // C. Managers: login accounts of type "employee" at one location
        b.on("company_employee", call -> {
            String company = company(call);
            String location = call.get("location_id");
            List<Object> rows = call.store().filter("users", u -> "employee".equals(str(u, "type"))
                    && company.equals(str(u, "company_id")) && (location.isEmpty() || location.equals(str(u, "l_id"))))
                    .stream().map(u -> {
                        Map<String, Object> row = new LinkedHashMap<>();
                        row.put("id", str(u, "id"));
                        row.put("UserFName", str(u, "UserFName"));
                        row.put("UserEmail", str(u, "email"));
                        row.put("UserMNumber", str(u, "UserMNumber"));
                        row.put("UserPassword", str(u, "password"));
                        row.put("shift", str(u, "shift"));
                        row.put("l_id", str(u, "l_id"));
                        located(call, row, "l_id");
                        return row;
                    }).collect(Collectors.toList());
            return Reply.ok("Managers", rows);
        });
        b.on("add_employee", call -> {
            String company = company(call);
            owned(call, "locations", call.get("location_id"));
            if (emailTaken(call, "")) return Reply.fail("This email address is already registered");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("type", "employee");
            row.put("company_id", company);
            row.put("UserLName", "");
            managerFields(call, row);
            call.store().insert("users", row);
            return Reply.ok("Manager added successfully");
        });
        b.on("edit_employee", call -> {
            Map<String, Object> row = owned(call, "users", call.get("id"));
            owned(call, "locations", call.get("location_id"));
            if (emailTaken(call, str(row, "id"))) return Reply.fail("This email address is already registered");
            managerFields(call, row);
            return Reply.ok("Manager updated successfully");
        });
        b.on("delete_employee", call -> {
            Map<String, Object> row = owned(call, "users", call.get("id"));
            call.store().delete("users", str(row, "id"));
            b.endSessions(str(row, "id"));
            return Reply.ok("Manager deleted successfully");
        });

        // D. Workers
        b.on("worker_list", call -> Reply.ok("Workers", list(call, "workers", "location_id")));
        b.on("add_worker", call -> {
            String company = company(call);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("company_id", company);
            row.put("companyId", company);
            workerFields(call, row);
            call.store().insert("workers", row);
            return Reply.ok("Worker added successfully");
        });
        b.on("edit_worker", call -> {
            workerFields(call, owned(call, "workers", call.get("id")));
            return Reply.ok("Worker updated successfully");
        });
        b.on("delete_worker", call -> delete(call, "workers", "Worker deleted successfully"));

        // E. Customers
        b.on("company_customer_detail", call -> Reply.ok("Customers", list(call, "customers", "l_id")));
        b.on("add_customer", call -> add(call, "customers", Manage::customerFields, "Customer added successfully"));
        b.on("edit_customer", call -> {
            customerFields(call, owned(call, "customers", call.get("id")));
            return Reply.ok("Customer updated successfully");
        });
        b.on("delete_customer", call -> delete(call, "customers", "Customer deleted successfully"));

        // F. Creditors
        b.on("creditors_list", call -> Reply.ok("Creditors", list(call, "creditors", "location_id")));
        b.on("add_creditors", call -> add(call, "creditors", Manage::creditorFields, "Creditor added successfully"));
        b.on("edit_creditors", call -> {
            creditorFields(call, owned(call, "creditors", call.get("id")));
            return Reply.ok("Creditor updated successfully");
        });
        b.on("delete_creditors", call -> delete(call, "creditors", "Creditor deleted successfully"));

        // G. Pumps / meters
        b.on("company_pump", call -> Reply.ok("Meters", list(call, "pumps", "l_id")));
        b.on("add_pump", call -> add(call, "pumps", Manage::pumpFields, "Meter added successfully"));
        b.on("edit_pump", call -> {
            pumpFields(call, owned(call, "pumps", call.get("id")));
            return Reply.ok("Meter updated successfully");
        });
        b.on("delete_pump", call -> delete(call, "pumps", "Meter deleted successfully"));

        // H. Oil packages
        b.on("oil_package_list", call -> {
            List<Map<String, Object>> rows = list(call, "oil_packages", "location_id");
            return rows.isEmpty() ? Reply.ok("No oil packages available", rows) : Reply.ok("Oil packages", rows);
        });
        b.on("add_oil_package", call -> add(call, "oil_packages", Manage::oilFields, "Oil package added successfully"));
        b.on("edit_oil_package", call -> {
            oilFields(call, owned(call, "oil_packages", call.get("pkg_id")));
            return Reply.ok("Oil package updated successfully");
        });
        b.on("delete_oil_package", call -> {
            Map<String, Object> row = owned(call, "oil_packages", call.get("pkg_id"));
            call.store().delete("oil_packages", str(row, "id"));
            return Reply.ok("Oil package deleted successfully");
        });

        // I. Expense types
        b.on("get_expence_types_list", call -> {
            List<Map<String, Object>> rows = list(call, "expense_types", "location_id");
            return rows.isEmpty() ? Reply.ok("No expense types available", rows) : Reply.ok("Expense types", rows);
        });
        b.on("insert_expence_types", call -> add(call, "expense_types", Manage::expenseTypeFields, "Expense type added successfully"));
        b.on("update_expence_types", call -> {
            expenseTypeFields(call, owned(call, "expense_types", call.get("id")));
            return Reply.ok("Expense type updated successfully");
        });
        b.on("delete_expence_types", call -> delete(call, "expense_types", "Expense type deleted successfully"));
    }

    private static void locationFields(Backend b, Call call, Map<String, Object> row) {
        row.put("l_name", call.get("location_name"));
        row.put("phone_no", call.get("phone_no"));
        row.put("address", call.get("address"));
        row.put("tin", call.get("tin"));
        row.put("dealar", call.get("dealar"));
        row.put("gst", call.get("gst"));
        row.put("tank_type", call.get("tank_type"));
        byte[] logo = call.file("logo");
        if (logo != null) row.put("logo", b.keepUpload(call.fileName("logo"), logo));
        else row.putIfAbsent("logo", "");
    }

    private static void managerFields(Call call, Map<String, Object> row) {
        row.put("email", call.get("email").trim());
        row.put("password", call.get("password"));
        row.put("l_id", call.get("location_id"));
        row.put("UserFName", call.get("name"));
        row.put("UserMNumber", call.get("mobile"));
        row.put("shift", call.get("shift"));
    }

    private static void workerFields(Call call, Map<String, Object> row) throws Reply.Stop {
        owned(call, "locations", call.get("location_id"));
        for (String f : new String[]{"name", "address", "shift", "adhar_no", "mobile", "location_id", "salary", "extra_salary"})
            row.put(f, call.get(f));
        row.put("locationid", call.get("location_id"));
    }

    private static void customerFields(Call call, Map<String, Object> row) throws Reply.Stop {
        owned(call, "locations", call.get("location_id"));
        row.put("name", call.get("customer_name"));
        for (String f : new String[]{"phone_no", "address", "cheque_no", "bank_name", "personal_guarantor"})
            row.put(f, call.get(f));
        row.put("l_id", call.get("location_id"));
    }

    private static void creditorFields(Call call, Map<String, Object> row) throws Reply.Stop {
        owned(call, "locations", call.get("location_id"));
        row.put("name", call.get("name"));
        row.put("location_id", call.get("location_id"));
    }

    private static void pumpFields(Call call, Map<String, Object> row) throws Reply.Stop {
        owned(call, "locations", call.get("location_id"));
        row.put("name", call.get("name"));
        row.put("type", call.get("type"));
        row.put("l_id", call.get("location_id"));
        row.put("location_id", call.get("location_id"));
    }

    private static void oilFields(Call call, Map<String, Object> row) throws Reply.Stop {
        owned(call, "locations", call.get("sel_loc"));
        row.put("name", call.get("pump_name"));
        row.put("packet_type", call.get("packet_type"));
        row.put("packet_value", call.get("packet_value"));
        row.put("location_id", call.get("sel_loc"));
        row.put("p_type", call.get("p_type"));
        row.put("p_qty", call.get("p_qty"));
    }

    private static void expenseTypeFields(Call call, Map<String, Object> row) throws Reply.Stop {
        owned(call, "locations", call.get("location_id"));
        row.put("exps_name", call.get("exps_name"));
        row.put("location_id", call.get("location_id"));
    }

    /** The company of the token's user (answers "3" for an unknown token). */
    private static String company(Call call) throws Reply.Stop {
        return str(call.user(), "company_id");
    }

    /** A row of the token user's company, or the call stops with status "0". */
    private static Map<String, Object> owned(Call call, String table, String id) throws Reply.Stop {
        String company = company(call);
        Map<String, Object> row = id.isEmpty() ? null : call.store().byId(table, id);
        if (row == null || !company.equals(str(row, "company_id")))
            throw new Reply.Stop(Reply.fail("locations".equals(table) ? "Select a location first" : "Record not found"));
        return row;
    }

    /** The company's rows of a table at the posted location_id ("" or absent: every location), with l_name and report. */
    private static List<Map<String, Object>> list(Call call, String table, String locationField) throws Reply.Stop {
        String company = company(call);
        String location = call.get("location_id");
        return call.store().filter(table, r -> company.equals(str(r, "company_id"))
                && (location.isEmpty() || location.equals(str(r, locationField))))
                .stream().map(r -> located(call, new LinkedHashMap<>(r), locationField)).collect(Collectors.toList());
    }

    private static Map<String, Object> located(Call call, Map<String, Object> row, String locationField) {
        Map<String, Object> location = call.store().where("locations", "l_id", str(row, locationField))
                .stream().findFirst().orElse(null);
        row.put("l_name", location == null ? "" : str(location, "l_name"));
        row.put("report", location == null ? "" : str(location, "report"));
        return row;
    }

    /** What an add or edit endpoint copies from the posted fields into a row. */
    private interface Fields {
        void fill(Call call, Map<String, Object> row) throws Reply.Stop;
    }

    /** Stores a new row of the caller's company, filled from the posted fields. */
    private static Reply add(Call call, String table, Fields fields, String message) throws Reply.Stop {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("company_id", company(call));
        fields.fill(call, row);
        call.store().insert(table, row);
        return Reply.ok(message);
    }

    private static Reply delete(Call call, String table, String message) throws Reply.Stop {
        Map<String, Object> row = owned(call, table, call.get("id"));
        call.store().delete(table, str(row, "id"));
        return Reply.ok(message);
    }

    private static boolean emailTaken(Call call, String exceptId) {
        String email = call.get("email").trim();
        return !call.store().filter("users", u -> email.equalsIgnoreCase(str(u, "email")) && !exceptId.equals(str(u, "id"))).isEmpty();
    }

    private static String str(Map<String, ?> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
