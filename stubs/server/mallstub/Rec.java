// Stand-in for the mall's HTTP server (the real one can't be had): a JSON record with typed getters.
package mallstub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An ordered string-keyed record; values are String, Rec, List or (rarely) Json.Raw. */
@SuppressWarnings("serial")
final class Rec extends LinkedHashMap<String, Object> {

    static Rec of(Object... kv) {
        Rec r = new Rec();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** Chainable put. */
    Rec p(String k, Object v) { put(k, v); return this; }

    String s(String k) { Object v = get(k); return v == null ? "" : v.toString(); }

    double d(String k) { return Json.num(s(k)); }

    int i(String k) { return (int) Math.round(d(k)); }

    Rec rec(String k) { Object v = get(k); return v instanceof Rec ? (Rec) v : new Rec(); }

    @SuppressWarnings("unchecked")
    List<Object> list(String k) {
        Object v = get(k);
        if (v instanceof List) return (List<Object>) v;
        List<Object> l = new ArrayList<Object>();
        put(k, l);
        return l;
    }

    @SuppressWarnings("unchecked")
    List<Rec> recs(String k) { return (List<Rec>) (List<?>) list(k); }

    /** Copy of the listed keys only (missing keys become ""). */
    Rec pick(String... keys) {
        Rec r = new Rec();
        for (String k : keys) { Object v = get(k); r.put(k, v == null ? "" : v); }
        return r;
    }

    Rec copy() { Rec r = new Rec(); r.putAll(this); return r; }

    // ---- replies ----
    static Rec ok(Object result) { return of("code", "1000", "result", result); }

    static Rec ok() { return of("code", "1000"); }

    static Rec code(int c) { return of("code", String.valueOf(c)); }

    static Rec code(int c, Object result) { return of("code", String.valueOf(c), "result", result); }

    static <T> List<T> listOf(Collection<? extends T> c) { return new ArrayList<T>(c); }
}
