// Stand-in for the mall's HTTP server (the real one can't be had): one-yuan draw, gold recharge, "sun" posts,
// installment status and plain web pages.
package mallstub;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Extras {
    private Extras() {}

    static void register(MallServer s) {
        final Db db = s.db;
        // ---- one-yuan draw ----
        s.on("ONEYUAN", "ONELIST", r -> {
            List<Rec> out = new ArrayList<Rec>();
            String status = r.has("status") ? r.s("status") : "1";
            for (Rec d : Db.where(db.t("draws"), "mid", r.s("mid")))
                if (d.s("status").equals(status) && (!r.has("type") || d.s("type").equals(r.s("type")))) out.add(draw(d));
            return Db.pageAfter(out, "bid", r.key("bid"), Db.PAGE);
        });
        s.on("ONEYUAN", "TOPNEW", r -> {
            List<String> out = new ArrayList<String>();
            for (Rec d : announced(db, r.s("mid"))) {
                Rec w = db.userByCid(d.s("winner"));
                out.add((w == null ? "someone" : Db.mask(w.s("phone"))) + " won " + d.s("name") + " (issue " + d.s("issue") + ")");
            }
            return Shop.listOrNone(out);
        });
        s.on("ONEYUAN", "ADURL", r -> Rec.ok(db.settings().rec("oneyuan_ad")));
        s.on("ONEYUAN", "CHECHORDER", r -> {
            Rec u = db.user(r);
            Rec d = Db.find(db.t("draws"), "bid", r.s("bid"));
            if (u == null || d == null || !d.s("status").equals("1")) return Rec.code(1001);
            return Rec.ok(d.pick("bid", "name", "picture", "price", "type").p("surplus", Json.fmt(surplus(d)))
                    .p("money", String.valueOf((int) u.d("gold"))).p("paytype", db.mall(r.s("mid")).s("paytype").replace("1", "")));
        });
        s.on("ONEYUAN", "ADDORDER", r -> {
            Rec u = db.user(r);
            Rec d = Db.find(db.t("draws"), "bid", r.s("bid"));
            int count = r.i("count");
            if (u == null || d == null || count < 1) return Rec.code(1001);
            if (!d.s("status").equals("1")) return Rec.code(1002);
            if (count > surplus(d)) return Rec.code(1003);
            String id = db.nextId("onebuys");
            String code = "OY" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + db.digits(4);
            db.t("onebuys").add(Rec.of("id", id, "order_code", code, "cid", u.s("cid"), "bid", d.s("bid"), "count", String.valueOf(count),
                    "price", Json.fmt(count * Math.max(1, d.d("type"))), "paytype", r.s("paytype"), "status", "0", "numbers", "",
                    "addtime", Db.now()));
            return Rec.ok(Rec.of("price", Json.fmt(count * Math.max(1, d.d("type"))), "id", id, "order_code", code,
                    "name", d.s("name"), "uid", d.s("mid")));
        });
        s.on("ONEYUAN", "PAYBYM", r -> {
            Rec u = db.user(r);
            Rec o = oneBuy(db, u, r.s("ordercode"));
            if (o == null || !o.s("status").equals("0")) return Rec.code(1001);
            Rec d = Db.find(db.t("draws"), "bid", o.s("bid"));
            if (d == null || !d.s("status").equals("1") || o.i("count") > surplus(d)) return Rec.code(1001);
            if (!Orders.spendGold(db, u, o.d("price"), "One-yuan draw " + d.s("name"))) return Rec.code(1001);
            payOne(db, o, "3");
            return Rec.ok();
        });
        s.on("ONEYUAN", "ALIPAY", r -> {
            Rec u = db.user(r);
            Rec o = oneBuy(db, u, r.s("ordercode"));
            if (o == null) o = oneBuy(db, u, oneBuyCode(db, r.s("oid")));
            if (o == null) return Rec.code(1001);
            if (o.s("status").equals("0") && Orders.alipayOk(r.s("data"))) payOne(db, o, "1");
            return Rec.ok();
        });
        s.on("ONEYUAN", "HINT", r -> {
            Rec u = db.user(r);
            if (u == null) return Rec.code(1001);
            boolean any = false;
            for (Rec w : Db.where(db.t("wins"), "cid", u.s("cid")))
                if (w.s("seen").equals("0")) { w.put("seen", "1"); any = true; }
            return any ? Rec.ok() : Rec.code(1001);
        });
        s.on("ONEYUAN", "CHECKADDRESS", r -> {
            Rec u = db.user(r);
            Rec w = u == null ? null : win(db, u, r.s("bid"));
            Rec d = Db.find(db.t("draws"), "bid", r.s("bid"));
            if (w == null || d == null) return Rec.code(1001);
            Rec a = Orders.defaultAddress(db, u);
            return Rec.ok(Rec.of("address", a == null ? "" : Orders.address(a), "picture", d.s("picture"), "name", d.s("name"),
                    "shareurl", shareUrl(d), "time", String.valueOf(myNumbers(db, u, d.s("bid")).size()), "bid", d.s("bid"), "id", w.s("id")));
        });
        s.on("ONEYUAN", "ADDADDRESS", r -> {
            Rec u = db.user(r);
            Rec w = u == null ? null : win(db, u, r.s("bid"));
            Rec a = Db.find(db.t("addresses"), "id", r.s("aid"));
            if (w == null || !w.s("id").equals(r.s("id")) || !w.s("pid").isEmpty() || a == null || !a.s("cid").equals(u.s("cid")))
                return Rec.code(1001);
            w.put("pid", a.s("id"));
            w.put("address", Orders.address(a));
            w.put("description", r.s("description"));
            return Rec.ok();
        });
        s.on("ONEYUAN", "ORDERLIST", r -> {
            Rec u = db.user(r);
            if (u == null) return Rec.code(1001);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec o : db.t("onebuys")) {
                if (!o.s("cid").equals(u.s("cid")) || !o.s("status").equals("1") || Db.find(out, "bid", o.s("bid")) != null) continue;
                Rec d = Db.find(db.t("draws"), "bid", o.s("bid"));
                if (d == null || (r.has("status") && !d.s("status").equals(r.s("status")))) continue;
                Rec winner = db.userByCid(d.s("winner"));
                Rec w = win(db, u, d.s("bid"));
                out.add(0, draw(d).p("id", o.s("id")).p("cid", u.s("cid")).p("surplus", Json.fmt(surplus(d)))
                        .p("starttime", d.s("starttime")).p("endtime", d.s("endtime"))
                        .p("bcidphone", winner == null ? "" : Db.mask(winner.s("phone")))
                        .p("bcidnumber", winner == null ? "" : join(myNumbers(db, winner, d.s("bid"))))
                        .p("bnumber", d.s("bnumber")).p("number", join(myNumbers(db, u, d.s("bid"))))
                        .p("suntype", w != null && w.s("sun").equals("0") ? "2" : "1")
                        .p("pid", w == null ? "" : w.s("pid")).p("address", w == null ? "" : w.get("address")));
            }
            return Db.pageAfter(out, "id", r.key("id"), Db.PAGE);
        });
        s.on("ONEYUAN", "GETALL", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec d : announced(db, r.s("mid"))) {
                Rec winner = db.userByCid(d.s("winner"));
                out.add(draw(d).p("id", d.s("bid")).p("starttime", d.s("starttime")).p("endtime", d.s("endtime"))
                        .p("bcidphone", winner == null ? "" : Db.mask(winner.s("phone")))
                        .p("bcidnumber", winner == null ? "" : join(myNumbers(db, winner, d.s("bid")))).p("number", d.s("bnumber")));
            }
            return Db.pageAfter(out, "id", r.key("id"), Db.PAGE);
        });

        // ---- gold recharge ----
        s.on("ONEYUAN", "FREE", r -> Shop.listOrNone(db.settings().recs("recharge")));
        s.on("ONEYUAN", "ADDREC", r -> {
            Rec u = db.user(r);
            int count = r.i("count");
            if (u == null || count <= 0) return Rec.code(1001);
            Rec tier = Db.find(db.settings().recs("recharge"), "recharge", String.valueOf(count));
            String oid = "RC" + db.nextId("recharges");
            db.t("recharges").add(Rec.of("id", oid.substring(2), "oid", oid, "cid", u.s("cid"), "count", String.valueOf(count),
                    "free", tier == null ? "0" : tier.s("free"), "paytype", r.s("paytype"), "status", "0", "addtime", Db.now()));
            return Rec.ok(Rec.of("count", String.valueOf(count), "oid", oid, "uid", r.s("mid")));
        });
        s.on("ONEYUAN", "RECALIPAY", r -> {
            Rec u = db.user(r);
            Rec rc = Db.find(db.t("recharges"), "oid", r.s("id"));
            if (u == null || rc == null || !rc.s("cid").equals(u.s("cid"))) return Rec.code(1001);
            if (rc.s("status").equals("0") && Orders.alipayOk(r.s("data"))) recharged(db, u, rc);
            return Rec.ok();
        });
        s.on("ONEYUAN", "MONEYLOG", r -> {
            Rec u = db.user(r);
            if (u == null) return Rec.code(1001);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec l : Db.where(db.t("goldlog"), "cid", u.s("cid"))) out.add(0, l.pick("id", "type", "count", "addtime"));
            return Db.pageAfter(out, "id", r.key("id"), Db.PAGE);
        });
        s.on("L17", "ONEPAY", r -> {
            Rec o = Db.find(db.t("onebuys"), "id", r.s("oid"));
            return o == null ? Rec.code(1001) : Rec.ok(Orders.wx(db, o.s("order_code"), o.d("price")));
        });
        s.on("L17", "ONEREC", r -> {
            Rec rc = Db.find(db.t("recharges"), "oid", r.s("oid"));
            return rc == null ? Rec.code(1001) : Rec.ok(Orders.wx(db, rc.s("oid"), rc.d("count")));
        });

        // ---- "sun" posts ----
        s.on("SUN", "SUNLIST", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec x : db.t("suns")) out.add(0, x.pick("id", "logo", "name", "addtime", "content", "video", "videopic", "picture"));
            return Db.pageAfter(out, "id", r.key("id"), Db.PAGE);
        });
        s.on("SUN", "OSS", r -> Rec.ok(db.settings().rec("oss")));
        s.on("SUN", "ADDSUN", r -> {
            Rec u = db.user(r);
            if (u == null || (!r.has("content") && !r.has("video") && !r.has("link"))) return Rec.code(1001);
            List<Object> pics = new ArrayList<Object>();
            if (r.has("videopic")) pics.add(r.s("videopic"));
            for (String l : r.s("link").split(",")) if (!l.trim().isEmpty()) pics.add(l.trim()); // a photo post's pictures
            db.t("suns").add(Rec.of("id", db.nextId("suns"), "cid", u.s("cid"), "bid", r.s("bid"), "logo", u.s("logo"), "name", u.s("name"),
                    "addtime", Db.now(), "content", r.s("content"), "video", r.s("video"), "videopic", r.s("videopic"), "picture", pics));
            Rec w = win(db, u, r.s("bid"));
            if (w != null) w.put("sun", "1");
            return Rec.ok();
        });

        // ---- installment ----
        s.on("FENQI", "USERSTATUS", r -> {
            Rec u = db.user(r);
            if (u == null) return Rec.code(1001);
            int st = u.i("fqstatus");
            return st == 1000 ? Rec.ok(Rec.of("totle", u.s("fqtotle"), "repay", u.s("fqrepay"))) : Rec.code(st);
        });
        // the installment application form (InstallmentEditPersonalInfoActivity): the user's status becomes "under review"
        s.on("FENQI", "FQAPPLY", r -> {
            Rec u = db.user(r);
            if (u == null || !r.has("name") || !r.has("idcard")) return Rec.code(1001);
            u.put("fqstatus", "1003");
            return Rec.ok();
        });
        s.on("FENQI", "XIEYI", r -> Rec.ok(db.settings().s("xieyi")));
        s.on("FENQI", "FQWXPAY", r -> {
            String oid = r.s("oid");
            int dash = oid.lastIndexOf('-');
            Rec o = Orders.orderByCode(db, dash > 0 ? oid.substring(0, dash) : oid);
            return o == null || !"1".equals(o.s("isfq")) ? Rec.code(1001) : Rec.ok(Orders.wx(db, oid, o.rec("fenqi").d("eachmoney")));
        });
        s.on("L6", "PAYTYPE", r -> Rec.ok(Rec.of("paytype", db.mall(r.s("mid")).s("fqpaytype"))));
    }

    // ---------------- helpers ----------------

    static Rec draw(Rec d) {
        return d.pick("bid", "status", "name", "price", "paytotal", "issue", "picture", "type").p("shareurl", shareUrl(d));
    }

    static String shareUrl(Rec d) { return "http://share.mall.example/oneyuan/" + d.s("bid"); }

    static double surplus(Rec d) { return Math.max(0, d.d("price") - d.d("paytotal")); }

    private static List<Rec> announced(Db db, String mid) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec d : Db.where(db.t("draws"), "mid", mid)) if (d.s("status").equals("2")) out.add(0, d);
        return out;
    }

    private static Rec oneBuy(Db db, Rec u, String code) {
        Rec o = Db.find(db.t("onebuys"), "order_code", code);
        return o == null || u == null || !o.s("cid").equals(u.s("cid")) ? null : o;
    }

    private static String oneBuyCode(Db db, String id) {
        Rec o = Db.find(db.t("onebuys"), "id", id);
        return o == null ? "" : o.s("order_code");
    }

    private static Rec win(Db db, Rec u, String bid) {
        for (Rec w : db.t("wins")) if (w.s("cid").equals(u.s("cid")) && w.s("bid").equals(bid)) return w;
        return null;
    }

    static List<String> myNumbers(Db db, Rec u, String bid) {
        List<String> out = new ArrayList<String>();
        for (Rec o : db.t("onebuys"))
            if (o.s("cid").equals(u.s("cid")) && o.s("bid").equals(bid) && !o.s("numbers").isEmpty())
                Collections.addAll(out, o.s("numbers").split(","));
        return out;
    }

    private static String join(List<String> l) {
        StringBuilder sb = new StringBuilder();
        for (String x : l) sb.append(sb.length() == 0 ? "" : ",").append(x);
        return sb.toString();
    }

    /** Hands out the next share numbers; when the last share is sold the draw is announced and a new issue opens. */
    static void payOne(Db db, Rec o, String paytype) {
        Rec d = Db.find(db.t("draws"), "bid", o.s("bid"));
        int sold = d.i("paytotal"), n = o.i("count");
        StringBuilder nums = new StringBuilder();
        for (int i = 1; i <= n; i++) nums.append(i > 1 ? "," : "").append(10000000 + sold + i);
        o.put("numbers", nums.toString());
        o.put("status", "1");
        o.put("paytype", paytype);
        d.put("paytotal", String.valueOf(sold + n));
        if (surplus(d) > 0) return;
        String lucky = String.valueOf(10000001 + db.rnd.nextInt(Math.max(1, d.i("price"))));
        String winner = "";
        for (Rec x : Db.where(db.t("onebuys"), "bid", d.s("bid")))
            if (("," + x.s("numbers") + ",").contains("," + lucky + ",")) winner = x.s("cid");
        d.put("status", "2");
        d.put("endtime", Db.now());
        d.put("bnumber", lucky);
        d.put("winner", winner);
        db.t("wins").add(Rec.of("id", db.nextId("wins"), "bid", d.s("bid"), "cid", winner, "seen", "0", "pid", "", "address", "", "sun", "0"));
        Rec next = d.pick("mid", "gid", "name", "price", "type", "picture");
        next.p("bid", db.nextId("draws", "bid")).p("paytotal", "0").p("issue", String.valueOf(d.i("issue") + 1))
                .p("status", "1").p("starttime", Db.now());
        db.t("draws").add(next);
    }

    /** A paid gold recharge: the tier's amount and gift join the user's gold. */
    static void recharged(Db db, Rec u, Rec rc) {
        rc.put("status", "1");
        double add = rc.d("count") + rc.d("free");
        u.put("gold", Accounts.money(u.d("gold") + add));
        Orders.goldLog(db, u, "Recharge", add);
    }

    // ---------------- GET pages ----------------

    /** HTML for WebView GETs: the goods-detail page (.../MallGoodsDetail/index/uid/U/id/G) or a plain placeholder. */
    static String page(MallServer s, URI uri, String path) {
        int at = path.indexOf("/mallgoodsdetail/");
        if (at >= 0) {
            String[] parts = path.substring(at).split("/");
            String gid = "";
            for (int i = 0; i + 1 < parts.length; i++) if (parts[i].equals("id")) gid = parts[i + 1];
            Rec g = s.db.goods(gid);
            if (g != null) {
                StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                        .append(esc(g.s("name"))).append("</h3><p>").append(esc(g.s("description"))).append("</p>");
                for (Object p : g.list("pictures")) sb.append("<img style=\"width:100%\" src=\"").append(esc(p.toString())).append("\"/>");
                return sb.append("</body></html>").toString();
            }
        }
        String where = (uri.getHost() == null ? "" : uri.getHost()) + uri.getPath();
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>Mall</h3><p>" + esc(where) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
