package com.zalvetor.snake3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miteTo.DailyReward;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Plays Android's part for the tests: a new game process, alarms that fire, services that run. */
public final class PluginTestSupport {

	/** A new game process: the daily reward's static state is back at its start values. */
	public static void newProcess() throws ReflectiveOperationException {
		// Name and value pairs for DailyReward's static fields, which otherwise carry over between
		// tests in one JVM. A renamed field makes getDeclaredField throw NoSuchFieldException.
		Object[] startValues = {"_initialized", false, "_testMode", 0, "_timeTestMode", 1, "_dailyCounter", 0, "_giftAvailable", false};
		for (int i = 0; i < startValues.length; i += 2) {
			Field field = DailyReward.class.getDeclaredField((String) startValues[i]);
			field.setAccessible(true);
			// The target is null because the fields are static.
			field.set(null, startValues[i + 1]);
		}
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The scheduled alarm whose PendingIntent targets the given component. */
	public static ScheduledAlarm alarmFor(Class<?> target) {
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			// Matches on the class name of the saved intent's component. The first match is
			// returned, or null when nothing targets the class.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(target.getName())) {
				return alarm;
			}
		}
		return null;
	}

	/** Fires the alarm that targets the given component, then runs every service it started. */
	@SuppressWarnings("unchecked")
	public static void fireAlarm(Class<?> target) throws Exception {
		// With no matching alarm, alarmFor gives null and this line throws NullPointerException.
		alarmFor(target).operation.send();
		// Idling delivers a broadcast to its receiver, whose started service the loop below then
		// runs.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started;
		// Loops until none are left, so services started by another service also run.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
			Robolectric.buildService(service, started).create().startCommand(0, 1);
		}
	}
}
