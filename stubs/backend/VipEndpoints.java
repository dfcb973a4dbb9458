// Stands in for the backend's membership cards, orders and the payment provider's paid-order notice.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * GymAction!myAllCard/cardRecord/listCards/myCard/cardInfo/getFreeCard, orderAction!add and AliPayNotify.
 * An order becomes the buyer's card or course only when the payment provider reports it paid (AliPayNotify).
 */
public final class VipEndpoints {
    public static final int ERROR_NO_CARD = 1201;      // no such card (or not the caller's)
    public static final int ERROR_NOT_FREE = 1202;     // getFreeCard on a card with a price
    public static final int ERROR_PRODUCT = 1203;      // order for an unknown product

    /** A card a gym sells, with the field names of the app's Card bean. */
    public static final class SaleCard {
        public String id;
        public String gymId;
        public String gymName;
        public String name;
        public String image = "";
        public float price;
        public String type;            // "cycle" or "times"
        public String cycle = "";      // validity, "<n> day(s)|week(s)|month(s)|year(s)"; one year when empty
        public int times;              // visits of a times card
        public boolean typeOfCycle;
        public boolean typeOfTimes;
        public String unit = "";
        public String userLevel;
        public String description = "";
        public String serviceFacility = "";
        public int state = 1;
        public long gmtCreate;
        public long gmtModify;
        public String isDeleted = "n";
    }

    /** A card a user holds, with the card-prefixed field names of the app's Card bean. */
    public static final class OwnedCard {
        public String id;
        public String cardId;
        public transient String userId;
        public String gymId;
        public String gymName;
        public String cardName;
        public String cardImage;
        public float cardPrice;
        public String cardType;
        public String cardCycle;
        public int cardTimes;
        public int usedTimes;          // visits left on a times card
        public String userLevel;
        public long cardCreate;
        public long cardEnd;
        public String isDeleted = "n";
    }

    /** A use of a card at the gym, with the field names of the app's UserRecord bean. */
    public static final class Record {
        public String id;
        public String userId;
        public String userName;
        public String headIcon;
        public String sex;
        public Long birthYear;
        public Long height;
        public Double weight;
        public String gymId;
        public String action;
        public String actionInfo;
        public String operatorId;
        public String operatorName;
        public Long gmtCreate;
        public Long gmtModify;
        public String isDeleted = "n";
    }

    public static final class Product {
        public String type;            // "card" or "course"
        public String id;
        public int number;
    }

    public static final class Order {
        public String id;
        public String prepayId;
        public String userId;
        public List<Product> products;
        public float totalFee;
        public String payType;
        public String buyerName;
        public String buyerPhone;
        public boolean paid;
        public long gmtCreate;
    }

    private static final class Store {
        final Map<String, String> gyms = new LinkedHashMap<>();           // id -> name
        final Map<String, SaleCard> cards = new LinkedHashMap<>();
        final Map<String, OwnedCard> owned = new LinkedHashMap<>();
        final Map<String, List<Record>> records = new LinkedHashMap<>();
        final Map<String, Order> orders = new LinkedHashMap<>();          // by prepay id
        long nextId = 1;

        String newId() {
            return String.format("%d%06d", System.currentTimeMillis(), nextId++);
        }
    }

    private static final Map<Backend, Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final SecureRandom RANDOM = new SecureRandom();

    private VipEndpoints() {
    }

