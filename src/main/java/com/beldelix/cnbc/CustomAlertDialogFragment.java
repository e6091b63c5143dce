/*
 * Builds one of several dialogs, chosen by an integer code in a nested arguments bundle, and
 * reports the user's choice back through a Handler supplied at creation. newInstance stores the
 * caller's bundle under TYPE and keeps the handler in a field. onCreateDialog reads the code from
 * that inner bundle, and each case reads its own inputs from the same bundle under string keys.
 * Replies are Messages whose arg1 holds the dialog code, with results in the data bundle, arg2 or
 * what. The two sound dialogs share one MediaPlayer through playAudio and stopPlayback, and
 * onPause releases it.
 */
package com.beldelix.cnbc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.beldelix.cnbc.util.NumberPicker;
import com.beldelix.cnbc.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * CustomAlertDialogFragment Dialogfragment used across whole application
 *
 */
public class CustomAlertDialogFragment extends DialogFragment {

	/**
	 * TYPE is used at two levels: as the key of the inner bundle within the fragment arguments,
	 * and as the key of the dialog code inside that inner bundle.
	 */
	public static final String TYPE = "type";
	public static final String POSITION = "position";
	public static final String IS_ENABLED = "isenabled";
	public static final String SET_HOUR = "set_hour";
	public static final String SET_MINUTE = "set_minute";
	public static final String DAY_PATTERN = "pattern";
	/**
	 * Each dialog code selects a case in onCreateDialog and is echoed in arg1 of the reply
	 * Message, so one handler can tell which dialog answered.
	 */
	public static final int SET_ALARM_LABEL = 0x00;
	public static final int DELETE_ALARM_CONFIRMATION = 0x01;
	public static final int REPEAT_WEEKDAYS = 0x02;
	public static final int ALARM_SOUNDS = 0x03;
	public static final int WAKE_UP_VOICE = 0x04;
	public static final int TIME_PICKER_DIALOG = 0x05;
	public static final int SET_SNOOZE = 0x06;
	public static final int DELETE_ALARM_LONG_PRESS = 0x07;
	public static final int AUTO_FETCH_WEATHER_LOCATION = 0x08;
	public static final int LEGAL_INFO = 0x09;
	public static final int DUPLICATE_ALARM = 0x0a;

	/** Time Picker View */
	private int mHour;
	private int mMinute;
	/**
	 * Shared by the previews in both sound dialogs. playAudio creates it on first use, and
	 * stopPlayback sets it back to null.
	 */
	MediaPlayer customPlayer;
	/**
	 * Set only in newInstance and not saved in the arguments, so a fragment rebuilt from saved
	 * state has it null.
	 */
	private Handler dialogHandler;
	/**
	 * Name of the last item tapped in either sound list. While it is empty, OK sends the
	 * preselected item instead.
	 */
	private String wakeupsound = "";

