/*
 * One-method callback; callapi takes no arguments and returns nothing.
 */
package com.game.miniram.donpush.base;

public interface CallAPI {
	void callapi();
}