    private static Store store(Backend b) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(b, k -> new Store());
        }
    }

    // ---------------------------------------------------------------- setup and state, for tests

    public static void addGym(Backend b, String gymId, String name) {
        synchronized (b) {
            store(b).gyms.put(gymId, name);
        }
    }

    /** A card the gym sells: type "cycle" (valid for cycle) or "times" (times visits within cycle). */
    public static SaleCard addCard(Backend b, String gymId, String name, float price, String type, String cycle, int times) {
        synchronized (b) {
            Store s = store(b);
            SaleCard card = new SaleCard();
            card.id = s.newId();
            card.gymId = gymId;
            card.gymName = s.gyms.get(gymId);
            card.name = card.userLevel = name;
            card.price = price;
            card.type = type;
            card.typeOfCycle = "cycle".equals(type);
            card.typeOfTimes = "times".equals(type);
            card.cycle = cycle == null ? "" : cycle;
            card.times = times;
            card.gmtCreate = card.gmtModify = System.currentTimeMillis();
            s.cards.put(card.id, card);
            return card;
        }
    }

    /** Issues a card to a user at the gym's desk. */
    public static OwnedCard giveCard(Backend b, String userId, String cardId) {
        synchronized (b) {
            return grant(store(b), userId, store(b).cards.get(cardId));
        }
    }

    /** The gym records a visit on a card: a times card has one visit less. */
    public static Record checkIn(Backend b, String ownedCardId, String operatorName) {
        synchronized (b) {
            Store s = store(b);
            OwnedCard card = s.owned.get(ownedCardId);
            Account user = b.accounts.get(card.userId);
            Record r = new Record();
            r.id = s.newId();
            r.userId = user.userId;
            r.userName = user.userName;
            r.headIcon = user.headIcon;
            r.sex = user.sex;
            r.birthYear = (long) user.birthYear;
            r.height = (long) Math.round(user.height);
            r.weight = (double) user.weight;
            r.gymId = card.gymId;
            r.action = "visit";
            if ("times".equals(card.cardType)) {
                card.usedTimes = Math.max(0, card.usedTimes - 1);
            }
            r.actionInfo = "Visit at " + card.gymName + ("times".equals(card.cardType) ? ", " + card.usedTimes + " left" : "");
            r.operatorId = "";
            r.operatorName = operatorName;
            r.gmtCreate = r.gmtModify = System.currentTimeMillis();
            s.records.computeIfAbsent(card.id, k -> new ArrayList<>()).add(r);
            return r;
        }
    }

    /**
     * The gym's desk scans a member code (the user id): a visit on the user's valid card at the gym,
     * told to the user by the chat command "codescanned". Null without such a card.
     */
    public static Record scanAtDesk(Backend b, String gymId, String code, String operatorName) {
        synchronized (b) {
            OwnedCard card = null;
            for (OwnedCard owned : cardsOf(b, code)) {
                if (owned.gymId.equals(gymId) && owned.cardEnd > System.currentTimeMillis()) {
                    card = owned;
                }
            }
            Record r = card == null ? null : checkIn(b, card.id, operatorName);
            String gymName = store(b).gyms.get(gymId);
            String state = r == null ? "No valid card" : r.actionInfo;
            JsonObject extra = new JsonObject();
            extra.addProperty("gymId", gymId);
            extra.addProperty("gymName", gymName);
            extra.addProperty("operation", "Check in");
            extra.addProperty("state", state);
            extra.addProperty("gmtCreate", System.currentTimeMillis());
            JsonObject data = Backend.fromGym(gymId, gymName, "Check in", state);
            data.addProperty("extra", extra.toString());
            Backend.sendCmd(code, "codescanned", data);
            return r;
        }
    }

    public static List<OwnedCard> cardsOf(Backend b, String userId) {
        synchronized (b) {
            List<OwnedCard> cards = new ArrayList<>();
            for (OwnedCard card : store(b).owned.values()) {
                if (card.userId.equals(userId)) {
                    cards.add(card);
                }
            }
            return cards;
        }
    }

    public static List<Order> orders(Backend b) {
        synchronized (b) {
            return new ArrayList<>(store(b).orders.values());
        }
    }

    // ---------------------------------------------------------------- endpoints

    public static void register(Backend b) {
        Store s = store(b);

        b.onLoggedIn("GymAction!myAllCard.zk", c -> ok("cards", cardsOf(b, c.user.userId)));

        b.onLoggedIn("GymAction!cardRecord.zk", c -> {
            OwnedCard card = s.owned.get(c.param("cardId", ""));
            if (card == null || !card.userId.equals(c.user.userId)) {
                return fail(ERROR_NO_CARD, "no such card");
            }
            return ok("records", s.records.getOrDefault(card.id, Collections.emptyList()));
        });

        b.onLoggedIn("GymAction!listCards.zk", c -> {
            String gymId = c.param("gymId", "");
            List<SaleCard> cards = new ArrayList<>();
            for (SaleCard card : s.cards.values()) {
                if (card.gymId.equals(gymId)) {
                    cards.add(card);
                }
            }
            return ok("cards", c.page(cards, 20));
        });

        // the caller's latest card at the gym that is still valid, with its records; no card fields without one
        b.onLoggedIn("GymAction!myCard.zk", c -> {
            JsonObject json = ok();
            OwnedCard mine = null;
            for (OwnedCard card : cardsOf(b, c.user.userId)) {
                if (card.gymId.equals(c.param("gymId", "")) && card.cardEnd > System.currentTimeMillis()) {
                    mine = card;
                }
            }
            if (mine != null) {
                json.addProperty("cardName", mine.cardName);
                json.addProperty("cardImage", mine.cardImage);
                json.addProperty("cardCycle", mine.cardCycle);
                json.addProperty("cardPrice", (long) mine.cardPrice);
                if ("times".equals(mine.cardType)) {
                    json.addProperty("usedTimes", (long) mine.usedTimes);
                }
                json.addProperty("userLevel", mine.userLevel);
                json.addProperty("cardCreate", mine.cardCreate);
                json.addProperty("cardEnd", mine.cardEnd);
                json.add("userRecords", Backend.GSON.toJsonTree(s.records.getOrDefault(mine.id, Collections.emptyList())));
            }
            return json;
        });

        b.onLoggedIn("GymAction!cardInfo.zk", c -> {
            SaleCard card = s.cards.get(c.param("cardId", ""));
            if (card == null) {
                return fail(ERROR_NO_CARD, "no such card");
            }
            return ok(Backend.GSON.toJsonTree(card).getAsJsonObject());
        });

        b.onLoggedIn("GymAction!getFreeCard.zk", c -> {
            SaleCard card = s.cards.get(c.param("cardId", ""));
            if (card == null) {
                return fail(ERROR_NO_CARD, "no such card");
            }
            if (card.price > 0) {
                return fail(ERROR_NOT_FREE, "the card has a price");
            }
            grant(s, c.user.userId, card);
            return ok();
        });

        // products: [{"type":"card"|"course","id":"…","number":n}]; answers the prepay id and the total fee
        b.onLoggedIn("orderAction!add.zk", c -> {
            List<Product> products;
            try {
                products = Backend.GSON.fromJson(c.param("products", ""), new TypeToken<List<Product>>() {
                }.getType());
            } catch (RuntimeException e) {
                products = null;
            }
            if (products == null || products.isEmpty()) {
                return fail(Backend.ERROR_PARAMS, "no products");
            }
            float total = 0;
            for (Product p : products) {
                CourseEndpoints.Course course = "course".equals(p.type) ? CourseEndpoints.of(b).courses.get(p.id) : null;
                Float price = "card".equals(p.type) && s.cards.containsKey(p.id) ? Float.valueOf(s.cards.get(p.id).price)
                        : course != null ? Float.valueOf(course.price) : null;
                if (price == null || p.number < 1) {
                    return fail(ERROR_PRODUCT, "unknown product");
                }
                total += price * p.number;
            }
            Order order = new Order();
            order.id = s.newId();
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            StringBuilder prepay = new StringBuilder("wx");
            for (byte x : bytes) {
                prepay.append(String.format("%02x", x));
            }
            order.prepayId = prepay.toString();
            order.userId = c.user.userId;
            order.products = products;
            order.totalFee = total;
            order.payType = c.param("payType");
            order.buyerName = c.param("buyerName");
            order.buyerPhone = c.param("buyerPhone");
            order.gmtCreate = System.currentTimeMillis();
            s.orders.put(order.prepayId, order);
            JsonObject json = ok("prepayid", order.prepayId);
            json.addProperty("totalfee", total);
            return json;
        });

        // the payment provider's notice that an order was paid (prepayid, totalfee): the products become the buyer's
        b.on("AliPayNotify.zk", c -> {
            Order order = s.orders.get(c.param("prepayid", ""));
            boolean good = order != null && !order.paid && Math.abs(c.doubleParam("totalfee", -1) - order.totalFee) < 0.005;
            if (good) {
                order.paid = true;
                for (Product p : order.products) {
                    for (int i = 0; i < p.number; i++) {
                        if ("card".equals(p.type)) {
                            grant(s, order.userId, s.cards.get(p.id));
                        } else {
                            CourseEndpoints.of(b).courses.get(p.id).attendees.add(order.userId);
                        }
                    }
                }
            }
            return new Backend.Raw((good ? "success" : "fail").getBytes(StandardCharsets.UTF_8), "text/plain");
        });
    }

    private static OwnedCard grant(Store s, String userId, SaleCard card) {
        OwnedCard own = new OwnedCard();
        own.id = s.newId();
        own.cardId = card.id;
        own.userId = userId;
        own.gymId = card.gymId;
        own.gymName = card.gymName;
        own.cardName = card.name;
        own.cardImage = card.image;
        own.cardPrice = card.price;
        own.cardType = card.type;
        own.cardCycle = card.cycle;
        own.cardTimes = card.times;
        own.usedTimes = card.times;
        own.userLevel = card.userLevel;
        own.cardCreate = System.currentTimeMillis();
        own.cardEnd = end(own.cardCreate, card.cycle);
        s.owned.put(own.id, own);
        return own;
    }

    /** The end of a validity "<n> day(s)|week(s)|month(s)|year(s)" from start; one year when it does not read. */
    private static long end(long start, String cycle) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start);
        String[] parts = cycle.trim().split("\\s+");
        int n;
        try {
            n = Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            n = 0;
        }
        char unit = parts.length > 1 && !parts[1].isEmpty() ? parts[1].charAt(0) : ' ';
        int field = unit == 'd' ? Calendar.DAY_OF_MONTH : unit == 'w' ? Calendar.WEEK_OF_YEAR
                : unit == 'm' ? Calendar.MONTH : unit == 'y' ? Calendar.YEAR : -1;
        if (n <= 0 || field < 0) {
            cal.add(Calendar.YEAR, 1);
        } else {
            cal.add(field, n);
        }
        return cal.getTimeInMillis();
    }
}
