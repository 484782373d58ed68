/*
 * Shows the settings pickers for the lock screen, nearly all built with the MaterialDialog
 * builder. Most handlers write the choice to Config before or after reporting it through
 * IResponseResult or a click listener, so callers only refresh their own UI. Several pickers keep
 * parallel arrays (labels with codes, seconds or resource ids) and rely on them sharing the list's
 * index order. Two app pickers put a grid of AppInfo items in a custom view and handle taps
 * themselves. The instance methods use a MyDialog only for its context; the static ones need only
 * the given context.
 */
package com.tallerex.lockscreen.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tallerex.lockscreen.Config;
import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDialog extends Dialog {

	public ViewHolder viewHolder;

	/**
	 * The title feature is requested in the constructor because it has to be set before the
	 * dialog's content is created.
	 */
	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		viewHolder = new ViewHolder();
	}

	/**
	 * Untyped result callback; each picker documents what it passes, such as an index, a label, a
	 * stored value or null.
	 */
	public interface IResponseResult {
		void onResult(Object obj);
	}

	public interface IResponseTResult<T> {
		void onResult(T obj);
	}

	/**
	 * The language names and codes come from two parallel string arrays, matched by index.
	 * Choosing a row stores both the display text and the locale. It then calls the listener with
	 * a fresh ListView, while the Translate button calls it with null, so a listener can tell a
	 * language choice from a translate request by the view it gets.
	 */
	public void inflaterLayoutLangs(final Context context,
			final View.OnClickListener callback) {
		final String[] languages = context.getResources().getStringArray(
				R.array.entriesListLanguage);
		final String[] arrayCode = context.getResources().getStringArray(
				R.array.entriesListLanguageCode);
		new MaterialDialog.Builder(context)
				.title(R.string.choose_your_language)
				.items(languages)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(final MaterialDialog dialog,
							View view, int which, CharSequence text) {

						LocaleUtil.setLangText(context, languages[which]);
						LocaleUtil.setLocale(context, arrayCode[which]);
						MiscUtils.logResult(new String[] {"position " + which
								+ " language text " + languages[which] + " aa "
								+ LocaleUtil.getLangText(context) });
						callback.onClick(new ListView(context));
					}
				}).positiveText(R.string.translate)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						callback.onClick(null);
					}

				}).show();

	}

	public void showDialogChooseTextSize(final Context context,
			final IResponseResult callback) {
		new MaterialDialog.Builder(context)
				.title(R.string.choose_your_text_size)
				.items(R.array.entriesListTextSize)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(final MaterialDialog dialog,
							View view, int which, CharSequence text) {
						// The row index maps to a size constant: 0 gives small, 1 medium and 2
						// large. Any other index keeps the medium default. The size is stored
						// before the callback gets the same integer.
						int textSize = Config.SIZE_MEDIUM;
						if (which == 0)
							textSize = Config.SIZE_SMALL;
						else if (which == 1)
							textSize = Config.SIZE_MEDIUM;
						else if (which == 2)
							textSize = Config.SIZE_LARGE;
						Config.setClockTextSize(context, textSize);
						callback.onResult(textSize);
					}
				}).positiveText(android.R.string.cancel).show();

	}

	/**
	 * The positive button opens the translation web page through MiscUtils.
	 */
	public void showTranslateDialog() {
		new MaterialDialog.Builder(getContext())
				.title(getContext().getString(R.string.notice))
				.content(
						getContext()
								.getString(R.string.translation_dec))
				.positiveText(R.string.translate)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						MiscUtils.openTranslatePage(getContext());
					}

				}).show();
	}

	public void showLanguageDialog(View.OnClickListener callback) {
		inflaterLayoutLangs(getContext(), callback);
	}

	/**
	 * Index 0 of both lists is the "none" string, so every row index is shifted by one against the
	 * icon pack map. For example, which = 1 is the first entry the map iterates. The names and
	 * values lists are filled in the same loop, so they stay aligned whatever order the HashMap
	 * yields.
	 */
	@SuppressLint("InflateParams")
	public void showDialogChooseCustomIconPack(final Context context,
			final IResponseResult callback) {
		final List<String> names = new ArrayList<String>();
		names.add(context.getString(R.string.none));
		final List<String> values = new ArrayList<String>();
		values.add(context.getString(R.string.none));
		HashMap<String, IconPackManager.IconPack> iconpacks = IconPackManager.getInstance(
				context).getAvailableIconPacks(true);
		for (Map.Entry<String, IconPackManager.IconPack> iconpack : iconpacks.entrySet()) {
			String value = iconpack.getKey();
			String entry = iconpack.getValue().name;
			names.add(entry);
			values.add(value);
		}
		final String[] names1 = names.toArray(new String[names.size()]);
		final String[] values1 = values.toArray(new String[values.size()]);
		new MaterialDialog.Builder(context)
				.title(R.string.choose_custom_icon_pack)
				.items(names1)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(final MaterialDialog dialog,
							View view, int which, CharSequence text) {
						// Stores the display name as the theme name and the map key as the icon
						// pack name. Choosing "none" stores the same string for both.
						Config.setThemeName(context, names1[which]);
						Config.setIconPackName(context, values1[which]);
						callback.onResult(names.get(which));
					}
				}).positiveText(android.R.string.cancel).show();
	}

	/**
	 * Offers six fixed actions. The callback gets the Config.sActionsType entry at the chosen
	 * index, so that array must follow this label order. For example, which = 2 (phone dialer)
	 * yields sActionsType[2]. Nothing is stored here.
	 */
	@SuppressLint("InflateParams")
	public static void showDialogChooseAction(final Context context,
			final IResponseResult callback) {
		Resources res = context.getResources();
		String[] actions = new String[] { res.getString(R.string.do_nothing),
				res.getString(R.string.open_camera),
				res.getString(R.string.open_phone_dialer),
				res.getString(R.string.open_browser),
				res.getString(R.string.open_gallery),
				res.getString(R.string.open_custom_apps) };

		new MaterialDialog.Builder(context)
				.title(R.string.choose_your_swipe_action)
				.items(actions)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(final MaterialDialog dialog,
							View view, int which, CharSequence text) {
						callback.onResult(Config.sActionsType[which]);
					}
				}).positiveText(android.R.string.cancel).show();

	}

	/**
	 * Labels and second counts come from two resource arrays matched by index. Both are stored,
	 * and the callback receives only the index.
	 */
	@SuppressLint("InflateParams")
	public static void showDialogChooseLockscreenTimeout(final Context context,
			final IResponseResult callback) {
		Resources res = context.getResources();
		final String[] actions = res.getStringArray(R.array.entriesListTimeoutText);
		final int[] seconds =res.getIntArray(R.array.entriesListTimeout);
		new MaterialDialog.Builder(context)
				.title(R.string.settings_lockscreen_timeout)
				.items(actions)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(final MaterialDialog dialog,
							View view, int which, CharSequence text) {
							Config.setLockScreenTimeout(context, seconds[which]);
							Config.setLockScreenTimeoutText(context, actions[which]);
							callback.onResult(which);
					}
				}).positiveText(android.R.string.cancel).show();

	}

	/**
	 * The callback receives 0 for Dark and 1 for Light; nothing is stored here.
	 */
	@SuppressLint("InflateParams")
	public static void showDialogChooseTheme(final Context context,
			final IResponseResult callback) {
		String[] actions = new String[] { "Dark", "Light" };
		new MaterialDialog.Builder(context)
				.title(R.string.choose_theme_style)
				.items(actions)
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(final MaterialDialog dialog,
							View view, int which, CharSequence text) {
						callback.onResult(which);
					}
				}).positiveText(android.R.string.cancel).show();
	}

	/**
	 * The builder is built before the grid listener is set because the listener has to dismiss
	 * that same dialog. A tap passes the tapped AppInfo to the callback and closes the picker.
	 */
	@SuppressLint("InflateParams")
	public static void showListApp(final Context context,
			final List<AppInfo> list, final IResponseResult onResult) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_item_dialog, null);
		GridView grid = (GridView) view.findViewById(R.id.list);
		final AppChooserHelper.AppAdapter adapter = new AppChooserHelper.AppAdapter(context, 0, list);
		grid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		final com.afollestad.materialdialogs.MaterialDialog builder = new MaterialDialog.Builder(
				context).title(R.string.choose_your_custom_app)
				.customView(view, false).alwaysCallSingleChoiceCallback()
				.positiveText(android.R.string.cancel).build();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				onResult.onResult(list.get(position));
				builder.dismiss();
			}
		});

		builder.show();

	}

	/**
	 * Row labels come from entriesRingTone and sound ids from the local array, matched by index.
	 * Row 0 clears the stored ringtone. Rows 1 to 4 store the raw id and play it once as a
	 * preview; for example, which = 2 stores and plays R.raw.ringtone2. An index equal to the
	 * array length, 5, reports null without changing Config.
	 */
	@SuppressLint("InflateParams")
	public static void showRingToneDialog(final Context context,
			final IResponseResult callback) {
		Resources res = context.getResources();
		final String[] actions = res.getStringArray(R.array.entriesRingTone);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(
				context).title(R.string.choose_your_unlock_sound).items(
				R.array.entriesRingTone);
		final int[] ringtones = new int[] { 0, R.raw.ringtone1,
				R.raw.ringtone2, R.raw.ringtone3, R.raw.ringtone4, };
		builder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(final MaterialDialog dialog, View view,
					int which, CharSequence text) {
				String result = actions[which];
				if (which == ringtones.length) {
					callback.onResult(null);
				} else {
					if (which == 0) {
						Config.clearRingtone(context);
						callback.onResult(result);
					} else {
						Config.setRingTone(context, ringtones[which]);
						// The preview player releases itself when playback completes, so no
						// reference is kept after it starts.
						MediaPlayer media = MediaPlayer.create(context,
								ringtones[which]);
						media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						media.start();
						callback.onResult(result);
					}
				}

			}
		}).positiveText(android.R.string.cancel).show();

	}
	/**
	 * Only the positive button reports back. The listener gets a null dialog with BUTTON_POSITIVE,
	 * so it must not use the dialog argument.
	 */
	public static void openNoticeDialog(Context context,final DialogInterface.OnClickListener callback){
		new MaterialDialog.Builder(context)
        .title(R.string.notice)
        .content(
        		R.string.android_l_lockscreen_desc)
        .positiveText(R.string.open_android_l_settings)
        .callback(new MaterialDialog.ButtonCallback() {

			@Override
			public void onPositive(MaterialDialog dialog) {
				callback.onClick(null, Dialog.BUTTON_POSITIVE);
			}

        }).show();
	}

	/**
	 * A multi-select grid picker. Each tap flips the selected flag on the caller's own AppInfo
	 * object and adds it to or removes it from a local list. OK passes that list to the callback;
	 * Cancel reports nothing. The flags are written on the objects passed in, so they stay set
	 * after the dialog closes.
	 */
	@SuppressLint("InflateParams")
	public static void showListAppWithMultiAction(final Context context,
			final List<AppInfo> list, final IResponseTResult<List<AppInfo>> onResult) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setTitle(R.string.choose_your_custom_app);
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_item_dialog, null);
		GridView grid = (GridView) view.findViewById(R.id.list);
		final AppChooserHelper.AppAdapter adapter = new AppChooserHelper.AppAdapter(context, 0, list);
		grid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		final List<AppInfo> selecteds = new ArrayList<AppInfo>();
		final com.afollestad.materialdialogs.MaterialDialog multiChoiceBuilder= new MaterialDialog.Builder(
				context).title(R.string.choose_your_custom_app)
				.customView(view, false).alwaysCallMultiChoiceCallback()
				.negativeText(android.R.string.cancel)
				.positiveText(android.R.string.ok)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						onResult.onResult(selecteds);
					}

				}).build();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				AppInfo info =list.get(position);
				info.setSelected(!info.isSelected());
				if (info.isSelected()) {
					selecteds.add(info);
				} else {
					selecteds.remove(info);
				}
				// The adapter is notified so the grid redraws the tapped item with its new
				// selected state.
				adapter.notifyDataSetChanged();
			}

		});

		multiChoiceBuilder.show();

	}

	/**
	 * Rows 0 and 1 map to the 12-hour and 24-hour constants. The callback gets the label and runs
	 * before the format is stored, so a callback that reads Config still sees the old value.
	 */
	@SuppressLint("InflateParams")
	public static void showDialogChooseTimeFormat(final Context context,
			final IResponseResult onResult) {
		Resources res = context.getResources();
		final String[] actions = new String[] {
				res.getString(R.string.hour_format_12),
				res.getString(R.string.hour_format_24) };
		MaterialDialog.Builder builder = new MaterialDialog.Builder(
				context).title(R.string.choose_time_format).items(actions);
		final int[] timeFormats = new int[] { Config.HOUR_FORMAT_12, Config.HOUR_FORMAT_24 };
		builder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(final MaterialDialog dialog, View view,
					int which, CharSequence text) {
				onResult.onResult(actions[which]);
				Config.setTimeFormat(context, timeFormats[which]);
			}

		}).positiveText(android.R.string.cancel).show();
	}

	/**
	 * Each OK press overwrites the premium flag with whether the entered text equals a fixed code,
	 * so a wrong code clears it. The callback gets null either way, so callers must read Config
	 * for the outcome.
	 */
	public static void showDialogRedeemCode(final Context context,
			final IResponseResult onResult) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_edittext, null);
		final EditText contentView = (EditText) view.findViewById(R.id.edt);
		final com.afollestad.materialdialogs.MaterialDialog mMaterialDialog = new MaterialDialog.Builder(
				context)
				.title(context.getString(R.string.enter_redeem_code))
				.customView(view, false).negativeText(android.R.string.cancel)
				.positiveText(android.R.string.ok)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						Config.setPremiumUsingRedeemCode(
								context,
								contentView.getText().toString()
										.equals("xda123"));
						onResult.onResult(null);

					}
				}).build();
		mMaterialDialog.show();
	}

	class ViewHolder {
		LinearLayout ln1, ln2;
		ListView lv;
		TextView title;
		EditText edt;
		Button btnCancel, btnOk, btn1, btn2;
		ImageButton btn3;
		TimePicker picker1, picker2;
	}
}
