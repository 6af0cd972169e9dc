/*
 * One-method callback; refusals also arrive here, as JSON with status false.
 */
package com.game.miniram.donpush.base;

import org.json.JSONObject;

/**
 * Receives the answer of a DonpushSDK call.
 */
public interface Result {
	void result(JSONObject response);
}
