/*
 * Keeps the host's current alerts keyed by their hash and reports them as JSON. add merges a
 * reported state into the map: new active alerts are stored, repeats refresh the stored entry, and
 * deactivation removes check-type alerts at once. json emits every stored alert and, unless called
 * as temporary, marks each as sent and then prunes; pruning only ever removes alerts already
 * marked as sent.
 */
package com.beldelia.probe.host;

import com.beldelia.common.host.AlertSetting;
import com.beldelia.common.host.SRAlert;
import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.srjson.SRJsonNode;
import com.beldelia.common.utils.Time;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Alerts {
    /**
     * ConcurrentHashMap lets json and removeOldAlerts iterate without
     * ConcurrentModificationException while add changes the map.
     */
    private ConcurrentHashMap<String, SRAlert> alerts = new ConcurrentHashMap<>();
    private Host host;
    public Alerts(Host host) {
        this.host = host;
    }

    public void tick() {

    }

    public void add(byte type, int code,
                    String message, String details, String info,
                    boolean active, boolean check) {

        SRAlert alert = new SRAlert(code, new AlertSetting());
        alert.type = type;
        alert.message = message;
        alert.details = details;
        alert.info = info;
        alert.hostID = host.id;
        alert.eventTime = alert.lastActivity = System.currentTimeMillis();
        alert.status.check = check;
        alert.status.active = active;
        // hash() is called before alert.hash is read as the map key below.
        alert.hash();

        SRAlert current = alerts.get(alert.hash);
        // An inactive report for an alert that is not already stored is ignored.
        if (current == null) {
            if (active) {
                alerts.put(alert.hash, alert);
            }
        }
        else {
            // The stored alert keeps its original message, details and event time; removal on
            // deactivation follows the stored alert's check flag, not the check argument, and
            // non-check alerts stay until removeOldAlerts drops them.
            current.status.active = active;
            if (active) {
                current.lastActivity = alert.lastActivity;
            }
            else {
                // remove alert from the list.
                if (current.status.check)
                    alerts.remove(current.hash);
            }
        }
    }

    public String json(ArrayList<String> ids, boolean temporary) {
        SRJson json = new SRJson();
        SRJsonNode array = json.addArray("alerts");

        long now = System.currentTimeMillis();
        for (Map.Entry<String, SRAlert> entry : alerts.entrySet()) {
            SRAlert alert = entry.getValue();
            SRJsonNode node = new SRJsonNode();
            node.add("m", alert.message);
            node.add("d", alert.details);
            node.add("h", alert.hash);
            node.add("c", alert.code);
            node.add("t", alert.type);
            node.add("la", alert.lastActivity);
            // Milliseconds since last activity, e.g. now 10000 and lastActivity 4000 give 6000.
            node.add("lad", now - alert.lastActivity);

            array.addToArray(node);

            if (!temporary)
                alert.sentToServer = true;
        }

        // Pruning runs after the array is built, so alerts removed here still appear in this
        // response.
        if (!temporary)
            removeOldAlerts();

        return json.toString();
    }

    private void removeOldAlerts() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, SRAlert>> iterator = alerts.entrySet().iterator();
        while (iterator.hasNext()) {
            SRAlert alert = iterator.next().getValue();
            if (!alert.sentToServer)
                continue;

            // Check alerts are removed once inactive; others are removed once their last activity
            // is at least Time.MS_MINUTE_2 milliseconds old, whether active or not.
            if (alert.status.check) {
                if (alert.status.active)
                    continue;
            }
            else {
                if (alert.lastActivity > (now - Time.MS_MINUTE_2)) {
                    continue;
                }
            }

            iterator.remove();

        }
    }
}
