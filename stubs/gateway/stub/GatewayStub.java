// Stand-in for the payment gateway, used by the tests and the start example: one JSON POST URL,
// "OpName" picks the operation, every reply carries "ErrMsg" (empty on success). Data: gateway-data.json.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayStub {

    private static final String PATH = "/tpv3r01/pp.aspx";
    private static final List<String> SESSION_OPS = Arrays.asList("QueryCSBalance", "GetProdListAllEx", "DoGetTxnInfo",
            "CheckProductBarcodeOrQR", "DoSale", "DoCommitSale", "WSC_GetReport", "GetFavBill", "AddFavBill", "UpdFavBill", "DelFavBill");
    private static final Map<String, String> STATUS_TEXT = new HashMap<>();
    static {
        STATUS_TEXT.put("101", "Sale Closed");
        STATUS_TEXT.put("102", "Sale Pending");
        STATUS_TEXT.put("103", "Sale Rejected");
    }
    private static final List<String> REPORT_TYPES = Arrays.asList("DAILYSALESUMMARY", "DAILYSALESUMMARYEX1",
            "DAILYPRODSALESUMMARY", "DAILYPRODSALESUMMARYEX1", "RMSTXNDETAIL", "RMSTXNDETAILEX", "RMSTXNCOMMISSION",
            "DAILYADDONSUMMARY", "DAILYADDONDETAIL");
    private static final String[] FAV_FIELDS = {"FavTxnID", "FavNickName", "FavProdName", "FavProdCode", "FavProdSubCode",
            "FavBeneAcctNo", "FavBeneAmt"};
    private static final String[] ADDON_FIELDS = {"DateCreated", "NSTxnID", "BankCode", "BankAcctNo", "TxnInfo", "StatName",
            "Notes", "UpdateNotes", "Amt", "OutletName", "TxnTypeName"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;
    private final Map<String, JSONObject> users = new HashMap<>();      // UserName -> user
    private final Map<String, BigDecimal> balances = new HashMap<>();   // MID -> balance
    private final Map<String, String> sessions = new HashMap<>();       // SessionID -> UserName
    private final List<JSONObject> sales = new ArrayList<>();
    private final List<JSONObject> favourites = new ArrayList<>();
    private final List<JSONObject> addOns = new ArrayList<>();
    private final Random random = new Random();
    private long nextTxnID = 100000001L;
    private int nextFavID = 1001;

    private GatewayStub() throws IOException {
        try (InputStream in = GatewayStub.class.getResourceAsStream("gateway-data.json")) {
            data = new JSONObject(new String(read(in), StandardCharsets.UTF_8));
            JSONArray u = data.getJSONArray("Users");
            for (int i = 0; i < u.length(); i++) {
                users.put(u.getJSONObject(i).getString("UserName"), u.getJSONObject(i));
                balances.put(u.getJSONObject(i).getString("MID"), new BigDecimal(u.getJSONObject(i).getString("Balance")));
            }
            JSONArray f = data.getJSONArray("Favourites");
            for (int i = 0; i < f.length(); i++) {
                favourites.add(f.getJSONObject(i));
            }
            JSONArray a = data.getJSONArray("AddOns");
            for (int i = 0; i < a.length(); i++) {
                JSONObject addOn = a.getJSONObject(i);
                addOn.put("DateCreated", seedDate(addOn));
                addOns.add(addOn);
            }
            JSONArray s = data.getJSONArray("Sales");
            for (int i = 0; i < s.length(); i++) {
                JSONObject seed = s.getJSONObject(i);
                record(users.get(seed.getString("UserName")), product(seed.getString("ProdCode"), seed.getString("ProdSubCode")),
                        seed.getString("RefID"), seed.getString("PhoneNo"), new BigDecimal(seed.getString("Amt")),
                        seed.getString("PymtType"), seed.getString("Status"), seedDate(seed));
            }
        } catch (JSONException e) {
            throw new IOException("gateway-data.json: " + e.getMessage(), e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway-stub");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::serve);
        server.setExecutor(executor);
    }

    public static GatewayStub start() throws IOException {
        GatewayStub stub = new GatewayStub();
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public synchronized void setLatestVersion(String appId, String version) {
        try {
            data.getJSONObject("Versions").put(appId, version);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = handle(new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8))).toString();
        } catch (JSONException | RuntimeException e) {
            reply = "{\"ErrMsg\":" + JSONObject.quote("Bad request: " + e.getMessage()) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject handle(JSONObject req) throws JSONException {
        String op = req.optString("OpName");
        if (op.equals("CheckClientAppVersion")) return checkVersion(req);
        if (op.equals("WSC_Login")) return login(req);
        if (op.equals("WSC_Logout")) return logout(req);
        if (!SESSION_OPS.contains(op)) return error("Unknown OpName: " + op);

        JSONObject user = users.get(sessions.get(req.optString("SessionID")));
        if (user == null) return error("Session expired. PLS LOGOUT");
        String mid = user.getString("MID");
        switch (op) {
            case "QueryCSBalance":
                return ok().put("csBalance", money(balances.get(mid)));
            case "GetProdListAllEx":
                return ok().put("ProdInfo", data.getJSONArray("Products"));
            case "DoGetTxnInfo":
                JSONObject bill = data.getJSONObject("Bills").optJSONObject(req.optString("PhoneNo"));
                if (bill == null) return error("Account not found");
                return ok().put("RefID", req.optString("RefID")).put("Misc1", bill.getString("Holder")).put("Misc2", bill.getString("Owed"));
            case "CheckProductBarcodeOrQR":
                JSONObject code = data.getJSONObject("Barcodes").optJSONObject(req.optString("BarcodeOrQR"));
                if (code == null) return error("Barcode or QR code not recognised");
                if (!code.getString("ProdCode").equals(req.optString("ProdCode"))) {
                    return error("Barcode or QR code belongs to another product");
                }
                return ok().put("BillInfo", new JSONArray().put(new JSONObject().put("AccountNo", code.getString("AccountNo"))));
            case "DoSale":
                return sale(user, req);
            case "DoCommitSale":
                JSONObject pending = find(sales, mid, "TxnID", req.optString("TxnID"));
                if (pending == null) return error("Unknown transaction " + req.optString("TxnID"));
                pending.put("Status", "101").put("DateClosed", now());
                return saleReply(pending);
            case "WSC_GetReport":
                return report(mid, req);
            case "GetFavBill":
                JSONArray rows = new JSONArray();
                for (JSONObject f : favourites) {
                    if (f.getString("MID").equals(mid)) {
                        rows.put(new JSONObject(f, FAV_FIELDS));
                    }
                }
                return ok().put("FavInfo", rows);
            case "AddFavBill":
                favourites.add(new JSONObject().put("MID", mid).put("FavTxnID", "F" + nextFavID++)
                        .put("FavNickName", req.optString("NickName")).put("FavProdName", req.optString("ProdName"))
                        .put("FavProdCode", req.optString("ProdCode")).put("FavProdSubCode", req.optString("ProdSubCode"))
                        .put("FavBeneAcctNo", req.optString("AcctNumber")).put("FavBeneAmt", cents(req.optString("FavAmt"))));
                return ok();
            default: // UpdFavBill, DelFavBill
                JSONObject fav = find(favourites, mid, "FavTxnID", req.optString("FavTxnID"));
                if (fav == null) return error("Unknown favourite " + req.optString("FavTxnID"));
                if (op.equals("DelFavBill")) {
                    favourites.remove(fav);
                } else {
                    fav.put("FavNickName", req.optString("NickName")).put("FavBeneAmt", cents(req.optString("FavAmt")));
                }
                return ok();
        }
    }

    private JSONObject checkVersion(JSONObject req) throws JSONException {
        String latest = data.getJSONObject("Versions").optString(req.optString("AppID"));
        if (latest.isEmpty()) return error("Unknown application " + req.optString("AppID"));
        String[] have = req.optString("AppVersion").split("\\.");
        String[] want = latest.split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(have.length, want.length); i++) {
            cmp = Integer.compare(i < have.length ? Integer.parseInt(have[i]) : 0, i < want.length ? Integer.parseInt(want[i]) : 0);
        }
        return ok().put("HasUpdate", cmp < 0 ? "1" : "0");
    }

    private JSONObject login(JSONObject req) throws JSONException {
        JSONObject user = users.get(req.optString("UserName"));
        if (user == null || !user.getString("Password").equals(req.optString("Password"))) {
            return error("Invalid user name or password");
        }
        if (sessions.containsValue(user.getString("UserName"))) {
            return error("User is still signed in. PLS LOGOUT");
        }
        String sessionID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(sessionID, user.getString("UserName"));
        return ok().put("CurrencyCode", data.getString("CurrencyCode")).put("AuthKey", user.getString("AuthKey"))
                .put("UserDisplayName", user.getString("UserDisplayName")).put("MID", user.getString("MID"))
                .put("TID", user.getString("TID")).put("Channel", user.getString("Channel")).put("SessionID", sessionID)
                .put("JomPAYBillerCode", user.getString("JomPAYBillerCode")).put("JomPAYRef1", user.getString("JomPAYRef1"));
    }

    private JSONObject logout(JSONObject req) throws JSONException {
        if (sessions.remove(req.optString("SessionID")) != null || sessions.values().remove(req.optString("UserName"))) {
            return ok();
        }
        return error("No open session to log out");
    }

    private JSONObject sale(JSONObject user, JSONObject req) throws JSONException {
        JSONObject prod = product(req.optString("ProdCode"), req.optString("ProdSubCode"));
        if (prod == null) return error("Invalid product");
        BigDecimal cents;
        try {
            cents = new BigDecimal(req.optString("Amt"));
        } catch (NumberFormatException e) {
            cents = BigDecimal.ZERO;
        }
        if (cents.signum() <= 0 || cents.stripTrailingZeros().scale() > 0) return error("Invalid amount");
        BigDecimal amt = cents.movePointLeft(2);
        String mid = user.getString("MID");
        if (balances.get(mid).compareTo(amt) < 0) return error("Insufficient balance");
        balances.put(mid, balances.get(mid).subtract(amt));
        String account = req.optString("PhoneNo").isEmpty() ? req.optString("AcctNumber") : req.optString("PhoneNo");
        String status = req.optString("Misc1").isEmpty() ? "101" : "102";
        return saleReply(record(user, prod, req.optString("RefID"), account, amt, req.optString("PymtType"), status, now()));
    }

    private JSONObject record(JSONObject user, JSONObject prod, String refID, String account, BigDecimal amt,
                              String payType, String status, String when) throws JSONException {
        BigDecimal deno = new BigDecimal(prod.getString("DenoAmt"));
        BigDecimal rate = new BigDecimal(data.getJSONObject("CommissionRates").optString(prod.getString("ProdCode"), "0.00"));
        StringBuilder pin = new StringBuilder();
        if (prod.getString("CatType").equals("ENT") || prod.getString("CatType").equals("IENT")) {
            while (pin.length() < 16) pin.append(random.nextInt(10));
        }
        JSONObject sale = new JSONObject().put("TxnID", String.valueOf(nextTxnID++)).put("RefID", refID)
                .put("MID", user.getString("MID")).put("Originator", user.getString("UserName"))
                .put("ProdName", prod.getString("ProdDesc")).put("CatType", prod.getString("CatType"))
                .put("ProdCurrency", prod.getString("ProdCurrencyCode")).put("PhoneNo", account)
                .put("Amt", money(amt)).put("DenoAmt", money(deno.signum() == 0 ? amt : deno))
                .put("SvcCharge", prod.getString("CSFAmt")).put("Rate", money(rate))
                .put("Commission", money(amt.multiply(rate).movePointLeft(2))).put("PayType", payType)
                .put("PinInfo", pin.toString()).put("DateCreated", when)
                .put("DateClosed", status.equals("101") ? when : "").put("Status", status);
        sales.add(sale);
        return sale;
    }

    private JSONObject saleReply(JSONObject sale) throws JSONException {
        String message = "PRODUCT : " + sale.getString("ProdName")
                + "\nACCOUNT : " + sale.getString("PhoneNo")
                + "\nAMOUNT  : " + data.getString("CurrencyCode") + " " + sale.getString("Amt")
                + "\nTXN ID  : " + sale.getString("TxnID")
                + "\nDATE    : " + sale.getString("DateCreated")
                + (sale.getString("PinInfo").isEmpty() ? "" : "\nPIN     : " + sale.getString("PinInfo"));
        return ok().put("RefID", sale.getString("RefID")).put("TxnID", sale.getString("TxnID"))
                .put("csBalance", money(balances.get(sale.getString("MID"))))
                .put("PinInfo", sale.getString("PinInfo")).put("Message", message);
    }

    private JSONObject report(String mid, JSONObject req) throws JSONException {
        String type = req.optString("ReportType");
        String from = req.optString("StartDate");
        String to = req.optString("EndDate");
        boolean closedOnly = req.optString("TxnStatus").equals("101");
        if (!REPORT_TYPES.contains(type)) return error("Unknown ReportType " + type);
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        JSONArray rows = new JSONArray();

        if (type.equals("DAILYADDONSUMMARY") || type.equals("DAILYADDONDETAIL")) {
            for (JSONObject a : addOns) {
                String when = a.getString("DateCreated");
                if (!a.getString("MID").equals(mid) || when.compareTo(from) < 0 || when.compareTo(to) > 0) continue;
                if (type.equals("DAILYADDONDETAIL")) {
                    rows.put(new JSONObject(a, ADDON_FIELDS));
                } else {
                    JSONObject g = group(groups, day(when) + "|" + a.getString("StatName"),
                            "DateCreated", day(when), "StatName", a.getString("StatName"));
                    sum(g, "Cnt", BigDecimal.ONE);
                    sum(g, "Amt", new BigDecimal(a.getString("Amt")));
                }
            }
        } else {
            for (JSONObject s : sales) {
                String when = s.getString("DateCreated");
                if (!s.getString("MID").equals(mid) || when.compareTo(from) < 0 || when.compareTo(to) > 0
                        || (closedOnly && !s.getString("Status").equals("101"))) continue;
                BigDecimal amt = new BigDecimal(s.getString("Amt"));
                BigDecimal comm = new BigDecimal(s.getString("Commission"));
                JSONObject g;
                switch (type) {
                    case "DAILYSALESUMMARY":
                    case "DAILYSALESUMMARYEX1":
                        g = group(groups, day(when) + "|" + s.getString("Originator"),
                                "DateCreated", day(when), "Originator", s.getString("Originator"));
                        break;
                    case "DAILYPRODSALESUMMARY":
                    case "DAILYPRODSALESUMMARYEX1":
                        g = group(groups, day(when) + "|" + s.getString("ProdName") + "|" + s.getString("Originator"),
                                "DateCreated", day(when), "ProdName", s.getString("ProdName"), "Originator",
                                s.getString("Originator"), "ProdCurrency", s.getString("ProdCurrency"));
                        sum(g, "ChargePool", amt.subtract(comm));
                        break;
                    case "RMSTXNDETAIL":
                    case "RMSTXNDETAILEX":
                        rows.put(new JSONObject(s, new String[]{"ProdName", "PhoneNo", "DenoAmt", "Amt", "Commission",
                                "SvcCharge", "DateCreated", "DateClosed", "Originator", "ProdCurrency"})
                                .put("NSTxnID", s.getString("TxnID")).put("GSTCharge", "0.00")
                                .put("Status", STATUS_TEXT.get(s.getString("Status"))));
                        continue;
                    default: // RMSTXNCOMMISSION
                        g = group(groups, day(when) + "|" + s.getString("ProdName") + "|" + s.getString("PayType"),
                                "RepDate", day(when), "ProductName", s.getString("ProdName"), "PayType", s.getString("PayType"),
                                "Rate", s.getString("Rate"), "ProdCurrencyCode", s.getString("ProdCurrency"));
                        sum(g, "Qty", BigDecimal.ONE);
                        sum(g, "Amt", new BigDecimal(s.getString("DenoAmt")));
                        sum(g, "Comm", comm);
                        sum(g, "Sales", amt);
                        continue;
                }
                sum(g, "Cnt", BigDecimal.ONE);
                sum(g, "Sales", amt);
                sum(g, "Commission", comm);
            }
        }
        for (JSONObject g : groups.values()) {
            rows.put(g);
        }
        return ok().put("ReportData", rows);
    }

    private static JSONObject group(Map<String, JSONObject> groups, String key, String... fields) throws JSONException {
        JSONObject g = groups.get(key);
        if (g == null) {
            g = new JSONObject();
            for (int i = 0; i < fields.length; i += 2) {
                g.put(fields[i], fields[i + 1]);
            }
            groups.put(key, g);
        }
        return g;
    }

    private static void sum(JSONObject g, String field, BigDecimal value) throws JSONException {
        g.put(field, new BigDecimal(g.optString(field, "0")).add(value).toPlainString());
    }

    private JSONObject product(String prodCode, String prodSubCode) throws JSONException {
        JSONArray products = data.getJSONArray("Products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getString("ProdCode").equals(prodCode) && p.getString("ProdSubCode").equals(prodSubCode)) return p;
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> list, String mid, String idField, String id) throws JSONException {
        for (JSONObject o : list) {
            if (o.getString("MID").equals(mid) && o.getString(idField).equals(id)) return o;
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ErrMsg", "");
    }

    private static JSONObject error(String msg) throws JSONException {
        return new JSONObject().put("ErrMsg", msg);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String cents(String value) {
        return money(new BigDecimal(value.isEmpty() ? "0" : value).movePointLeft(2));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String day(String dateTime) {
        return dateTime.substring(0, 10);
    }

    private static String seedDate(JSONObject seed) throws JSONException {
        return LocalDate.now().minusDays(seed.getInt("DaysAgo")) + " " + seed.getString("Time");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
