/*
 * Stand-in of the shop's server (not the real service; the app's stubs/ replacement for it).
 * A small in-memory HTTP server (JDK com.sun.net.httpserver) seeded from shop-data.json. It answers the
 * app's POST /buyer/<name> calls: form fields data (Base64 JSON), sessionId, deviceId, version; reply
 * {"result": Base64(JSON {"msgCode", "msg", "entity"})}, msgCode 1 ok, 0 failure, 2 no session, 3 version
 * below the minimum. It also serves the web pages (/page/<type>) and images (/img/<name>.png) its replies
 * point at. The SMS service is not rebuilt: check codes are kept here, where tests read them (checkCode).
 */
package stub.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

public class ShopServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Endpoints that need a session (msgCode 2 without one). */
    private static final Set<String> SESSION_CALLS = new HashSet<String>(Arrays.asList("modifyPassword", "logOut",
            "getUserAddressList", "getAddressDetail", "updateUserAddress", "deleteUserAddress", "modifyCart",
            "clearCartProduct", "synchronizeCart", "submitOrder", "getOrderesDetail", "cancelOrder", "receiveOrder",
            "getPayInfo", "confirmPay"));
    private static final String[] STATUS_NAMES = {"", "待付款", "已付款", "", "待收货", "已收货", "已取消"};

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject seed;
    private HttpServer server;
    private int minVersion;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> stores = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> communities = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> products = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> addresses = new LinkedHashMap<Integer, JsonObject>();
    private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>(); // sessionId -> user
    private final Map<String, String> checkCodes = new HashMap<String, String>(); // phone#type -> code
    private final Map<Integer, Map<Integer, Integer>> carts = new HashMap<Integer, Map<Integer, Integer>>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
    private int nextUserId;
    private int nextAddressId;
    private int orderSeq;
    private int requests;
    /** http://<Host header> and session user of the request being answered (requests are served one by one). */
    private String base;
    private JsonObject user;

    /** Failure reply with its msgCode. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private ShopServer(JsonObject seed) {
        this.seed = seed;
        minVersion = seed.get("minVersion").getAsInt();
        index(users, seed, "users", "userId");
        index(stores, seed, "stores", "storeId");
        index(communities, seed, "communities", "communityId");
        index(products, seed, "products", "saleProductId");
        index(addresses, seed, "addresses", "addressId");
        nextUserId = Collections.max(users.keySet()) + 1;
        nextAddressId = addresses.isEmpty() ? 1 : Collections.max(addresses.keySet()) + 1;
    }

    private static void index(Map<Integer, JsonObject> map, JsonObject seed, String list, String key) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            map.put(e.getAsJsonObject().get(key).getAsInt(), e.getAsJsonObject());
        }
    }

    // ---------------------------------------------------------------- public API (start command, tests)

    /** Starts a server with fresh seed data on localhost; port 0 takes a free port. */
    public static ShopServer start(int port) throws IOException {
        ShopServer shop = new ShopServer(new JsonParser().parse(new String(resource("shop-data.json"), UTF8))
                .getAsJsonObject());
        shop.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        shop.server.createContext("/", shop::handle);
        shop.server.start();
        return shop;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests have been answered. */
    public synchronized int requestCount() {
        return requests;
    }

    /** The check code last sent to a phone for a type (1 login, 2 register, 3 find password), or null. */
    public synchronized String checkCode(String phone, int type) {
        return checkCodes.get(phone + "#" + type);
    }

    public synchronized void setMinVersion(int version) {
        minVersion = version;
    }

    /** Status code ("1", "2", "4", "5", "6") of an order, or null. */
    public synchronized String orderStatus(String saleOrderNo) {
        JsonObject order = orders.get(saleOrderNo);
        return order == null ? null : baseInfo(order).get("statusCode").getAsString();
    }

    /** Order numbers of a user, oldest first. */
    public synchronized List<String> orderNos(String loginName) {
        return orders.keySet().stream().filter(no -> orders.get(no).get("userId").getAsInt() == userId(loginName))
                .collect(Collectors.toList());
    }

    /** The shop ships a paid order: status 2 -> 4. */
    public synchronized void shipOrder(String saleOrderNo) {
        JsonObject order = orders.get(saleOrderNo);
        if (order == null || !"2".equals(orderStatus(saleOrderNo))) {
            throw new IllegalStateException("order not paid: " + saleOrderNo);
        }
        addStatus(order, "4", "商品已发出，请注意收货");
    }

    public synchronized int addressCount(String loginName) {
        return (int) addresses.values().stream().filter(a -> a.get("userId").getAsInt() == userId(loginName)).count();
    }

    /** A copy of a user's server cart: saleProductId -> count. */
    public synchronized Map<Integer, Integer> cart(String loginName) {
        return new HashMap<Integer, Integer>(cartOf(userId(loginName)));
    }

    /** Changes a store's state: status 0 paused / 1 open, business hours "HH:mm". */
    public synchronized void setStore(int storeId, int status, String begin, String end) {
        JsonObject store = stores.get(storeId);
        store.addProperty("status", status);
        store.addProperty("businessHoursBegin", begin);
        store.addProperty("businessHoursEnd", end);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] body = null;
            String type = "text/html; charset=utf-8";
            synchronized (this) {
                base = "http://" + ex.getRequestHeaders().getFirst("Host");
                requests++;
                if (path.startsWith("/buyer/") && "POST".equals(ex.getRequestMethod())) {
                    String reply = api(path.substring(7), form(new String(read(ex.getRequestBody()), UTF8)));
                    body = reply == null ? null : reply.getBytes(UTF8);
                    type = "application/json; charset=utf-8";
                } else if (path.startsWith("/page/") && pages().has(path.substring(6))) {
                    body = page(path.substring(6), query).getBytes(UTF8);
                } else if (path.matches("/img/\\w+\\.png")) {
                    body = resource(path.substring(1));
                    type = "image/png";
                }
            }
            if (body == null) {
                body = "not found".getBytes(UTF8);
                type = "text/plain";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(type.startsWith("text/plain") ? 404 : 200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A file of stubs/server/resources (on the class path), or null. */
    private static byte[] resource(String name) throws IOException {
        InputStream in = ShopServer.class.getClassLoader().getResourceAsStream(name);
        return in == null ? null : read(in);
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    /** The envelope for one call, or null for an unknown endpoint. */
    private String api(String name, Map<String, String> form) {
        JsonObject reply = new JsonObject();
        try {
            JsonObject p;
            try {
                String data = form.getOrDefault("data", "");
                p = data.isEmpty() ? new JsonObject()
                        : new JsonParser().parse(new String(Base64.getDecoder().decode(data), UTF8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(0, "请求数据格式错误");
            }
            String versionCode = form.getOrDefault("version", "");
            int version = versionCode.matches("\\d{1,9}") ? Integer.parseInt(versionCode) : 0;
            // getNewVersion answers every version: the update prompt itself asks it.
            if (version < minVersion && !"getNewVersion".equals(name)) {
                throw new Fail(3, "当前版本过低，请更新");
            }
            user = form.get("sessionId") == null ? null : sessions.get(form.get("sessionId"));
            if (user == null && SESSION_CALLS.contains(name)) {
                throw new Fail(2, "请先登录");
            }
            JsonElement entity = call(name, p, form.get("sessionId"));
            if (entity == null) {
                return null;
            }
            reply.addProperty("msgCode", 1);
            reply.addProperty("msg", "成功");
            reply.add("entity", absolute(entity));
        } catch (Fail f) {
            reply.addProperty("msgCode", f.code);
            reply.addProperty("msg", f.getMessage());
            reply.add("entity", JsonNull.INSTANCE);
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", Base64.getEncoder().encodeToString(gson.toJson(reply).getBytes(UTF8)));
        return gson.toJson(envelope);
    }

    /** A deep copy with every "...Url" path made absolute on the request's host. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                array.add(absolute(x));
            }
            return array;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                boolean path = en.getKey().endsWith("Url") && v.isJsonPrimitive() && v.getAsString().startsWith("/");
                o.add(en.getKey(), path ? new JsonPrimitive(base + v.getAsString()) : absolute(v));
            }
            return o;
        }
        return e;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonElement call(String name, JsonObject p, String sessionId) {
        switch (name) {
            case "login": {
                JsonObject u = findUser(need(p, "loginName"));
                check(u != null && u.get("password").getAsString().equals(str(p, "password")), "用户名或密码错误");
                return session(u);
            }
            case "getCheckCode": {
                String phone = need(p, "loginName");
                int type = number(p, "type", 0);
                check(phone.matches("1\\d{10}") && type >= 1 && type <= 3, "请输入正确的手机号");
                check(type != 2 || findUser(phone) == null, "该手机号已注册");
                check(type == 2 || findUser(phone) != null, "该手机号未注册");
                checkCodes.put(phone + "#" + type, String.format("%06d", random.nextInt(1000000)));
                return object("remainClock", 60);
            }
            case "checkCodeLogin": {
                verifyCode(p, 1, true);
                return session(findUser(need(p, "loginName")));
            }
            case "register": {
                String password = password(p, "password");
                verifyCode(p, 2, true);
                check(findUser(need(p, "loginName")) == null, "该手机号已注册");
                JsonObject u = object("userId", nextUserId++);
                u.addProperty("loginName", need(p, "loginName"));
                u.addProperty("password", password);
                u.addProperty("userName", need(p, "loginName"));
                u.addProperty("memberType", 0);
                users.put(u.get("userId").getAsInt(), u);
                return session(u);
            }
            case "checkFindPwdCode":
                verifyCode(p, 3, false);
                return new JsonObject();
            case "resetPassword": {
                String password = password(p, "password");
                verifyCode(p, 3, true);
                findUser(need(p, "loginName")).addProperty("password", password);
                return new JsonObject();
            }
            case "modifyPassword": {
                check(user.get("password").getAsString().equals(str(p, "oldPassword")), "原密码错误");
                user.addProperty("password", password(p, "password"));
                sessions.values().removeAll(Collections.singleton(user)); // log in again
                return new JsonObject();
            }
            case "logOut":
                sessions.remove(sessionId);
                return new JsonObject();
            case "getAdvertisement":
                return seed.get("ads");
            case "getZoneList": {
                JsonObject store = storeOf(p);
                JsonArray zones = new JsonArray();
                for (JsonElement z : seed.getAsJsonArray("zones")) {
                    JsonObject zone = copy(z.getAsJsonObject(), "zoneType", "classCode");
                    JsonArray list = new JsonArray();
                    for (JsonObject prod : products.values()) {
                        if (list.size() < 4 && onSale(prod, store) && inZone(prod, z.getAsJsonObject())) {
                            list.add(product(prod, false));
                        }
                    }
                    zone.add("saleZoneProductList", list);
                    zones.add(zone);
                }
                return zones;
            }
            case "zoneProduct": {
                JsonObject store = storeOf(p);
                JsonArray list = new JsonArray();
                for (JsonObject prod : products.values()) {
                    if (onSale(prod, store) && number(prod, "zoneType", 0) == number(p, "zoneType", -1)) {
                        list.add(product(prod, false));
                    }
                }
                return list;
            }
            case "searchCommunity": {
                String keyword = str(p, "keyword") == null ? "" : str(p, "keyword").trim();
                JsonArray list = new JsonArray();
                for (JsonObject c : communities.values()) {
                    if ((str(c, "communityName") + str(c, "countyName") + str(c, "addressDetail")).contains(keyword)) {
                        list.add(community(c));
                    }
                }
                return list;
            }
            case "nearbyCommunity":
                return nearby(Double.parseDouble(need(p, "latitude")), Double.parseDouble(need(p, "longitude")));
            case "getUserAddressList": {
                JsonArray list = new JsonArray();
                for (JsonObject a : addresses.values()) {
                    if (a.get("userId").equals(user.get("userId"))) {
                        list.add(address(a));
                    }
                }
                return list;
            }
            case "getAddressDetail":
                return address(ownAddress(p));
            case "updateUserAddress":
                return updateAddress(p);
            case "deleteUserAddress":
                addresses.remove(ownAddress(p).get("addressId").getAsInt());
                return new JsonObject();
            case "getHotProductKey": {
                JsonArray list = new JsonArray();
                for (JsonElement k : seed.getAsJsonArray("hotKeywords")) {
                    list.add(object("value", k.getAsString()));
                }
                return list;
            }
            case "searchProducts": {
                String keyword = str(p, "keyword") == null ? "" : str(p, "keyword").trim();
                Integer storeId = p.has("communityId") ? Integer.valueOf(storeOf(p).get("storeId").getAsInt()) : integer(p, "storeId");
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject prod : products.values()) {
                    String text = str(prod, "saleProductName") + str(prod, "brandName") + str(prod, "saleProductSpec");
                    if (number(prod, "productStatus", 0) != 0 && text.contains(keyword)
                            && (storeId == null || storeId == prod.get("storeId").getAsInt())) {
                        found.add(prod);
                    }
                }
                return page(found, p);
            }
            case "classProducts": {
                JsonObject store = storeOf(p);
                String classCode = need(p, "classCode");
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject prod : products.values()) {
                    if (onSale(prod, store) && str(prod, "classCode").startsWith(classCode)) {
                        found.add(prod);
                    }
                }
                return page(found, p);
            }
            case "getProductDetail":
                return product(productOf(integer(p, "saleProductId")), true);
            case "modifyCart": {
                JsonObject prod = productOf(integer(p, "saleProductId"));
                Map<Integer, Integer> cart = cartOf(user.get("userId").getAsInt());
                int id = prod.get("saleProductId").getAsInt();
                int count = cart.getOrDefault(id, 0) + (number(p, "type", 0) == 1 ? 1 : -1);
                check(count <= prod.get("stockNum").getAsInt(), "库存不足");
                if (count > 0) {
                    cart.put(id, count);
                } else {
                    cart.remove(id);
                }
                return new JsonObject();
            }
            case "clearCartProduct": {
                Map<Integer, Integer> cart = cartOf(user.get("userId").getAsInt());
                if (p.has("products") && p.get("products").isJsonArray()) {
                    for (JsonElement id : p.getAsJsonArray("products")) {
                        cart.remove(id.getAsInt());
                    }
                }
                return new JsonObject();
            }
            case "getCartInfo":
                return cartInfo(p);
            case "synchronizeCart": {
                Map<Integer, Integer> cart = cartOf(user.get("userId").getAsInt());
                for (Map.Entry<Integer, Integer> item : cartItems(p).entrySet()) {
                    if (products.containsKey(item.getKey())) {
                        cart.put(item.getKey(), Math.max(cart.getOrDefault(item.getKey(), 0), item.getValue()));
                    }
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<Integer, Integer> item : cart.entrySet()) {
                    list.add(cartProduct(products.get(item.getKey()), item.getValue()));
                }
                return list;
            }
            case "submitOrder":
                return submitOrder(p);
            case "getOrderesDetail":
                return ownOrder(p).get("detail");
            case "cancelOrder": {
                JsonObject order = ownOrder(p);
                String status = orderStatus(str(p, "saleOrderNo"));
                check("1".equals(status) || "2".equals(status), "订单当前状态不能取消");
                for (Map.Entry<String, JsonElement> item : order.getAsJsonObject("counts").entrySet()) {
                    JsonObject prod = products.get(Integer.valueOf(item.getKey()));
                    prod.addProperty("stockNum", prod.get("stockNum").getAsInt() + item.getValue().getAsInt());
                }
                addStatus(order, "6", "2".equals(status) ? "订单已取消，款项将原路退回" : "订单已取消");
                return new JsonObject();
            }
            case "receiveOrder": {
                JsonObject order = ownOrder(p);
                check("4".equals(orderStatus(str(p, "saleOrderNo"))), "订单当前状态不能确认收货");
                addStatus(order, "5", "已确认收货，感谢您的购买");
                return new JsonObject();
            }
            case "getPayInfo": {
                JsonObject order = unpaidOrder(p);
                return new JsonPrimitive("saleOrderNo=" + str(p, "saleOrderNo") + "&amount="
                        + baseInfo(order).get("paidAmount").getAsLong() + "&payType=" + number(p, "payType", 0)
                        + "&nonce=" + Integer.toHexString(random.nextInt()));
            }
            case "confirmPay": {
                JsonObject order = unpaidOrder(p);
                check("paid".equals(str(p, "payResult")), "支付未完成");
                addStatus(order, "2", number(p, "payType", 0) == 2 ? "支付宝支付成功" : "微信支付成功");
                if (order.get("vip").getAsBoolean()) { // a VIP order makes the buyer a member for a year
                    Calendar expire = Calendar.getInstance();
                    expire.add(Calendar.YEAR, 1);
                    user.addProperty("memberType", 1);
                    user.addProperty("vipExpireDate", new SimpleDateFormat("yyyy-MM-dd").format(expire.getTime()));
                }
                return new JsonObject();
            }
            case "getWebUrl": {
                String type = String.valueOf(number(p, "type", 0));
                check(pages().has(type), "页面不存在");
                String community = p.has("communityId") ? "?communityId=" + number(p, "communityId", 0) : "";
                return object("value", base + "/page/" + type + community);
            }
            case "getNewVersion":
                return seed.get("newestVersion");
            default:
                return null;
        }
    }

    private JsonObject session(JsonObject u) {
        check(u != null, "该手机号未注册");
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, u);
        JsonObject entity = copy(u, "userId", "password");
        entity.addProperty("sessionId", sessionId);
        return entity;
    }

    private void verifyCode(JsonObject p, int type, boolean use) {
        String key = need(p, "loginName") + "#" + type;
        check(checkCodes.get(key) != null && checkCodes.get(key).equals(str(p, "checkCode")), "验证码错误");
        if (use) {
            checkCodes.remove(key);
        }
    }

    private JsonArray nearby(final double latitude, final double longitude) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        final Map<JsonObject, Double> distance = new HashMap<JsonObject, Double>();
        for (JsonObject c : communities.values()) {
            double dy = (c.get("latitude").getAsDouble() - latitude) * 110.57;
            double dx = (c.get("longitude").getAsDouble() - longitude) * 111.32 * Math.cos(Math.toRadians(latitude));
            distance.put(c, Math.sqrt(dx * dx + dy * dy));
            if (distance.get(c) <= 10) { // km
                found.add(c);
            }
        }
        Collections.sort(found, (a, b) -> Double.compare(distance.get(a), distance.get(b)));
        JsonArray list = new JsonArray();
        for (JsonObject c : found) {
            list.add(community(c));
        }
        return list;
    }

    private JsonObject updateAddress(JsonObject p) {
        JsonObject a = p.has("addressId") ? ownAddress(p) : object("addressId", nextAddressId);
        String phone = need(p, "phoneNo");
        check(phone.matches("1\\d{10}"), "请输入正确的手机号");
        JsonObject c = communities.get(integer(p, "communityId"));
        check(c != null, "请选择所在社区");
        a.addProperty("userId", user.get("userId").getAsInt());
        a.addProperty("consigneeName", need(p, "consigneeName"));
        a.addProperty("phoneNo", phone);
        a.addProperty("communityId", c.get("communityId").getAsInt());
        a.addProperty("addressDetail", need(p, "addressDetail"));
        if (!p.has("addressId")) {
            addresses.put(nextAddressId++, a);
        }
        return address(a);
    }

    private JsonObject cartInfo(JsonObject p) {
        Map<Integer, JsonArray> byStore = new LinkedHashMap<Integer, JsonArray>();
        for (Map.Entry<Integer, Integer> item : cartItems(p).entrySet()) {
            JsonObject prod = products.get(item.getKey());
            if (prod != null) {
                int storeId = prod.get("storeId").getAsInt();
                byStore.computeIfAbsent(storeId, id -> new JsonArray()).add(cartProduct(prod, item.getValue()));
            }
        }
        JsonArray groups = new JsonArray();
        for (Map.Entry<Integer, JsonArray> group : byStore.entrySet()) {
            JsonObject store = stores.get(group.getKey());
            JsonObject cartStore = object("deliveryTimeNote", str(store, "storeName") + "：" + str(store, "deliveryTimeNote"));
            cartStore.add("saleProductList", group.getValue());
            groups.add(cartStore);
        }
        JsonObject cart = new JsonObject();
        cart.add("shopCartList", groups);
        return cart;
    }

    private JsonObject submitOrder(JsonObject p) {
        JsonObject address = ownAddress(p);
        JsonObject store = storeOf(p);
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        check(store.get("status").getAsInt() == 1, "门店暂停营业");
        check(now.compareTo(str(store, "businessHoursBegin")) >= 0 && now.compareTo(str(store, "businessHoursEnd")) <= 0, "门店不在营业时间");
        check(communities.get(address.get("communityId").getAsInt()).get("storeId").equals(store.get("storeId")), "收货地址不在当前门店的配送范围");
        Map<Integer, Integer> items = cartItems(p);
        check(!items.isEmpty(), "请选择要购买的商品");
        boolean vip = false;
        boolean other = false;
        long goods = 0;
        long retail = 0;
        JsonArray itemList = new JsonArray();
        JsonObject counts = new JsonObject();
        for (Map.Entry<Integer, Integer> item : items.entrySet()) {
            JsonObject prod = productOf(item.getKey());
            String name = str(prod, "saleProductName");
            int count = item.getValue();
            check(prod.get("storeId").equals(store.get("storeId")) && number(prod, "productStatus", 0) == 1,
                    name + "暂不可购买");
            check(count <= prod.get("stockNum").getAsInt(), name + "库存不足");
            check(count <= limitLeft(prod), name + "超出限购数量");
            vip |= number(prod, "zoneType", 0) == 1;
            other |= number(prod, "zoneType", 0) != 1;
            JsonObject entity = cartProduct(prod, count);
            itemList.add(entity);
            goods += entity.get("orderPrice").getAsLong() * count;
            retail += prod.get("retailPrice").getAsLong() * count;
            counts.addProperty(String.valueOf(item.getKey()), count);
        }
        check(!vip || !other, "会员商品需单独下单");
        Map<Integer, Integer> cart = cartOf(user.get("userId").getAsInt());
        for (Map.Entry<Integer, Integer> item : items.entrySet()) {
            JsonObject prod = products.get(item.getKey());
            prod.addProperty("stockNum", prod.get("stockNum").getAsInt() - item.getValue());
            cart.remove(item.getKey());
        }
        long transfer = goods >= store.get("deduceTransCostAmount").getAsLong() ? 0 : store.get("transCostAmount").getAsLong();
        String orderNo = "SO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++orderSeq);
        JsonObject baseInfo = object("saleOrderNo", orderNo);
        baseInfo.addProperty("storeName", str(store, "storeName"));
        baseInfo.addProperty("paidAmount", goods + transfer);
        baseInfo.addProperty("createTime", time());
        JsonObject fee = object("totalAmount", retail);
        fee.addProperty("preferentialAmt", retail - goods);
        fee.addProperty("transferFee", transfer);
        fee.addProperty("payableAmount", goods + transfer);
        JsonObject detail = new JsonObject();
        detail.add("orderBaseInfo", baseInfo);
        detail.add("orderStatusList", new JsonArray());
        detail.add("orderItemList", itemList);
        detail.add("orderFeeInfo", fee);
        detail.add("addressInfo", address(address));
        JsonObject order = object("userId", user.get("userId").getAsInt());
        order.add("detail", detail);
        order.add("counts", counts);
        order.addProperty("vip", vip);
        orders.put(orderNo, order);
        addStatus(order, "1", "订单已提交，请尽快付款");
        return detail;
    }

    // ---------------------------------------------------------------- state helpers

    private void addStatus(JsonObject order, String code, String note) {
        JsonObject info = baseInfo(order);
        info.addProperty("statusCode", code);
        info.addProperty("statusName", STATUS_NAMES[Integer.parseInt(code)]);
        JsonObject entry = object("statusCodeName", STATUS_NAMES[Integer.parseInt(code)]);
        entry.addProperty("statusTime", time());
        entry.addProperty("statusNote", note);
        JsonArray list = new JsonArray(); // newest first
        list.add(entry);
        list.addAll(order.getAsJsonObject("detail").getAsJsonArray("orderStatusList"));
        order.getAsJsonObject("detail").add("orderStatusList", list);
    }

    private static JsonObject baseInfo(JsonObject order) {
        return order.getAsJsonObject("detail").getAsJsonObject("orderBaseInfo");
    }

    private JsonObject ownOrder(JsonObject p) {
        JsonObject order = orders.get(need(p, "saleOrderNo"));
        check(order != null && order.get("userId").equals(user.get("userId")), "订单不存在");
        return order;
    }

    private JsonObject unpaidOrder(JsonObject p) {
        JsonObject order = ownOrder(p);
        check("1".equals(orderStatus(str(p, "saleOrderNo"))), "订单当前状态不能支付");
        return order;
    }

    private JsonObject ownAddress(JsonObject p) {
        JsonObject a = addresses.get(integer(p, "addressId"));
        check(a != null && a.get("userId").equals(user.get("userId")), "收货地址不存在");
        return a;
    }

    private JsonObject productOf(Integer id) {
        JsonObject prod = products.get(id);
        check(prod != null, "商品不存在");
        return prod;
    }

    /** The store of the posted communityId. */
    private JsonObject storeOf(JsonObject p) {
        JsonObject c = communities.get(integer(p, "communityId"));
        check(c != null, "请先选择社区");
        return stores.get(c.get("storeId").getAsInt());
    }

    private Map<Integer, Integer> cartOf(int userId) {
        return carts.computeIfAbsent(userId, id -> new LinkedHashMap<Integer, Integer>());
    }

    /** The posted cartInfo list ({saleProductId, cartNum}) as id -> count. */
    private static Map<Integer, Integer> cartItems(JsonObject p) {
        Map<Integer, Integer> items = new LinkedHashMap<Integer, Integer>();
        if (p.has("cartInfo") && p.get("cartInfo").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("cartInfo")) {
                int id = e.getAsJsonObject().get("saleProductId").getAsInt();
                int count = number(e.getAsJsonObject(), "cartNum", 0);
                if (count > 0) {
                    items.put(id, items.getOrDefault(id, 0) + count);
                }
            }
        }
        return items;
    }

    /** How many more of a product the request's user may buy (limitCount less what the orders hold). */
    private int limitLeft(JsonObject prod) {
        int left = number(prod, "limitCount", 99);
        for (JsonObject order : orders.values()) {
            JsonElement count = order.getAsJsonObject("counts").get(str(prod, "saleProductId"));
            if (user != null && order.get("userId").equals(user.get("userId")) && count != null
                    && !"6".equals(baseInfo(order).get("statusCode").getAsString())) {
                left -= count.getAsInt();
            }
        }
        return Math.max(left, 0);
    }

    private int userId(String loginName) {
        JsonObject u = findUser(loginName);
        return u == null ? -1 : u.get("userId").getAsInt();
    }

    private JsonObject findUser(String loginName) {
        for (JsonObject u : users.values()) {
            if (u.get("loginName").getAsString().equals(loginName)) {
                return u;
            }
        }
        return null;
    }

    private static boolean onSale(JsonObject prod, JsonObject store) {
        return prod.get("storeId").equals(store.get("storeId")) && number(prod, "productStatus", 0) != 0;
    }

    /** A zone holds its zoneType's products, or the products of its class that belong to no zone. */
    private static boolean inZone(JsonObject prod, JsonObject zone) {
        return zone.has("zoneType") ? number(prod, "zoneType", 0) == zone.get("zoneType").getAsInt()
                : !prod.has("zoneType") && str(prod, "classCode").startsWith(str(zone, "classCode"));
    }

    private JsonObject pages() {
        return seed.getAsJsonObject("pages");
    }

    // ---------------------------------------------------------------- entities

    private JsonObject product(JsonObject prod, boolean detail) {
        JsonObject entity = copy(prod, "storeId", "classCode", "zoneType", detail ? "" : "productDetail");
        entity.addProperty("saleProductImageUrl", "/img/product.png");
        entity.addProperty("orderPrice", prod.has("promotionalPrice") ? prod.get("promotionalPrice").getAsLong()
                : prod.get("retailPrice").getAsLong());
        entity.addProperty("limitCount", limitLeft(prod));
        return entity;
    }

    private JsonObject cartProduct(JsonObject prod, int count) {
        JsonObject entity = product(prod, false);
        entity.addProperty("cartNum", count);
        return entity;
    }

    private JsonObject community(JsonObject c) {
        JsonObject entity = copy(c, "storeId", "latitude", "longitude");
        entity.add("storeInfo", copy(stores.get(c.get("storeId").getAsInt()), "deliveryTimeNote"));
        return entity;
    }

    /** AddressBase: the community carries the address's own detail. */
    private JsonObject address(JsonObject a) {
        JsonObject entity = copy(a, "userId", "communityId", "addressDetail");
        JsonObject c = community(communities.get(a.get("communityId").getAsInt()));
        c.addProperty("addressDetail", str(a, "addressDetail"));
        entity.add("community", c);
        return entity;
    }

    private JsonObject page(List<JsonObject> found, JsonObject p) {
        int pageNum = Math.max(1, number(p, "pageNum", 1));
        int pageSize = Math.max(1, number(p, "pageSize", 12));
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(found.size(), pageNum * pageSize); i++) {
            list.add(product(found.get(i), false));
        }
        JsonObject page = object("pageNum", pageNum);
        page.addProperty("totalPages", (found.size() + pageSize - 1) / pageSize);
        page.addProperty("totalRecords", found.size());
        page.add("list", list);
        return page;
    }

    /** A web page the app shows (getWebUrl); zone pages (4, 5) list the zone's products. */
    private String page(String type, Map<String, String> query) {
        JsonObject pg = pages().getAsJsonObject(type);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(str(pg, "title")).append("</title></head><body><h1>").append(str(pg, "title"))
                .append("</h1><p>").append(str(pg, "body")).append("</p>");
        if (pg.has("zoneType")) {
            JsonObject c = query.containsKey("communityId") ? communities.get(Integer.valueOf(query.get("communityId"))) : null;
            html.append("<ul>");
            for (JsonObject prod : products.values()) {
                if (inZone(prod, pg) && number(prod, "productStatus", 0) != 0
                        && (c == null || prod.get("storeId").equals(c.get("storeId")))) {
                    html.append("<li data-id=\"").append(str(prod, "saleProductId")).append("\" data-stock=\"")
                            .append(str(prod, "stockNum")).append("\">")
                            .append(str(prod, "saleProductName")).append(" ").append(str(prod, "saleProductSpec"))
                            .append(String.format(" ¥%.2f", prod.get("promotionalPrice").getAsLong() / 100.0))
                            .append(" <button onclick=\"cart('addCart',this)\">+</button>")
                            .append("<button onclick=\"cart('removeCart',this)\">-</button></li>");
                }
            }
            // the app's plug-in bridge (PluginHost): addCart [id, stock, stock, x, y], removeCart [id]
            html.append("</ul><script>var n=0;function cordovaCallback(id,status,msg,keep){}")
                    .append("function cart(a,b){var d=b.parentNode.dataset,r=b.getBoundingClientRect();")
                    .append("cordovaHost.exec('AddCartPlugin',a,'cb'+(++n),JSON.stringify(a=='addCart'")
                    .append("?[+d.id,+d.stock,+d.stock,r.left|0,r.top|0]:[+d.id]));}</script>");
        }
        return html.append("</body></html>").toString();
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject copy(JsonObject o, String... drop) {
        JsonObject copy = new JsonObject();
        List<String> dropped = Arrays.asList(drop);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!dropped.contains(e.getKey())) {
                copy.add(e.getKey(), e.getValue());
            }
        }
        return copy;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(value.toString()));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject p, String key) {
        String value = str(p, key);
        check(value != null && !value.trim().isEmpty(), "缺少参数：" + key);
        return value.trim();
    }

    private static Integer integer(JsonObject p, String key) {
        String value = str(p, key);
        try {
            return value == null || value.isEmpty() ? null : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw fail("参数错误：" + key);
        }
    }

    private static int number(JsonObject p, String key, int fallback) {
        Integer value = integer(p, key);
        return value == null ? fallback : value;
    }

    private static String password(JsonObject p, String key) {
        String password = need(p, key);
        check(password.length() >= 6, "密码不能少于6位");
        return password;
    }

    private static String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void check(boolean ok, String msg) {
        if (!ok) {
            throw fail(msg);
        }
    }

    private static Fail fail(String msg) {
        return new Fail(0, msg);
    }
}
