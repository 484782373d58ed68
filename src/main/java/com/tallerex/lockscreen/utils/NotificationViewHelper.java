/*
 * Builds lock-screen rows for notifications by inflating one layout per notification kind and
 * filling it in. RenderView picks a builder from the runtime type of the NotificationInfo. Each
 * builder inflates its own layout and passes it to the public renderView(Context, View, ...). That
 * method sets the title, content, icon, relative time, count badge and row click. The SMS and
 * phone builders also wire each child of the actions container to texting or calling the sender,
 * then run removeCallback.
 */
package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.GmailNotification;
import com.tallerex.lockscreen.model.NotificationInfo;
import com.tallerex.lockscreen.model.PhoneNotification;
import com.tallerex.lockscreen.model.SmsNotification;
import com.tallerex.lockscreen.ui.view.NotificationView;

import java.util.List;

public class NotificationViewHelper extends ContextWrapper {

    public NotificationViewHelper(Context base) {
        super(base);
    }

    public View RenderView(Context c, NotificationInfo i,
                           final Runnable onClick,
                           final List<NotificationView.IExecute> actions,
                           final Runnable removeCallback) {
        // The first matching instanceof test wins. Any type not listed here falls through to the
        // generic row built from item_lockscreen.
        if (i instanceof GmailNotification) {
            return renderGmailView(c, i, onClick, actions, removeCallback);
        } else if (i instanceof PhoneNotification) {
            return renderPhoneView(c, i, onClick, actions, removeCallback);
        } else if (i instanceof SmsNotification) {
            return renderSmsView(c, i, onClick, actions, removeCallback);
        }
        return renderView(c, i, onClick, actions, removeCallback);
    }

