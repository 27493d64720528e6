/*
 * Checks an activation code against one-time values derived from a fixed sequence number, a fixed
 * key and the midnight timestamp of each upcoming day. main prints the same values for the next
 * 1000 days, each short date beside its value.
 */
package com.pelviza.mobile.android.diags;

import app.otp.OtpGenerator;
import com.pelviza.mobile.android.logging.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

public class CodeMgr {
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat dfFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static final String UUID = "YOUR_ACTIVATION_SECRET";
	private static final int SEQ = 17;
	
	public static boolean isActivationCodeValidToday(String code) {
		boolean bRet = false;
		
		if (code == null) {
			return false;
		}
		
		Calendar today = new GregorianCalendar();
		setToMidnight(today);
		dfFull.format(today.getTime());

		Calendar offset = new GregorianCalendar();
		setToMidnight(offset);
		
		// Accept a code generated for any of the next 365 days
		for (int i = 0; i < 365; i++) {
			// The day is advanced before generating, so i = 0 checks tomorrow and i = 364 checks
			// 365 days ahead; today's own date is never tried. Each string reads
			// yyyy-MM-ddT00:00:00 because the time was zeroed.
			offset.add(Calendar.DATE, 1);
			Date curDate = offset.getTime();
			String strDate = dfFull.format(curDate);		
			String pwd = OtpGenerator.generateOtpWithCounter(SEQ, UUID, strDate);
			
			if (pwd.equals(code)) {
				AppLog.info("KronosMobile", "BINGO");
				bRet = true;
				break;
			}
		}

		return bRet;
	}
	
	/**
	 * Zeroes the time fields in place so that formatted timestamps depend only on the calendar
	 * date.
	 */
	private static void setToMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
	
	
	public static void main (String[] args) {
		Calendar offset = new GregorianCalendar();
		setToMidnight(offset);
		Set<String> existingPwds = new HashSet<String>();
		int count = 1000;
		for (int i = 0; i < count; i++) {
			offset.add(Calendar.DATE, 1);
			Date curDate = offset.getTime();
			String strDate = dfFull.format(curDate);
			String strShortDate = df.format(curDate);			
			String pwd = OtpGenerator.generateOtpWithCounter(SEQ, UUID, strDate);
			System.out.println(strShortDate + " .... " + pwd);
		}
	}
}
