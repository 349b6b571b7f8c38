// Stand-in for the mall's HTTP server (the real one can't be had): live rooms, viewers, gifts, beans, live-shop goods,
// orders and addresses (the LIVE and LIVE2 URLs share one path).
package mallstub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Live {
    private Live() {}

    static final String NOTIFY = "http://live.example/index.php/Mall/Live/notify";

    static void register(MallServer s) {
        final Db db = s.db;
        final Map<String, LinkedHashMap<String, Long>> viewers = new HashMap<String, LinkedHashMap<String, Long>>();
        final Map<String, String> imTokens = new HashMap<String, String>();

        // ---- rooms ----
        s.on("LIVE", "LIVELIST", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec room : Db.where(db.t("liverooms"), "mid", r.s("mid"))) {
                Rec a = db.userByCid(room.s("cid"));
                Rec row = Rec.of("user", a == null ? "" : a.s("name"), "logo", a == null ? "" : a.s("logo"), "img", room.s("img"),
                        "status", live(room) ? "1" : "0", "liveurl", room.s("liveurl"), "tid", room.s("tid"), "cid", room.s("cid"),
                        "name", room.s("name"));
                if (live(room)) out.add(0, row); else out.add(row);
            }
            return Shop.listOrNone(out);
        });
        s.on("LIVE", "LVIDEOLIST", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec v : Db.where(db.t("livevideos"), "mid", r.s("mid"))) {
                Rec a = db.userByCid(v.s("cid"));
                out.add(Rec.of("name", v.s("name"), "logo", a == null ? "" : a.s("logo"), "img", v.s("img"), "status", "1",
                        "liveurl", v.s("liveurl"), "tid", v.s("tid"), "cid", v.s("cid")));
            }
            return Shop.pageNo(out, r.i("p"));
        });
        s.on("LIVE", "ISANCHOR", r -> {
            Rec u = db.user(r);
            if (u == null || !"1".equals(u.s("anchor"))) return Rec.code(1001);
            Rec room = Db.find(db.t("liverooms"), "cid", u.s("cid"));
            return room != null && live(room) ? Rec.code(1002) : Rec.ok();
        });
        s.on("LIVE", "CSTREM", r -> {
            Rec u = db.user(r);
            if (u == null || !"1".equals(u.s("anchor"))) return Rec.code(1001);
            Rec room = Db.find(db.t("liverooms"), "cid", u.s("cid"));
            if (room != null && live(room)) return Rec.code(1002);
            if (room == null) {
                String tid = db.nextId("liverooms", "tid");
                room = Rec.of("tid", tid, "mid", r.s("mid"), "cid", u.s("cid"), "name", u.s("name") + "'s room",
                        "img", "http://img.mall.example/live/" + tid + ".png",
                        "liveurl", "rtmp://play.live.example/mall/room" + tid, "pushurl", "rtmp://push.live.example/mall/room" + tid);
                db.t("liverooms").add(room);
            }
            room.put("status", "1");
            room.put("until", String.valueOf(System.currentTimeMillis() + (long) (db.settings().d("live_minutes") * 60000)));
            room.put("lng", r.s("lng"));
            room.put("lat", r.s("lat"));
            return Rec.ok(room.pick("pushurl", "liveurl", "name", "tid"));
        });

        // ---- viewers ----
        s.on("LIVE", "AUDIUID", r -> {
            LinkedHashMap<String, Long> v = viewers.get(r.s("tid"));
            if (v == null) viewers.put(r.s("tid"), v = new LinkedHashMap<String, Long>());
            if (r.i("type") == 2) v.remove(r.s("aid"));
            else if (r.has("aid") && !v.containsKey(r.s("aid"))) v.put(r.s("aid"), System.currentTimeMillis());
            return Rec.ok();
        });
        s.on("LIVE", "AUDILONU", r -> {
            LinkedHashMap<String, Long> v = viewers.get(r.s("tid"));
            if (v == null || v.isEmpty()) return Rec.code(1001);
            List<String> logos = new ArrayList<String>();
            for (String cid : v.keySet()) {
                Rec u = db.userByCid(cid);
                if (u != null && logos.size() < 10) logos.add(u.s("logo"));
            }
            return Rec.ok(Rec.of("num", String.valueOf(v.size()), "logo", logos));
        });
        s.on("LIVE", "AUDINFO", r -> {
            LinkedHashMap<String, Long> v = viewers.get(r.s("tid"));
            List<Rec> all = new ArrayList<Rec>();
            if (v != null)
                for (Map.Entry<String, Long> e : v.entrySet()) {
                    Rec u = db.userByCid(e.getKey());
                    long min = (System.currentTimeMillis() - e.getValue()) / 60000;
                    all.add(Rec.of("phone", u == null ? "" : Db.mask(u.s("phone")), "logo", u == null ? "" : u.s("logo"),
                            "lengths", min + " min"));
                }
            List<Rec> page = Db.pageNo(all, Math.max(0, r.i("p")) + 1, 10);
            return page.isEmpty() ? Rec.code(1001) : Rec.ok(page);
        });

        // ---- gifts and beans ----
        s.on("LIVE", "GIFTLIST", r -> Shop.listOrNone(db.t("gifts")));
        s.on("LIVE", "ADDGIFT", r -> {
            Rec from = db.userByCid(r.s("aid")), to = db.userByCid(r.s("cid"));
            Rec gift = Db.find(db.t("gifts"), "id", r.s("gid"));
            if (from == null || to == null || gift == null || from == to) return Rec.code(1002);
            double cost = gift.d("gift_beans");
            if (from.d("beans") < cost) return Rec.code(1001);
            from.put("beans", Json.fmt(from.d("beans") - cost));
            to.put("beans", Json.fmt(to.d("beans") + cost));
            db.t("giftlog").add(Rec.of("id", db.nextId("giftlog"), "cid", to.s("cid"), "from", from.s("cid"), "gid", gift.s("id"),
                    "addtime", Db.now()));
            return Rec.ok();
        });
        s.on("LIVE", "GLIST", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec l : Db.where(db.t("giftlog"), "cid", r.s("cid"))) {
                Rec gift = Db.find(db.t("gifts"), "id", l.s("gid"));
                Rec from = db.userByCid(l.s("from"));
                if (gift == null || from == null) continue;
                out.add(0, Rec.of("gname", gift.s("gift_name"), "gbeans", gift.s("gift_beans"), "gimg", gift.s("gift_img"),
                        "phone", Db.mask(from.s("phone")), "logo", from.s("logo"), "addtime", l.s("addtime")));
            }
            return Shop.listOrNone(out);
        });
        s.on("LIVE", "UBEANS", r -> {
            Rec u = db.userByCid(r.s("aid"));
            return u == null ? Rec.code(1001) : Rec.ok(Rec.of("beans", Json.fmt(Math.floor(u.d("beans")))));
        });
        s.on("LIVE", "BEANS", r -> Shop.listOrNone(db.t("beanpacks")));
        s.on("LIVE", "ADDORDER", r -> {
            Rec u = db.userByCid(r.s("aid"));
            if (u == null) return Rec.code(1001);
            Rec pack = null;
            for (Rec p : db.t("beanpacks"))
                if (p.s("beans").equals(r.s("beans")) && Math.abs(p.d("money") - r.d("money")) < 0.001) pack = p;
            if (pack == null) return Rec.code(1002);
            String oid = db.nextId("beanorders", "oid");
            String code = "BN" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + db.digits(4);
            db.t("beanorders").add(Rec.of("oid", oid, "recharge_code", code, "aid", u.s("cid"), "cid", r.s("cid"), "beans", pack.s("beans"),
                    "money", pack.s("money"), "paytype", r.s("paytype"), "status", "0", "addtime", Db.now()));
            return Rec.ok(Rec.of("oid", oid, "recharge_code", code));
        });
        s.on("LIVE", "APAYBEANS", r -> Rec.ok(Orders.alipay(db, NOTIFY)));
        s.on("LIVE", "CMONBEANS", r -> {
            Rec o = Db.find(db.t("beanorders"), "oid", r.s("oid"));
            Rec u = db.userByCid(r.s("aid"));
            if (o == null || u == null || !o.s("aid").equals(u.s("cid"))) return Rec.code(1001);
            if (!o.s("status").equals("0")) return Rec.code(1002);
            if (!Orders.spendGold(db, u, o.d("money"), "Live beans x" + o.s("beans"))) return Rec.code(1003);
            beansPaid(u, o);
            return Rec.ok();
        });
        s.on("LIVE", "WXBEANS", r -> {
            Rec o = Db.find(db.t("beanorders"), "oid", r.s("oid"));
            return o == null ? Rec.code(1001) : Rec.ok(Orders.wx(db, o.s("recharge_code"), o.d("money")));
        });
        s.on("LIVE", "RYTOKEN", r -> {
            String cid = r.s("cid");
            String t = imTokens.get(cid);
            if (t == null || r.i("reset") == 2 || cid.isEmpty()) imTokens.put(cid, t = db.token());
            return Rec.ok(Rec.of("token", t, "userId", cid));
        });

        // ---- live-shop goods and orders ----
        s.on("LIVE", "LIVEGOODS", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : Db.where(db.t("goods"), "live", r.s("cid"))) {
                List<Rec> pros = new ArrayList<Rec>();
                for (Rec p : g.recs("pro")) {
                    Rec c = p.pick("id", "value", "img", "price", "inventory");
                    if (c.s("price").isEmpty()) c.put("price", Shop.unit(g));
                    pros.add(c);
                }
                out.add(Rec.of("id", g.s("id"), "uid", g.s("uid"), "name", g.s("name"), "price", Shop.unit(g), "goods_img", db.pic(g),
                        "kd", db.store(g.s("uid")).s("kd"), "amount", g.s("amount"), "pro", pros));
            }
            return Shop.listOrNone(out);
        });
        s.on("LIVE", "BECHORDER", r -> {
            int c = check(db, r);
            return c == 0 ? Rec.ok() : Rec.code(c);
        });
        s.on("LIVE", "LIVEORDER", r -> {
            int c = check(db, r);
            if (c != 0) return Rec.code(c);
            if (!r.has("receiver") || !r.has("address") || !r.has("phone")) return Rec.code(1001);
            Rec g = db.goods(r.s("gid"));
            Rec line = Orders.line(db, null, g.s("id"), r.s("pid"), "1", r.i("count"));
            double unit = Orders.unit(line), kd = db.store(g.s("uid")).d("kd");
            if (Math.abs(unit - r.d("price")) > 0.01 || Math.abs(kd - r.d("kd")) > 0.01) return Rec.code(1004);
            String oid = db.nextId("liveorders", "oid");
            String code = "LV" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + db.digits(4);
            Rec o = Rec.of("oid", oid, "id", oid, "order_code", code, "mid", r.s("mid"), "cid", r.s("cid"), "aid", r.s("aid"),
                    "uid", g.s("uid"), "gid", g.s("id"), "pid", line.s("pid"), "value", line.s("value"), "count", String.valueOf(r.i("count")),
                    "price", Json.fmt(unit), "kd", Json.fmt(kd), "sum", Json.fmt(unit * r.i("count") + kd), "type", "0",
                    "paytype", String.valueOf(r.i("paytype")), "status", "1", "platform", String.valueOf(r.i("platform")),
                    "remake", r.s("remake"), "addtime", String.valueOf(System.currentTimeMillis() / 1000), "receiver", r.s("receiver"), "address", r.s("address"), "phone", r.s("phone"));
            db.t("liveorders").add(o);
            Orders.moveStock(g, line.s("pid"), -r.i("count"));
            return Rec.ok(Rec.of("order_code", code, "oid", oid));
        });
        s.on("LIVE", "CHARGEORDER", r -> {
            Rec o = Db.find(db.t("liveorders"), "oid", r.s("oid"));
            if (o == null) return Rec.code(1002);
            if (!o.s("type").equals("0") || !o.s("aid").equals(r.s("aid")) || !o.s("gid").equals(r.s("gid"))) return Rec.code(1004);
            if (o.i("count") != r.i("count")) return Rec.code(1007);
            if (Math.abs(o.d("kd") - r.d("kd")) > 0.01) return Rec.code(1006);
            if (Math.abs(o.d("sum") - r.d("sum")) > 0.01) return Rec.code(1008);
            if (r.has("paytype")) o.put("paytype", String.valueOf(r.i("paytype")));
            return Rec.ok(o.pick("id", "cid", "aid", "uid", "gid", "pid", "order_code", "sum", "price", "count", "kd", "type", "paytype",
                    "status", "remake", "platform", "addtime", "receiver", "address", "phone").p("oid", o.s("oid")));
        });
        s.on("LIVE", "ORDERSLIST", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec o : Db.where(db.t("liveorders"), "aid", r.s("aid"))) out.add(0, liveOrder(db, o));
            return Shop.listOrNone(out);
        });
        s.on("LIVE", "ORDERINFO", r -> {
            Rec o = Db.find(db.t("liveorders"), "oid", r.s("oid"));
            if (o == null) return Rec.code(1001);
            Rec g = db.goods(o.s("gid"));
            Rec st = db.store(o.s("uid"));
            return Rec.ok(o.pick("oid", "uid", "mid", "cid", "gid", "pid", "order_code", "value", "sum", "price", "kd", "count", "type",
                    "paytype", "status", "platform", "remake", "addtime", "receiver", "address", "phone")
                    .p("name", g == null ? "" : g.s("name")).p("goods_img", g == null ? "" : db.pic(g)).p("goods_thumb", g == null ? "" : db.pic(g))
                    .p("description", g == null ? "" : g.s("description")).p("pic", st == null ? "" : st.s("pic")));
        });
        s.on("LIVE", "LIVEPAYTYPE", r -> Rec.ok(Rec.of("paytype", db.mall(r.s("mid")).s("livepaytype"))));
        s.on("LIVE", "PAYTYPE", r -> Rec.ok(Rec.of("paytype", String.join(",", db.mall(r.s("mid")).s("paytype").split("")))));
        s.on("LIVE", "PAYMONEY", r -> {
            Rec o = Db.find(db.t("liveorders"), "order_code", r.s("order_code"));
            if (o == null || !o.s("type").equals("0")) return Rec.code(1001);
            Rec u = db.userByCid(o.s("aid"));
            if (u == null || !Orders.spendGold(db, u, o.d("sum"), "Live order " + o.s("order_code"))) return Rec.code(1009);
            o.put("type", "1");
            o.put("paytype", "1");
            return Rec.ok();
        });
        s.on("LIVE", "PAYWX", r -> {
            Rec o = Db.find(db.t("liveorders"), "oid", r.s("oid"));
            return o == null ? Rec.code(1001) : Rec.ok(Orders.wx(db, o.s("order_code"), o.d("sum")));
        });
        s.on("LIVE", "ALIPAY", r -> Rec.ok(Orders.alipay(db, NOTIFY)));

        // ---- live-shop addresses (keyed by the "uid" the screen passes) ----
        s.on("LIVE", "ADDRLIST", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec a : Db.where(db.t("liveaddrs"), "uid", r.s("uid"))) out.add(a.pick("id", "receiver", "phone", "address", "isdefault"));
            return Rec.ok(out);
        });
        s.on("LIVE", "ADDLIVEADDR", r -> {
            if (!r.has("receiver") || !r.has("phone") || !r.has("address") || !r.has("uid")) return Rec.code(1001);
            Rec a = Rec.of("id", db.nextId("liveaddrs"), "uid", r.s("uid"));
            db.t("liveaddrs").add(a);
            saveAddr(db, a, r);
            return Rec.ok();
        });
        s.on("LIVE", "ADDRUPD", r -> {
            Rec a = Db.find(db.t("liveaddrs"), "id", r.s("id"));
            if (a == null || !r.has("receiver") || !r.has("phone") || !r.has("address")) return Rec.code(1001);
            saveAddr(db, a, r);
            return Rec.ok();
        });
        s.on("LIVE", "DELADDR", r -> {
            Rec a = Db.find(db.t("liveaddrs"), "id", r.s("id"));
            if (a == null) return Rec.code(1001);
            db.t("liveaddrs").remove(a);
            return Rec.ok();
        });
    }

    private static boolean live(Rec room) {
        if (!"1".equals(room.s("status"))) return false;
        if (!room.s("until").isEmpty() && System.currentTimeMillis() > (long) room.d("until")) {
            room.put("status", "0");
            return false;
        }
        return true;
    }

    /** A paid beans order: its beans join the buyer's. */
    static void beansPaid(Rec u, Rec o) {
        u.put("beans", Json.fmt(u.d("beans") + o.d("beans")));
        o.put("status", "1");
    }

    /** Live-shop pre-check: 0 = fine, 1004 = invalid, 1003 = understock. */
    private static int check(Db db, Req r) {
        Rec g = db.goods(r.s("gid"));
        if (g == null || !g.s("live").equals(r.s("cid")) || db.userByCid(r.s("aid")) == null || r.i("count") < 1) return 1004;
        Rec line = Orders.line(db, null, g.s("id"), r.s("pid"), "1", r.i("count"));
        if (line == null) return 1004;
        return r.i("count") > Orders.stock(g, line.s("pid")) ? 1003 : 0;
    }

    private static Rec liveOrder(Db db, Rec o) {
        Rec g = db.goods(o.s("gid"));
        Rec seller = db.userByCid(o.s("cid"));
        return o.pick("oid", "gid", "pid", "order_code", "sum", "type", "paytype", "status", "addtime")
                .p("name", seller == null ? "" : seller.s("name")).p("logo", seller == null ? "" : seller.s("logo"))
                .p("phone", seller == null ? "" : Db.mask(seller.s("phone")))
                .p("goods_img", g == null ? "" : db.pic(g)).p("goods_thumb", g == null ? "" : db.pic(g)).p("gname", g == null ? "" : g.s("name"));
    }

    private static void saveAddr(Db db, Rec a, Req r) {
        a.put("receiver", r.s("receiver"));
        a.put("phone", r.s("phone"));
        a.put("address", r.s("address"));
        boolean def = r.i("isdefault") == 1;
        if (def) for (Rec x : Db.where(db.t("liveaddrs"), "uid", a.s("uid"))) x.put("isdefault", "0");
        a.put("isdefault", def ? "1" : "0");
    }
}
