/*
 * Public fields; the defaults describe a failure with code 0 and an empty message.
 */
package com.game.miniram.donpush.base;

/**
 * The status, error code and message of a server reply.
 */
public class API {
	public boolean status = false;
	public int errorCode = 0;
	public String error_msg = "";
}
