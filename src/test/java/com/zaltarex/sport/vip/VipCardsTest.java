/*
 * Tests membership cards through the app's screens against the backend. Each test logs Ann in and
 * creates North Gym, sets up cards and orders in the backend, drives the screens, and checks both
 * what is shown and what the backend recorded. Payments answer unpaid unless a test sets them
 * paid, because BackendRule resets that flag before every test. buy and openCard open a card's
 * page directly with a Card extra, as the gym's list would.
 */
package com.zaltarex.sport.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltarex.billing.PayClient;
import com.zaltarex.sport.MyVipActivity_;
import com.zaltarex.sport.MyVipCenterActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.VipCardInfoActivity_;
import com.zaltarex.sport.VipCenterActivity_;
import com.zaltarex.sport.bean.Card;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Account;
import backend.Backend;
import backend.VipEndpoints;

/** Membership cards: mine and their visits, a gym's cards, buying one (paid, unpaid, free). */
@RunWith(RobolectricTestRunner.class)
public class VipCardsTest {
    /**
     * A gym id of the shape the backend takes; a second gym in one test uses the id ending in 2.
     */
    private static final String GYM = "gym1000000000000000001";

    @Rule
    public BackendRule server = new BackendRule();
    private Backend b;
    private Account me;

    @Before
    public void setUp() {
        b = server.backend();
        // Empty sex and zero age, height and weight mean Ann has no body data.
        me = AccountSupport.logIn(b, "Ann", "", 0, 0, 0);
        VipEndpoints.addGym(b, GYM, "North Gym");
    }

