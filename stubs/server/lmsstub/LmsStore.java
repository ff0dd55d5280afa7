package lmsstub;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The stub server's data (loaded from lms-seed.json, then changed by the app's posts) and the work
 * behind each path and action. Replies are maps whose keys are the app's model field names.
 */
final class LmsStore {

    static final String[] TYPES = {"INCOMING", "OUTGOING", "MISSED", "REJECTED", "NEVER_ATTENDED", "NOT_PICKED_BY_CLIENT"};
    static final String[] TYPE_TITLES = {"Incoming", "Outgoing", "Missed", "Rejected", "Never Attended", "Not Picked By Client"};
    static final int PAGE_SIZE = 10;
    static final int CUSTOMER_PAGE_SIZE = 5;

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /** A refusal: the server answers {"status":"error","errors":message}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    // Shapes of lms-seed.json (read by Gson).
    static class Seed {
        String device_number;
        List<Warehouse> warehouses = new ArrayList<>();
        List<Executive> executives = new ArrayList<>();
        List<Named> statuses = new ArrayList<>();
        List<Named> sources = new ArrayList<>();
        List<Customer> customers = new ArrayList<>();
        List<Lead> leads = new ArrayList<>();
        List<CallRec> calls = new ArrayList<>();
    }

    static class Warehouse { String id, label, password; }

    static class Executive { String id, name, mobile, password, warehouse_id; }

    static class Named { String id, name; }

    static class Customer { String cust_id, customer_name, customer_code, mobile, warehouse_id; }

    static class Client { String name = "", mobile = "", address = "", city = "", state = "", pincode = ""; }

    static class Item { String sku, qty, rate, weight, total; }

    static class Lead {
        String lead_no, source_id, status_id, warehouse_id, sales_id = "", date, total;
        Client customer = new Client();
        List<Item> items = new ArrayList<>();
        List<Map<String, Object>> history = new ArrayList<>();
    }

    static class CallRec {
        String id, time, call_type, caller_name, caller_number, notes, warehouse_id, device_number, lead_no, sim_type;
        int days_ago, duration; // duration in seconds
        transient LocalDateTime at;
    }

    static final class Session {
        final String warehouseId, salesId; // salesId is null for a warehouse login

        Session(String warehouseId, String salesId) {
            this.warehouseId = warehouseId;
            this.salesId = salesId;
        }
    }

    private final Seed db;
    private final Map<String, Session> sessions = new HashMap<>();
    private int lastCallId;

    LmsStore(Seed seed) {
        db = seed;
        LocalDate today = LocalDate.now();
        for (CallRec c : db.calls) {
            c.id = String.valueOf(++lastCallId);
            c.at = today.minusDays(c.days_ago).atTime(LocalTime.parse(c.time));
            if (c.device_number == null) c.device_number = db.device_number;
            if (c.warehouse_id == null) {
                Executive e = executiveByMobile(c.device_number);
                c.warehouse_id = e == null ? "" : e.warehouse_id;
            }
            if (c.notes == null) c.notes = "";
        }
        sortCalls();
        for (Lead l : db.leads) {
            double sum = 0;
            for (Item i : l.items) {
                double t = Double.parseDouble(i.qty) * Double.parseDouble(i.rate);
                i.total = money(t);
                sum += t;
            }
            l.total = money(sum);
        }
    }

    /** Does the work of one request; throws Fail for anything the server refuses. */
    synchronized Object handle(String path, Map<String, String> p) {
        String action = opt(p, "action");
        switch (path + "#" + action) {
            case "warehouse.php#list": return warehouses();
            case "login.php#login": return login(p);
            case "datas.php#status_list": return statuses();
            case "datas.php#summary_date_filter": return dateFilters();
            case "calls.php#get_device_call_logs_v2": return deviceCallLogs(p);
            case "calls.php#call_logs_details": return callDetails(p);
            case "calls.php#save_log": return saveLog(p);
            case "calls.php#add_note": return addNote(p);
            case "calls.php#get_cutomer_call_logs": return customerCallLogs(p);
            case "dashboard.php#summary": return callSummary(p);
            case "dashboard.php#warehouse_dashboard": return leadDashboard(p, false);
            case "dashboard.php#executive_dashboard": return leadDashboard(p, true);
            case "leads.php#list_all": return leadList(p);
            case "leads.php#lead_detail": return leadDetail(p);
            case "leads.php#update_status": return updateStatus(p);
            case "leads.php#save_as_lead": return saveAsLead(p);
            case "customers.php#list": return customers(p);
            case "auto-call-list.php#get_list": return autoCallList(p);
            default:
                throw new Fail(action.isEmpty() ? "action is required" : "Unknown action '" + action + "' for " + path);
        }
    }

