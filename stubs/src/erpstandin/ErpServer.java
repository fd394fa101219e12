/*
 * Stand-in for the company's ERP server, which cannot be had here. It answers the app's API
 * (POST <any prefix>/index.php/api/PitonErpApiV1/<name>, body {"modecode":"100","inputs":{...}})
 * from state it keeps in memory, seeded from stubs/erp-seed.json: users, parties, banks, a cash
 * and a sales ledger, and products with their stock. Logins issue tokens that every other call
 * must carry; orders, cheques and receipts post vouchers that move ledger balances and stock, and
 * the reports are read back from those vouchers. Answers are {"errorcode":0,"values":...} or a
 * non-zero errorcode with a message.
 *
 * Run alone: ErpServer [port] [seed file]; it prints the URL to register in the app.
 */
package erpstandin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ErpServer {

    private static final String API = "/index.php/api/PitonErpApiV1/";

    /** A refusal: becomes a non-zero errorcode with this message. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    /** An account: a party, a bank, cash or sales. Its balance is the opening plus its vouchers. */
    static class Ledger {
        String kind;
        JsonObject seed;
        String code;
        String name;
        double opening;
    }

    /** One side of a voucher: a debit or a credit to one ledger. */
    static class Line {
        final Ledger ledger;
        final double debit;
        final double credit;

        Line(Ledger ledger, double debit, double credit) {
            this.ledger = ledger;
            this.debit = debit;
            this.credit = credit;
        }
    }

    static class Voucher {
        int number;
        String day;
        String narration;
        List<Line> lines = new ArrayList<>();
    }

    private final HttpServer http;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Ledger> ledgers = new LinkedHashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final List<Voucher> vouchers = new ArrayList<>();
    private final Ledger cash;
    private final Ledger sales;
    private int nextVoucher = 1001;

    private ErpServer(int port, String seedFile) throws IOException {
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("username").getAsString(), user.getAsJsonObject());
        }
        for (JsonElement party : seed.getAsJsonArray("parties")) {
            addLedger("PARTY", party.getAsJsonObject());
        }
        for (JsonElement bank : seed.getAsJsonArray("banks")) {
            addLedger("BANK", bank.getAsJsonObject());
        }
        cash = addLedger("CASH", seed.getAsJsonObject("cash"));
        sales = addLedger("SALES", seed.getAsJsonObject("sales"));
        for (JsonElement product : seed.getAsJsonArray("products")) {
            products.put(product.getAsJsonObject().get("PCode").getAsString(), product.getAsJsonObject().deepCopy());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a stand-in on 127.0.0.1; port 0 takes a free one. */
    public static ErpServer start(int port, String seedFile) throws IOException {
        return new ErpServer(port, seedFile);
    }

    public static void main(String[] args) throws IOException {
        ErpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/erp-seed.json");
        System.out.println("ERP stand-in serving; register this URL in the app: " + server.url());
    }

    /** The address to register in the app's server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private Ledger addLedger(String kind, JsonObject seed) {
        Ledger ledger = new Ledger();
        ledger.kind = kind;
        ledger.seed = seed;
        ledger.code = seed.get("LedCode").getAsString();
        ledger.name = seed.get("ledName").getAsString();
        ledger.opening = seed.get("Balance").getAsDouble();
        ledgers.put(ledger.code, ledger);
        return ledger;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        String path = exchange.getRequestURI().getPath();
        try {
            int at = path.indexOf(API);
            if (!"POST".equals(exchange.getRequestMethod()) || at < 0) {
                throw new Refused("Unknown call " + path);
            }
            JsonObject inputs;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                inputs = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("inputs");
            } catch (RuntimeException e) {
                throw new Refused("Request is not valid JSON");
            }
            if (inputs == null) {
                throw new Refused("No inputs");
            }
            JsonElement values;
            synchronized (this) {
                values = call(path.substring(at + API.length()), inputs);
            }
            answer.addProperty("errorcode", 0);
            answer.add("values", values);
        } catch (Refused e) {
            answer.addProperty("errorcode", 1);
            answer.addProperty("message", e.getMessage());
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement call(String name, JsonObject inputs) throws Refused {
        if (name.equals("userLogin")) {
            return login(inputs);
        }
        checkToken(inputs);
        switch (name) {
            case "getAllParties":
                return ledgerList("PARTY", "Address", "City", "PhoneNo", "VATNo");
            case "getAllBanks":
                return ledgerList("BANK");
            case "getStockList":
                return stockList();
            case "takeSalesOrder":
                return salesOrder(object(inputs, "Order"));
            case "chequeReceive":
                return chequeReceive(object(inputs, "chequeInfo"));
            case "makeReceipt":
                return receipt(object(inputs, "receiptInfo"));
            case "getLedgerReport": {
                JsonObject filter = object(inputs, "filter");
                return book(ledger(text(filter, "leadgerAccountId"), null), null, filter, "DATE", "Voucher");
            }
            case "getCashBook": {
                JsonObject filter = object(inputs, "filter");
                return book(cash, ledger(text(filter, "ledCode"), "PARTY"), filter, "VDate", "VNo");
            }
            case "getBankBooks": {
                JsonObject filter = object(inputs, "filter");
                return book(ledger(text(filter, "ledCode"), "BANK"), null, filter, "VDate", "VNo");
            }
            default:
                throw new Refused("Unknown call " + name);
        }
    }

    private JsonElement login(JsonObject inputs) throws Refused {
        JsonObject user = users.get(text(inputs, "username"));
        if (user == null || !user.get("password").getAsString().equals(text(inputs, "password"))) {
            throw new Refused("Invalid username or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("username").getAsString());
        JsonObject values = new JsonObject();
        values.add("UserId", user.get("UserId"));
        values.add("EmpId", user.get("EmpId"));
        values.add("usertype", user.get("usertype"));
        values.addProperty("accessTocken", token);
        return values;
    }

    private void checkToken(JsonObject inputs) throws Refused {
        JsonObject userinfo = inputs.getAsJsonObject("userinfo");
        String owner = userinfo == null ? null : tokens.get(text(userinfo, "accessTocken"));
        if (owner == null || !owner.equals(text(userinfo, "username"))) {
            throw new Refused("Invalid access token, please log in again");
        }
    }

    private JsonArray ledgerList(String kind, String... fields) {
        JsonArray list = new JsonArray();
        for (Ledger ledger : ledgers.values()) {
            if (ledger.kind.equals(kind)) {
                JsonObject row = new JsonObject();
                row.addProperty("LedCode", ledger.code);
                row.addProperty("ledName", ledger.name);
                row.add("HeadCode", ledger.seed.get("HeadCode"));
                row.addProperty("Balance", round(balance(ledger)));
                for (String field : fields) {
                    row.add(field, ledger.seed.get(field));
                }
                list.add(row);
            }
        }
        return list;
    }

    private JsonArray stockList() {
        JsonArray list = new JsonArray();
        for (JsonObject product : products.values()) {
            list.add(product.deepCopy());
        }
        return list;
    }

    /** The party is debited with each item's RateFC × Qty plus its VATAmt; stock falls by Qty × Cf. */
    private JsonElement salesOrder(JsonObject order) throws Refused {
        JsonObject master = object(order, "OrderMaster");
        Ledger party = ledger(text(master, "ledCode"), "PARTY");
        JsonArray items = order.getAsJsonArray("OrderItems");
        if (items == null || items.size() == 0) {
            throw new Refused("Order has no items");
        }
        double total = 0;
        Map<JsonObject, Double> stockOut = new LinkedHashMap<>();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject product = products.get(text(item, "Pcode"));
            if (product == null) {
                throw new Refused("Unknown product " + text(item, "Pcode"));
            }
            double qty = number(item, "Qty");
            total += number(item, "RateFC") * qty + number(item, "VATAmt");
            Double before = stockOut.get(product);
            stockOut.put(product, (before == null ? 0 : before) + qty * number(item, "Cf"));
        }
        for (Map.Entry<JsonObject, Double> out : stockOut.entrySet()) {
            double stock = round(out.getKey().get("Stock").getAsDouble() - out.getValue());
            out.getKey().addProperty("Stock", stock == Math.rint(stock) ? (Number) (long) stock : stock);
        }
        String narration = (text(master, "Remarks") + " " + text(master, "notes")).trim();
        Voucher voucher = post(day(text(master, "OrderDate")), narration.isEmpty() ? "Sales order" : narration,
                new Line(party, round(total), 0), new Line(sales, 0, round(total)));
        JsonObject values = new JsonObject();
        values.addProperty("orderNo", String.valueOf(voucher.number));
        return values;
    }

    /** The bank is debited and the party credited. */
    private JsonElement chequeReceive(JsonObject info) throws Refused {
        double amount = positive(info, "Amount");
        Ledger party = ledger(text(info, "partyLedCode"), "PARTY");
        Ledger bank = ledger(text(info, "BankLedCode"), "BANK");
        String narration = ("Cheque " + text(info, "ChequeNo") + " " + text(info, "Remarks")).trim();
        Voucher voucher = post(day(text(info, "ChequeDate")), narration,
                new Line(bank, amount, 0), new Line(party, 0, amount));
        JsonObject checkInfo = new JsonObject();
        checkInfo.addProperty("VNo", String.valueOf(voucher.number));
        JsonObject values = new JsonObject();
        values.add("checkInfo", checkInfo);
        return values;
    }

    /** The bank, when one is given, or else cash is debited, and the party credited. */
    private JsonElement receipt(JsonObject info) throws Refused {
        double amount = positive(info, "receiptAmt");
        Ledger party = ledger(text(info, "partyCode"), "PARTY");
        String bankCode = text(info, "bankLedCode");
        Ledger into = bankCode.isEmpty() ? cash : ledger(bankCode, "BANK");
        String narration = (text(info, "Narration") + " " + text(info, "Remark")).trim();
        Voucher voucher = post(day(text(info, "collectedDate")), narration.isEmpty() ? "Receipt" : narration,
                new Line(into, amount, 0), new Line(party, 0, amount));
        JsonObject values = new JsonObject();
        values.addProperty("voucherNo", String.valueOf(voucher.number));
        return values;
    }

    /**
     * The rows of one ledger's book between the filter's days, both included: each of its
     * vouchers (those that also touch 'with', when given) with its debit, credit and the balance
     * run from the ledger's opening balance over all its vouchers in date order.
     */
    private JsonArray book(Ledger book, Ledger with, JsonObject filter, String dateKey, String numberKey) throws Refused {
        String from = day(text(filter, "startDate"));
        String till = day(text(filter, "endDate"));
        List<Voucher> ordered = new ArrayList<>(vouchers);
        ordered.sort((a, b) -> a.day.equals(b.day) ? Integer.compare(a.number, b.number) : a.day.compareTo(b.day));
        JsonArray rows = new JsonArray();
        double running = book.opening;
        for (Voucher voucher : ordered) {
            double debit = 0;
            double credit = 0;
            boolean touches = false;
            boolean withParty = with == null;
            StringBuilder particulars = new StringBuilder();
            for (Line line : voucher.lines) {
                if (line.ledger == book) {
                    debit += line.debit;
                    credit += line.credit;
                    touches = true;
                } else {
                    withParty |= line.ledger == with;
                    particulars.append(particulars.length() == 0 ? "" : ", ").append(line.ledger.name);
                }
            }
            if (!touches) {
                continue;
            }
            running += debit - credit;
            if (withParty && voucher.day.compareTo(from) >= 0 && voucher.day.compareTo(till) <= 0) {
                JsonObject row = new JsonObject();
                row.addProperty(dateKey, voucher.day);
                row.addProperty(numberKey, String.valueOf(voucher.number));
                row.addProperty("Particulars", particulars.toString());
                row.addProperty("Debit", round(debit));
                row.addProperty("Credit", round(credit));
                row.addProperty("Balance", round(running));
                row.addProperty("Narration", voucher.narration);
                rows.add(row);
            }
        }
        return rows;
    }

    private Voucher post(String day, String narration, Line... lines) {
        Voucher voucher = new Voucher();
        voucher.number = nextVoucher++;
        voucher.day = day;
        voucher.narration = narration;
        for (Line line : lines) {
            voucher.lines.add(line);
        }
        vouchers.add(voucher);
        return voucher;
    }

    private double balance(Ledger ledger) {
        double balance = ledger.opening;
        for (Voucher voucher : vouchers) {
            for (Line line : voucher.lines) {
                if (line.ledger == ledger) {
                    balance += line.debit - line.credit;
                }
            }
        }
        return balance;
    }

    private Ledger ledger(String code, String kind) throws Refused {
        Ledger ledger = ledgers.get(code);
        if (ledger == null || (kind != null && !ledger.kind.equals(kind))) {
            throw new Refused("Unknown " + (kind == null ? "ledger" : kind.toLowerCase()) + " " + code);
        }
        return ledger;
    }

    private static JsonObject object(JsonObject parent, String key) throws Refused {
        JsonElement child = parent.get(key);
        if (child == null || !child.isJsonObject()) {
            throw new Refused("Missing " + key);
        }
        return child.getAsJsonObject();
    }

    private static String text(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static double number(JsonObject parent, String key) throws Refused {
        try {
            return Double.parseDouble(text(parent, key));
        } catch (NumberFormatException e) {
            throw new Refused("Missing or wrong " + key);
        }
    }

    private static double positive(JsonObject parent, String key) throws Refused {
        double amount = number(parent, key);
        if (amount <= 0) {
            throw new Refused(key + " must be above zero");
        }
        return round(amount);
    }

    /** The day of a "yyyy-MM-dd ..." date; an empty date is today. */
    private static String day(String date) throws Refused {
        if (date.isEmpty()) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            throw new Refused("Wrong date " + date);
        }
        return date.substring(0, 10);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
