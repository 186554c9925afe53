/*
 * Mutable record that is set one field at a time through its setters, and no field is required.
 * NotificationActivity shows a null or empty title or body as blank text and does not show a
 * missing link at all.
 */
package com.selnenia.jawwal.server.objects;

/**
 * One received push as SavedPush keeps it: title, body and an optional link. SavedPush stores the
 * list as JSON, so the field names are the stored keys.
 */
public class NotificationItem {
	private String title;
	private String body;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