    @SuppressLint("InflateParams")
    public View renderSmsView(Context c, NotificationInfo i,
                              final Runnable onClick,
                              final List<NotificationView.IExecute> actions,
                              final Runnable removeCallback) {
        // Inflated with a null parent, so layout params declared on the XML root are not applied;
        // the lint warning for this is suppressed above.
        final View v = LayoutInflater.from(c).inflate(R.layout.item_sms, null);

        // The shared fields are filled first; only the action buttons below are specific to the
        // SMS layout.
        renderView(c, v, i, onClick);

        ViewGroup vg = (ViewGroup) v.findViewById(R.id.actions);
        final int size = vg.getChildCount();
        // The sender string is captured once and used as the number for both the text and the call
        // actions.
        final String number = ((SmsNotification) i).getSender();
        for (int j = 0; j < size; j++) {
            View child = vg.getChildAt(j);
            // Only the first child of the actions container sends a text. Every later child places
            // a call, however many children the layout has. Each handler then runs removeCallback.
            if (j == 0) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MiscUtils.sendSMS(c, number);
                        removeCallback.run();
                    }
                });
            } else {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MiscUtils.callNumber(c, number);
                        removeCallback.run();
                    }
                });
            }
        }
        return v;
    }

    @SuppressLint("InflateParams")
    public View renderPhoneView(Context c, NotificationInfo i,
                                final Runnable onClick,
                                final List<NotificationView.IExecute> actions,
                                final Runnable removeCallback) {
        final View v = LayoutInflater.from(c).inflate(R.layout.item_phone, null);

        renderView(c, v, i, onClick);

        // Same wiring as the SMS row with the roles swapped: the first child calls the number and
        // every later child texts it.
        ViewGroup vg = (ViewGroup) v.findViewById(R.id.actions);
        final int size = vg.getChildCount();
        final String number = ((SmsNotification) i).getSender();
        for (int j = 0; j < size; j++) {
            View child = vg.getChildAt(j);
            if (j == 0) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MiscUtils.callNumber(c, number);
                        removeCallback.run();
                    }
                });
            } else {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MiscUtils.sendSMS(c, number);
                        removeCallback.run();
                    }
                });
            }
        }
        return v;
    }

    /**
     * Inflates the music control row and gives the previous, next and pause buttons one shared
     * listener. That listener can tell them apart by the clicked view's id.
     */
    public View renderMusicView(Context c, View.OnClickListener callback) {
        View v = LayoutInflater.from(c).inflate(R.layout.item_music, null);
        ImageView view = (ImageView) v.findViewById(R.id.img);
        v.findViewById(R.id.btn_previous).setOnClickListener(callback);
        v.findViewById(R.id.btn_next).setOnClickListener(callback);
        v.findViewById(R.id.btn_pause).setOnClickListener(callback);
        return v;
    }

    @SuppressLint("InflateParams")
    private View renderGmailView(Context c, NotificationInfo i,
                                 final Runnable onClick,
                                 final List<NotificationView.IExecute> actions,
                                 final Runnable removeCallback
    ) {
        // In item_gmail_lockscreen, action1 shows the recipient and action2 shows the email count.
        View v = LayoutInflater.from(c).inflate(R.layout.item_gmail_lockscreen, null);
        renderView(c, v, i, onClick);
        TextView txtExtra = (TextView) v.findViewById(R.id.action1);
        GmailNotification gn = ((GmailNotification) i);
        TextView totalEmail = (TextView) v.findViewById(R.id.action2);
        MiscUtils.logResult("NotificationView", "render gmail total email " + gn.getNumberEmail());
        // A null value leaves the layout's own text in place rather than clearing it.
        if (gn.getNumberEmail() != null) {
            totalEmail.setText(gn.getNumberEmail());
        }
        if (gn.getRecepient() != null) {
            txtExtra.setText(gn.getRecepient());
        }
        return v;
    }

    @SuppressLint("InflateParams")
    private View renderView(Context c, NotificationInfo i, final Runnable onClick,
                            List<NotificationView.IExecute> actions,
                            final Runnable removeCallback
    ) {
        // Fallback row for types RenderView does not match; only the shared fields are filled,
        // with no action wiring.
        final View v = LayoutInflater.from(c).inflate(R.layout.item_lockscreen, null);
        renderView(c, v, i, onClick);
        return v;
    }

    /**
     * Expects v to contain root as a NotificationView, plus title, content, notification_time,
     * number_notification and img. If the layout lacks one of them, the cast or the first call on
     * the missing view throws.
     */
    public View renderView(Context c, View v, NotificationInfo i, final Runnable onClick) {
        NotificationView notificationView = (NotificationView) v.findViewById(R.id.root);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView content = (TextView) v.findViewById(R.id.content);
        TextView time = (TextView) v.findViewById(R.id.notification_time);
        TextView numberNotification = (TextView)v.findViewById(R.id.number_notification);
        ImageView img = (ImageView) v.findViewById(R.id.img);

        String titleString = i.getTitle();
        String contentString = i.getContent();
        title.setText(titleString);
        content.setText(contentString);
        // A large bitmap, when present, takes priority over the small icon resolved through the
        // context.
        if(i.getLargeIcon() == null ) {
            img.setImageDrawable(i.getIcon(c));
        } else {
            img.setImageBitmap(i.getLargeIcon());
        }

        // getTime() is read as epoch milliseconds and formatted by DateUtils relative to the
        // current time.
        time.setText(DateUtils.getRelativeTimeSpanString(
                c, i.getTime()));
        notificationView.setNotificationId(i.getId());
        // The badge is blank only for a count of exactly one, so a count of 3 shows "3" and a
        // count of 0 shows "0".
        if (i.getCountNotification()!=1) {
            numberNotification.setText(String.valueOf(i.getCountNotification()));
        } else {
            numberNotification.setText("");
        }
        // The listener calls onClick only at tap time, so that Runnable must be non-null by then.
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        // The NotificationView keeps both the id set above and the full info object.
        notificationView.setInfo(i);
        return v;
    }
}
