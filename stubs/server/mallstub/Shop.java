// Stand-in for the mall's HTTP server (the real one can't be had): malls, ads, settings, shops, goods, search,
// news, messages and games.
package mallstub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Shop {
    private Shop() {}

    static void register(MallServer s) {
        final Db db = s.db;
        // ---- malls, ads, settings ----
        s.on("LOGIN", "GAC", r -> Rec.ok(db.mall(r.s("mid")).pick("uid", "name", "logo", "address")));
        s.on("LOGIN", "TOPAD", r -> listOrNone(db.mall(r.s("mid")).recs("topads")));
        s.on("LOGIN", "AD", r -> listOrNone(db.mall(r.s("mid")).recs("splash")));
        s.on("LOGIN", "SACT", r -> {
            Rec st = db.store(r.s("uid"));
            Rec ev = st == null ? new Rec() : st.rec("event");
            return ev.s("picture").isEmpty() ? Rec.code(1001) : Rec.ok(ev.pick("id", "picture"));
        });
        s.on("LOGIN", "NEWSHOPIC", r -> Rec.ok(db.mall(r.s("mid")).rec("brandpic")));
        s.on("MALL", "LOGO", r -> Rec.ok(Rec.of("pic", db.mall(r.s("mid")).s("logo"))));
        s.on("MALL", "MALLSERVICE", r -> Rec.ok(db.mall(r.s("mid")).rec("service")));
        s.on("MALL", "LOCATION", r -> {
            String q = r.s("string").toLowerCase(Locale.ROOT);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec m : db.t("malls"))
                if (q.isEmpty() || m.s("name").toLowerCase(Locale.ROOT).contains(q) || m.s("address").toLowerCase(Locale.ROOT).contains(q)
                        || q.contains(db.settings().s("area").toLowerCase(Locale.ROOT)))
                    out.add(m.pick("uid", "name"));
            if (out.isEmpty()) return Rec.code(1001);
            return Rec.ok(out).p("uid", out.get(0).s("uid")).p("name", db.settings().s("area"));
        });
        s.on("MALL", "NEWLOCATION", r -> {
            if (!"1".equals(db.settings().s("union"))) return Rec.code(1001);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec m : db.t("malls")) out.add(m.pick("uid", "name"));
            return Rec.ok(out).p("uid", r.s("mid")).p("name", db.mall(r.s("mid")).s("name"));
        });
        s.on("L6", "WX", r -> {
            Rec m = db.mall(r.s("mid"));
            return Rec.code("1".equals(m.s("wxpay")) ? 1000 : 1001, m.rec("wx"));
        });
        s.on("MALL", "ACTIVITY", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec e : Db.where(db.t("events"), "mid", r.s("mid"))) {
                List<Rec> good = new ArrayList<Rec>();
                for (Object gid : e.list("goods")) {
                    Rec g = db.goods(gid.toString());
                    if (g != null && good.size() < 3) good.add(Rec.of("picture", db.pic(g), "id", g.s("id")));
                }
                out.add(e.pick("id", "title", "addtime", "pic").p("good", good));
            }
            return listOrNone(out);
        });
        // event detail (MallEventActivity): the mall's events list posts to MALL, a store's event banner to LOGIN
        MallServer.Handler actInfo = r -> {
            Rec e = Db.find(db.t("events"), "id", r.s("id"));
            if (e == null) return Rec.code(1001);
            List<Rec> good = new ArrayList<Rec>();
            for (Object gid : e.list("goods")) if (db.goods(gid.toString()) != null) good.add(item(db, db.goods(gid.toString())));
            return Rec.ok(e.pick("id", "title", "addtime", "pic", "content").p("good", good));
        };
        s.on("MALL", "ACTINFO", actInfo);
        s.on("LOGIN", "ACTINFO", actInfo);
        s.on("L26", "JUMP", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec x : Db.where(db.t("services"), "mid", r.s("mid")))
                out.add(x.pick("id", "icon", "name", "content", "a_name", "apk_name", "url"));
            return listOrNone(out);
        });
        s.on("FUNC", "FUNCTION", r -> Rec.ok(db.mall(r.s("mid")).s("functions")));
        s.on("LOGIN", "ABOUT", r -> Rec.ok(db.mall(r.s("mid")).list("about")));

        // ---- categories, shops, goods ----
        // category tab (FragmentCategory): first-level categories, then one's second level under a billboard picture
        s.on("LOGIN", "MTYPE", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec c : Db.where(db.t("categories"), "level", "1")) out.add(c.pick("id", "name", "img"));
            return listOrNone(out);
        });
        s.on("LOGIN", "MTYPETWO", r -> {
            Rec one = Db.find(db.t("categories"), "id", r.s("id"));
            if (one == null) return Rec.code(1001);
            List<Rec> two = new ArrayList<Rec>();
            for (Rec c : Db.where(db.t("categories"), "parent", one.s("id"))) two.add(c.pick("id", "name", "img"));
            return Rec.ok(one.pick("id", "name").p("pic", one.s("img")).p("list", two));
        });
        // home feed (FragmentHomeShopChild): the mall's newest goods with their shop name and sales
        s.on("LOGIN", "LATEST", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : newest(db.goodsInMall(r.s("mid"))))
                out.add(item(db, g).p("appname", db.store(g.s("uid")).s("app_name")).p("samount", g.s("samount")));
            return Db.pageAfter(out, "id", r.key("id"), Db.PAGE);
        });
        s.on("LOGIN", "MTGOOD", r -> {
            String id = r.s("id"), field = "2".equals(r.s("level")) ? "cat2" : "cat1", wd = r.s("wd");
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : db.goodsInMall(r.s("mid")))
                if ((id.isEmpty() || id.equals("0") || g.s(field).equals(id)) && matches(g, wd)) out.add(item(db, g));
            return Db.pageAfter(out, "id", r.key("gid"), Db.PAGE);
        });
        s.on("MALL", "GLIST", r -> {
            List<Rec> gs = storeGoods(db, r.s("uid"));
            String type = r.s("type");
            if (type.equals("2")) gs = newest(gs);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : gs) if (!type.equals("1") || g.d("dprice") > 0) out.add(item(db, g));
            return Db.pageAfter(out, "id", r.key("id"), Db.PAGE);
        });
        s.on("LOGIN", "NEWGOOD", r -> Db.pageAfter(items(db, newest(storeGoods(db, r.s("uid")))), "id", r.key("id"), Db.PAGE));
        s.on("LOGIN", "TYPEGOOD", r -> Db.pageAfter(items(db, Db.where(storeGoods(db, r.s("uid")), "scat", r.s("id"))), "id", r.key("gid"), Db.PAGE));
        s.on("MALL", "HUNTGOOD", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : db.goodsInMall(r.s("mid"))) if (matches(g, r.s("keyword"))) out.add(item(db, g));
            return Db.pageAfter(out, "id", r.key("id"), Db.PAGE);
        });
        s.on("MALL", "SERCHUID", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : storeGoods(db, r.s("uid"))) if (matches(g, r.s("wd"))) out.add(item(db, g));
            return listOrNone(out);
        });
        s.on("MALL", "SHOP", r -> {
            String q = r.s("name").toLowerCase(Locale.ROOT);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec st : Db.where(db.t("stores"), "mid", r.s("mid")))
                if (st.s("app_name").toLowerCase(Locale.ROOT).contains(q)) out.add(shopItem(db, st));
            return listOrNone(out);
        });
        MallServer.Handler shopList = r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec st : Db.where(db.t("stores"), "mid", r.s("mid")))
                if ("1".equals(st.s("brandshop")) || !"0".equals(r.s("type"))) out.add(shopItem(db, st));
            return Db.pageAfter(out, "uid", r.key("uid"), 12);
        };
        s.on("MALL", "SHOPLIST", shopList);
        s.on("LOGIN", "SHOPLIST", shopList);
        s.on("LOGIN", "STOREINFO", r -> {
            Rec st = db.store(r.s("uid"));
            if (st == null) return Rec.code(1001);
            List<Rec> gs = storeGoods(db, st.s("uid"));
            int discount = 0, newIn = gs.size();
            for (Rec g : gs) if (g.d("dprice") > 0) discount++;
            Rec u = db.user(r);
            boolean followed = u != null && findFav(db, u, "2", st.s("uid"), null) != null;
            return Rec.ok(st.pick("uid", "brand", "pic", "app_name", "info", "address", "phone")
                    .p("fans", String.valueOf(fans(db, st))).p("goods", String.valueOf(gs.size()))
                    .p("newIn", String.valueOf(newIn)).p("discount", String.valueOf(discount))
                    .p("news", String.valueOf(st.list("news").size())).p("collect", followed ? "Y" : "N"));
        });
        s.on("LOGIN", "WEEK", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : storeGoods(db, r.s("uid"))) if ("1".equals(g.s("recommend")) && out.size() < 3) out.add(item(db, g));
            return listOrNone(out);
        });
        s.on("LOGIN", "STORETYPE", r -> {
            Rec st = db.store(r.s("uid"));
            return st == null ? Rec.code(1001) : listOrNone(st.recs("cats"));
        });
        s.on("MALL", "GINFO", r -> ginfo(db, r));
        s.on("MALL", "BUSINESS", r -> {
            Rec st = db.store(r.s("uid"));
            if (st == null) return Rec.code(1001, new ArrayList<Object>());
            return Rec.code(isOpen(st) ? 1000 : 1001, st.recs("hours"));
        });
        s.on("LOGIN", "SHOPINMALL", r -> {
            Rec st = db.store(r.s("sid"));
            return st != null && st.s("mid").equals(r.s("mid")) ? Rec.ok() : Rec.code(1001);
        });
        s.on("LOGIN", "BUYEARLY", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : db.goodsInMall(r.s("mid"))) {
                if (g.s("snap_secs").isEmpty()) continue;
                long left = Math.max(0, (db.t0 + (long) (g.d("snap_secs") * 1000) - System.currentTimeMillis()) / 1000);
                out.add(Rec.of("gid", g.s("id"), "id", g.s("id"), "uid", g.s("uid"), "name", g.s("name"), "price", g.s("price"),
                        "dprice", g.s("dprice"), "store_name", db.store(g.s("uid")).s("app_name"), "picture", db.pic(g),
                        "time", Json.raw(left)));
            }
            return Db.pageAfter(out, "gid", r.key("gid"), Db.PAGE);
        });
        s.on("VIP", "VIPGLIST", r -> {
            Rec u = db.user(r);
            boolean vip = u != null && u.d("vip_level") > 0;
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : sorted(filter(db.goodsInMall(r.s("mid")), "vip", r.s("kw")), r.i("type")))
                out.add(Rec.of("id", g.s("id"), "uid", g.s("uid"), "name", g.s("name"),
                        "price", vip ? g.s("vipprice") : unit(g), "goods_img", db.pic(g)));
            return pageNo(out, r.i("p"));
        });
        s.on("JIFEN", "QMJIFENGLIST", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : sorted(filter(db.goodsInMall(r.s("mid")), "jf", r.s("kw")), r.i("type"))) {
                Rec st = db.store(g.s("uid"));
                out.add(Rec.of("gid", g.s("id"), "uid", g.s("uid"), "name", g.s("name"), "price", unit(g), "goods_img", db.pic(g),
                        "qmjifen", g.s("qmjifen"), "app_name", st.s("app_name"), "pic", st.s("pic")));
            }
            return pageNo(out, r.i("p"));
        });
        s.on("FENQI", "FENQIGLIST", r -> {
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : sorted(filter(db.goodsInMall(r.s("mid")), "fenqi", r.s("kw")), r.i("type")))
                out.add(Rec.of("id", g.s("id"), "uid", g.s("uid"), "name", g.s("name"), "price", unit(g), "goods_img", db.pic(g)));
            return pageNo(out, r.i("p"));
        });

        // ---- news ----
        s.on("L25", "NEWTYPE", r -> {
            if ("0".equals(db.mall(r.s("mid")).s("news_native"))) return Rec.code(1002);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec t : Db.where(db.t("newstypes"), "mid", r.s("mid"))) out.add(t.pick("tid", "tname"));
            return listOrNone(out);
        });
        s.on("L25", "NEWLIST", r -> {
            boolean search = r.p.containsKey("keyword") && !r.p.containsKey("tid");
            String kw = r.s("keyword").toLowerCase(Locale.ROOT);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec n : newsOfMall(db, r.s("mid")))
                if (search ? n.s("title").toLowerCase(Locale.ROOT).contains(kw) : n.s("tid").equals(r.s("tid")))
                    out.add(n.pick("id", "title", "addtime", "img", "add_type"));
            Collections.reverse(out);
            return pageNo(out, search ? r.i("p") + 1 : r.i("p"));
        });
        s.on("L25", "NEWINFO", r -> {
            Rec n = Db.find(db.t("news"), "id", r.s("id"));
            if (n == null) return Rec.code(1001);
            List<Rec> rel = new ArrayList<Rec>();
            for (Rec o : Db.where(db.t("news"), "tid", n.s("tid")))
                if (!o.s("id").equals(n.s("id")) && rel.size() < 3) rel.add(o.pick("id", "title", "add_type"));
            Rec u = db.user(r);
            boolean liked = u != null && liked(db, u, n.s("id"));
            return Rec.ok(Rec.of("content", n.s("content"), "tuijian", rel,
                    "sharelink", "http://www.mall.example/news/" + n.s("id") + ".html", "sharepicture", n.s("img"),
                    "sharetitle", n.s("title"), "zan", liked ? "0" : "1", "zannum", String.valueOf(likes(db, n.s("id")))));
        });
        s.on("L25", "ZAN", r -> {
            Rec u = db.user(r);
            if (u == null || Db.find(db.t("news"), "id", r.s("id")) == null) return Rec.code(1001);
            if (!liked(db, u, r.s("id"))) db.t("likes").add(Rec.of("cid", u.s("cid"), "id", r.s("id")));
            return Rec.ok();
        });

        // ---- messages ----
        s.on("LOGIN", "MLIST", r -> {
            List<Rec> all = new ArrayList<Rec>();
            for (Rec n : Db.where(db.t("notices"), "mid", r.s("mid"))) all.add(n.pick("id", "content", "addtime"));
            Collections.reverse(all);
            Rec u = db.user(r);
            List<Rec> my = new ArrayList<Rec>();
            if (u != null)
                for (Rec q : db.t("questions"))
                    if (q.s("cid").equals(u.s("cid")) && q.s("mid").equals(r.s("mid")) && q.s("fid").isEmpty())
                        my.add(0, q.pick("id", "content", "addtime", "an_content", "an_time"));
            if (all.isEmpty() && my.isEmpty()) return Rec.code(1001);
            Rec out = Rec.code(1000).p("all", all);
            if (u != null) out.p("mine", my.isEmpty() ? "1001" : "1000").p("my", my);
            return out;
        });
        s.on("LOGIN", "STORENEWS", r -> {
            Rec st = db.store(r.s("uid"));
            return st == null ? Rec.code(1001) : listOrNone(st.recs("news"));
        });
        s.on("LOGIN", "UASK", r -> {
            Rec u = db.user(r);
            if (u == null || !r.has("ask")) return Rec.code(1001);
            String fid = r.s("fid");
            if (!fid.isEmpty()) {
                Rec root = Db.find(db.t("questions"), "id", fid);
                if (root == null || !root.s("cid").equals(u.s("cid"))) return Rec.code(1001);
            }
            db.t("questions").add(Rec.of("id", db.nextId("questions"), "cid", u.s("cid"), "mid", r.s("mid"), "fid", fid,
                    "content", r.s("ask"), "addtime", Db.now(), "an_content", "", "an_time", ""));
            return Rec.ok();
        });
        s.on("LOGIN", "MESS", r -> {
            Rec u = db.user(r);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec q : db.t("questions"))
                if (u != null && q.s("cid").equals(u.s("cid")) && (q.s("id").equals(r.s("id")) || q.s("fid").equals(r.s("id"))))
                    out.add(0, q.pick("content", "addtime", "an_content", "an_time"));
            return listOrNone(out);
        });

        // ---- games ----
        s.on("L27", "GAMELIST", r -> {
            String url = db.settings().s("gameurl");
            if (!url.isEmpty()) return Rec.code(1003, url);
            List<Rec> out = new ArrayList<Rec>();
            for (Rec g : db.t("games")) out.add(g.pick("id", "name", "img"));
            return Db.pageAfter(out, "id", r.key("id"), Db.PAGE);
        });
        s.on("L27", "GAMEROUND", r -> {
            long now = System.currentTimeMillis() / 1000, base = db.t0 / 1000;
            String type = r.s("type");
            List<Rec> out = new ArrayList<Rec>();
            for (Rec x : Db.where(db.t("rounds"), "gameid", r.s("id"))) {
                long st = base + (long) (x.d("start_h") * 3600), en = base + (long) (x.d("end_h") * 3600);
                String state = now < st ? "2" : now < en ? "1" : "3";
                if (!state.equals(type.isEmpty() ? "1" : type)) continue;
                long left = state.equals("2") ? st - now : state.equals("1") ? en - now : 0;
                out.add(Rec.of("rid", x.s("rid"), "id", x.s("id"), "stime", time(st), "etime", time(en),
                        "time", String.valueOf(left), "link", x.s("link")));
            }
            return pageNoOrEnd(out, pageOf(r));
        });
        s.on("L27", "GAMESCORE", r -> {
            List<Rec> sc = Db.where(db.t("scores"), "rid", r.s("rid"));
            Collections.sort(sc, new Comparator<Rec>() {
                public int compare(Rec a, Rec b) { return Double.compare(b.d("score"), a.d("score")); }
            });
            List<Rec> out = new ArrayList<Rec>();
            for (Rec x : sc) {
                Rec u = db.userByCid(x.s("cid"));
                out.add(Rec.of("sid", x.s("sid"), "logo", u == null ? "" : u.s("logo"), "phone", u == null ? "" : Db.mask(u.s("phone")),
                        "score", x.s("score"), "jifen", x.s("jifen")));
            }
            return pageNoOrEnd(out, pageOf(r));
        });
    }

    // ---------------- helpers ----------------

    static Rec listOrNone(List<?> l) { return l.isEmpty() ? Rec.code(1001) : Rec.ok(l); }

    /** p-paged lists of QMain screens: 1001 when there is nothing at all, `[]` past the end (api.md for these screens). */
    static Rec pageNo(List<Rec> l, int p) {
        if (l.isEmpty()) return Rec.code(1001);
        return Rec.ok(Db.pageNo(l, Math.max(1, p), Db.PAGE));
    }

    /** p-paged lists that merge pages by key: 1001 for an empty page. */
    static Rec pageNoOrEnd(List<Rec> l, int p) {
        List<Rec> page = Db.pageNo(l, Math.max(1, p), Db.PAGE);
        return page.isEmpty() ? Rec.code(1001) : Rec.ok(page);
    }

    private static int pageOf(Req r) { return r.has("p") ? r.i("p") : 1; }

    static String time(long epochSec) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(epochSec * 1000));
    }

    /** GoodsItem (list rows). */
    static Rec item(Db db, Rec g) {
        return Rec.of("id", g.s("id"), "uid", g.s("uid"), "name", g.s("name"), "price", g.s("price"), "dprice", g.s("dprice"),
                "length", "", "picture", db.pic(g));
    }

    static List<Rec> items(Db db, List<Rec> gs) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec g : gs) out.add(item(db, g));
        return out;
    }

    /** ShopItem (shop rows). */
    static Rec shopItem(Db db, Rec st) {
        List<Rec> three = new ArrayList<Rec>();
        for (Rec g : storeGoods(db, st.s("uid")))
            if (three.size() < 3) three.add(Rec.of("picture", db.pic(g), "id", g.s("id"), "gid", g.s("id")));
        return Rec.of("uid", st.s("uid"), "id", st.s("uid"), "app_name", st.s("app_name"), "pic", st.s("pic"),
                "discount", st.s("discount"), "threegood", three);
    }

    static List<Rec> storeGoods(Db db, String uid) { return Db.where(db.t("goods"), "uid", uid); }

    static List<Rec> newest(List<Rec> gs) {
        List<Rec> l = new ArrayList<Rec>(gs);
        Collections.sort(l, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) { return b.s("addtime").compareTo(a.s("addtime")); }
        });
        return l;
    }

    static boolean matches(Rec g, String kw) {
        String k = kw.trim().toLowerCase(Locale.ROOT);
        return k.isEmpty() || g.s("name").toLowerCase(Locale.ROOT).contains(k) || g.s("description").toLowerCase(Locale.ROOT).contains(k);
    }

    private static List<Rec> filter(List<Rec> gs, String flag, String kw) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec g : gs) if ("1".equals(g.s(flag)) && matches(g, kw)) out.add(g);
        return out;
    }

    /** type: 2 price ascending, 3 price descending, 4 sales; anything else keeps the seed order. */
    private static List<Rec> sorted(List<Rec> gs, final int type) {
        if (type >= 2 && type <= 4)
            Collections.sort(gs, new Comparator<Rec>() {
                public int compare(Rec a, Rec b) {
                    if (type == 4) return Double.compare(b.d("samount"), a.d("samount"));
                    int c = Double.compare(Json.num(unit(a)), Json.num(unit(b)));
                    return type == 2 ? c : -c;
                }
            });
        return gs;
    }

    /** The price a buyer pays for one unit (discount price when set). */
    static String unit(Rec g) { return g.d("dprice") > 0 ? g.s("dprice") : g.s("price"); }

    static Rec pro(Rec g, String pid) { return pid == null || pid.isEmpty() ? null : Db.find(g.recs("pro"), "id", pid); }

    private static Object ginfo(Db db, Req r) {
        Rec g = db.goods(r.s("gid"));
        if (g == null) return Rec.code(1001);
        Rec st = db.store(g.s("uid"));
        Rec pro = pro(g, r.s("pid"));
        if (pro == null && !g.recs("pro").isEmpty()) pro = g.recs("pro").get(0);
        String price = g.s("price"), dprice = g.s("dprice"), amount = g.s("amount");
        if (pro != null) {
            if (!pro.s("price").isEmpty()) { price = pro.s("price"); dprice = "0"; }
            amount = pro.s("inventory");
        }
        if (r.has("vip_level")) {
            Rec u = db.user(r);
            if (u != null && u.d("vip_level") > 0 && "1".equals(g.s("vip"))) dprice = g.s("vipprice");
        }
        Rec res = Rec.of("id", g.s("id"), "uid", g.s("uid"), "name", g.s("name"), "description", g.s("description"),
                "price", price, "dprice", dprice, "amount", amount, "samount", g.s("samount"), "warrant", g.s("warrant"),
                "picture", g.list("pictures"), "shop_picture", st.s("pic"), "shop_name", st.s("app_name"),
                "shop_phone", st.s("phone"), "address", st.s("address"), "qmjifen", g.s("qmjifen"), "njifen", g.s("njifen"),
                "kd", st.s("kd"));
        long left = 0;
        if ("Y".equals(g.s("hd")))
            left = Math.max(0, (db.t0 + (long) (g.d("hd_secs") * 1000) - System.currentTimeMillis()) / 1000);
        // seconds with a fraction: the installment details cut the value at its dot
        res.p("hd", left > 0 ? "Y" : "N").p("lefttime", left + ".0");
        List<Rec> pros = new ArrayList<Rec>();
        for (Rec p : g.recs("pro")) {
            Rec c = p.pick("id", "value", "img", "price", "inventory");
            if (c.s("price").isEmpty()) c.put("price", unit(g));
            pros.add(c);
        }
        // no attributes: "" (the goods screens take an empty string, not an empty list, for "none")
        res.p("pro", pros.isEmpty() ? (Object) "" : pros).p("proM", pro == null ? Rec.of("id", "", "value", "") : pro.pick("id", "value"));
        return Rec.ok(res);
    }

    /** Open now: no hours = 24h; otherwise now (seconds since local midnight) inside one [start, end) range. */
    static boolean isOpen(Rec st) {
        List<Rec> hours = st.recs("hours");
        if (hours.isEmpty()) return true;
        Calendar c = Calendar.getInstance();
        int sec = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        for (Rec h : hours) if (sec >= h.d("start") && sec < h.d("end")) return true;
        return false;
    }

    static int fans(Db db, Rec st) {
        int n = st.i("fans");
        for (Rec f : db.t("favs")) if (f.s("type").equals("2") && f.s("oid").equals(st.s("uid"))) n++;
        return n;
    }

    static Rec findFav(Db db, Rec u, String type, String oid, String pid) {
        for (Rec f : db.t("favs"))
            if (f.s("cid").equals(u.s("cid")) && f.s("type").equals(type) && f.s("oid").equals(oid) && (pid == null || f.s("pid").equals(pid)))
                return f;
        return null;
    }

    private static List<Rec> newsOfMall(Db db, String mid) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec n : db.t("news")) {
            Rec t = Db.find(db.t("newstypes"), "tid", n.s("tid"));
            if (t != null && t.s("mid").equals(mid)) out.add(n);
        }
        return out;
    }

    private static boolean liked(Db db, Rec u, String id) {
        for (Rec l : db.t("likes")) if (l.s("cid").equals(u.s("cid")) && l.s("id").equals(id)) return true;
        return false;
    }

    private static int likes(Db db, String id) { return Db.where(db.t("likes"), "id", id).size(); }
}
