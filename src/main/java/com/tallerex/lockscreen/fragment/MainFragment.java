/*
 * Main settings screen of the lock screen. onCreateView inflates the layout, caches the views and
 * wires most rows to this fragment's onClick. onActivityCreated fills the summaries from Config
 * and gates features on BillingHelper.isPurcharsed. Purchased users get a live security row, no
 * upgrade row, no ads and the extra app row. Others get a dimmed, inert security row and a loaded
 * banner ad. onClick dispatches by view id to Config toggles, MainService, MyDialog dialogs or
 * other activities. Results from the security screen and the system ringtone picker return through
 * onActivityResult.
 */
package com.tallerex.lockscreen.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.BillingHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.service.MainService;
import com.tallerex.lockscreen.ui.activity.ChangeBackgroundActivity;
import com.tallerex.lockscreen.ui.activity.MainActivity;
import com.tallerex.lockscreen.ui.activity.MoreSettingActivity;
import com.tallerex.lockscreen.ui.activity.NotificationActivityNew;
import com.tallerex.lockscreen.ui.activity.SecurityActivity;
import com.tallerex.lockscreen.ui.activity.SwipeDirectionSettings;
import com.tallerex.lockscreen.ui.activity.UpgradeActivity;
import com.tallerex.lockscreen.utils.LocaleUtil;
import com.tallerex.lockscreen.utils.MiscUtils;
import com.tallerex.lockscreen.utils.MyDialog;

public class MainFragment extends BaseFragment implements View.OnClickListener {
	private View mLineUpgrade;
	private View mLineLollipop;
    private View mTryLollipopContainer;
	private Switch mSwitch;
	private View mUpgradeContainer;
	private View mSecurityView;
	private TextView mTitleSubIconPack;
	private TextView mTextUnlockSound;
	private TextView mTxtSecurityDesc;
	private TextView mTxtTimeFormatDesc;
	private TextView mTxtLangs;
	private AdView mAdView;
	/**
	 * Request codes for startActivityForResult; they must stay distinct so onActivityResult can
	 * tell the ringtone picker from the security screen.
	 */
	public final static int ACTIVITY_PICK_RINGTONE = 10;
	public final static int SECURITY_ACTIVITY = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		mSwitch = (Switch) v.findViewById(R.id.btn_toggle_lockscreen);
		mLineUpgrade = v.findViewById(R.id.line_upgrade);
		mTryLollipopContainer = v.findViewById(R.id.container_new_lollipop_app);
		mLineLollipop = v.findViewById(R.id.line_new_lollipop_app);
		v.findViewById(R.id.btn_enable_lockscreen).setOnClickListener(this);
		v.findViewById(R.id.btn_preview).setOnClickListener(this);
		v.findViewById(R.id.btn_notification).setOnClickListener(this);
        v.findViewById(R.id.btn_try_app).setOnClickListener(this);
		// the security click listener is only set for purchased users in onActivityCreated
		mSecurityView = v.findViewById(R.id.btn_security);

