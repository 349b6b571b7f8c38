// Stand-in for the mall's HTTP server (the real one can't be had): cart, orders, payment, logistics, addresses and
// favourites.
package mallstub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

final class Orders {
    private Orders() {}

    static final String NOTIFY_ORDER = "http://api.shop.example/index.php/Mall/Mallder/mall";
    static final String NOTIFY_WX = "http://api.shop.example/index.php/Mall/Wxpay/notify";

    static void register(MallServer s) {
        final Db db = s.db;
        // ---- cart ----
        s.on("L13", "SHOPPINGCAR", r -> cart(db, r));
        s.on("L6", "ADDCAR", r -> {
            Rec u = db.user(r);
            Rec g = db.goods(r.s("gid"));
            if (u == null || g == null) return Rec.code(1001);
            String type = r.has("type") ? r.s("type") : "1";
            Rec l = line(db, u, g.s("id"), r.s("pid"), type, 1);
            if (l == null || stock(g, l.s("pid")) < 1) return Rec.code(1001);
            for (Rec c : db.t("cart"))
                if (c.s("cid").equals(u.s("cid")) && c.s("gid").equals(g.s("id")) && c.s("pid").equals(l.s("pid")) && c.s("type").equals(type)) {
                    if (c.i("count") + 1 > stock(g, l.s("pid"))) return Rec.code(1001);
                    c.put("count", String.valueOf(c.i("count") + 1));
                    return Rec.ok();
                }
            db.t("cart").add(Rec.of("cid", u.s("cid"), "uid", g.s("uid"), "gid", g.s("id"), "pid", l.s("pid"), "type", type, "count", "1"));
            return Rec.ok();
        });
        s.on("L6", "CARCUT", r -> {
            Rec c = cartLine(db, r, true);
            if (c == null) return Rec.code(1001);
            db.t("cart").remove(c);
            return Rec.ok();
        });
        s.on("L6", "NUMEDIT", r -> {
            Rec c = cartLine(db, r, false);
            if (c == null) return Rec.code(1001);
            int n = c.i("count") + ("-".equals(r.s("mark")) ? -1 : 1);
            if (n < 1 || n > stock(db.goods(c.s("gid")), c.s("pid"))) return Rec.code(1001);
            c.put("count", String.valueOf(n));
            return Rec.ok();
        });

        // ---- orders ----
        s.on("L6", "ORDERCHECK", r -> {
            Rec u = db.user(r);
            Rec q = u == null ? null : quote(db, u, r.recs("goods"));
            if (q == null) return Rec.code(1001);
            double sum = q.d("sum");
            Rec a = defaultAddress(db, u);
            Rec res = Rec.of("address", a == null ? "" : address(a), "good", q.get("lines"), "kd", q.s("kd"), "full", q.s("full"),
                    "sum", q.s("sum"), "money", u.d("gold") >= sum ? "1" : "0",
                    "paytype", sum <= 0 ? "1" : db.mall(r.s("mid")).s("paytype"));
            if ("1".equals(r.s("isfq"))) res.p("fenqi", plans(db, sum));
            return Rec.ok(res);
        });
        s.on("L6", "AOD", r -> addOrder(db, r));
        s.on("L28", "MPAY", r -> {
            Rec u = db.user(r);
            Rec o = order(db, u, r.s("ordercode"));
            if (o == null || !o.s("type").equals("0") || o.s("mstatus").equals("0")) return Rec.code(1001);
            if (!spendGold(db, u, o.d("sum"), "Order payment " + o.s("order_code"))) return Rec.code(1009);
            paid(db, o, "5");
            return Rec.ok();
        });
        s.on("L6", "ALIPAY", r -> {
            Rec u = db.user(r);
            Rec o = order(db, u, r.s("order_code"));
            if (o == null) return Rec.code(1001);
            if (!alipayOk(r.s("data"))) return Rec.ok();
            if ("1".equals(o.s("isfq"))) payPeriod(db, u, o);
            else if (o.s("type").equals("0")) paid(db, o, "2");
            return Rec.ok();
        });
        s.on("L14", "PRIVATE", r -> Rec.ok(alipay(db, NOTIFY_ORDER)));
        s.on("WXPAYURL", "WXPAY", r -> {
            Rec o = Db.find(db.t("orders"), "oid", r.s("oid"));
            return o == null ? Rec.code(1001) : Rec.ok(wx(db, o.s("order_code"), o.d("sum")));
        });
        s.on("L6", "OLIST", r -> {
            Rec u = db.user(r);
            if (u == null) return Rec.code(1001);
            boolean fq = "1".equals(r.s("isfq"));
            List<Rec> out = new ArrayList<Rec>();
            for (Rec o : userOrders(db, u)) {
                if (fq != "1".equals(o.s("isfq"))) continue;
                if (r.p.containsKey("pay") && !unpaid(o)) continue;
                if ("1".equals(r.s("status")) && !(o.s("mstatus").equals("1") && !unpaid(o))) continue;
                if ("2".equals(r.s("status")) && !o.s("mstatus").equals("2")) continue;
                List<Rec> gs = new ArrayList<Rec>();
                for (Rec g : o.recs("goods")) gs.add(g.pick("name", "picture"));
                Rec st = store(db, o);
                out.add(o.pick("order_code", "oid", "mstatus", "type", "paytype", "sum", "addtime", "uid")
                        .p("app_name", st.s("app_name")).p("pic", st.s("pic")).p("goods", gs));
            }
            return Shop.listOrNone(out);
        });
        s.on("L6", "OINFO", r -> {
            Rec o = order(db, db.user(r), r.s("order_code"));
            if (o == null) return Rec.code(1001);
            Rec st = store(db, o);
            Rec ord = o.pick("oid", "order_code", "uid", "receiver", "phone", "address", "type", "paytype", "mstatus", "sum", "kd",
                    "addtime", "description").p("app_name", st.s("app_name")).p("pic", st.s("pic"));
            List<Rec> gs = new ArrayList<Rec>();
            for (Rec g : o.recs("goods"))
                gs.add(g.pick("gid", "pid", "name", "description", "value", "price", "dprice", "qmjifen", "njifen", "count", "picture"));
            Rec res = Rec.of("order", ord, "goods", gs);
            if ("1".equals(o.s("isfq"))) res.p("fenqi", o.rec("fenqi"));
            return Rec.ok(res);
        });
        s.on("L15", "DELORD", r -> {
            Rec o = order(db, db.user(r), r.s("order_code"));
            if (o == null) return Rec.code(1001);
            o.put("deleted", "1");
            return Rec.ok();
        });
        s.on("L6", "CANCELLORDER", r -> {
            Rec u = db.user(r);
            Rec o = order(db, u, r.s("order_code"));
            if (o == null) return Rec.code(1001);
            boolean cancellable = o.s("mstatus").equals("1")
                    && (o.s("type").equals("0") || ("1".equals(o.s("isfq")) && o.rec("fenqi").i("payqishu") == 0));
            if (!cancellable) return Rec.code(1002);
            o.put("mstatus", "0");
            o.put("shipat", "0");
            for (Rec l : o.recs("goods")) {
                Rec g = db.goods(l.s("gid"));
                if (g != null) moveStock(g, l.s("pid"), l.i("count"));
                if ("3".equals(l.s("type")) && l.d("qmjifen") < 0) addPoints(u, -l.d("qmjifen") * l.i("count"));
            }
            if ("1".equals(o.s("isfq"))) u.put("fqrepay", Json.fmt(u.d("fqrepay") - o.d("sum")));
            return Rec.ok();
        });
        s.on("L15", "SRECEIPT", r -> {
            Rec u = db.user(r);
            Rec o = order(db, u, r.s("order_code"));
            if (o == null) return Rec.code(1001);
            if (!o.s("mstatus").equals("2")) return Rec.code(1002);
            o.put("mstatus", "3");
            if (o.s("type").equals("0")) o.put("type", "1");
            o.recs("logistics").add(0, Rec.of("context", "Received by the buyer", "time", Db.now()));
            for (Rec l : o.recs("goods")) if (l.d("qmjifen") > 0) addPoints(u, l.d("qmjifen") * l.i("count"));
            return Rec.ok();
        });
        s.on("L7", "LOGIS", r -> {
            Rec o = Db.find(db.t("orders"), "oid", r.s("id"));
            if (o != null) refresh(db, o);
            if (o == null || o.s("comname").isEmpty()) return Rec.code(1001);
            return Rec.ok(Rec.of("comname", o.s("comname"), "typenu", o.s("typenu"), "logistics", o.recs("logistics")));
        });
        s.on("L6", "ORDERSTATUS", r -> {
            Rec u = db.user(r);
            if (u == null) return Rec.code(1001);
            int unpay = 0, wait = 0, road = 0;
            for (Rec o : userOrders(db, u)) {
                if (unpaid(o)) unpay++;
                else if (o.s("mstatus").equals("1")) wait++;
                else if (o.s("mstatus").equals("2")) road++;
            }
            return Rec.ok(Rec.of("unpay", String.valueOf(unpay), "wait", String.valueOf(wait), "road", String.valueOf(road)));
        });

        // ---- addresses ----
        s.on("MALL", "UAL", r -> {
            Rec u = db.user(r);
            if (u == null) return Rec.code(1001);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec a : Db.where(db.t("addresses"), "cid", u.s("cid"))) out.add(address(a).p("id", a.s("id")).p("isdefault", a.s("isdefault")));
            return Shop.listOrNone(out);
        });
        s.on("MALL", "UAI", r -> {
            Rec a = userAddress(db, r);
            return a == null ? Rec.code(1001) : Rec.ok(address(a).p("id", a.s("id")).p("isdefault", a.s("isdefault")));
        });
        s.on("MALL", "UAA", r -> {
            Rec u = db.user(r);
            if (u == null || !r.has("receiver") || !r.has("phone") || !r.has("address")) return Rec.code(1001);
            Rec a = Rec.of("id", db.nextId("addresses"), "cid", u.s("cid"));
            db.t("addresses").add(a);
            saveAddress(db, u, a, r);
            return Rec.ok();
        });
        s.on("MALL", "UAU", r -> {
            Rec a = userAddress(db, r);
            if (a == null || !r.has("receiver") || !r.has("phone") || !r.has("address")) return Rec.code(1001);
            saveAddress(db, db.user(r), a, r);
            return Rec.ok();
        });
        s.on("MALL", "UAD", r -> {
            Rec a = userAddress(db, r);
            if (a == null) return Rec.code(1001);
            db.t("addresses").remove(a);
            List<Rec> rest = Db.where(db.t("addresses"), "cid", a.s("cid"));
            if ("1".equals(a.s("isdefault")) && !rest.isEmpty()) rest.get(0).put("isdefault", "1");
            return Rec.ok();
        });

