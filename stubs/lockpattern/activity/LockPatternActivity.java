/*
 * Stand-in for the lockpattern library's LockPatternActivity (haibison android-lockpattern), which
 * is not served from Maven Central. Written from the app's callers (SecurityActivity): with
 * ACTION_CREATE_PATTERN the user draws a pattern twice and gets RESULT_OK with its SHA-1 as a
 * char[] under "extra"; with ACTION_COMPARE_PATTERN the stored char[] comes under "extra" and a
 * matching drawing gives RESULT_OK, too many wrong ones RESULT_FAILED, cancel RESULT_CANCELED.
 */
package lockpattern.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import lockpattern.widget.LockPatternUtils;
import lockpattern.widget.LockPatternView;

public class LockPatternActivity extends Activity {

	public static final String ACTION_CREATE_PATTERN = "lockpattern.activity.LockPatternActivity.create_pattern";
	public static final String ACTION_COMPARE_PATTERN = "lockpattern.activity.LockPatternActivity.compare_pattern";
	public static final String EXTRA_PATTERN = "extra";
	public static final int RESULT_FAILED = RESULT_FIRST_USER + 2;
	public static final int MIN_CELLS = 4;
	public static final int MAX_RETRIES = 5;
	private static final long WRONG_DELAY = 1000;

	private LockPatternView mPatternView;
	private TextView mInfo;
	private boolean mCreate;
	private char[] mStored;
	private char[] mFirstDrawing;
	private int mRetries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCreate = !ACTION_COMPARE_PATTERN.equals(getIntent().getAction());
		mStored = getIntent().getCharArrayExtra(EXTRA_PATTERN);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		mInfo = new TextView(this);
		mInfo.setTextColor(Color.WHITE);
		mInfo.setGravity(Gravity.CENTER);
		mInfo.setText(mCreate ? "Draw an unlock pattern" : "Draw your unlock pattern");
		root.addView(mInfo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mPatternView = new LockPatternView(this);
		mPatternView.setOnPatternListener(mListener);
		root.addView(mPatternView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(cancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private final LockPatternView.OnPatternListener mListener = new LockPatternView.OnPatternListener() {
		@Override
		public void onPatternStart() {
			mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
		}

		@Override
		public void onPatternCleared() {
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (mCreate) {
				doCreate(pattern);
			} else {
				doCompare(pattern);
			}
		}
	};

	void doCreate(List<LockPatternView.Cell> pattern) {
		if (pattern.size() < MIN_CELLS) {
			showWrong("Connect at least " + MIN_CELLS + " dots, try again");
			return;
		}
		char[] drawn = LockPatternUtils.patternToSha1(pattern).toCharArray();
		if (mFirstDrawing == null) {
			mFirstDrawing = drawn;
			mInfo.setText("Draw the pattern again to confirm");
			mPatternView.clearPattern();
		} else if (Arrays.equals(mFirstDrawing, drawn)) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATTERN, drawn));
			finish();
		} else {
			showWrong("The patterns do not match, draw it again");
		}
	}

	void doCompare(List<LockPatternView.Cell> pattern) {
		char[] drawn = LockPatternUtils.patternToSha1(pattern).toCharArray();
		if (mStored != null && Arrays.equals(mStored, drawn)) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		mRetries++;
		if (mRetries >= MAX_RETRIES) {
			setResult(RESULT_FAILED);
			finish();
		} else {
			showWrong("Wrong pattern, try again");
		}
	}

	private void showWrong(String message) {
		mInfo.setText(message);
		mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		mPatternView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPatternView.getDisplayMode() == LockPatternView.DisplayMode.Wrong) {
					mPatternView.clearPattern();
				}
			}
		}, WRONG_DELAY);
	}
}
