package Milebex;

import RalreVan.OChannel;
import RalreVan.OIntervalItem;
import RalreVan.OLaunchParameters;
import java.util.prefs.Preferences;
import javax.swing.JLabel;

/**
 *  This class is the dialog box that displays the parameters for a logger
 *  launch as defined in an <CODE>OLaunchParameters</CODE> object.
 *
 *@see OLaunchParameters
 */
public class LaunchDialog extends ODialog
{
	/**
	 *  This is the header label of the launch dialog.
	 */
	JLabel headerLabel = new JLabel();
	/**
	 *  Title label of the battery state indicator.
	 */
	JLabel batteryStateTitleLabel = new JLabel();

	/**
	 *  The frame that holds this window.
	 */
	MilebexFrame milebexFrame;

	/**
	 *  This method updates the preferences with all the parameters to put on
	 *  the next launch so the user can come back in and not have to reenter all
	 *  of the data.
	 *
	 *@param  oLaunch  An object defining all the parameters for the launch
	 */
	public void updatePrefs(OLaunchParameters oLaunch)
	{
		// All launch keys live under the node named by PreferencesDialog, so both dialogs must
		// share that node name for the saved values to be found.
		Preferences pref = milebexFrame.getPreferences().node(PreferencesDialog.prefsNodeName);
		pref.putInt("launch_logger_pid", oLaunch.getProductID());

		// First, get the event channel information
		OChannel eventChannel = oLaunch.getEventChannels();
		// With no event channel, every event and state key is still written, as empty strings and
		// a -1.0 step value. This keeps the values of an earlier launch from being offered again.
		if (eventChannel == null)
		{
			pref.put("launch_event_name", "");
			pref.put("launch_event_units", "");
			pref.putDouble("launch_event_step_value", -1.0);

			pref.put("launch_state1_name", "");
			pref.put("launch_state1_open", "");
			pref.put("launch_state1_close", "");
			pref.put("launch_state2_name", "");
			pref.put("launch_state2_open", "");
			pref.put("launch_state2_close", "");
			pref.put("launch_state3_name", "");
			pref.put("launch_state3_open", "");
			pref.put("launch_state3_close", "");
		}
		else
		{
			pref.put("launch_event_name", eventChannel.getEventName());
			pref.put("launch_event_units", eventChannel.getEventUnits());
			pref.putDouble("launch_event_step_value", eventChannel.getEventStepValue());

			pref.put("launch_state1_name", eventChannel.getState1Name());
			pref.put("launch_state1_open", eventChannel.getLine1Open());
			pref.put("launch_state1_close", eventChannel.getLine1Close());
			pref.put("launch_state2_name", eventChannel.getState2Name());
			pref.put("launch_state2_open", eventChannel.getLine2Open());
			pref.put("launch_state2_close", eventChannel.getLine2Close());
			pref.put("launch_state3_name", eventChannel.getState3Name());
			pref.put("launch_state3_open", eventChannel.getLine3Open());
			pref.put("launch_state3_close", eventChannel.getLine3Close());
		}

		// The channel list size decides how many of the eight slots take real data. It is also
		// stored, so the next dialog knows how many slots to read.
		int numChannelsEnabled = oLaunch.getChannels().size();
		pref.putInt("launch_num_channels", numChannelsEnabled);

		// now go through and update all the channels
		short lowSampleCount, highSampleCount;
		byte alarmMode;
		double lowAlarm, highAlarm, firstRawScalingValue, secondRawScalingValue;
		// These locals are assigned in every branch before the switch, so each key gets a value
		// computed for the current slot only.
		double firstRealScalingValue, secondRealScalingValue;
		int sensorIndex;
		// This counter lives outside the channel loop on purpose: it must keep counting across
		// channels so each alarm-capable channel takes the next alarm channel.
		int alarmIndex = 0;
		int enabledLowAlarm = 0, enabledHighAlarm = 0;
		boolean channelsEnabled;
		int isLinearScaled;
		String scaledChannelName, scaledUnits;
		OChannel oChannel;
		// Always eight slots are written, whatever the list size. Unused slots are overwritten
		// with placeholder values so keys left by an earlier, larger launch do not come back.
		// Channels past index 7 are never saved.
		for (int i = 0; i < 8; i++)
		{
			// This is the same test as i >= numChannelsEnabled. With an empty channel list, all
			// eight slots take the unused values.
			if(i > numChannelsEnabled-1)
			{
				// this channel isn't being used -- set all of the numbers to disabled values
				channelsEnabled = false;
				// Unused slots store sensor index 0 rather than -1, so this key never holds a
				// negative marker.
				sensorIndex = 0;
				enabledLowAlarm = -1;
				enabledHighAlarm = -1;
				lowSampleCount = 0;
				highSampleCount = 0;
				// The byte -1 widens to the int -1 when passed to putInt, matching the other "not
				// applicable" markers.
				alarmMode = -1;
				// NaN marks an alarm level that does not apply. putDouble stores it as the text
				// "NaN", which getDouble parses back to NaN.
				lowAlarm = Double.NaN;
				highAlarm = Double.NaN;
				isLinearScaled = -1;
				scaledChannelName = "";
				scaledUnits = "";
				firstRawScalingValue = Double.NaN;
				secondRawScalingValue = Double.NaN;
				firstRealScalingValue = Double.NaN;
				secondRealScalingValue = Double.NaN;
			}
			else
			{
				// The channel list holds untyped elements, so each one is cast to OChannel here.
				// Any other element type would throw a ClassCastException.
				oChannel = (OChannel)oLaunch.getChannels().get(i);
				channelsEnabled = oChannel.isEnabled();
				sensorIndex = oChannel.getSensorIndex();

				if (oChannel.isAlarmSupported())
				{
					// this channel supports alarms -- give them to it
					OChannel oAlarm = oLaunch.getAlarmChannel(alarmIndex);
					alarmIndex++;

					// The alarm enable keys hold three states. -1 means no alarm support or an
					// unused slot, 0 means supported but off, and 1 means on.
					enabledLowAlarm = (oAlarm.isLowAlarmEnabled()) ? 1 : 0;
					enabledHighAlarm = (oAlarm.isHighAlarmEnabled()) ? 1 : 0;
					// The sample counts are shorts and are widened to int by putInt. A reader
					// should narrow them back when loading.
					lowSampleCount = oAlarm.getNumSamplesLowAlarm();
					highSampleCount = oAlarm.getNumSamplesHighAlarm();
					alarmMode = oAlarm.getAlarmMode();
					lowAlarm = oAlarm.getAlarmLow();
					highAlarm = oAlarm.getAlarmHigh();
				}
				else
				{
					// this channel doesn't support alarms -- give it bogus numbers
					enabledLowAlarm = -1;
					enabledHighAlarm = -1;
					lowSampleCount = 0;
					highSampleCount = 0;
					alarmMode = -1;
					lowAlarm = Double.NaN;
					highAlarm = Double.NaN;
				}

				// Scaling is stored as an int rather than a boolean, so unused slots can hold -1,
				// apart from 0 (off) and 1 (on).
				isLinearScaled = (oChannel.isLinearScaled()) ? 1 : 0;
				// When scaling is off, the name, units and the two raw/real pairs are cleared, so
				// old scaling data is not kept for this slot.
				if (isLinearScaled == 0)
				{
					scaledChannelName = "";
					scaledUnits = "";
					firstRawScalingValue = Double.NaN;
					secondRawScalingValue = Double.NaN;
					firstRealScalingValue = Double.NaN;
					secondRealScalingValue = Double.NaN;
				}
				else
				{
					scaledChannelName = oChannel.getScaledChannelName();
					scaledUnits = oChannel.getScaledUnits();
					firstRawScalingValue = oChannel.getFirstRawScalingValue();
					secondRawScalingValue = oChannel.getSecondRawScalingValue();
					firstRealScalingValue = oChannel.getFirstRealScalingValue();
					secondRealScalingValue = oChannel.getSecondRealScalingValue();
				}
			}

			// The key names are spelled out per slot index. A reader must use exactly these names,
			// and a new slot needs a matching case here.
			switch(i)
			{
				case 0:
					pref.putBoolean("launch_channel_0_enable", channelsEnabled);
					pref.putInt("launch_channel_0_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_0_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_0_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_0_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_0_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_0_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_0_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_0_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_0_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_0_scaling_name", scaledChannelName);
					pref.put("launch_channel_0_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_0_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_0_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_0_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_0_scaling_scaled2", secondRealScalingValue);
					break;

				case 1:
					pref.putBoolean("launch_channel_1_enable", channelsEnabled);
					pref.putInt("launch_channel_1_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_1_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_1_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_1_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_1_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_1_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_1_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_1_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_1_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_1_scaling_name", scaledChannelName);
					pref.put("launch_channel_1_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_1_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_1_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_1_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_1_scaling_scaled2", secondRealScalingValue);
					break;

				case 2:
					pref.putBoolean("launch_channel_2_enable", channelsEnabled);
					pref.putInt("launch_channel_2_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_2_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_2_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_2_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_2_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_2_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_2_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_2_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_2_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_2_scaling_name", scaledChannelName);
					pref.put("launch_channel_2_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_2_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_2_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_2_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_2_scaling_scaled2", secondRealScalingValue);
					break;

				case 3:
					pref.putBoolean("launch_channel_3_enable", channelsEnabled);
					pref.putInt("launch_channel_3_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_3_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_3_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_3_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_3_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_3_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_3_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_3_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_3_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_3_scaling_name", scaledChannelName);
					pref.put("launch_channel_3_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_3_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_3_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_3_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_3_scaling_scaled2", secondRealScalingValue);
					break;

				case 4:
					pref.putBoolean("launch_channel_4_enable", channelsEnabled);
					pref.putInt("launch_channel_4_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_4_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_4_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_4_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_4_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_4_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_4_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_4_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_4_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_4_scaling_name", scaledChannelName);
					pref.put("launch_channel_4_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_4_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_4_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_4_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_4_scaling_scaled2", secondRealScalingValue);
					break;

				case 5:
					pref.putBoolean("launch_channel_5_enable", channelsEnabled);
					pref.putInt("launch_channel_5_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_5_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_5_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_5_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_5_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_5_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_5_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_5_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_5_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_5_scaling_name", scaledChannelName);
					pref.put("launch_channel_5_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_5_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_5_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_5_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_5_scaling_scaled2", secondRealScalingValue);
					break;

				case 6:
					pref.putBoolean("launch_channel_6_enable", channelsEnabled);
					pref.putInt("launch_channel_6_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_6_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_6_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_6_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_6_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_6_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_6_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_6_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_6_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_6_scaling_name", scaledChannelName);
					pref.put("launch_channel_6_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_6_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_6_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_6_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_6_scaling_scaled2", secondRealScalingValue);
					break;

				case 7:
					pref.putBoolean("launch_channel_7_enable", channelsEnabled);
					pref.putInt("launch_channel_7_selected_sensor", sensorIndex);

					pref.putInt("launch_channel_7_alarm_low_enabled", enabledLowAlarm);
					pref.putInt("launch_channel_7_alarm_high_enabled", enabledHighAlarm);
					pref.putInt("launch_channel_7_alarm_low_samples", lowSampleCount);
					pref.putInt("launch_channel_7_alarm_high_samples", highSampleCount);
					pref.putInt("launch_channel_7_alarm_mode", alarmMode);
					pref.putDouble("launch_channel_7_alarm_low_value", lowAlarm);
					pref.putDouble("launch_channel_7_alarm_high_value", highAlarm);

					pref.putInt("launch_channel_7_scaling_enabled", isLinearScaled);
					pref.put("launch_channel_7_scaling_name", scaledChannelName);
					pref.put("launch_channel_7_scaling_units", scaledUnits);
					pref.putDouble("launch_channel_7_scaling_raw1", firstRawScalingValue);
					pref.putDouble("launch_channel_7_scaling_raw2", secondRawScalingValue);
					pref.putDouble("launch_channel_7_scaling_scaled1", firstRealScalingValue);
					pref.putDouble("launch_channel_7_scaling_scaled2", secondRealScalingValue);
					break;
			} // end of switch
		} // end of for loop

		// The description must not be null, because equals is called on it. An empty description
		// is stored as a line of dashes instead of an empty string.
		if(oLaunch.getLaunchDescription().equals(""))
		{
			pref.put("launch_description", "---------------------------------------------");
		}
		else pref.put("launch_description", oLaunch.getLaunchDescription());
		// The interval count is stored apart from the eight fixed interval slots. A reader can use
		// it to know how many slots hold real data.
		int numIntervals = oLaunch.getIntervals().size();
		pref.putInt("launch_num_intervals", numIntervals);

		// go through and update each of the intervals
		double logIntvSeconds = 0, sampleIntvSeconds = 0;
		int samplesToTake = 0;
		String intvDesc = null;
		OIntervalItem oInterval;
		// Like the channels, all eight interval slots are written. Slots past the list size get -1
		// timings and an empty description, which replaces stale interval data.
		for (int i = 0; i < 8; i++)
		{
			if(i > numIntervals-1)
			{
				// if this is one of the blank intervals
				logIntvSeconds = -1;
				sampleIntvSeconds = -1;
				samplesToTake = -1;
				intvDesc = "";
			}
			else
			{
				// pick up the real interval data
				oInterval = (OIntervalItem)oLaunch.getIntervals().get(i);
				logIntvSeconds = oInterval.getLogIntervalSeconds();
				sampleIntvSeconds = oInterval.getSampleIntervalSeconds();
				samplesToTake = oInterval.getSamplesToTake();
				intvDesc = oInterval.getIntervalDescription();
			}

			switch (i)
			{
				case 0:
					pref.putDouble("launch_intv0_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv0_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv0_samplestotake", samplesToTake);
					pref.put("launch_intv0_intvdescription", intvDesc);
					break;
				case 1:
					pref.putDouble("launch_intv1_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv1_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv1_samplestotake", samplesToTake);
					pref.put("launch_intv1_intvdescription", intvDesc);
					break;
				case 2:
					pref.putDouble("launch_intv2_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv2_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv2_samplestotake", samplesToTake);
					pref.put("launch_intv2_intvdescription", intvDesc);
					break;
				case 3:
					pref.putDouble("launch_intv3_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv3_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv3_samplestotake", samplesToTake);
					pref.put("launch_intv3_intvdescription", intvDesc);
					break;
				case 4:
					pref.putDouble("launch_intv4_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv4_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv4_samplestotake", samplesToTake);
					pref.put("launch_intv4_intvdescription", intvDesc);
					break;
				case 5:
					pref.putDouble("launch_intv5_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv5_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv5_samplestotake", samplesToTake);
					pref.put("launch_intv5_intvdescription", intvDesc);
					break;
				case 6:
					pref.putDouble("launch_intv6_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv6_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv6_samplestotake", samplesToTake);
					pref.put("launch_intv6_intvdescription", intvDesc);
					break;
				case 7:
					pref.putDouble("launch_intv7_logintvseconds", logIntvSeconds);
					pref.putDouble("launch_intv7_sampleintvseconds", sampleIntvSeconds);
					pref.putInt("launch_intv7_samplestotake", samplesToTake);
					pref.put("launch_intv7_intvdescription", intvDesc);
					break;
			} // end of switch
		} // end of for loop

		pref.putInt("launch_type_of_launch", oLaunch.getLaunchType());
		// Only launch type 3 stores a launch time, in milliseconds. Every other type stores -1, so
		// a reader can tell a delayed launch apart.
		if (oLaunch.getLaunchType() == 3)
		{
			// we're doing a delay launch
			pref.putLong("launch_delay_time", oLaunch.getNewLaunchTime().getTimeInMillis());
		}
		else
		{
			// we're not doing a delay launch -- leave this thing blank
			pref.putLong("launch_delay_time", -1);
		}

		// whether or not to wrap
		pref.putBoolean("launch_wrap_enabled", oLaunch.getWrapEnabled());

		// The notes key is only written when notes are present. With null notes, whatever was
		// stored before stays in the preferences.
		if(oLaunch.getDeployNotes() != null) pref.put("launch_deployment_notes", oLaunch.getDeployNotes());

		// what subinterval timing do they want to use
		pref.putInt("launch_sampling_intvl", oLaunch.getSubInterval());

		pref.putBoolean("launch_log_battery", oLaunch.getLogBattery());
	}
}
