/*
 * Shows a captured crash to the user and lets them send it as an email report. startActivity turns
 * the throwable into its simple class name and a printed stack trace, puts both into intent extras
 * under EXCEPTION and STACKTRACE, and launches this screen in a new task. onCreate reads the
 * extras back into fields and displays them. Tapping the report button builds a subject from app
 * name, version and exception name, and a body from device info, app info and the trace. It hands
 * them to an ACTION_SEND intent and then finishes. The static version helpers return "" or 0 when
 * the package lookup throws.
 */
package com.tallerex.lockscreen.exception;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.utils.LocaleUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionActivity extends Activity implements View.OnClickListener {
	/**
	 * Filled from the launching intent in onCreate and reused by onClick; either is null if the
	 * activity is started without that extra.
	 */
	private String mExceptionName;
	private String mStackTrace;
	public static final String EXCEPTION = "EXCEPTION";
	public static final String STACKTRACE = "STACKTRACE";

	public static void startActivity(Context caller, Throwable ex) {
		startActivity(caller, ex, false);
	}

	public static void startActivity(final Context caller, final Throwable ex, boolean launcherDoubt) {
		StringWriter stackTrace = new StringWriter();
		// printStackTrace writes the whole trace, including any "Caused by" sections, into the
		// StringWriter so it can travel as one string extra.
		ex.printStackTrace(new PrintWriter(stackTrace));
		Intent intent = new Intent(caller, ExceptionActivity.class);
		// NEW_TASK is required because caller may be a non-Activity Context, such as the one held
		// by ExceptionHandler, and starting an activity from such a context without it throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only the simple name goes here, e.g. "NullPointerException" for
		// java.lang.NullPointerException; the exception message is carried inside the trace
		// string.
		intent.putExtra(EXCEPTION, ex.getClass().getSimpleName());
		intent.putExtra(STACKTRACE, stackTrace.toString());
		caller.startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception);
		mExceptionName = getIntent().getStringExtra(EXCEPTION);
		mStackTrace = getIntent().getStringExtra(STACKTRACE);
		((TextView) findViewById(R.id.txt_exception)).setText(mExceptionName + "\n" + mStackTrace);
		findViewById(R.id.btn_report).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_report) {
			// Subject and body are built at click time, and the recipient comes from the
			// feedback_email string resource.
			startEmailIntent(this, getString(R.string.feedback_email), buildTitle(mExceptionName), buildReport(mStackTrace));
			// Finishes even if no mail app took the intent, because startEmailIntent catches and
			// drops any launch failure.
			finish();
		}
	}
	
	private String buildReport(String stackStrace) {
		// Body layout: "INFORMATION:", the device lines, the app lines, two blank lines, then
		// "EXCEPTION DETAILS:" followed by the trace.
		return String.format("INFORMATION:\n" +
				"%s\n" +
				"%s\n" +
				"\n\n" +
				"EXCEPTION DETAILS:\n" +
				"%s",
				getDeviceInfo(),
				getAppInfo(this),
				stackStrace);
	}

	private String buildTitle(String title) {
		String app = getString(R.string.app_name);
		String version = getAppVersionName(getPackageName(), this);
		// Example: app name Lock, version 1.2 and title NullPointerException give "[Lock 1.2]
		// Report - NullPointerException"; a failed version lookup leaves "Lock " with an empty
		// version.
		return String.format("[%s %s] Report - %s", app, version, title);
	}

	private String getDeviceInfo() {
		// Every line ends with "\n", so together with the "%s\n" in buildReport a blank line
		// follows the device block.
		StringBuilder b = new StringBuilder();
		b.append("Manufactor: " + Build.MANUFACTURER).append("\n");
		b.append("Model: " + Build.MODEL).append("\n");
		b.append("Android version: " + Build.VERSION.RELEASE).append("\n");
		b.append("Langcode: " + LocaleUtil.getLangCode(getApplicationContext())).append("\n");
		return b.toString();
	}

	private String getAppInfo(Context context) {
		String app = "Application: " + context.getString(R.string.app_name);
		String version = getAppVersionName(context.getPackageName(), context);
		String pkg = "Package: " + context.getPackageName();
		return (app + " " + version + "\n" + pkg);
	}

	/**
	 * Reads versionName of the context's own package and returns "" if the lookup throws;
	 * versionName itself may still be null.
	 */
	public static String getAppVersionName(String pkg, Context context) {
		String versionName = "";
		try{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		}catch(Exception e){}
		return versionName;
	}

	/**
	 * Same lookup as getAppVersionName, returning 0 when it throws.
	 */
	public static int getAppVersionCode(Context context) {
		int versionCode = 0;
		try{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		}catch(Exception e){}
		return versionCode;
	}

	/**
	 * Any Throwable from startActivity, such as ActivityNotFoundException when no app handles
	 * ACTION_SEND, is only printed, so callers get no signal that sending failed.
	 */
	public static void startEmailIntent(Context context, String email, String subject, String content ){
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { email });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
