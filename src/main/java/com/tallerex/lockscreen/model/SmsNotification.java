/*
 * An SMS notification that adds a sender string to the base NotificationInfo fields. The sender is
 * kept inside the extra string as a JSON object with a "sender" key, and it travels through a
 * Parcel after the parent's fields. Both value constructors read the sender from the extra. When
 * the extra is not valid JSON, they keep the raw extra as the sender.
 */
package com.tallerex.lockscreen.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsNotification extends NotificationInfo {
    private String mSender;
    /**
     * Passes the base fields up, then reads the sender from extra. For a plain value such as
     * "5551234", JSON parsing fails and the whole string becomes the sender. Either catch branch
     * stores extra as is, so a null extra leaves the sender null.
     */
    public SmsNotification(long id, String pkgName, String title, String content, long time, String extra) {
        super(id, pkgName, title, content, time);
        try {
            parseJsonToExtra(extra);
        } catch (JSONException e) {
            e.printStackTrace();
            setSender(extra);
        }catch (NullPointerException e){
            e.printStackTrace();
            setSender(extra);
        }

    }

    /**
     * Copies the base fields one by one from the given notification, then derives the sender from
     * its extra with the same JSON-or-raw fallback.
     */
    public SmsNotification(NotificationInfo in) {
        setId(in.getId());
        setContent(in.getContent());
        setCountNotification(in.getCountNotification());
        setIntent(in.getIntent());
        setNotificationId(in.getNotificationId());
        setTag(in.getTag());
        setPackageName(in.getPackageName());
        setTitle(in.getTitle());
        setTime(in.getTime());
        setSummary(in.getSummary());
        try {
            parseJsonToExtra(in.getExtra());
        } catch (JSONException e) {
            e.printStackTrace();
            setSender(in.getExtra());
        }catch (NullPointerException e){
            e.printStackTrace();
            setSender(in.getExtra());
        }

    }

    public SmsNotification() {
        super();
    }

    /**
     * Reads the parent's fields before the sender; this order must match writeToParcel, which
     * writes the sender last.
     */
    public SmsNotification(Parcel in) {
        super(in);
        mSender = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mSender);
    }

    @Override
    public int getType(){
        return NotificationInfo.SMS_NOTIFICATION;
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String mSender) {
        this.mSender = mSender;
    }

    @Override
    public String getExtraValue() {
        String s = "";
        try {
            s = parseExtraToJson();
        } catch (JSONException e) {

        }

        return s;
    }

    String parseExtraToJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("sender",mSender);
        return obj.toString();

    }

    /**
     * getString throws JSONException when "sender" is absent, which the constructors catch and
     * treat as a raw sender.
     */
    public void parseJsonToExtra(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        mSender  = obj.getString("sender");
    }
}