		v.findViewById(R.id.btn_lockscreen_sound).setOnClickListener(this);
		v.findViewById(R.id.btn_wallpaper).setOnClickListener(this);
		v.findViewById(R.id.btn_icon_pack).setOnClickListener(this);
		v.findViewById(R.id.btn_swipe_direction).setOnClickListener(this);
		v.findViewById(R.id.btn_langs).setOnClickListener(this);
		v.findViewById(R.id.btn_more).setOnClickListener(this);
		v.findViewById(R.id.btn_timeformat).setOnClickListener(this);
		v.findViewById(R.id.btn_upgrade).setOnClickListener(this);
		// Purchased users never see the translate description; for others, tapping it opens
		// showTranslateDescDialog through onClick.
		if (BillingHelper.isPurcharsed(getActivity())) {
			v.findViewById(R.id.txt_desc_translate).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.txt_desc_translate).setOnClickListener(this);
		}
		
		mUpgradeContainer = v.findViewById(R.id.container_upgrade);
		mTitleSubIconPack  = (TextView) v.findViewById(R.id.txt_sub_icon_pack);
		mTextUnlockSound = (TextView) v.findViewById(R.id.txt_sound_detail);
		mTxtSecurityDesc = (TextView) v.findViewById(R.id.txt_security_detail);
		mTxtTimeFormatDesc = (TextView) v.findViewById(R.id.txt_time_format_desc);
		mTxtLangs = (TextView) v.findViewById(R.id.sum_lang);
		
		// Only cached here; onActivityCreated either hides it or loads an ad.
		mAdView = (AdView) v.findViewById(R.id.adView);
		return v;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The switch only mirrors the stored flag; the toggle itself happens in onClick for
		// btn_enable_lockscreen, which sets the switch afterwards.
		mSwitch.setChecked(Config.isEnable(getActivity()));
		mTextUnlockSound.setText(Config.getRingToneName(getActivity()));
		mTitleSubIconPack.setText(Config.getThemeName(getActivity()));
		
		// Also rerun from onActivityResult after the security screen closes, so the summary
		// follows any change made there.
		initTextSecurityDesc();
		initTimeFormat();
		
		// Without a purchase no listener is attached, so the dimmed security row ignores taps.
		if (!BillingHelper.isPurcharsed(getActivity())) {
			mSecurityView.setAlpha(0.5f);
		} else {
			mSecurityView.setOnClickListener(this);
			mUpgradeContainer.setVisibility(View.GONE);
			mLineUpgrade.setVisibility(View.GONE);
		}
		mTxtLangs.setText(LocaleUtil.getLangText(getActivity()));
		
		// This purchase check is repeated rather than merged with the one above, and it decides
		// between hiding the ad and loading it.
		if(BillingHelper.isPurcharsed(getActivity())) {
			mAdView.setVisibility(View.GONE);
            mTryLollipopContainer.setVisibility(View.VISIBLE);
			mLineLollipop.setVisibility(View.VISIBLE);
		}
		else initAds();
	}
	
	private void initAds() {
		
		// A default request with no targeting; the ad loads asynchronously into mAdView.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
	
	private void initTimeFormat() {
		// Only an exact match with HOUR_FORMAT_12 shows the 12-hour label; any other stored value
		// shows 24-hour.
		if (Config.getTimeFormat(getActivity()) == Config.HOUR_FORMAT_12) {
			mTxtTimeFormatDesc.setText(getString(R.string.hour_format_12));
		} else {
			mTxtTimeFormatDesc.setText(getString(R.string.hour_format_24));
		}
	}
	
	/**
	 * b is auto-unboxed, so a null Boolean would throw here.
	 */
	void handleLockScreen(Boolean b) {
		if (b) MainService.startService(getActivity());
		else MainService.stopService(getActivity());
		
		// The notice dialog appears only when enabling and only if MiscUtils reports it is needed;
		// its positive action opens the system settings to grant notification access.
		if (b && MiscUtils.isNeedShowDialogEnableNotification(getActivity())) {
			MyDialog.openNoticeDialog(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MiscUtils.startSettingsEnableNotification(getActivity());
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		final Activity activity = getActivity();
		if (v.getId() == R.id.btn_enable_lockscreen) {
			// Reads, negates and stores the flag before updating the switch and the service, so
			// the service change always matches the saved state.
			Boolean b = !Config.isEnable(activity);
			Config.setEnable(getActivity(), b);
			mSwitch.setChecked(b);
			handleLockScreen(b);
        	
		} else if (v.getId() == R.id.btn_preview) {
			MainService.startServicePreview(getActivity());
			
		} else if (v.getId() == R.id.btn_notification) {
			MiscUtils.startActivity(activity, NotificationActivityNew.class);
			
		} else if (v.getId() == R.id.btn_security) {
			// Purchase is checked again at click time; the toast branch covers a click arriving
			// without a current purchase.
			if (BillingHelper.isPurcharsed(activity)) {
				Intent intent = new Intent(activity, SecurityActivity.class);
				startActivityForResult(intent, SECURITY_ACTIVITY);
			} else {
				Toast.makeText(activity, R.string.please_upgrade_to_use_this_feature, Toast.LENGTH_LONG).show();
			}
			
		} else if (v.getId() == R.id.btn_lockscreen_sound) {
			// A String result is a built-in sound name that is stored and shown directly; a null
			// result sends the user to the system picker instead.
			MyDialog.showRingToneDialog(activity, new MyDialog.IResponseResult() {
				@Override
				public void onResult(Object obj) {
					// a null result means the user wants to pick a custom sound
					if (obj == null) startActivityPickRingTone();
					else {
						mTextUnlockSound.setText((String) obj);
						Config.setRingToneName(activity, (String)obj);
					}
				}
			});
			
		} else if (v.getId() == R.id.btn_wallpaper) {
			MiscUtils.startActivity(activity, ChangeBackgroundActivity.class);
			
		} else if (v.getId() == R.id.btn_icon_pack) {
			
			MyDialog dialog = new MyDialog(activity);
			// Only the label is updated from the returned name; this fragment saves nothing for
			// the icon pack.
			dialog.showDialogChooseCustomIconPack(activity, new MyDialog.IResponseResult() {
				@Override
				public void onResult(Object obj) {
					mTitleSubIconPack.setText((String)obj);
				}
			});
			
		} else if (v.getId() == R.id.btn_swipe_direction) {
			MiscUtils.startActivity(activity, SwipeDirectionSettings.class);
			
		} else if (v.getId() == R.id.btn_langs) {
			
			MyDialog dialog = new MyDialog(activity);
			// The summary is refreshed after either branch, even when the activity is about to be
			// restarted.
			dialog.showLanguageDialog(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// a ListView source means a language was chosen
					if (v instanceof ListView) {
						// Restart first, then finish the old instance, so the screen is rebuilt
						// with the newly chosen language.
						MiscUtils.restartActivity(activity);
						activity.finish();
					}
					else MiscUtils.openTranslatePage(getActivity());
					
					mTxtLangs.setText(LocaleUtil.getLangText(getActivity()));
				}
			});

		} else if (v.getId() == R.id.btn_timeformat) {
			// The callback returns the label text itself, which is shown without mapping it back
			// to a format constant.
			MyDialog.showDialogChooseTimeFormat(activity, new MyDialog.IResponseResult() {
				@Override
				public void onResult(Object obj) {
					mTxtTimeFormatDesc.setText((String) obj);
				}
			});
			
		} else if (v.getId() == R.id.btn_upgrade) {
			MiscUtils.startActivity(activity, UpgradeActivity.class);
			
		} else if (v.getId() == R.id.btn_more) {
			MiscUtils.startActivity(activity, MoreSettingActivity.class);
			
		} else if (v.getId() == R.id.txt_desc_translate) {
			showTranslateDescDialog();
		} else if (v.getId() == R.id.btn_try_app) {
			// The positive button casts the host to MainActivity, so this fragment throws
			// ClassCastException on that tap if hosted elsewhere.
			new MaterialDialog.Builder(getActivity())
			.title(R.string.notice)
			.content(R.string.premium_code_new_lollipop_lockscreen)
			.negativeText(android.R.string.cancel)
			.positiveText(R.string.go_to_playstore)
			.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) { ((MainActivity)getActivity()).openLollipoplockscreen(); }
			})
			.show();
		}
	}
	
	public void showTranslateDescDialog() {
		MyDialog dialog = new MyDialog(getActivity());
		dialog.showTranslateDialog();
	}
	
	void startActivityPickRingTone() {
        // System picker limited to notification sounds, with "silent" hidden and the default entry
        // shown; the answer returns under ACTIVITY_PICK_RINGTONE.
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_ringtone_for_unlock_sound));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        startActivityForResult(intent, ACTIVITY_PICK_RINGTONE);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Activity activity = getActivity();
		// Refreshed for any resultCode, since the security screen may have changed the lock type
		// before being cancelled.
		if (requestCode == SECURITY_ACTIVITY) {
			initTextSecurityDesc();
		}
		else if (requestCode == ACTIVITY_PICK_RINGTONE && resultCode == Activity.RESULT_OK) {
			// data is assumed non-null whenever the result is RESULT_OK.
			Uri gotRingtone = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null URI leaves both the stored sound and its label unchanged.
            if (gotRingtone != null) {
                String fileSound = gotRingtone.toString();
                // Stores the URI string as the sound and the custom_sound string as its name, so
                // the row shows "custom" instead of a file path.
                Config.setRingTone(activity, fileSound);
                mTextUnlockSound.setText(R.string.custom_sound);
                Config.setRingToneName(activity, getString(R.string.custom_sound));
            }
		}
	}
	
	/**
	 * Checks run pattern, then PIN, then password, and the first true one wins; if several flags
	 * are set, pattern is shown.
	 */
	private void initTextSecurityDesc() {
		Activity activity = getActivity();
		if (Config.isLockWithPattern(activity))
			mTxtSecurityDesc.setText(getString(R.string.pattern));
		else if (Config.isLockWithPin(activity)) 
			mTxtSecurityDesc.setText(getString(R.string.pin));
		else if (Config.isLockWithPassword(activity)) 
			mTxtSecurityDesc.setText(getString(R.string.password));
		else 
			mTxtSecurityDesc.setText(getString(R.string.none));
	}
}