        // ---- favourites ----
        s.on("L6", "FAVLIST", r -> {
            Rec u = db.user(r);
            if (u == null) return Rec.code(1001);
            String type = "2".equals(r.s("type")) ? "2" : "1";
            List<Rec> out = new ArrayList<Rec>();
            for (Rec f : db.t("favs")) {
                if (!f.s("cid").equals(u.s("cid")) || !f.s("type").equals(type)) continue;
                if (type.equals("2")) {
                    Rec st = db.store(f.s("oid"));
                    if (st != null) out.add(Shop.shopItem(db, st));
                } else {
                    Rec l = line(db, u, f.s("oid"), f.s("pid"), "1", 1);
                    if (l != null) out.add(l.pick("gid", "uid", "pid", "name", "value", "price", "dprice", "qmjifen", "njifen", "picture"));
                }
            }
            return Shop.listOrNone(out);
        });
        s.on("L6", "AFAV", r -> {
            Rec u = db.user(r);
            String type = "2".equals(r.s("type")) ? "2" : "1", oid = r.s("oid"), pid = type.equals("1") ? r.s("pid") : "";
            if (u == null || (type.equals("1") ? db.goods(oid) == null : db.store(oid) == null)) return Rec.code(1001);
            if (Shop.findFav(db, u, type, oid, pid) != null) return Rec.code(1002);
            db.t("favs").add(Rec.of("cid", u.s("cid"), "type", type, "oid", oid, "pid", pid));
            return Rec.ok();
        });
        s.on("L6", "FAVDEL", r -> {
            Rec u = db.user(r);
            String type = "2".equals(r.s("type")) ? "2" : "1";
            Rec f = u == null ? null : Shop.findFav(db, u, type, r.s("oid"), type.equals("1") && r.p.containsKey("pid") ? r.s("pid") : null);
            if (f == null) return Rec.code(1001);
            db.t("favs").remove(f);
            return Rec.ok();
        });
    }

    // ---------------- pricing ----------------

    /** One priced goods line {gid, id, uid, pid, type, name, description, value, price, dprice, qmjifen, njifen, count,
     *  minmount, picture}; null if the goods or attribute is unknown. A goods with attributes defaults to the first. */
    static Rec line(Db db, Rec u, String gid, String pid, String type, int count) {
        Rec g = db.goods(gid);
        if (g == null) return null;
        Rec pro = Shop.pro(g, pid);
        if (pro == null && !g.recs("pro").isEmpty()) {
            if (pid != null && !pid.isEmpty()) return null;
            pro = g.recs("pro").get(0);
        }
        String price = g.s("price"), dprice = g.s("dprice");
        if (pro != null && !pro.s("price").isEmpty()) { price = pro.s("price"); dprice = "0"; }
        if ("2".equals(type) && u != null && u.d("vip_level") > 0 && "1".equals(g.s("vip"))) dprice = g.s("vipprice");
        return Rec.of("gid", gid, "id", gid, "uid", g.s("uid"), "pid", pro == null ? "" : pro.s("id"), "type", type.isEmpty() ? "1" : type,
                "name", g.s("name"), "description", g.s("description"), "value", pro == null ? "" : pro.s("value"),
                "price", price, "dprice", dprice, "qmjifen", g.s("qmjifen"), "njifen", g.s("njifen"), "count", String.valueOf(count),
                "minmount", g.s("minmount").isEmpty() ? "1" : g.s("minmount"), "picture", db.pic(g));
    }

    static double unit(Rec line) { return line.d("dprice") > 0 ? line.d("dprice") : line.d("price"); }

    static int stock(Rec g, String pid) {
        if (g == null) return 0;
        Rec pro = Shop.pro(g, pid);
        return (int) (pro != null ? pro.d("inventory") : g.d("amount"));
    }

    /** Adds n (negative = takes) to the stock of a goods/attribute; sold count moves the other way. */
    static void moveStock(Rec g, String pid, int n) {
        Rec pro = Shop.pro(g, pid);
        if (pro != null) pro.put("inventory", Json.fmt(pro.d("inventory") + n));
        g.put("amount", Json.fmt(g.d("amount") + n));
        g.put("samount", Json.fmt(Math.max(0, g.d("samount") - n)));
    }

    /** Lines, freight and total for a goods list from one shop: {lines, subtotal, kd, full, sum, uid}; null if invalid. */
    static Rec quote(Db db, Rec u, List<Rec> goods) {
        if (goods.isEmpty()) return null;
        List<Rec> lines = new ArrayList<Rec>();
        double sub = 0;
        for (Rec x : goods) {
            int n = Math.max(1, (int) x.d("count"));
            Rec l = line(db, u, x.s("gid"), x.s("pid"), x.s("type").isEmpty() ? "1" : x.s("type"), n);
            if (l == null) return null;
            lines.add(l);
            sub += unit(l) * n;
        }
        Rec st = db.store(lines.get(0).s("uid"));
        double kd = st.d("kd"), over = st.d("freeover");
        if (over > 0 && sub >= over) kd = 0;
        return Rec.of("lines", lines, "subtotal", Json.fmt(sub), "kd", Json.fmt(kd), "sum", Json.fmt(sub + kd), "uid", st.s("uid"),
                "full", over > 0 ? "Free shipping over " + Json.fmt(over) : "");
    }

    /** Installment plans for a total. */
    static List<Rec> plans(Db db, double sum) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec p : db.settings().recs("fenqi")) out.add(plan(p, sum));
        return out;
    }

    static Rec plan(Rec p, double sum) {
        int n = Math.max(1, p.i("qishu"));
        double totalfee = sum * p.d("ln") / 100, total = sum + totalfee;
        StringBuilder times = new StringBuilder();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < n; i++) {
            c.add(Calendar.MONTH, 1);
            if (i > 0) times.append(',');
            times.append(Db.date(c.getTimeInMillis()));
        }
        return Rec.of("id", p.s("id"), "qishu", String.valueOf(n), "ln", p.s("ln"), "total", Accounts.money(total),
                "totalfee", Accounts.money(totalfee), "each", Accounts.money(total / n), "fee", Accounts.money(totalfee / n),
                "paytime", times.toString());
    }

    // ---------------- orders ----------------

    private static Object addOrder(Db db, Req r) {
        Rec u = db.user(r);
        if (u == null) return Rec.code(1001);
        Rec q = quote(db, u, r.recs("goods"));
        Rec a = Db.find(db.t("addresses"), "id", r.s("aid"));
        if (q == null || a == null || !a.s("cid").equals(u.s("cid"))) return Rec.code(1001);
        double sum = q.d("sum");
        if (Math.abs(r.d("sum") - sum) > 0.01) return Rec.code(1007);
        double needPoints = 0;
        for (Rec l : q.recs("lines")) {
            if (l.i("count") > stock(db.goods(l.s("gid")), l.s("pid"))) return Rec.code(1005, Rec.of("name", l.s("name")));
            if ("3".equals(l.s("type")) && l.d("qmjifen") < 0) needPoints += -l.d("qmjifen") * l.i("count");
        }
        if (needPoints > u.d("qmjifen")) return Rec.code(1006);
        boolean fq = "1".equals(r.s("isfq"));
        Rec plan = null;
        if (fq) {
            Rec p = Db.find(db.settings().recs("fenqi"), "id", r.s("fqid"));
            if (p == null || !"1000".equals(u.s("fqstatus")) || u.d("fqtotle") - Math.abs(u.d("fqrepay")) < sum) return Rec.code(1001);
            plan = plan(p, sum);
        }
        String oid = db.nextId("orders");
        String code = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + db.digits(4);
        Rec o = Rec.of("oid", oid, "id", oid, "order_code", code, "cid", u.s("cid"), "mid", r.s("mid"), "uid", q.s("uid"),
                "type", "0", "paytype", fq ? "" : r.s("paytype"), "mstatus", "1", "sum", q.s("sum"), "kd", q.s("kd"),
                "addtime", Db.now(), "description", r.s("description"), "receiver", a.s("receiver"), "phone", a.s("phone"),
                "address", a.s("address"), "isfq", fq ? "1" : "0", "deleted", "0", "shipat", "0", "comname", "", "typenu", "",
                "goods", q.get("lines"), "logistics", new ArrayList<Rec>());
        o.recs("logistics").add(Rec.of("context", "Order submitted", "time", Db.now()));
        for (Rec l : q.recs("lines")) {
            moveStock(db.goods(l.s("gid")), l.s("pid"), -l.i("count"));
            for (Iterator<Rec> it = db.t("cart").iterator(); it.hasNext(); ) {
                Rec c = it.next();
                if (c.s("cid").equals(u.s("cid")) && c.s("gid").equals(l.s("gid")) && c.s("pid").equals(l.s("pid")) && c.s("type").equals(l.s("type")))
                    it.remove();
            }
        }
        addPoints(u, -needPoints);
        if (fq) {
            o.put("fenqi", Rec.of("totalqishu", plan.s("qishu"), "ln", plan.s("ln"), "totalpay", plan.s("total"),
                    "totalfee", plan.s("totalfee"), "paytime", plan.s("paytime"), "fee", plan.s("fee"), "eachmoney", plan.s("each"),
                    "payqishu", "0"));
            u.put("fqrepay", Json.fmt(u.d("fqrepay") + sum));
            paid(db, o, "");
        } else if (sum <= 0) {
            paid(db, o, "1");
        } else if ("1".equals(r.s("paytype"))) {
            ship(db, o); // cash on delivery: ships unpaid
        }
        db.t("orders").add(o);
        return Rec.code(1000).p("ordercode", code).p("sum", q.s("sum")).p("oid", oid)
                .p("result", Rec.of("ordercode", code, "sum", q.s("sum"), "oid", oid));
    }

    static boolean alipayOk(String data) { return data != null && data.replace(" ", "").contains("resultStatus={9000}"); }

    static void paid(Db db, Rec o, String paytype) {
        o.put("type", "1");
        if (!paytype.isEmpty()) o.put("paytype", paytype);
        o.recs("logistics").add(0, Rec.of("context", "Order paid", "time", Db.now()));
        ship(db, o);
    }

    /** Schedules shipping: the order turns "shipped" shipdelay_s seconds later (see refresh). */
    static void ship(Db db, Rec o) {
        o.put("shipat", String.valueOf(System.currentTimeMillis() + (long) (db.settings().d("shipdelay_s") * 1000)));
    }

    /** Applies a due shipment. */
    static void refresh(Db db, Rec o) {
        long at = (long) o.d("shipat");
        if (o.s("mstatus").equals("1") && at > 0 && System.currentTimeMillis() >= at) {
            List<Object> carriers = db.settings().list("carriers");
            String com = carriers.isEmpty() ? "Express" : carriers.get(Math.abs(o.s("oid").hashCode()) % carriers.size()).toString();
            o.put("mstatus", "2");
            o.put("comname", com);
            o.put("typenu", com.substring(0, Math.min(2, com.length())).toUpperCase() + db.digits(10));
            o.recs("logistics").add(0, Rec.of("context", "Parcel collected by " + com, "time", Shop.time(at / 1000)));
        }
    }

    private static void payPeriod(Db db, Rec u, Rec o) {
        Rec f = o.rec("fenqi");
        int paid = f.i("payqishu");
        if (paid >= f.i("totalqishu")) return;
        f.put("payqishu", String.valueOf(paid + 1));
        u.put("fqrepay", Json.fmt(Math.max(0, u.d("fqrepay") - o.d("sum") / Math.max(1, f.i("totalqishu")))));
        o.recs("logistics").add(0, Rec.of("context", "Installment " + (paid + 1) + " paid", "time", Db.now()));
    }

    /**
     * What a payment service posts: WXQUERY, the stand-in WeChat reading a prepay order's notify address, code and fee;
     * NOTIFY, Alipay's notice (a form, total_fee in yuan); WXNOTIFY, WeChat's (XML, total_fee in fen). A notice marks the
     * unpaid order of that code and amount paid as the app's own reports do; for any other it changes nothing.
     */
    static String notice(Db db, String ep, String body) {
        // Answers with an order's notify_url, out_trade_no and total_fee, found by the posted
        // prepay_id, and with an empty <xml></xml> if that id is unknown. WeChat Pay's own order
        // query looks an order up by out_trade_no or transaction_id and answers with return_code,
        // result_code and trade_state, not a notify address.
        if (ep.equals("WXQUERY")) {
            Rec p = Db.find(db.t("prepays"), "prepay_id", field(body, "prepay_id"));
            return p == null ? "<xml></xml>" : "<xml><notify_url>" + p.s("notify_url") + "</notify_url><out_trade_no>" + p.s("out_trade_no")
                    + "</out_trade_no><total_fee>" + p.s("total_fee") + "</total_fee></xml>";
        }
        boolean wx = ep.equals("WXNOTIFY");
        String code = field(body, "out_trade_no");
        double fee = Json.num(field(body, "total_fee")) / (wx ? 100 : 1);
        int dash = code.lastIndexOf('-');
        Rec o = orderByCode(db, code), fq = dash > 0 ? orderByCode(db, code.substring(0, dash)) : null, x;
        if (o != null) {
            if (unpaid(o) && same(o, "sum", fee)) paid(db, o, wx ? "4" : "2");
        } else if (fq != null && "1".equals(fq.s("isfq"))) {
            Rec f = fq.rec("fenqi");
            if (code.substring(dash + 1).equals(String.valueOf(f.i("payqishu") + 1)) && same(f, "eachmoney", fee))
                payPeriod(db, db.userByCid(fq.s("cid")), fq);
        } else if ((x = Db.find(db.t("onebuys"), "order_code", code)) != null) {
            if (x.s("status").equals("0") && same(x, "price", fee)) Extras.payOne(db, x, wx ? "2" : "1");
        } else if ((x = Db.find(db.t("recharges"), "oid", code)) != null) {
            if (x.s("status").equals("0") && same(x, "count", fee)) Extras.recharged(db, db.userByCid(x.s("cid")), x);
        } else if ((x = Db.find(db.t("beanorders"), "recharge_code", code)) != null) {
            if (x.s("status").equals("0") && same(x, "money", fee)) Live.beansPaid(db.userByCid(x.s("aid")), x);
        } else if ((x = Db.find(db.t("liveorders"), "order_code", code)) != null) {
            if (x.s("type").equals("0") && same(x, "sum", fee)) x.put("type", "1");
        }
        return wx ? "<xml><return_code>SUCCESS</return_code></xml>" : "success";
    }

    private static boolean same(Rec r, String k, double fee) { return Math.abs(r.d(k) - fee) < 0.005; }

    /** A value of a form body (a=b&amp;c=d) or of an XML one (&lt;a&gt;b&lt;/a&gt;). */
    private static String field(String body, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + name + ">([^<]*)</" + name + ">|(?:^|&)" + name + "=([^&]*)").matcher(body);
        if (!m.find()) return "";
        try {
            return m.group(1) != null ? m.group(1) : java.net.URLDecoder.decode(m.group(2), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Any order by code, whoever owns it. */
    static Rec orderByCode(Db db, String code) { return Db.find(db.t("orders"), "order_code", code); }

    static boolean unpaid(Rec o) {
        return o.s("type").equals("0") && !o.s("paytype").equals("1") && o.s("mstatus").equals("1");
    }

    static Rec order(Db db, Rec u, String code) {
        Rec o = orderByCode(db, code);
        if (o == null || u == null || !o.s("cid").equals(u.s("cid")) || "1".equals(o.s("deleted"))) return null;
        refresh(db, o);
        return o;
    }

    static List<Rec> userOrders(Db db, Rec u) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec o : db.t("orders"))
            if (o.s("cid").equals(u.s("cid")) && !"1".equals(o.s("deleted"))) { refresh(db, o); out.add(0, o); }
        return out;
    }

    private static Rec store(Db db, Rec o) {
        Rec st = db.store(o.s("uid"));
        return st == null ? new Rec() : st;
    }

    static void addPoints(Rec u, double n) { u.put("qmjifen", Json.fmt(u.d("qmjifen") + n)); }

    /** Takes gold from a user and logs it; false if the balance is short. */
    static boolean spendGold(Db db, Rec u, double amount, String what) {
        if (u.d("gold") + 1e-9 < amount) return false;
        u.put("gold", Accounts.money(u.d("gold") - amount));
        goldLog(db, u, what, -amount);
        return true;
    }

    static void goldLog(Db db, Rec u, String what, double amount) {
        db.t("goldlog").add(Rec.of("id", db.nextId("goldlog"), "cid", u.s("cid"), "type", what, "count", Json.fmt(amount), "addtime", Db.now()));
    }

    // ---------------- cart ----------------

    private static Object cart(Db db, Req r) {
        Rec u = db.user(r);
        List<Rec> groups = new ArrayList<Rec>();
        if (u == null) return Rec.ok(groups);
        for (Rec c : db.t("cart")) {
            if (!c.s("cid").equals(u.s("cid"))) continue;
            Rec l = line(db, u, c.s("gid"), c.s("pid"), c.s("type"), c.i("count"));
            if (l == null) continue;
            Rec grp = Db.find(groups, "uid", l.s("uid"));
            if (grp == null) {
                Rec st = db.store(l.s("uid"));
                grp = Rec.of("uid", st.s("uid"), "app_name", st.s("app_name"), "pid", "", "cartList", new ArrayList<Rec>());
                groups.add(grp);
            }
            grp.recs("cartList").add(l.pick("id", "pid", "count", "type", "name", "value", "picture", "price", "dprice", "qmjifen"));
        }
        return Rec.ok(groups);
    }

    private static Rec cartLine(Db db, Req r, boolean byPid) {
        Rec u = db.user(r);
        if (u == null) return null;
        String type = r.has("type") ? r.s("type") : "1";
        for (Rec c : db.t("cart"))
            if (c.s("cid").equals(u.s("cid")) && c.s("gid").equals(r.s("gid")) && c.s("type").equals(type)
                    && (!byPid || !r.p.containsKey("pid") || c.s("pid").equals(r.s("pid"))))
                return c;
        return null;
    }

    // ---------------- addresses ----------------

    static Rec address(Rec a) {
        return Rec.of("aid", a.s("id"), "receiver", a.s("receiver"), "phone", a.s("phone"), "address", a.s("address"));
    }

    static Rec defaultAddress(Db db, Rec u) {
        List<Rec> l = Db.where(db.t("addresses"), "cid", u.s("cid"));
        for (Rec a : l) if ("1".equals(a.s("isdefault"))) return a;
        return l.isEmpty() ? null : l.get(0);
    }

    private static Rec userAddress(Db db, Req r) {
        Rec u = db.user(r);
        Rec a = Db.find(db.t("addresses"), "id", r.s("id"));
        return u == null || a == null || !a.s("cid").equals(u.s("cid")) ? null : a;
    }

    private static void saveAddress(Db db, Rec u, Rec a, Req r) {
        a.put("receiver", r.s("receiver"));
        a.put("phone", r.s("phone"));
        a.put("address", r.s("address"));
        List<Rec> mine = Db.where(db.t("addresses"), "cid", u.s("cid"));
        boolean def = "1".equals(r.s("isdefault")) || mine.size() == 1;
        if (def) for (Rec x : mine) x.put("isdefault", "0");
        a.put("isdefault", def ? "1" : "0");
        boolean any = false;
        for (Rec x : mine) any |= "1".equals(x.s("isdefault"));
        if (!any) mine.get(0).put("isdefault", "1");
    }

    // ---------------- payment parameters ----------------

    /** Alipay merchant data; privatekey is a freshly generated RSA key (PKCS8, base64). */
    static Rec alipay(Db db, String notify) {
        Rec a = db.settings().rec("alipay");
        return Rec.of("partner", a.s("partner"), "seller", a.s("seller"), "privatekey", db.rsaPrivate, "publickey", db.rsaPublic,
                "notify", notify);
    }

    /** WeChat pay data for one prepaid order; WeChat's pay service keeps the order's code, fee (fen) and notify address. */
    static Rec wx(Db db, String code, double sum) {
        Rec w = db.settings().rec("wxpay");
        String prepay = "wx" + db.token();
        db.t("prepays").add(Rec.of("prepay_id", prepay, "out_trade_no", code, "total_fee", String.valueOf(Math.round(sum * 100)),
                "notify_url", NOTIFY_WX));
        return Rec.of("appid", w.s("appid"), "mch_id", w.s("mch_id"), "key", w.s("key"), "prepay_id", prepay);
    }
}
