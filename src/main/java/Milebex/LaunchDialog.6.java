package Milebex;

import RalreVan.OChannel;
import RalreVan.OIntervalItem;
import RalreVan.OLaunchParameters;
import RalreVan.OLogger;
import RalreVan.OnsetSystem;
import java.util.Calendar;
import java.util.prefs.Preferences;
import javax.swing.JLabel;

/**
 * Dialog used to set the parameters for launching the logger.
 */
public class LaunchDialog extends ODialog
{
	/**
	 * Label to hold the header of the dialog
	 */
	JLabel headerLabel = new JLabel();

	/**
	 * Label to hold the message for logging the battery voltage of the logger
	 */
	JLabel batteryStateTitleLabel = new JLabel();

	/**
	 * Main application frame, source of the preferences
	 */
	MilebexFrame milebexFrame;

	/**
	 * Variable to store the current logger
	 */
	OLogger logger;

	/**
	 * Variable to store the current onset system
	 */
	OnsetSystem onsetSystem;

	/**
	 * Saved delayed start time, in milliseconds
	 */
	long delayBaseMillis;

	/**
	 * Set when the saved delayed start time is still in the future
	 */
	boolean batteryLogged;

	/**
	 * Whether logged currently has launch parameters from pref
	 */
	protected boolean m_bContentsFromLastLaunch;

