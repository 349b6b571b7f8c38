// Stand-in for the mall's HTTP server (the real one can't be had): the in-memory data, seeded from seed.json.
package mallstub;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Db {
    static final int PAGE = 6;

    final Rec seed;
    /** Server start; seed times given as offsets ("_h", "_secs") count from here. */
    final long t0 = System.currentTimeMillis();
    final SecureRandom rnd = new SecureRandom();
    final String rsaPrivate;
    final String rsaPublic;

    final Map<String, Rec> usersByPhone = new LinkedHashMap<String, Rec>();
    final Map<String, Rec> usersByToken = new HashMap<String, Rec>();
    final Map<String, String> sms = new HashMap<String, String>();
    private final Map<String, Long> ids = new HashMap<String, Long>();

    Db() {
        InputStream in = MallServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("mallstub/seed.json is not on the classpath");
        try (Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = (Rec) Json.toData(new com.google.gson.JsonParser().parse(rd));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (Rec u : seed.recs("users")) usersByPhone.put(u.s("phone"), u);
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024, rnd);
            KeyPair kp = g.generateKeyPair();
            rsaPrivate = Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded());
            rsaPublic = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A seed table (also the live table: handlers add to and edit these lists). */
    List<Rec> t(String name) { return seed.recs(name); }

    /** Next numeric id of a kind, above every seeded id of that kind. */
    String nextId(String kind) { return nextId(kind, "id"); }

    String nextId(String kind, String field) {
        Long n = ids.get(kind);
        if (n == null) {
            n = 100L;
            for (Rec r : t(kind)) n = Math.max(n, (long) r.d(field));
        }
        n++;
        ids.put(kind, n);
        return String.valueOf(n);
    }

    String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(rnd.nextInt(10));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String date(long ms) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)); }

    // ---- lookups ----
    static Rec find(List<Rec> l, String field, String value) {
        if (value == null) return null;
        for (Rec r : l) if (value.equals(r.s(field))) return r;
        return null;
    }

    static List<Rec> where(List<Rec> l, String field, String value) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : l) if (value.equals(r.s(field))) out.add(r);
        return out;
    }

    Rec user(Req r) { return usersByToken.get(r.s("token")); }

    Rec userByCid(String cid) {
        for (Rec u : usersByPhone.values()) if (u.s("cid").equals(cid)) return u;
        return null;
    }

    Rec goods(String id) { return find(t("goods"), "id", id); }

    Rec store(String uid) { return find(t("stores"), "uid", uid); }

    Rec settings() { return seed.rec("settings"); }

    String pic(Rec goods) {
        List<Object> l = goods.list("pictures");
        return l.isEmpty() ? "" : l.get(0).toString();
    }

    /** Goods whose shop belongs to the mall. */
    List<Rec> goodsInMall(String mid) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec g : t("goods")) {
            Rec st = store(g.s("uid"));
            if (st != null && st.s("mid").equals(mid)) out.add(g);
        }
        return out;
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    Rec mall(String mid) {
        Rec m = find(t("malls"), "uid", mid);
        return m != null ? m : t("malls").get(0);
    }

    // ---- paging ----
    /** Items after the one whose `field` equals `last` ("" = first page); 1001 when nothing is left. */
    static Rec pageAfter(List<Rec> items, String field, String last, int size) {
        int from = 0;
        if (last != null && last.length() > 0) {
            from = -1;
            for (int i = 0; i < items.size(); i++) if (items.get(i).s(field).equals(last)) { from = i + 1; break; }
            if (from < 0) return Rec.code(1001);
        }
        List<Rec> out = new ArrayList<Rec>(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
        return out.isEmpty() ? Rec.code(1001) : Rec.ok(out);
    }

    /** 1-based page p; an empty page gives `[]` (these screens step their page counter back on []). */
    static List<Rec> pageNo(List<Rec> items, int p, int size) {
        int from = Math.max(0, (p - 1) * size);
        if (from >= items.size()) return new ArrayList<Rec>();
        return new ArrayList<Rec>(items.subList(from, Math.min(from + size, items.size())));
    }
}
