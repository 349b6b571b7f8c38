// Stand-in for the mall's HTTP server (the real one can't be had): one parsed API request.
package mallstub;

import java.util.ArrayList;
import java.util.List;

/** {"request":NAME,"param":{...}} posted to one endpoint; param values are read as text. */
final class Req {
    final String endpoint;
    final String name;
    final Rec p;

    Req(String endpoint, String name, Rec p) {
        this.endpoint = endpoint;
        this.name = name;
        this.p = p;
    }

    String s(String k) { return p.s(k).trim(); }

    boolean has(String k) { return s(k).length() > 0; }

    int i(String k) { return p.i(k); }

    double d(String k) { return p.d(k); }

    /** A list-of-objects parameter (e.g. ORDERCHECK goods); tolerates a JSON string holding the list. */
    List<Rec> recs(String k) {
        Object v = p.get(k);
        if (v instanceof String && ((String) v).trim().startsWith("[")) {
            try { v = Json.toData(new com.google.gson.JsonParser().parse((String) v)); } catch (RuntimeException ignored) { }
        }
        List<Rec> out = new ArrayList<Rec>();
        if (v instanceof List) for (Object o : (List<?>) v) if (o instanceof Rec) out.add((Rec) o);
        return out;
    }

    /** "id"/"gid"/"bid" paging key: "" or "0" means first page. */
    String key(String k) {
        String v = s(k);
        return v.equals("0") ? "" : v;
    }
}