    // ---- warehouse.php, login.php, datas.php

    private Object warehouses() {
        List<Object> data = new ArrayList<>();
        for (Warehouse w : db.warehouses) data.add(map("id", w.id, "label", w.label));
        return ok("data", data);
    }

    private Object login(Map<String, String> p) {
        String type = opt(p, "type");
        if (type.equals("warehouse_login")) {
            Warehouse w = warehouse(req(p, "warehouse_id"));
            if (!req(p, "password").equals(w.password)) throw new Fail("Invalid password");
            String key = newKey(new Session(w.id, null));
            return ok("data", map("id", w.id, "label", w.label, "warehouse_auth_key", key));
        }
        if (type.equals("executive_login")) {
            String mobile = req(p, "mobile"), password = req(p, "password");
            Warehouse w = warehouse(req(p, "warehouse_id"));
            Executive e = executiveByMobile(mobile);
            if (e == null || !e.password.equals(password) || !e.warehouse_id.equals(w.id)) {
                throw new Fail("Invalid mobile number, password or warehouse");
            }
            String key = newKey(new Session(w.id, e.id));
            return ok("data", map("id", e.id, "name", e.name, "mobile", e.mobile, "warehouse_id", w.id,
                    "warehouse_name", w.label, "executive_auth_key", key));
        }
        throw new Fail(type.isEmpty() ? "type is required" : "Unknown login type: " + type);
    }

    private Object statuses() {
        List<Object> data = new ArrayList<>();
        for (Named s : db.statuses) data.add(map("id", s.id, "name", s.name));
        return map("status", "", "data", data); // both status screens expect the empty status
    }