	/***
	 * Loads launch parameters from saved preferences IAW launch parameter widget
	 *   contents from last launch
	 *
	 * @param lp The logging parameters to be filled with values from prefs
	 *
	 * @return OLaunchParameters lp
	 */
	public OLaunchParameters getLPValuesFromPrefs(OLaunchParameters lp)
	{
		// The launch_contents flag lives in the application node. Every other launch value lives
		// in the PreferencesDialog.LAUNCH_NODE child node read on the next line.
		Preferences appPrefs = milebexFrame.getPreferences();
		Preferences lnchPrefs = milebexFrame.getPreferences().node(PreferencesDialog.LAUNCH_NODE);

		// Prefs are applied only when launch_contents is exactly 1 and the saved product ID
		// matches this logger's. Otherwise lp comes back untouched and m_bContentsFromLastLaunch
		// keeps whatever value it already had; this method never resets it to false.
		if ((appPrefs.getInt("launch_contents", 0) == 1) &&
				(lnchPrefs.getInt("launch_logger_pid",0) == lp.getProductID())) {
			
			// This is set only when the prefs match this logger, before any value is applied. It
			// stays true even if later steps skip some settings.
			m_bContentsFromLastLaunch = true;	//Local to this dialog
			
			OChannel tempChannel;
			Object eventChans = lp.getEventChannels();
			// Event and state names are restored only when the logger has event channels and a
			// non-empty event name was saved. Otherwise all four of those channels keep their
			// current names and descriptions.
			if ( (eventChans != null) && !(lnchPrefs.get("launch_event_name","").equals("")))
			{
				// Channel 1 is set outside the try, so it is always restored once this block is
				// entered. Channels 2 to 4 follow inside the try.
				tempChannel = (OChannel)lp.getChannel(1);
				tempChannel.setEventOrStateName(lnchPrefs.get("launch_state1_name",""));
				tempChannel.setChannelLowDescription(lnchPrefs.get("launch_state1_open",""));
				tempChannel.setChannelHighDescription(lnchPrefs.get("launch_state1_close",""));

				try
				{
					tempChannel = (OChannel)lp.getChannel(2);
					tempChannel.setEventOrStateName(lnchPrefs.get("launch_state2_name",""));
					tempChannel.setChannelLowDescription(lnchPrefs.get("launch_state2_open",""));
					tempChannel.setChannelHighDescription(lnchPrefs.get("launch_state2_close",""));

					tempChannel = (OChannel)lp.getChannel(3);
					tempChannel.setEventOrStateName(lnchPrefs.get("launch_state3_name",""));
					tempChannel.setChannelLowDescription(lnchPrefs.get("launch_state3_open",""));
					tempChannel.setChannelHighDescription(lnchPrefs.get("launch_state3_close",""));

					tempChannel = (OChannel)lp.getChannel(4);
					tempChannel.setEventOrStateName(lnchPrefs.get("launch_event_name",""));
					tempChannel.setEventUnits(lnchPrefs.get("launch_event_units",""));
					// A missing step value comes back as -1.
					tempChannel.setEventStepValue(lnchPrefs.getDouble("launch_event_step_value", -1));
				}
				catch (IndexOutOfBoundsException e)
				{
					// the logger has fewer channels; the remaining ones are skipped
				}
			}

			//channel settings loaded only if same number of channels for logger and preferences data
			int iNbrChans = lnchPrefs.getInt("launch_num_channels",-1);

			// Alarm channels are numbered only across channels that support alarms. For example,
			// if only channels 0 and 2 support alarms, they use alarm channels 0 and 1. The
			// counter must advance only inside the isAlarmSupported branch to keep that mapping.
			int iAlmIndex = 0;
			OChannel alarmChannel;

			// All per-channel settings are skipped when the saved channel count differs from this
			// logger's, or is missing (-1). Settings saved for another layout are never applied by
			// position. The switch covers indexes 0 to 7, so any channel past 7 keeps its current
			// settings.
			if (lp.getChannels().size() == iNbrChans)
			{
				for (int i=0,cnt=lp.getChannels().size();  i<cnt;  i++)
				{
					tempChannel = (OChannel)lp.getChannels().get(i);
					switch (i)
					{
					case 0:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_0_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_0_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							// A missing threshold reads as NaN.
							double val = lnchPrefs.getDouble("launch_channel_0_alarm_low_value",Double.NaN);
							// A flag counts as on only when it is stored as exactly 1. A missing
							// key reads as -1, which counts as off.
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_0_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							// The sample count is narrowed to a short, and the alarm mode to a
							// byte. A missing mode becomes -1.
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_0_alarm_low_samples",0));
							// The mode key is read and set twice, once with the low settings and
							// once with the high settings; both reads give the same value.
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_0_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_0_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_0_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_0_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_0_alarm_mode",-1));

							iAlmIndex++;
						}
						// Scaling is applied only when stored as exactly 1. In every other case
						// the else branch clears name, units and all four points, so scaling
						// already set on the channel does not survive a restore.
						boolean preferencesScaling = (lnchPrefs.getInt("launch_channel_0_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_0_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_0_scaling_units",""));
							// Missing scaling points read as NaN. The two raw/real pairs define
							// the linear scale.
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_0_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_0_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_0_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_0_scaling_scaled2",Double.NaN));
						}
						else
						{
							// Clearing with null names and NaN values is the same unscaled state
							// that the cases for channels 1 to 7 produce.
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 1:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_1_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_1_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_1_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_1_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_1_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_1_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_1_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_1_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_1_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_1_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_1_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_1_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_1_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_1_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_1_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_1_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_1_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 2:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_2_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_2_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_2_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_2_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_2_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_2_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_2_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_2_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_2_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_2_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_2_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_2_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_2_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_2_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_2_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_2_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_2_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 3:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_3_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_3_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_3_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_3_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_3_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_3_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_3_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_3_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_3_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_3_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_3_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_3_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_3_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_3_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_3_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_3_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_3_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 4:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_4_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_4_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_4_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_4_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_4_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_4_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_4_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_4_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_4_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_4_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_4_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_4_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_4_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_4_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_4_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_4_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_4_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 5:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_5_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_5_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_5_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_5_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_5_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_5_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_5_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_5_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_5_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_5_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_5_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_5_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_5_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_5_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_5_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_5_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_5_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 6:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_6_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_6_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_6_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_6_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_6_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_6_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_6_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_6_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_6_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_6_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_6_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_6_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_6_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_6_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_6_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_6_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_6_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;

					case 7:
						tempChannel.setEnabled(lnchPrefs.getBoolean("launch_channel_7_enable",false));
						tempChannel.setSensorIndex(lnchPrefs.getInt("launch_channel_7_selected_sensor",0));
						if (tempChannel.isAlarmSupported())
						{
							alarmChannel = lp.getAlarmChannel(iAlmIndex);
							double val = lnchPrefs.getDouble("launch_channel_7_alarm_low_value",Double.NaN);
							alarmChannel.setLowAlarmEnabled((lnchPrefs.getInt("launch_channel_7_alarm_low_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmLow(val);
							alarmChannel.setNumSamplesLowAlarm((short)lnchPrefs.getInt("launch_channel_7_alarm_low_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_7_alarm_mode",-1));

							val = lnchPrefs.getDouble("launch_channel_7_alarm_high_value",Double.NaN);
							alarmChannel.setHighAlarmEnabled((lnchPrefs.getInt("launch_channel_7_alarm_high_enabled",-1) == 1) ? true:false);
							alarmChannel.setAlarmHigh(val);
							alarmChannel.setNumSamplesHighAlarm((short)lnchPrefs.getInt("launch_channel_7_alarm_high_samples",0));
							alarmChannel.setAlarmMode((byte)lnchPrefs.getInt("launch_channel_7_alarm_mode",-1));

							iAlmIndex++;
						}
						preferencesScaling = (lnchPrefs.getInt("launch_channel_7_scaling_enabled",-1) == 1) ? true:false;
						if (preferencesScaling)
						{
							tempChannel.setLinearScaled(preferencesScaling);
							tempChannel.setScaledChannelName(lnchPrefs.get("launch_channel_7_scaling_name",""));
							tempChannel.setScaledUnits(lnchPrefs.get("launch_channel_7_scaling_units",""));
							tempChannel.setFirstRawScalingValue(lnchPrefs.getDouble("launch_channel_7_scaling_raw1",Double.NaN));
							tempChannel.setSecondRawScalingValue(lnchPrefs.getDouble("launch_channel_7_scaling_raw2",Double.NaN));
							tempChannel.setFirstRealScalingValue(lnchPrefs.getDouble("launch_channel_7_scaling_scaled1",Double.NaN));
							tempChannel.setSecondRealScalingValue(lnchPrefs.getDouble("launch_channel_7_scaling_scaled2",Double.NaN));
						}
						else
						{
							tempChannel.setLinearScaled(false);
							tempChannel.setScaledChannelName(null);
							tempChannel.setScaledUnits(null);
							tempChannel.setFirstRawScalingValue(Double.NaN);
							tempChannel.setSecondRawScalingValue(Double.NaN);
							tempChannel.setFirstRealScalingValue(Double.NaN);
							tempChannel.setSecondRealScalingValue(Double.NaN);
						}
						break;
					}
				}
			}

			String titleValue = lnchPrefs.get("launch_description","");
			// This dashed line in the description field clears the description rather than being
			// copied into it.
			if (titleValue.equals("---------------------------------------------"))
			{
				lp.setLaunchDescription("");
			}
			else
			{
				// An empty saved description leaves lp's current description in place.
				if (!titleValue.equals(""))
					lp.setLaunchDescription(titleValue);
			}

			int intervalitems = lnchPrefs.getInt( "launch_num_intervals", -1);
			// The interval list is replaced only when the saved count is between 0 and the
			// logger's maximum. A missing count (-1) leaves the current intervals alone. A saved
			// count of 0 clears the list and adds nothing.
			if((intervalitems <= logger.getMaxIntervals())&&( intervalitems > -1))
			{
				// Clearing first means the restored intervals are not appended after the intervals
				// already in lp.
				lp.getIntervals().clear();
				double dError = 1;
				int seconds = -1;
				int samps = -1;
				String sError = "";
				for (int z=0; z<intervalitems; z++)
				{
					switch ( z )
					{
					case 0:
						// Both reads use the same key. Preferences.getInt returns its default of
						// -1 when the stored text is not a whole number, so an interval stored as
						// "0.5" gives 0.5 here and -1 for seconds.
						dError = lnchPrefs.getDouble("launch_intv0_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv0_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv0_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv0_intvdescription","");
						break;

					case 1:
						dError = lnchPrefs.getDouble("launch_intv1_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv1_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv1_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv1_intvdescription","");
						break;

					case 2:
						dError = lnchPrefs.getDouble("launch_intv2_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv2_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv2_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv2_intvdescription","");
						break;

					case 3:
						dError = lnchPrefs.getDouble("launch_intv3_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv3_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv3_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv3_intvdescription","");
						break;

					case 4:
						dError = lnchPrefs.getDouble("launch_intv4_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv4_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv4_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv4_intvdescription","");
						break;

					case 5:
						dError = lnchPrefs.getDouble("launch_intv5_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv5_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv5_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv5_intvdescription","");
						break;

					case 6:
						dError = lnchPrefs.getDouble("launch_intv6_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv6_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv6_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv6_intvdescription","");
						break;

					case 7:
						dError = lnchPrefs.getDouble("launch_intv7_logintvseconds", -1);
						seconds = lnchPrefs.getInt("launch_intv7_logintvseconds", -1);
						samps = lnchPrefs.getInt("launch_intv7_samplestotake", -1);
						sError = lnchPrefs.get("launch_intv7_intvdescription","");
						break;
					}
					// Each item is built from the values read in this pass of the switch and added
					// in saved order, so interval z lands at list index z.
					OIntervalItem intervalitem = new OIntervalItem(dError,seconds,samps);
					intervalitem.setIntervalDescription(sError);
					lp.getIntervals().add(intervalitem);
				}
			}

			// A missing launch type (-1) leaves lp's current type in place.
			int iLaunchType = lnchPrefs.getInt("launch_type_of_launch",-1);
			if(iLaunchType != -1)
			{
				lp.setLaunchType(iLaunchType);
				// Only type 3 reads a delayed start time. A missing time gives -1 ms, which is
				// before now, so it never sets the flag.
				if(iLaunchType == 3)
				{
					delayBaseMillis = lnchPrefs.getLong("launch_delay_time",-1);
					Calendar date = Calendar.getInstance();
					date.setTimeInMillis(delayBaseMillis);
					// Calendar.after compares the saved instant with the current time taken on the
					// next line.
					onsetSystem.writeLoggingMessage("Cal generated");

					// The flag is only ever set here, never cleared. A past start time leaves it
					// at its previous value.
					if(date.after(Calendar.getInstance()))
						batteryLogged = true;
				}
			}

			// Unlike the description and notes, wrap, sub-interval and log-battery are always
			// overwritten. When their keys are missing, they fall back to false, 0 and false.
			lp.setWrapEnabled(lnchPrefs.getBoolean("launch_wrap_enabled",false));

			String SpreferenceInData = lnchPrefs.get("launch_deployment_notes","");
			// Empty notes leave lp's current deployment notes in place.
			if(!SpreferenceInData.equals(""))
				lp.setDeployNotes(SpreferenceInData);

			// A missing sampling interval sets 0.
			lp.setSubInterval(lnchPrefs.getInt("launch_sampling_intvl",0));

			lp.setLogBattery(lnchPrefs.getBoolean("launch_log_battery",false));
		}

		// The same object passed in is returned, changed in place, whether or not any prefs were
		// applied.
		return (lp);
	}
}
