/*
 * Reads the single pkExchangeTickets count from the response's "data" object after the base parse,
 * and a missing object or key leaves it at 0.
 */
package com.cyvorio.en.beans;

import com.hyena.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineExchangePkTicketInfo extends BaseObject implements Serializable{

    public int pkExchangeTickets;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null && jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                pkExchangeTickets = data.optInt("pkExchangeTickets");
            }
        }
    }
}
