/*
 * Turns times into display strings. getCurrentDate gives the present local time as day-month-year
 * hour:minute, and getStringDate gives the age of an epoch-millisecond timestamp as a short
 * relative label built from string resources.
 */
package com.solledor.utils;

import android.content.Context;

import com.solledor.solledor.R;

import java.util.Calendar;
import java.util.TimeZone;

public class DateAndTimeUtils {
	public DateAndTimeUtils (){
		
	}
	
	public String getCurrentDate(){
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1; no field is zero-padded, so 9:07 prints as
		// 9:7.
		int numMonth = c.get(Calendar.MONTH) +1;
	    String currentDate = c.get(Calendar.DAY_OF_MONTH) + "-" + numMonth + "-" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
		return currentDate;
	}
	
	/**
	 * miliSecondsString must be a decimal epoch-millisecond value, or parseLong throws
	 * NumberFormatException. The age is put into a UTC Calendar as an instant after the epoch,
	 * whatever the device's zone. Its year, day of year, hour and minute are then read as elapsed
	 * units.
	 */
	public String getStringDate(Context context,String miliSecondsString){
		long miliSecondsCuaq = Long.parseLong(miliSecondsString);
		long currentMilis = System.currentTimeMillis();
		long differ_milis = currentMilis - miliSecondsCuaq; 
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(differ_milis);
		int yearFromCuaq = calendar.get(Calendar.YEAR);
		int daysFromCuaq = calendar.get(Calendar.DAY_OF_YEAR);
		int hoursFromCuaq = calendar.get(Calendar.HOUR_OF_DAY);
		int minutesFromCuaq = calendar.get(Calendar.MINUTE);
		// DAY_OF_YEAR starts at 1, so an age under a full day reads as day 1 and becomes 0.
		if (daysFromCuaq >0) daysFromCuaq-=1;		
		 String languagePhone = context.getResources().getString(R.string.phonelanguage);
		 // Subtracting the epoch year leaves whole years of age; for example, an age of 400 days
		 // lands in 1971, giving 1 and the anio string.
		 yearFromCuaq-=1970;
		 String finalstringDate = "";
		 // The phonelanguage resource picks the word order: for es the hace string comes before
		 // the number, otherwise after it; years read as + N in both.
		 if (languagePhone.equals("es")){
			if (yearFromCuaq > 0){
				if (yearFromCuaq == 1) finalstringDate ="+ " + yearFromCuaq + " " + context.getResources().getString(R.string.anio);
				else finalstringDate ="+ " + yearFromCuaq + " " + context.getResources().getString(R.string.anios);
			}				
			else {
				// Only the largest non-zero unit is shown. For example, an age of 5400000 ms sets
				// the calendar to 01:30 on the first day, so days are 0 and hours 1, giving the
				// hace string with 1 h.
				if (daysFromCuaq > 0){
					if (daysFromCuaq == 1) finalstringDate = context.getResources().getString(R.string.hace) + " " + daysFromCuaq + " " + "d";
					else finalstringDate = context.getResources().getString(R.string.hace) + " " + daysFromCuaq + " " + "d";	
				}
					else 
					{
					if (hoursFromCuaq >0){
						if (hoursFromCuaq == 1) finalstringDate = context.getResources().getString(R.string.hace) + " " + hoursFromCuaq + " " + "h";
						else finalstringDate = context.getResources().getString(R.string.hace) + " " + hoursFromCuaq + " " + "h";	
					}
					else {
						if (minutesFromCuaq > 0){
							if (minutesFromCuaq == 1) finalstringDate = context.getResources().getString(R.string.hace) + " " + minutesFromCuaq + " " + "m";
							else finalstringDate = context.getResources().getString(R.string.hace) + " " + minutesFromCuaq + " " + "m";
					    }
						else {
								// Reached when the age is under one minute.
								finalstringDate = context.getResources().getString(R.string.just_now);
						} 
					}	
				}					
			}			
		 } else{
			 if (yearFromCuaq > 0){
					if (yearFromCuaq == 1) finalstringDate ="+ " + yearFromCuaq + " " + context.getResources().getString(R.string.anio);
					else finalstringDate ="+ " + yearFromCuaq + " " + context.getResources().getString(R.string.anios);
				}				
				else {
					if (daysFromCuaq > 0){
						if (daysFromCuaq == 1) finalstringDate = " " + daysFromCuaq + " " + "d" + " " + context.getResources().getString(R.string.hace);
						else finalstringDate = " " + daysFromCuaq + " " + "d" + " " + context.getResources().getString(R.string.hace);	
					}
						else 
						{
						if (hoursFromCuaq >0){
							if (hoursFromCuaq == 1) finalstringDate = hoursFromCuaq + " " + "h" + " " + context.getResources().getString(R.string.hace);
							else finalstringDate = hoursFromCuaq + " " + "h" + " " + context.getResources().getString(R.string.hace);	
						}
						else {
							if (minutesFromCuaq > 0){
								if (minutesFromCuaq == 1) finalstringDate = minutesFromCuaq + " " + "m" + " " + context.getResources().getString(R.string.hace);
								else finalstringDate = minutesFromCuaq + " " + "m" + " " + context.getResources().getString(R.string.hace);
						    }
							else {
									finalstringDate = context.getResources().getString(R.string.just_now);
							} 
						}	
					}					
				}		 					   
		 } 
		 return finalstringDate;
	}


}
