/*
 * The envelope every server reply is parsed into: a status code, a message and the payload as a
 * string.
 */
package com.selnenia.jawwal.server;

public class ServerResponse {

	public int response;

	public String msg;

	public String data;

}
