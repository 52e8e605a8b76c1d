/*
 * Stores first-load and second-load flags and a study alarm hour string in app preferences. Access
 * goes through a single instance held by a nested class, which the JVM initializes on the first
 * getInstance call.
 */
package com.cn.alsalia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {
	private static final String FIRST_LOAD_TAG = "first_load";
	private static final String SECOND_LOAD_TAG = "second_load";
	private static final String STUDY_ALARM = "study_alarm";
	/**
	 * Class initialization creates the instance once, lazily and thread-safely, without explicit
	 * locking.
	 */
	private static class SingletonHolder
	{
		static MySharedPreference sp = new MySharedPreference();
	}
	
	private MySharedPreference(){}
	
	public static MySharedPreference getInstance()
	{
		return SingletonHolder.sp;
	}
	
	public void postFirstLoad(Context c)
	{
		// All values share the private preferences file "alsalia". commit() writes
		// synchronously before returning.
		SharedPreferences sp = c.getSharedPreferences("alsalia", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(FIRST_LOAD_TAG, true);
		ed.commit();
	}
	
	public void postSecondLoad(Context c)
	{
		SharedPreferences sp = c.getSharedPreferences("alsalia", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(SECOND_LOAD_TAG, true);
		ed.commit();
	}
	
	/**
	 * Both load getters return false until the matching post method has run.
	 */
	public boolean getFirstLoad(Context c)
	{
		SharedPreferences sp = c.getSharedPreferences("alsalia", Context.MODE_PRIVATE);
		return sp.getBoolean(FIRST_LOAD_TAG, false);
	}
	
	public boolean getSecondLoad(Context c)
	{
		SharedPreferences sp = c.getSharedPreferences("alsalia", Context.MODE_PRIVATE);
		return sp.getBoolean(SECOND_LOAD_TAG, false);
	}
	
	public void postStudyAlarm(Context c, String hourOfDay)
	{
		SharedPreferences sp = c.getSharedPreferences("alsalia", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(STUDY_ALARM, hourOfDay);
		ed.commit();
	}
	
	/**
	 * Returns the string last given to postStudyAlarm, or an empty string when none was stored.
	 */
	public String getStudyAlarm(Context c)
	{
		SharedPreferences sp = c.getSharedPreferences("alsalia", Context.MODE_PRIVATE);
		return sp.getString(STUDY_ALARM, "");
	}
}
