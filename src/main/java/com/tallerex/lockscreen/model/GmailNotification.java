/*
 * Specializes NotificationInfo for mail notifications by splitting the extra string, a JSON object
 * with keys sender and number_email, into two fields. The field constructor and the copy
 * constructor parse the extra the same way. getExtraValue rebuilds the JSON from the fields, and
 * the parcel layout appends both fields after the base ones.
 */
package com.tallerex.lockscreen.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class GmailNotification extends NotificationInfo {

	private String mRecepient;
	private String mNumberEmail;

	public GmailNotification(long id, String pkgName, String title,
			String content, long time, String extra) {
		super(id, pkgName, title, content, time);
		try {
			// Both a JSONException and a NullPointerException leave the raw extra as the
			// recipient, with number_email still null, because parsing only reaches number_email
			// after sender succeeds.
			parseJsonToExtra(extra);
		} catch (JSONException e) {
			e.printStackTrace();
			setRecepient(extra);
		} catch (NullPointerException e) {
			e.printStackTrace();
			setRecepient(extra);
		}

	}

	/**
	 * Copies the base fields one by one; the extra itself is not kept, only its parsed parts, and
	 * the large icon is not copied.
	 */
	public GmailNotification(NotificationInfo n) {
		setId(n.getId());
		setContent(n.getContent());
		setCountNotification(n.getCountNotification());
		setIntent(n.getIntent());
		setNotificationId(n.getNotificationId());
		setTag(n.getTag());
		setPackageName(n.getPackageName());
		setTitle(n.getTitle());
		setTime(n.getTime());
		setSummary(n.getSummary());
		try {

			this.parseJsonToExtra(n.getExtra());
		} catch (JSONException e) {
			e.printStackTrace();
			setRecepient(n.getExtra());
		} catch (NullPointerException e) {
			e.printStackTrace();
			setRecepient(n.getExtra());
		}
	}

	/**
	 * Reads in the same order that writeToParcel writes: the base fields first, then the
	 * recipient, then number_email.
	 */
	public GmailNotification(Parcel in) {
		super(in);
		this.mRecepient = in.readString();
		this.mNumberEmail = in.readString();
	}

	public String getRecepient() {
		return mRecepient;
	}

	public void setRecepient(String mReceivers) {
		this.mRecepient = mReceivers;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.mRecepient);
		dest.writeString(this.getNumberEmail());
	}

	@Override
	public int getType() {
		return GMAIL_NOTIFICATION;
	}

	public String getNumberEmail() {
		return mNumberEmail;
	}

	public void setNumberEmail(String mNumberEmail) {
		this.mNumberEmail = mNumberEmail;
	}

	@Override
	public String getExtraValue() {
		try {
			return parseExtraToJson();
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return "";
	}

	String parseExtraToJson() throws JSONException {
		JSONObject obj = new JSONObject();
		// JSONObject.put removes the key when the value is null, so a null field is missing from
		// the output.
		obj.put("sender", getRecepient());
		obj.put("number_email", getNumberEmail());
		return obj.toString();
	}

	public void parseJsonToExtra(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		mRecepient = obj.getString("sender");
		// number_email is optional: when it is absent, its JSONException is caught here and the
		// field keeps its previous value, while a missing sender still fails the whole parse.
		try {
			mNumberEmail = obj.getString("number_email");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
