/*
 * Status code and message fields shared by the server reply models.
 */
package com.draralio.calendar.net;

public class Response {
	public int status;
	public String text;
}
