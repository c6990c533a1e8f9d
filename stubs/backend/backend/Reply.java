/*
 * Part of the backend stand-in (see Backend): an answer in the app's envelope.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Reply {

    final String status;
    final String message;
    final List<Object> data;

    Reply(String status, String message, List<?> data) {
        this.status = status;
        this.message = message;
        this.data = new ArrayList<>(data);
    }

    /** Status "1": the message is what the app shows on success, data the rows it lists. */
    public static Reply ok(String message, List<?> data) {
        return new Reply("1", message, data);
    }

    public static Reply ok(String message) {
        return ok(message, new ArrayList<>());
    }

    /** Status "0" with the message the app shows. */
    public static Reply fail(String message) {
        return new Reply("0", message, new ArrayList<>());
    }

    /** Status "3": the token is not one this backend issued. */
    public static Reply expired() {
        return new Reply("3", "Session expired, please login again", new ArrayList<>());
    }

    /** Thrown by a handler to answer at once (Call.user() throws it for an unknown token). */
    public static final class Stop extends Exception {
        final Reply reply;

        public Stop(Reply reply) {
            super(reply.message);
            this.reply = reply;
        }
    }

    /** A one-row data list, the shape most screens read as data[0]. */
    public static List<Object> one(Map<String, ?> row) {
        List<Object> list = new ArrayList<>();
        list.add(row);
        return list;
    }
}
