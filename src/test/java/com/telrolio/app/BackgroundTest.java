package com.telrolio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrolio.app.enumuration.OrderStatus;
import com.telrolio.app.model.Order;
import com.telrolio.app.util.ConfigUtil;
import com.telrolio.app.util.LocalDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.junit.Test;

/** Running in the background: live updates over STOMP and the offline queue pushed when the network is back. */
public class BackgroundTest extends AppTestBase {

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
    }

    @Test
    public void anOrderSavedByAnotherStationArrivesOverStomp() throws Exception {
        logIn();
        waitUntil(() -> server.subscribers("/topic/orders/1") > 0, 20000);

        String saved = rest("POST", "/api/orders", "{\"posId\":1,\"status\":\"WI\",\"type\":\"WI\",\"orderDate\":\"" + now()
                + "\",\"date\":\"" + now() + "\",\"customer\":{\"id\":101,\"firstName\":\"Jane\",\"lastName\":\"Doe\",\"phone\":\"5550100201\"}}");
        long id = JsonParser.parseString(saved).getAsJsonObject().get("id").getAsLong();

        LocalDatabase db = LocalDatabase.getInstance();
        waitUntil(() -> db.getMapOrder().containsKey(id), 20000);
        Order local = db.getOrderModel().findOrderByIdInLocal(id);
        assertEquals(Long.valueOf(id), local.getId());
        assertEquals(OrderStatus.WI, local.getStatus());
        assertEquals("Jane", local.getCustomer().getFirstName());
    }

    @Test
    public void anOrderChangedOfflineIsPushedWhenTheNetworkIsBack() throws Exception {
        logIn();
        LocalDatabase db = LocalDatabase.getInstance();
        JsonObject saved = JsonParser.parseString(rest("POST", "/api/orders", "{\"posId\":1,\"status\":\"WI\",\"type\":\"WI\",\"orderDate\":\""
                + now() + "\",\"date\":\"" + now() + "\",\"remarks\":\"first\"}")).getAsJsonObject();
        long id = saved.get("id").getAsLong();
        waitUntil(() -> db.getMapOrder().containsKey(id), 20000);

        // the network drops: the change is kept in SQLite, unsynced
        ConfigUtil.NETWORK_STATUS_ONLINE = false;
        Order order = db.getOrderModel().findOrderByIdInLocal(id);
        order.setRemarks("changed offline");
        db.getOrderModel().updateOrder(order);
        assertFalse(db.getOrderModel().findOrderByIdInLocal(id).getSync());
        assertFalse(remarksOnServer(id).equals("changed offline"));

        // the network is back: what CheckNetworkStatusJob starts on the change
        ConfigUtil.NETWORK_STATUS_ONLINE = true;
        db.getNetworkStateChecker().runCheckSessionOnline(activity);
        waitUntil(() -> "changed offline".equals(remarksOnServer(id)) && db.getOrderModel().findOrderByIdInLocal(id).getSync(), 20000);
    }

    private String remarksOnServer(long id) {
        for (JsonObject o : server.records("orders")) {
            if (o.get("id").getAsLong() == id) {
                return o.has("remarks") ? o.get("remarks").getAsString() : "";
            }
        }
        return "";
    }
}
