// Stand-in for the mall's HTTP server (the real one can't be had): users, login, registration, SMS codes, passwords.
package mallstub;

final class Accounts {
    private Accounts() {}

    static void register(MallServer s) {
        final Db db = s.db;
        for (String name : new String[] {"ULOGIN", "QMSGLOGIN", "NEWLOGIN"}) s.on("MALL", name, r -> login(db, r));
        s.on("MALL", "SENDCODE", r -> "1".equals(db.mall(r.s("uid")).s("sms")) ? Rec.ok() : Rec.code(1001));
        s.on("MALL", "MSGCODE", r -> msgCode(db, r));
        s.on("MALL", "NEWREG", r -> register(db, r, true));
        s.on("MALL", "UREG", r -> register(db, r, false));
        s.on("MALL", "FORGETPWD", r -> forget(db, r));
        s.on("LOGIN", "UPU", r -> changePwd(db, r));
        s.on("LOGIN", "QMJF", r -> {
            Rec u = db.userByCid(r.s("cid"));
            return u == null ? Rec.code(1001) : Rec.ok(Rec.of("qmjifen", u.s("qmjifen")));
        });
        s.on("ONEYUAN", "MONEY", r -> {
            Rec u = db.user(r);
            if (u == null) return Rec.code(1001);
            return Rec.ok(Rec.of("paytype", db.mall(r.s("mid")).s("rechargepay"), "total", money(u.d("gold"))));
        });
        s.on("LOGIN", "UPDATE", r -> {
            Rec v = db.settings().rec("update");
            return r.d("version") < v.d("version") ? Rec.ok(v.pick("version", "url", "content")) : Rec.code(1001);
        });
        s.on("LOGIN", "USELOG", r -> Rec.ok());
        // new avatar (ShearPicturesActivity)
        s.on("L22", "UPLOGO", r -> {
            Rec u = db.user(r);
            if (u == null || !r.has("logo")) return Rec.code(1001);
            u.put("logo", r.s("logo"));
            return Rec.ok();
        });
    }

    static String money(double v) { return String.format(java.util.Locale.ROOT, "%.2f", v); }

    static boolean validPhone(String p) { return p.matches("1\\d{10}"); }

    /** The app sends MD5 hex of the password; plain text is accepted too (handy for curl). */
    static boolean pwdMatches(Rec u, String pwd) {
        String stored = u.s("pwd");
        return pwd.length() > 0 && (stored.equalsIgnoreCase(pwd) || stored.equals(Db.md5(pwd)));
    }

    static String normPwd(String pwd) { return pwd.matches("[0-9a-fA-F]{32}") ? pwd.toLowerCase() : Db.md5(pwd); }

    private static Object login(Db db, Req r) {
        Rec u = db.usersByPhone.get(r.s("phone"));
        if (u == null || !pwdMatches(u, r.s("pwd"))) return Rec.code(1001);
        String token = db.token();
        u.put("token", token);
        db.usersByToken.put(token, u);
        return Rec.ok(view(u));
    }

    /** The login result (USER_MAP): every value a string. */
    static Rec view(Rec u) {
        return u.pick("token", "cid", "phone", "name", "logo", "vip_level", "qmjifen", "mid");
    }

    private static Object msgCode(Db db, Req r) {
        String phone = r.s("phone");
        if (!validPhone(phone)) return Rec.code(1001);
        boolean exists = db.usersByPhone.containsKey(phone);
        String type = r.s("type");
        if (type.equals("1") && exists) return Rec.code(1055);
        if (type.equals("4") && !exists) return Rec.code(1055);
        String code = db.digits(6);
        db.sms.put(phone, code);
        System.out.println("[sms] code for " + phone + ": " + code);
        return Rec.ok();
    }

    private static boolean codeOk(Db db, String phone, String code) {
        String want = db.sms.get(phone);
        return want != null && want.equals(code);
    }

    private static Object register(Db db, Req r, boolean checkCode) {
        String phone = r.s("phone");
        if (db.usersByPhone.containsKey(phone)) return Rec.code(1002);
        if (!validPhone(phone) || !r.has("pwd")) return Rec.code(1003);
        if (checkCode && !codeOk(db, phone, r.s("code"))) return Rec.code(1054);
        db.sms.remove(phone);
        Rec u = Rec.of("cid", db.nextId("users"), "phone", phone, "pwd", normPwd(r.s("pwd")),
                "name", phone.substring(0, 3) + "****" + phone.substring(7), "logo", "http://img.mall.example/user/default.png",
                "vip_level", "0", "qmjifen", "0", "gold", "0", "beans", "0", "mid", r.s("mid"),
                "fqstatus", "1007", "fqtotle", "0", "fqrepay", "0");
        u.put("id", u.s("cid"));
        db.t("users").add(u);
        db.usersByPhone.put(phone, u);
        return Rec.ok();
    }

    private static Object forget(Db db, Req r) {
        Rec u = db.usersByPhone.get(r.s("phone"));
        if (u == null || !r.has("npwd")) return Rec.code(1001);
        if (!codeOk(db, r.s("phone"), r.s("code"))) return Rec.code(1054);
        db.sms.remove(r.s("phone"));
        u.put("pwd", normPwd(r.s("npwd")));
        return Rec.ok();
    }

    private static Object changePwd(Db db, Req r) {
        Rec u = db.user(r);
        if (u == null || !pwdMatches(u, r.s("opwd")) || !r.has("npwd")) return Rec.code(1001);
        u.put("pwd", normPwd(r.s("npwd")));
        return Rec.ok();
    }
}
