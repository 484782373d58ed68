package com.tallerex.lockscreen.utils;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tallerex.lockscreen.model.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the title and text of a notification from its remote views, for the paths that get no
 * extras (the accessibility service and Android 4.3).
 */
public class NotificationParser {
	private int mTitleId;
	private int mTextId;
	private int mBigTextId;

	public NotificationParser(Context context) {
		mTitleId = android.R.id.title;
		mTextId = context.getResources().getIdentifier("text", "id", "android");
		mBigTextId = context.getResources().getIdentifier("big_text", "id", "android");
	}

	/**
	 * The normal view, or the expanded one when the app only set that.
	 */
	@SuppressWarnings("deprecation")
	public static RemoteViews getRemoteView(Notification n) {
		if (n == null)
			return null;
		RemoteViews views = n.contentView;
		if (views == null)
			views = n.bigContentView;
		return views;
	}

	/**
	 * Inflates the views in this app and reads the texts: the title from the title view, the text
	 * from the text view; without those ids, the first text is the title and the longest other one
	 * the text. Views that cannot be inflated give an empty title and text.
	 */
	public NotificationInfo extractInfoFromView(Context context, RemoteViews views, String pkg) {
		String title = "";
		String text = "";
		if (views != null) {
			try {
				View v = views.apply(context, new FrameLayout(context));
				List<TextView> texts = new ArrayList<TextView>();
				collectTextViews(v, texts);
				TextView titleView = null;
				for (TextView tv : texts) {
					if (TextUtils.isEmpty(tv.getText()))
						continue;
					if (tv.getId() == mTitleId) {
						titleView = tv;
					} else if (tv.getId() != 0 && (tv.getId() == mTextId || tv.getId() == mBigTextId)) {
						text = tv.getText().toString();
					}
				}
				if (titleView == null) {
					for (TextView tv : texts) {
						if (!TextUtils.isEmpty(tv.getText())) {
							titleView = tv;
							break;
						}
					}
				}
				if (titleView != null)
					title = titleView.getText().toString();
				if (TextUtils.isEmpty(text)) {
					for (TextView tv : texts) {
						if (tv != titleView && !TextUtils.isEmpty(tv.getText())
								&& tv.getText().length() > text.length())
							text = tv.getText().toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new NotificationInfo(pkg, title, text, System.currentTimeMillis());
	}

	private static void collectTextViews(View v, List<TextView> out) {
		if (v instanceof TextView) {
			if (v.getVisibility() == View.VISIBLE)
				out.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++)
				collectTextViews(vg.getChildAt(i), out);
		}
	}
}
