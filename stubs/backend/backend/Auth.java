/*
 * Part of the backend stand-in (see Backend): sign-in, station configuration and tank charts.
 *
 * Tables written here:
 *   users           (seeded; see seed/auth.json) change_password / company_change_password set "password";
 *                   edit_profile sets UserFName, email and UserMNumber of the signed-in user.
 *   devices         user_id, type (login type), device_id (push token), device_type: refreshtoken adds, logout removes.
 *   password_resets email, user_id, requested_at (yyyy-MM-dd HH:mm:ss): forget_password.
 * Seed tables read here (seed/auth.json): users, config (per company_id; vesion_code {vesion_code, flag}, flags,
 * tax rates), locations (l_id, l_name, company_id, ...), tanks (id, l_id, company_id, tank_name, name, type,
 * fuel_type p|d, xp_type Yes|No, tank_chart [{id, tank_id, reading, volume}]), oil_packages (id, name,
 * packet_type, packet_value = price, location_id, company_id, p_type = unit, p_qty = pack size).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Auth {

    static void register(Backend b) {
        b.on("login", call -> {
            String email = call.get("email").trim();
            Map<String, Object> user = call.store().filter("users", u -> email.equalsIgnoreCase(str(u, "email"))
                    && call.get("password").equals(str(u, "password"))).stream().findFirst().orElse(null);
            if (user == null) return Reply.fail("Invalid email address or password");
            Map<String, Object> row = config(call.store(), user);
            row.put("token", b.issueToken(user));
            return Reply.ok("Login successful", Reply.one(row));
        });
        b.on("all_list", call -> {
            String token = call.get("token");
            Map<String, Object> user = token.isEmpty() ? null : b.userOf(token);
            if (user != null) return Reply.ok("Settings loaded", Reply.one(config(call.store(), user)));
            // Nobody signed in on this phone: the station's default settings.
            if (call.store().table("config").isEmpty()) throw new IllegalStateException("the station has no configuration");
            Map<String, Object> station = new LinkedHashMap<>();
            station.put("company_id", str(call.store().table("config").get(0), "company_id"));
            Map<String, Object> row = config(call.store(), station);
            if (!token.isEmpty()) return new Reply("3", "Session expired, please login again", Reply.one(row));
            return Reply.ok("Settings loaded", Reply.one(row));
        });
        b.on("refreshtoken", call -> {
            String old = call.get("old_device_id");
            if (!old.isEmpty()) call.store().table("devices").removeIf(d -> old.equals(str(d, "device_id")));
            String device = call.get("new_device_id");
            if (!device.isEmpty() && !device.equals("null")) {
                call.store().table("devices").removeIf(d -> device.equals(str(d, "device_id")));
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("user_id", call.get("user_id"));
                row.put("type", call.get("type"));
                row.put("device_id", device);
                row.put("device_type", call.get("device_type"));
                call.store().insert("devices", row);
            }
            return Reply.ok("Device registered");
        });
        b.on("logout", call -> {
            String device = call.get("device_id");
            String userId = call.get("user_id");
            call.store().table("devices").removeIf(d -> device.equals(str(d, "device_id")) && userId.equals(str(d, "user_id")));
            return Reply.ok("Logged out successfully");
        });
        // The reset is only recorded as a row in password_resets; nothing is sent from here,
        // although the reply says the instructions were sent.
        b.on("forget_password", call -> {
            String email = call.get("email").trim();
            Map<String, Object> user = call.store().filter("users", u -> email.equalsIgnoreCase(str(u, "email")))
                    .stream().findFirst().orElse(null);
            if (user == null) return Reply.fail("No account is registered with this email address");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("email", str(user, "email"));
            row.put("user_id", str(user, "id"));
            row.put("requested_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            call.store().insert("password_resets", row);
            return Reply.ok("Password reset instructions have been sent to " + str(user, "email"));
        });
        b.on("change_password", call -> changePassword(call, "employee"));
        b.on("company_change_password", call -> changePassword(call, "company"));
        b.on("edit_profile", call -> {
            Map<String, Object> user = call.user();
            String email = call.get("email").trim();
            if (!call.store().filter("users", u -> u != user && email.equalsIgnoreCase(str(u, "email"))).isEmpty())
                return Reply.fail("This email address is used by another account");
            user.put("UserFName", call.get("name"));
            user.put("email", email);
            user.put("UserMNumber", call.get("mobile"));
            return Reply.ok("Profile updated successfully");
        });
        b.on("tank_dep_reding_new", call -> {
            Map<String, Object> user = call.user();
            List<Object> tanks = new ArrayList<>();
            for (Map<String, Object> tank : call.store().filter("tanks", t -> str(user, "company_id").equals(str(t, "company_id"))
                    && (str(user, "l_id").isEmpty() || str(user, "l_id").equals(str(t, "l_id"))))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", tank.get("id"));
                row.put("name", tank.get("name"));
                row.put("type", tank.get("type"));
                row.put("tank_chart", tank.get("tank_chart"));
                tanks.add(row);
            }
            if (tanks.isEmpty()) return Reply.fail("No tanks are set up for this location");
            return Reply.ok("Tank charts", tanks);
        });
    }

    private static Reply changePassword(Call call, String type) throws Reply.Stop {
        Map<String, Object> user = call.user();
        if (!type.equals(str(user, "type"))) return Reply.fail("This account cannot change its password here");
        if (!call.get("oldpassword").equals(str(user, "password"))) return Reply.fail("Old password is incorrect");
        if (call.get("password").isEmpty()) return Reply.fail("New password can't be empty");
        user.put("password", call.get("password"));
        return Reply.ok("Password changed successfully");
    }

    /** The login-style row of a user: identity, the station config of the company and its oil packages. */
    private static Map<String, Object> config(Store store, Map<String, Object> user) {
        String company = str(user, "company_id");
        String location = str(user, "l_id");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", str(user, "id"));
        row.put("company_id", company);
        row.put("l_id", location);
        row.put("UserFName", str(user, "UserFName"));
        row.put("UserLName", str(user, "UserLName"));
        row.put("UserEmail", str(user, "email"));
        row.put("UserMNumber", str(user, "UserMNumber"));
        row.put("type", str(user, "type"));
        Map<String, Object> config = store.where("config", "company_id", company).stream().findFirst().orElse(new LinkedHashMap<>());
        for (String key : new String[]{"vesion_code", "xp_type", "xpp_type", "xpd_type", "cng", "cng_payable_tax", "cng_other_tax", "gst",
                "patrol_buy_vat", "diesel_buy_vat", "patrol_sell_vat", "diesel_sell_vat", "oil_benift", "xp_patrol_sell_vat", "xp_diesel_sell_vat"})
            row.put(key, config.containsKey(key) ? config.get(key) : "0");
        List<Object> oil = new ArrayList<>();
        for (Map<String, Object> p : store.filter("oil_packages", p -> company.equals(str(p, "company_id"))
                && (location.isEmpty() || location.equals(str(p, "location_id"))))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", p.get("id"));
            item.put("description", p.get("name"));
            item.put("packet_value", p.get("p_qty"));
            item.put("packet_type", p.get("p_type"));
            item.put("p_price", p.get("packet_value"));
            oil.add(item);
        }
        row.put("oil_type", oil);
        row.put("location", store.where("locations", "l_id", location).stream().map(l -> str(l, "l_name")).findFirst().orElse(""));
        return row;
    }

    private static String str(Map<String, Object> row, String key) {
        Object value = row.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