    @Test
    public void myCardsOpenTheirVisits() {
        VipEndpoints.SaleCard sale = VipEndpoints.addCard(b, GYM, "Ten visits", 300f, "times", "6 months", 10);
        VipEndpoints.OwnedCard own = VipEndpoints.giveCard(b, me.userId, sale.id);
        // Ten uses minus this one check-in leaves 9, which the card page and the visit row both
        // show.
        VipEndpoints.checkIn(b, own.id, "Desk");

        Activity list = Robolectric.buildActivity(MyVipCenterActivity_.class).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // The list loads asynchronously, so the test waits for its one row before reading it.
        BackendRule.await(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Ten visits", ((Card) rows.getAdapter().getItem(0)).getName());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MyVipActivity_.class.getName(), open.getComponent().getClassName());
        Activity card = Robolectric.buildActivity(MyVipActivity_.class, open).setup().get();
        assertEquals("9", ((TextView) card.findViewById(R.id.useCount)).getText().toString());
        ListView visits = card.findViewById(R.id.payForRecordListView);
        // The adapter may not exist until the visits arrive, hence the null check before the
        // count.
        BackendRule.await(() -> visits.getAdapter() != null && visits.getAdapter().getCount() == 1);
        TextView visit = (TextView) visits.getAdapter().getView(0, null, visits);
        assertTrue(visit.getText().toString().contains("Visit at North Gym, 9 left"));
    }

    @Test
    public void aGymsCardsFromItsChatOpenACard() {
        VipEndpoints.SaleCard month = VipEndpoints.addCard(b, GYM, "Month", 199f, "cycle", "1 month", 0);
        VipEndpoints.addCard(b, GYM, "Year", 999f, "cycle", "1 year", 0);
        VipEndpoints.addGym(b, "gym1000000000000000002", "South Gym");
        VipEndpoints.addCard(b, "gym1000000000000000002", "Elsewhere", 50f, "cycle", "1 week", 0);
        // Owning the Month card makes it appear on top, above the gym's two cards for sale. South
        // Gym's card must not appear at all, so the list has 3 rows.
        VipEndpoints.giveCard(b, me.userId, month.id);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCenterActivity_.class)
                .putExtra("gymId", GYM); // as the gym's chat starts it
        Activity activity = Robolectric.buildActivity(VipCenterActivity_.class, intent).setup().get();
        ListView rows = activity.findViewById(R.id.list);
        // my card at this gym on top, then the two cards it sells
        BackendRule.await(() -> rows.getAdapter().getCount() == 3);
        // Row 0 is the owned Month card and row 2 is Year; row 1 is the Month card for sale.
        assertEquals("Month", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.cardName)).getText());
        assertEquals("Year", ((Card) rows.getItemAtPosition(2)).getName());
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipCardInfoActivity_.class.getName(), open.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(VipCardInfoActivity_.class, open).setup().get();
        assertEquals("Year", ((TextView) info.findViewById(R.id.cardName)).getText().toString());
        assertEquals("1 year", ((TextView) info.findViewById(R.id.cardAvailableTime)).getText().toString());
    }

    @Test
    public void aPaidCardBecomesMine() {
        VipEndpoints.SaleCard sale = VipEndpoints.addCard(b, GYM, "Month", 199f, "cycle", "1 month", 0);
        // Set before buying, so the payment answers paid.
        PayClient.setPaidForTest(true);
        Activity info = buy(sale);
        // Completes once a paid order makes the page start the user's card list.
        BackendRule.await(() -> shadowOf(info).peekNextStartedActivity() != null);

        assertEquals(MyVipCenterActivity_.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        List<VipEndpoints.OwnedCard> mine = VipEndpoints.cardsOf(b, me.userId);
        assertEquals(1, mine.size());
        assertEquals(sale.id, mine.get(0).cardId);
        assertTrue(VipEndpoints.orders(b).get(0).paid);
    }

    @Test
    public void anUnpaidOrderLeavesTheCardUnbought() {
        VipEndpoints.SaleCard sale = VipEndpoints.addCard(b, GYM, "Month", 199f, "cycle", "1 month", 0);
        Activity info = buy(sale);
        // Waits until the result view exists, which happens once the unpaid answer has been shown.
        BackendRule.await(() -> info.findViewById(R.id.resultText1) != null);

        assertEquals("Not paid", ((TextView) info.findViewById(R.id.resultText1)).getText().toString());
        assertNull(shadowOf(info).getNextStartedActivity());
        assertEquals(1, VipEndpoints.orders(b).size());
        assertFalse(VipEndpoints.orders(b).get(0).paid);
        // One order was made but left unpaid, and no card was given.
        assertTrue(VipEndpoints.cardsOf(b, me.userId).isEmpty());
    }

    @Test
    public void aFreeCardIsTakenWithoutPayment() {
        // A price of 0 makes the page take the card straight away.
        VipEndpoints.SaleCard sale = VipEndpoints.addCard(b, GYM, "Trial week", 0f, "cycle", "1 week", 0);
        Activity info = openCard(sale);
        // Only the buy button is clicked; there is no payment step, and the test checks no order
        // was made.
        info.findViewById(R.id.buyVipCard).performClick();
        BackendRule.await(() -> shadowOf(info).peekNextStartedActivity() != null);

        assertEquals(MyVipCenterActivity_.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals(sale.id, VipEndpoints.cardsOf(b, me.userId).get(0).cardId);
        assertTrue(VipEndpoints.orders(b).isEmpty());
    }

    private Activity openCard(VipEndpoints.SaleCard sale) {
        // Copies the sale's fields into the Card the page expects as its "card" extra.
        Card card = new Card();
        card.id = sale.id;
        card.name = sale.name;
        card.price = sale.price;
        card.type = sale.type;
        card.cycle = sale.cycle;
        card.typeOfCycle = sale.typeOfCycle;
        card.gymName = sale.gymName;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipCardInfoActivity_.class)
                .putExtra("card", card);
        return Robolectric.buildActivity(VipCardInfoActivity_.class, intent).setup().get();
    }

    /** The card's page, "buy", then "pay" on the payment page laid over it. */
    private Activity buy(VipEndpoints.SaleCard sale) {
        Activity info = openCard(sale);
        info.findViewById(R.id.buyVipCard).performClick();
        // Idling lets the payment page appear before its pay button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.wechatPay).performClick();
        return info;
    }
}