	/**
	 * The bundle must hold the dialog code under TYPE plus the inputs its case reads. For example,
	 * {type=SET_SNOOZE, "6"=5} opens the snooze picker at 5 minutes.
	 */
	public static CustomAlertDialogFragment newInstance(Bundle type,
			Handler handler) {
		CustomAlertDialogFragment f = new CustomAlertDialogFragment();
		// assigning global handler values
		f.dialogHandler = handler;
		// Supply the dialog bundle as an argument.
		Bundle args = new Bundle();
		args.putBundle(TYPE, type);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog;
		// A copy the system recreated (after a turn) has no handler to answer to, so it closes.
		if (dialogHandler == null)
			dismiss();
		int dialogType = getArguments().getBundle(TYPE).getInt(TYPE);
		switch (dialogType) {

		case SET_ALARM_LABEL:
			final View textEntryView = View.inflate(getActivity(),
					R.layout.set_alarm_label, null);
			final EditText input = (EditText) textEntryView
					.findViewById(R.id.edit);

			// The label uses key "0", the numeric value of SET_ALARM_LABEL, and the reply uses the
			// same key.
			final String label = getArguments().getBundle(TYPE).getString("0");
			input.setText(label);

			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.label)).setView(textEntryView)
					.setPositiveButton(R.string.alert_dialog_set,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String inpString = input.getText()
											.toString();
									// Empty text sends no Message, so the handler keeps its old
									// label.
									if (!TextUtils.isEmpty(inpString)) {
										Message msg = new Message();
										msg.arg1 = SET_ALARM_LABEL;
										Bundle data = new Bundle();
										data.putString("0", inpString);
										msg.setData(data);
										dialogHandler.sendMessage(msg);
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dismiss();
								}
							}).create();

			break;
		case DELETE_ALARM_CONFIRMATION:
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.delete_alarm))
					.setMessage(getString(R.string.delete_alarm_confirmation))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Message msg = new Message();
									msg.arg1 = DELETE_ALARM_CONFIRMATION;
									// Only the code is sent, so the handler must already know
									// which alarm is meant.
									dialogHandler.sendMessage(msg);

								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dismiss();
								}
							}).create();
			break;
		case DELETE_ALARM_LONG_PRESS:

			final View mConfirmDelete = View.inflate(getActivity(),
					R.layout.delete_confirmation, null);
			// Here SET_HOUR holds an alarm time as a numeric string. Long.valueOf parses it and
			// Util.getTime formats it. When it is absent, the code shows a toast instead of
			// building this dialog.
			if (getArguments().getBundle(TYPE).getString(SET_HOUR) != null) {
				ListView mList = (ListView) mConfirmDelete
						.findViewById(R.id.list_view);
				// An enabled alarm is offered the alarm_off_options entries, and a disabled one
				// the alarm_on_options entries.
				if (getArguments().getBundle(TYPE).getBoolean(IS_ENABLED)) {
					mList.setAdapter(new ArrayAdapter<String>(getActivity(),
							R.layout.simple_listview, R.id.text1,
							getResources()
									.getStringArray(R.array.alarm_off_options)));
				} else {
					mList.setAdapter(new ArrayAdapter<String>(getActivity(),
							R.layout.simple_listview, R.id.text1,
							getResources()
									.getStringArray(R.array.alarm_on_options)));
				}

				((TextView) mConfirmDelete.findViewById(R.id.alarm_label))
						.setText(getArguments().getBundle(TYPE).getString("0"));
				String time = Util.getTime(
						Long.valueOf(getArguments().getBundle(TYPE).getString(
								SET_HOUR)), getActivity());
				// If Util.getTime returns null, the time view keeps the text from its layout.
				if (time != null)
					((TextView) mConfirmDelete.findViewById(R.id.alarm_time))
							.setText(time);

				mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Message msg = new Message();
						msg.arg1 = DELETE_ALARM_LONG_PRESS;
						// arg2 is the index of the tapped option and what is the alarm position
						// from POSITION. For example, tapping the second option for alarm 3 sends
						// arg2=1 and what=3.
						msg.arg2 = position;
						msg.what = getArguments().getBundle(TYPE).getInt(
								POSITION);
						dialogHandler.sendMessage(msg);
						dismiss();
					}
				});

				dialog = new AlertDialog.Builder(getActivity())
						.setView(mConfirmDelete).setCancelable(false).create();
				break;
			}
			Toast.makeText(getActivity(), getString(R.string.alarm_error),
					Toast.LENGTH_LONG).show();
			dismiss();
			// no alarm time given: falls through to the next case
		case REPEAT_WEEKDAYS:
			// Each tick changes this array in place. OK sends the whole array under key "2", the
			// value of REPEAT_WEEKDAYS. Cancel sends nothing.
			final boolean[] daypattern = getArguments().getBundle(TYPE)
					.getBooleanArray(DAY_PATTERN);
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.repeat)
					.setMultiChoiceItems(R.array.weekdays, daypattern,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									daypattern[which] = isChecked;
								}
							})
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Message msg = new Message();
									msg.arg1 = REPEAT_WEEKDAYS;
									Bundle data = new Bundle();
									data.putBooleanArray("2", daypattern);
									msg.setData(data);
									dialogHandler.sendMessage(msg);

								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dismiss();
								}
							}).create();
			break;
		case TIME_PICKER_DIALOG:
			Bundle b = getArguments().getBundle(TYPE);
			// Missing keys give 0, as Bundle.getInt does. Unlike the long-press case, SET_HOUR is
			// an int here, and the picked hour and minute go back as ints under the same two keys.
			mHour = b.getInt(SET_HOUR);
			mMinute = b.getInt(SET_MINUTE);
			TimePickerDialog.OnTimeSetListener l = new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					mHour = hourOfDay;
					mMinute = minute;
					Message message = new Message();
					message.arg1 = TIME_PICKER_DIALOG;
					Bundle bundle = new Bundle();
					bundle.putInt(SET_HOUR, mHour);
					bundle.putInt(SET_MINUTE, mMinute);
					message.setData(bundle);
					dialogHandler.sendMessage(message);
				}
			};
			// Whether the clock shows 24 hours follows the device's system setting.
			dialog = new TimePickerDialog(getActivity(), l, mHour, mMinute,
					DateFormat.is24HourFormat(getActivity()));
			break;
		case WAKE_UP_VOICE:
			// Key "4", the value of WAKE_UP_VOICE, holds the preselected index into the list from
			// Util.fetchData. The reply puts the chosen name under the same key. Pressing OK
			// without a tap reads wakeupVoices[selected], so the index must lie inside the list.
			final int selected = getArguments().getBundle(TYPE).getInt("4");
			ArrayList<String> wakeArrayList = Util.fetchData("inactive",
					getActivity());
			final CharSequence[] wakeupVoices = wakeArrayList
					.toArray(new CharSequence[wakeArrayList.size()]);
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle("Wake-up Voice")
					.setSingleChoiceItems(
							wakeupVoices,
							selected,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									wakeupsound = (String) wakeupVoices[which];
									// The preview name is lower-cased, spaces become underscores,
									// and "_generic" is appended. For example, "Morning Voice"
									// plays the raw resource "morning_voice_generic".
									String tempString = wakeupsound.toLowerCase(
											Locale.getDefault()).replace(" ",
											"_");
									playAudio(tempString + "_generic",
											getActivity());
								}
							})
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Stopping before the reply means both OK and Cancel release
									// the preview player.
									stopPlayback();
									Message message = new Message();
									message.arg1 = WAKE_UP_VOICE;
									Bundle bundle = new Bundle();
									if (wakeupsound.length() > 0)
										bundle.putString("4", wakeupsound);
									else
										bundle.putString("4",
												(String) wakeupVoices[selected]);
									message.setData(bundle);
									dialogHandler.sendMessage(message);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									stopPlayback();
									dismiss();
								}
							}).create();
			break;
		case ALARM_SOUNDS:
			// Key "3", the value of ALARM_SOUNDS, holds the preselected index into the
			// alarm_sounds array.
			final int selectedSound = getArguments().getBundle(TYPE)
					.getInt(ALARM_SOUNDS + "");
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle("Alarm Sounds")
					.setSingleChoiceItems(
							R.array.alarm_sounds,
							selectedSound,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									wakeupsound = getResources()
											.getStringArray(
													R.array.alarm_sounds)[which];
									// Unlike the voice names, apostrophes are also removed and no
									// suffix is added. For example, "Bird's Song" plays
									// "birds_song".
									String tempString = wakeupsound.toLowerCase(
											Locale.getDefault())
											.replace("'", "").replace(" ", "_");
									playAudio(tempString, getActivity());
								}
							})
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									stopPlayback();
									Message message = new Message();
									message.arg1 = ALARM_SOUNDS;
									Bundle bundle = new Bundle();
									// The reply carries the display name from the array, not the
									// resource name that was previewed.
									if (wakeupsound.length() > 0)
										bundle.putString(ALARM_SOUNDS + "",
												wakeupsound);
									else
										bundle.putString(ALARM_SOUNDS + "",
												getResources().getStringArray(
														R.array.alarm_sounds)[selectedSound]);
									message.setData(bundle);
									dialogHandler.sendMessage(message);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									stopPlayback();
									dismiss();
								}
							}).create();

			break;
		case SET_SNOOZE:
			// Key "6", the value of SET_SNOOZE, holds the current snooze minutes. The value sets
			// both the starting picker value and the singular or plural unit label.
			final int snoozetime = getArguments().getBundle(TYPE).getInt(
					SET_SNOOZE + "");
			final View rootview = getActivity().getLayoutInflater().inflate(
					R.layout.root_picker, null);
			if (snoozetime == 1)
				((TextView) rootview.findViewById(R.id.unit_time))
						.setText(" Minute");
			else
				((TextView) rootview.findViewById(R.id.unit_time))
						.setText(getString(R.string.minutes));

			final NumberPicker snoozeview = (NumberPicker) rootview
					.findViewById(R.id.numberpicker);
			// The picker allows 1 to 60 minutes.
			snoozeview.setRange(1, 60);
			snoozeview.setCurrent(snoozetime);
			snoozeview
					.setOnChangeListener(new NumberPicker.OnChangedListener() {
						@Override
						public void onChanged(NumberPicker picker, int oldVal,
								int newVal) {
							// Keeps the unit label in step with the picker: " Minute" for 1, the
							// minutes string for any other value.
							if (newVal == 1)
								((TextView) rootview
										.findViewById(R.id.unit_time))
										.setText(" Minute");
							else
								((TextView) rootview
										.findViewById(R.id.unit_time))
										.setText(getString(R.string.minutes));
						}

					});
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.snooze_duration))
					.setView(rootview)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The value read at OK time is sent under the same "6" key.
									int snoozeMinutes = snoozeview.getCurrent();
									Message msg = new Message();
									msg.arg1 = SET_SNOOZE;
									Bundle data = new Bundle();
									data.putInt(SET_SNOOZE + "", snoozeMinutes);
									msg.setData(data);
									dialogHandler.sendMessage(msg);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dismiss();
								}
							}).create();
			break;

		case AUTO_FETCH_WEATHER_LOCATION:
			// Making the fragment non-cancelable means back or outside taps do not close it, so
			// the user must press one of the two buttons.
			setCancelable(false);
			dialog = new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.weather_autofetch_desc))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Util.updateMyLocation(true, getActivity());
									// Both buttons store the same "dialog" flag, but only OK turns
									// on location updates. Neither button sends a Message to the
									// handler.
									Util.saveData("dialog", "true",
											getActivity());
								}
							})
					.setNegativeButton(R.string.dont_allow,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dismiss();
									Util.saveData("dialog", "true",
											getActivity());
								}
							}).setCancelable(false).create();
			break;
		case LEGAL_INFO:
			java.util.ArrayList<java.util.HashMap<String, String>> dialogMapArray = new java.util.ArrayList<java.util.HashMap<String, String>>();
			// Rows pair legal_info_line_1 and legal_info_line_2 by index, so the second array
			// needs at least as many entries as the first.
			for (int eachitem = 0; eachitem < getResources().getStringArray(
					R.array.legal_info_line_1).length; eachitem++) {
				java.util.HashMap<String, String> item = new java.util.HashMap<String, String>();
				item.put("line1", getResources().getStringArray(
						R.array.legal_info_line_1)[eachitem]);
				item.put("line2", getResources().getStringArray(
						R.array.legal_info_line_2)[eachitem]);
				dialogMapArray.add(item);
			}

			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.legal_info)
					.setAdapter(
							new SimpleAdapter(getActivity(), dialogMapArray,
									R.layout.two_line_list_view, new String[] {
											"line1", "line2" }, new int[] {
											R.id.text1, R.id.text2 }),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Row 0 opens AppBrowser with the terms_and_conditions string.
									// Row 1 passes an HTML page built inline. Any other row does
									// nothing.
									if (which == 0) {
										Intent loadWebPage = new Intent(
												getActivity(), AppBrowser.class);
										loadWebPage
												.putExtra(
														AppBrowser.URL_BUNDLE_TO_LOAD,
														getActivity()
																.getString(
																		R.string.terms_and_conditions));
										getActivity().startActivity(
												loadWebPage);
									} else if (which == 1) {
										final Integer YEAR = Integer.valueOf(Calendar
												.getInstance().get(
														Calendar.YEAR));
										final String HTML_COPYRIGHT = "<html><body><p>"
												+ getString(
														R.string.rights_reserved,
														"&#169;", YEAR)
												+ "</p></body></html>";
										Intent loadWebPage = new Intent(
												getActivity(), AppBrowser.class);
										loadWebPage
												.putExtra(
														AppBrowser.URL_BUNDLE_TO_LOAD,
														HTML_COPYRIGHT);
										getActivity().startActivity(
												loadWebPage);
									}
								}
							}).create();
			break;
		case DUPLICATE_ALARM:
			// This dialog is informational only: OK dismisses it and the handler receives nothing.
			dialog = new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.duplicate_alarm))
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dismiss();
								}
							}).setCancelable(false).create();
			break;
		// An unknown dialog code makes onCreateDialog return null.
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * @param filename
	 *            - name of the raw sound resource to play.
	 * @param mContext
	 *            - context used to resolve and play the resource
	 */
	MediaPlayer playAudio(String filename, Context mContext) {
		// The name is resolved to a raw resource id at run time. The result is 0 when no resource
		// has that name.
		int resID = mContext.getResources().getIdentifier(filename, "raw",
				mContext.getPackageName());
		try {
			// The player of an earlier preview is reused, stopped first if it is still playing.
			// Only the first preview creates one.
			if ((customPlayer != null) && customPlayer.isPlaying()) {
				customPlayer.stop();
			} else if (customPlayer == null) {
				customPlayer = new MediaPlayer();
			}
			// reset returns the reused player to its idle state so that setDataSource can be
			// called again.
			customPlayer.reset();
			// Playing on the alarm stream makes previews follow the alarm volume rather than the
			// media volume.
			customPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			customPlayer.setDataSource(mContext, Uri.parse("android.resource://"
					+ mContext.getPackageName() + "/" + resID));
			// prepare runs synchronously. Errors are only printed, and the player is still
			// returned, possibly not playing.
			customPlayer.prepare();
			customPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return customPlayer;
	}

	/**
	 * Stops and releases the player and clears the field, so the next preview builds a fresh one.
	 * With no player, it only logs.
	 */
	void stopPlayback() {
		if (customPlayer != null) {
			customPlayer.stop();
			customPlayer.release();
			customPlayer = null;
		} else
			Log.e("", "(wakeupPlayer!=null): " + (customPlayer != null));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops any preview still playing.
		stopPlayback();
	}
}