    private Object dateFilters() {
        LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1);
        List<Object> data = new ArrayList<>();
        data.add(filter("Today", today, today));
        data.add(filter("Yesterday", today.minusDays(1), today.minusDays(1)));
        data.add(filter("This Month", first, today));
        data.add(map("title", "Custom", "start_date", "", "end_date", "", "print_date", ""));
        return ok("data", data);
    }

    private static Object filter(String title, LocalDate from, LocalDate to) {
        String print = from.equals(to) ? DAY.format(from) : DAY.format(from) + " - " + DAY.format(to);
        return map("title", title, "start_date", SQL.format(from.atStartOfDay()),
                "end_date", SQL.format(to.atTime(23, 59, 59)), "print_date", print);
    }

    // ---- calls.php

    private Object deviceCallLogs(Map<String, String> p) {
        String device = req(p, "device_number");
        List<CallRec> list = new ArrayList<>();
        for (CallRec c : db.calls) {
            if (sameNumber(c.device_number, device) && typeMatches(c, opt(p, "call_type")) && searchMatches(c, opt(p, "search"))) {
                list.add(c);
            }
        }
        // date_title (the last title the app already shows) is accepted; paging follows "page".
        return pagedCalls(list, page(p), false);
    }

    private Object customerCallLogs(Map<String, String> p) {
        String wh = warehouse(req(p, "warehouse_id")).id;
        List<CallRec> list = new ArrayList<>();
        for (CallRec c : db.calls) {
            if (c.warehouse_id.equals(wh) && typeMatches(c, opt(p, "call_type")) && searchMatches(c, opt(p, "search"))) {
                list.add(c);
            }
        }
        return pagedCalls(list, page(p), true);
    }

    /** One page of calls grouped under date titles. */
    private Object pagedCalls(List<CallRec> list, int page, boolean customerLog) {
        Map<String, Object> reply = ok("total_page", pages(list.size(), PAGE_SIZE), "current_page", page);
        List<Object> groups = new ArrayList<>();
        List<Object> rows = null;
        String last = null;
        for (CallRec c : slice(list, page, PAGE_SIZE)) {
            String title = dayTitle(c.at);
            if (!title.equals(last)) {
                rows = new ArrayList<>();
                groups.add(map("title", title, "callData", rows));
                last = title;
            }
            Map<String, Object> row = map("id", c.id, "call_type", c.call_type, "call_date", DAY.format(c.at),
                    "call_time", CLOCK.format(c.at));
            if (customerLog) {
                row.put("staff_name", staffName(c));
                row.put("device_number", c.device_number);
            } else {
                row.put("caller_name", c.caller_name);
                row.put("caller_number", c.caller_number);
            }
            row.put("duration", clock(c.duration));
            row.put("notes", c.notes);
            rows.add(row);
        }
        reply.put("data", groups);
        return reply;
    }

    private Object callDetails(Map<String, String> p) {
        String device = req(p, "device_number"), number = req(p, "call_number");
        List<CallRec> list = new ArrayList<>();
        for (CallRec c : db.calls) {
            if (sameNumber(c.device_number, device) && sameNumber(c.caller_number, number)) list.add(c);
        }
        int page = page(p);
        List<Object> rows = new ArrayList<>();
        for (CallRec c : slice(list, page, PAGE_SIZE)) {
            rows.add(map("call_type", c.call_type, "call_date", DAY.format(c.at), "call_time", CLOCK.format(c.at),
                    "duration", clock(c.duration)));
        }
        List<Object> summary = new ArrayList<>();
        for (String type : TYPES) {
            int calls = 0, seconds = 0;
            for (CallRec c : list) {
                if (c.call_type.equals(type)) {
                    calls++;
                    seconds += c.duration;
                }
            }
            if (calls > 0) summary.add(map("type", type, "calls", calls, "duration", clock(seconds)));
        }
        Map<String, Object> reply = ok("total_page", pages(list.size(), PAGE_SIZE), "current_page", page);
        reply.put("data_list", rows);
        reply.put("data_summary", summary);
        return reply;
    }

    private Object saveLog(Map<String, String> p) {
        String number = req(p, "caller_number"), type = req(p, "call_type").toUpperCase(Locale.ROOT);
        if (typeIndex(type) < 0) throw new Fail("Unknown call_type: " + type);
        CallRec c = new CallRec();
        c.id = String.valueOf(++lastCallId);
        c.call_type = type;
        c.caller_number = number;
        c.caller_name = opt(p, "caller_name").isEmpty() ? "Unknown" : opt(p, "caller_name");
        c.duration = seconds(opt(p, "duration"));
        c.at = parseTime(opt(p, "time"));
        c.notes = opt(p, "note");
        c.warehouse_id = opt(p, "warehouse_id");
        c.device_number = opt(p, "device_number");
        c.lead_no = opt(p, "lead_no");
        c.sim_type = opt(p, "sim_type");
        db.calls.add(c);
        sortCalls();
        // The app shows the "errors" field of an ok reply as the server's message.
        return ok("id", c.id, "errors", "Call saved successfully");
    }

    private Object addNote(Map<String, String> p) {
        String id = req(p, "id"), note = req(p, "note");
        for (CallRec c : db.calls) {
            if (c.id.equals(id)) {
                c.notes = note;
                return ok("msg", "Note added successfully");
            }
        }
        throw new Fail("Call not found: " + id);
    }

    // ---- dashboard.php

    private Object callSummary(Map<String, String> p) {
        String device = req(p, "device_number");
        LocalDateTime from = parseBound(opt(p, "start_date"), false, "start_date");
        LocalDateTime to = parseBound(opt(p, "end_date"), true, "end_date");
        int[] calls = new int[TYPES.length + 1], seconds = new int[TYPES.length + 1];
        for (CallRec c : db.calls) {
            if (!sameNumber(c.device_number, device) || (from != null && c.at.isBefore(from)) || (to != null && c.at.isAfter(to))) {
                continue;
            }
            for (int i : new int[]{0, typeIndex(c.call_type) + 1}) {
                calls[i]++;
                seconds[i] += c.duration;
            }
        }
        List<Object> data = new ArrayList<>();
        for (int i = 0; i <= TYPES.length; i++) {
            data.add(map("call_type", i == 0 ? "ALL" : TYPES[i - 1], "call_type_title", i == 0 ? "All Calls" : TYPE_TITLES[i - 1],
                    "total_calls", String.valueOf(calls[i]), "total_duration", clock(seconds[i])));
        }
        return ok("data", data);
    }

    private Object leadDashboard(Map<String, String> p, boolean executive) {
        Session s = auth(p);
        String sales = executive ? req(p, "sales_id") : "";
        List<Object> data = new ArrayList<>();
        for (Named source : db.sources) {
            List<Object> tiles = new ArrayList<>();
            for (Named status : db.statuses) {
                int n = 0;
                for (Lead l : db.leads) {
                    if (l.warehouse_id.equals(s.warehouseId) && (sales.isEmpty() || sales.equals(l.sales_id))
                            && l.source_id.equals(source.id) && l.status_id.equals(status.id)) n++;
                }
                tiles.add(map("status_id", status.id, "status_name", status.name, "total_leads", String.valueOf(n),
                        "source_id", source.id));
            }
            data.add(map("source_id", source.id, "source_name", source.name, "status_list", tiles));
        }
        return ok("data", data);
    }

    // ---- leads.php

    private Object leadList(Map<String, String> p) {
        Session s = auth(p);
        String sales = opt(p, "sales_id"), source = opt(p, "source_id"), status = opt(p, "status_id");
        List<Lead> list = new ArrayList<>();
        for (Lead l : newestLeads()) {
            if (l.warehouse_id.equals(s.warehouseId) && (sales.isEmpty() || sales.equals(l.sales_id))
                    && (source.isEmpty() || source.equals(l.source_id)) && (status.isEmpty() || status.equals(l.status_id))) {
                list.add(l);
            }
        }
        int page = page(p);
        List<Object> data = new ArrayList<>();
        for (Lead l : slice(list, page, PAGE_SIZE)) {
            data.add(map("lead_no", l.lead_no, "customer_name", l.customer.name, "mobile", l.customer.mobile,
                    "date", l.date, "total", l.total));
        }
        return withData(ok("total_page", pages(list.size(), PAGE_SIZE), "current_page", page), "data", data);
    }

    private Object leadDetail(Map<String, String> p) {
        Lead l = lead(auth(p), req(p, "lead_no"));
        Executive sales = executive(l.sales_id);
        Client c = l.customer;
        List<Object> calls = new ArrayList<>();
        for (CallRec r : db.calls) {
            if (sameNumber(r.caller_number, c.mobile)) {
                calls.add(map("call_type", r.call_type, "date", DAY.format(r.at), "caller_name", r.caller_name,
                        "caller_no", r.caller_number, "duration", clock(r.duration), "time", CLOCK.format(r.at)));
            }
        }
        int page = page(p);
        List<Object> items = new ArrayList<>();
        for (Item i : slice(l.items, page, PAGE_SIZE)) {
            items.add(map("sku", i.sku, "qty", i.qty, "rate", i.rate, "weight", i.weight, "total", i.total));
        }
        Object detail = map("source_name", name(db.sources, l.source_id), "status_name", name(db.statuses, l.status_id),
                "warehouse_name", warehouse(l.warehouse_id).label, "sales_person", sales == null ? "Unassigned" : sales.name,
                "total", l.total, "date", l.date);
        Object client = map("name", c.name, "mobile", c.mobile, "address", c.address, "city", c.city,
                "state", c.state, "pincode", c.pincode);
        Map<String, Object> data = map("lead_detail", detail, "client_detail", client, "call_list", calls);
        withData(data, "item_list", items);
        data.put("status_history", l.history);
        return ok("total_item_pages", pages(l.items.size(), PAGE_SIZE), "current_page", page, "data", data);
    }

    private Object updateStatus(Map<String, String> p) {
        Lead l = lead(auth(p), req(p, "lead_no"));
        String status = req(p, "status_id"), comment = req(p, "comment");
        String statusName = name(db.statuses, status);
        if (statusName.isEmpty()) throw new Fail("Unknown status_id: " + status);
        String when = opt(p, "date_time"), reminder = opt(p, "reminder_note");
        if (status.equals("5") || status.equals("6")) {
            req(p, "date_time");
            req(p, "reminder_note");
        }
        l.status_id = status;
        l.history.add(map("status_id", status, "status_name", statusName, "comment", comment, "date_time", when,
                "reminder_note", reminder, "sales_id", opt(p, "sales_id"), "updated_at", SQL.format(LocalDateTime.now())));
        return ok("msg", "Status updated successfully");
    }

    private Object saveAsLead(Map<String, String> p) {
        Warehouse w = warehouse(req(p, "warehouse_id"));
        if (!opt(p, "auth_key").isEmpty()) auth(p); // the caller may not be logged in
        String mobile = req(p, "mobile"), name = opt(p, "name").isEmpty() ? mobile : opt(p, "name");
        Lead l = new Lead();
        int next = 1000;
        for (Lead x : db.leads) next = Math.max(next, Integer.parseInt(x.lead_no));
        l.lead_no = String.valueOf(next + 1);
        l.source_id = db.sources.get(0).id;
        l.status_id = db.statuses.get(0).id;
        l.warehouse_id = w.id;
        l.sales_id = opt(p, "sales_id");
        l.date = LocalDate.now().toString();
        l.total = money(0);
        for (Lead x : db.leads) { // a known client keeps the address of an earlier lead
            if (x.warehouse_id.equals(w.id) && sameNumber(x.customer.mobile, mobile)) {
                l.customer.address = x.customer.address;
                l.customer.city = x.customer.city;
                l.customer.state = x.customer.state;
                l.customer.pincode = x.customer.pincode;
            }
        }
        l.customer.name = name;
        l.customer.mobile = mobile;
        db.leads.add(l);
        boolean known = false;
        int lastId = 0;
        for (Customer c : db.customers) {
            known |= c.warehouse_id.equals(w.id) && sameNumber(c.mobile, mobile);
            lastId = Math.max(lastId, Integer.parseInt(c.cust_id));
        }
        if (!known) {
            Customer c = new Customer();
            c.cust_id = String.valueOf(lastId + 1);
            c.customer_name = name;
            c.customer_code = "CUS-N" + c.cust_id;
            c.mobile = mobile;
            c.warehouse_id = w.id;
            db.customers.add(c);
        }
        return ok("msg", "Lead saved successfully", "lead_no", l.lead_no);
    }

    // ---- customers.php, auto-call-list.php

    private Object customers(Map<String, String> p) {
        Session s = auth(p);
        List<Customer> list = new ArrayList<>();
        for (Customer c : db.customers) if (c.warehouse_id.equals(s.warehouseId)) list.add(c);
        int page = page(p);
        List<Object> data = new ArrayList<>();
        for (Customer c : slice(list, page, CUSTOMER_PAGE_SIZE)) {
            data.add(map("cust_id", c.cust_id, "customer_name", c.customer_name, "customer_code", c.customer_code,
                    "mobile", c.mobile));
        }
        return withData(ok("total_page", pages(list.size(), CUSTOMER_PAGE_SIZE), "current_page", page), "data", data);
    }

    private Object autoCallList(Map<String, String> p) {
        Session s = auth(p);
        String sales = req(p, "sales_id");
        List<Object> data = new ArrayList<>();
        for (Lead l : db.leads) {
            if (l.warehouse_id.equals(s.warehouseId) && sales.equals(l.sales_id)) {
                data.add(map("lead_no", l.lead_no, "customer", l.customer.name, "phone", l.customer.mobile,
                        "source_name", name(db.sources, l.source_id), "status_name", name(db.statuses, l.status_id),
                        "city", l.customer.city, "pincode", l.customer.pincode, "total", l.total));
            }
        }
        return ok("data", data);
    }

    // ---- lookups and checks

    /** The session of auth_key, if it belongs to warehouse_id (and, for an executive, to sales_id when given). */
    private Session auth(Map<String, String> p) {
        String wh = req(p, "warehouse_id"), sales = opt(p, "sales_id");
        Session s = sessions.get(opt(p, "auth_key"));
        if (s == null || !s.warehouseId.equals(wh) || (s.salesId != null && !sales.isEmpty() && !sales.equals(s.salesId))) {
            throw new Fail("Invalid auth key");
        }
        return s;
    }

    private String newKey(Session s) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, s);
        return key;
    }

    private Warehouse warehouse(String id) {
        for (Warehouse w : db.warehouses) if (w.id.equals(id)) return w;
        throw new Fail("Unknown warehouse: " + id);
    }

    private Executive executive(String id) {
        for (Executive e : db.executives) if (e.id.equals(id)) return e;
        return null;
    }

    private Executive executiveByMobile(String mobile) {
        for (Executive e : db.executives) if (sameNumber(e.mobile, mobile)) return e;
        return null;
    }

    private Lead lead(Session s, String leadNo) {
        for (Lead l : db.leads) if (l.lead_no.equals(leadNo) && l.warehouse_id.equals(s.warehouseId)) return l;
        throw new Fail("Lead not found: " + leadNo);
    }

    private List<Lead> newestLeads() {
        List<Lead> list = new ArrayList<>(db.leads);
        Collections.reverse(list);
        return list;
    }

    private String staffName(CallRec c) {
        Executive e = executiveByMobile(c.device_number);
        return e != null ? e.name : c.device_number.isEmpty() ? "Unknown" : c.device_number;
    }

    private void sortCalls() {
        db.calls.sort(Comparator.comparing((CallRec c) -> c.at).thenComparing(c -> Integer.parseInt(c.id)).reversed());
    }

    private static String name(List<Named> list, String id) {
        for (Named n : list) if (n.id.equals(id)) return n.name;
        return "";
    }

    private static int typeIndex(String type) {
        for (int i = 0; i < TYPES.length; i++) if (TYPES[i].equals(type)) return i;
        return -1;
    }

    private static boolean typeMatches(CallRec c, String type) {
        return type.isEmpty() || type.equalsIgnoreCase("ALL") || type.equalsIgnoreCase(c.call_type);
    }

    private static boolean searchMatches(CallRec c, String search) {
        String s = search.toLowerCase(Locale.ROOT);
        return s.isEmpty() || c.caller_name.toLowerCase(Locale.ROOT).contains(s) || c.caller_number.contains(s);
    }

    /** Numbers compare by their last ten digits, so "+91 98250 11111" equals "9825011111". */
    static boolean sameNumber(String a, String b) {
        String x = digits(a), y = digits(b);
        return !x.isEmpty() && x.equals(y);
    }

    private static String digits(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    // ---- dates, durations, paging

    private static String dayTitle(LocalDateTime at) {
        LocalDate day = at.toLocalDate(), today = LocalDate.now();
        return day.equals(today) ? "Today" : day.equals(today.minusDays(1)) ? "Yesterday" : DAY.format(day);
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour up. */
    static String clock(int seconds) {
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** "125" (seconds), "2:05" or "0:02:05" as seconds; anything else is 0. */
    static int seconds(String text) {
        if (text.matches("\\d+")) return Integer.parseInt(text);
        if (!text.matches("\\d+(:\\d+){1,2}")) return 0;
        int total = 0;
        for (String part : text.split(":")) total = total * 60 + Integer.parseInt(part);
        return total;
    }

    private static final String[] TIME_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "dd MMM yyyy hh:mm a",
            "dd MMM yyyy HH:mm", "d-M-yyyy H:m:s", "dd-MM-yyyy HH:mm:ss", "EEE MMM dd HH:mm:ss zzz yyyy"};
    private static final String[] DAY_PATTERNS = {"yyyy-MM-dd", "dd MMM yyyy", "d-M-yyyy", "d/M/yyyy"};

    /** A call's time: epoch millis or seconds, or a date (and time) string; anything else is now. */
    static LocalDateTime parseTime(String text) {
        if (text.matches("\\d{12,14}")) return LocalDateTime.ofInstant(Instant.ofEpochMilli(Long.parseLong(text)), ZoneId.systemDefault());
        if (text.matches("\\d{9,11}")) return LocalDateTime.ofInstant(Instant.ofEpochSecond(Long.parseLong(text)), ZoneId.systemDefault());
        LocalDateTime t = parseDateTime(text);
        return t != null ? t : LocalDateTime.now();
    }

    private static LocalDateTime parseDateTime(String text) {
        for (String pattern : TIME_PATTERNS) {
            try {
                return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    /** A summary range end: empty means open; a bare day means its start (or its end). */
    private static LocalDateTime parseBound(String text, boolean end, String field) {
        if (text.isEmpty()) return null;
        LocalDateTime t = parseDateTime(text);
        if (t != null) return t;
        for (String pattern : DAY_PATTERNS) {
            try {
                LocalDate d = LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
                return end ? d.atTime(23, 59, 59) : d.atStartOfDay();
            } catch (RuntimeException ignored) {
            }
        }
        throw new Fail("Invalid " + field + ": " + text);
    }

    private static int page(Map<String, String> p) {
        String text = opt(p, "page");
        if (text.isEmpty()) return 1;
        if (!text.matches("\\d{1,6}")) throw new Fail("Invalid page: " + text);
        return Math.max(1, Integer.parseInt(text));
    }

    private static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    private static <T> List<T> slice(List<T> list, int page, int size) {
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    // ---- request fields and reply maps

    private static String opt(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String req(Map<String, String> p, String key) {
        String v = opt(p, key);
        if (v.isEmpty()) throw new Fail(key + " is required");
        return v;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** Puts a page of rows under key, an empty list when the page is empty. */
    private static Map<String, Object> withData(Map<String, Object> reply, String key, List<Object> rows) {
        reply.put(key, rows);
        return reply;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = map("status", "ok");
        m.putAll(map(keysAndValues));
        return m;
    }
}
