/*
 * Applies the server's real-name and play-time rules, read from RedLimitHelper.redLimitResult, to
 * the identity stored in AppConfig. shouldRealAuth asks for verification when the person check is
 * on and no identity is stored. shouldBeLimited checks the stored ID's birth date against an
 * 18-year threshold. getPlayTimeLeft works out the seconds left in the current allowed window from
 * the weekday, a holiday list and a list of time intervals.
 */
package com.talbeto.common.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.apis.entity.RealName;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RealNameHelper {

    private static final String TAG = RealNameHelper.class.getSimpleName();

    public static boolean shouldRealAuth() {
        // True only when the server turned the person check on and AppConfig holds no real name
        // yet; a null flag counts as off.
        if (RedLimitHelper.redLimitResult != null && RedLimitHelper.redLimitResult.getPerson_check() != null && RedLimitHelper.redLimitResult.getPerson_check()) {
            if (TextUtils.isEmpty(AppConfig.getRealName())) {
                return true;
            }
        }
        return false;
    }

    // limited only when the person check is on and the verified person is not an adult
    public static boolean shouldBeLimited() {
        if (RedLimitHelper.redLimitResult != null && RedLimitHelper.redLimitResult.getPerson_check() != null && RedLimitHelper.redLimitResult.getPerson_check()) {
            String realName = AppConfig.getRealName();
            if (TextUtils.isEmpty(realName)) {
                return false;
            }

            try {
                // The stored value is RealName JSON, and its code is read as the ID string. Parse
                // or substring errors land in the catch and count as not limited.
                RealName realNameData = JSONObject.parseObject(realName, RealName.class);
                return !isAdult(realNameData.getCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    //Determine whether you are an adult
    private static boolean isAdult(String idcard) {
        // Birth year, month and day are read from fixed positions 6-9, 10-11 and 12-13 of the ID
        // string.
        String year_str = idcard.substring(6, 10);
        String month_str = idcard.substring(10, 12);
        String day_str = idcard.substring(12, 14);

        int year = Integer.parseInt(year_str);
        year += 18;

        // Both strings are yyyyMMdd digits, so plain string comparison orders them as dates; the
        // 18th birthday itself already counts as adult.
        String adultDayStr = String.format("%s%s%s", year, month_str, day_str);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String currDayStr = format.format(new Date());
        if (currDayStr.compareTo(adultDayStr) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * return the seconds left in the current allowed play interval, or -1 when play is not allowed now
     * */
    public static int getPlayTimeLeft() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar counts Sunday as 1, so this maps Sunday to 0, Friday to 5 and Saturday to
            // 6. Those three are the default play days.
            int dayForWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayForWeek < 0) dayForWeek = 0;

            boolean isPlayDay = dayForWeek == 0 || dayForWeek == 5 || dayForWeek == 6;

            String curDateTime = format.format(date);
            if (RedLimitHelper.redLimitResult != null && !TextUtils.isEmpty(RedLimitHelper.redLimitResult.getHoliday())) {
                String curDateStr = curDateTime.substring(0, 8);
                // Holiday entries are comma-separated yyyyMMdd-flag pairs. A matching date
                // overrides the weekday rule: flag 1 means a play day, and anything else means no
                // play.
                String[] holidays = RedLimitHelper.redLimitResult.getHoliday().split(",");
                if (holidays != null && holidays.length > 0) {
                    for (String holiday : holidays) {
                        String[] holidayItem = holiday.split("-");
                        if (curDateStr.equals(holidayItem[0])) {
                            isPlayDay = "1".equals(holidayItem[1]);
                            break;
                        }
                    }
                }
            }

            if (isPlayDay) {
                //allow
                String currtimeStr = curDateTime.substring(8);
                int hour = Integer.parseInt(currtimeStr.substring(0, 2));
                int minute = Integer.parseInt(currtimeStr.substring(2, 4));
                int sec = Integer.parseInt(currtimeStr.substring(4));

                // Intervals are comma-separated start-end pairs, each time written as two hour
                // digits, one separator character and the minutes. If redLimitResult is null here,
                // the exception is caught and -1 is returned.
                if (!TextUtils.isEmpty(RedLimitHelper.redLimitResult.getYoung_game_time())) {
                    String[] timeIntervals = RedLimitHelper.redLimitResult.getYoung_game_time().split(",");
                    for (String timeInterval : timeIntervals) {
                        String[] startAndEndTime = timeInterval.split("-");
                        int startHour = Integer.parseInt(startAndEndTime[0].substring(0, 2));
                        int startMinute = Integer.parseInt(startAndEndTime[0].substring(3));
                        int endHour = Integer.parseInt(startAndEndTime[1].substring(0, 2));
                        int endMinute = Integer.parseInt(startAndEndTime[1].substring(3));

                        // Start is inclusive and end exclusive, at minute precision. Example:
                        // interval 20:00-21:00 at 20:30:15 returns 75600 - 72000 - 1800 - 15 =
                        // 1785 seconds.
                        if ((hour * 60 + minute) >= (startHour * 60 + startMinute) && (hour * 60 + minute) < (endHour * 60 + endMinute)) {
                            //allow
                            return endHour * 60 * 60 + endMinute * 60 - hour * 60 * 60 - minute * 60 - sec;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "getPlayTimeLeft exception :" + e.toString());
        }
        // Reached for a non-play day, a time outside every interval, an empty interval list, or
        // any parse error.
        return -1;
    }

}
