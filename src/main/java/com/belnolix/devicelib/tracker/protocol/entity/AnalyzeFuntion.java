/*
 * Turns hex-string records saved during an older tracker's history sync into step samples one
 * minute apart and sleep samples five minutes apart. Each method first reshapes its input strings
 * and then converts each one to bytes. It reads a big-endian four-byte device timestamp, subtracts
 * zoneOffset to get epoch seconds, and emits one entity for each following byte or byte pair. Both
 * methods share zoneOffset and the formatter, which renders each instant as local text so that the
 * date can be cut out of it.
 */
package com.belnolix.devicelib.tracker.protocol.entity;

import android.annotation.SuppressLint;

import com.belnolix.devicelib.base.protocol.entity.SleepData;
import com.belnolix.devicelib.base.protocol.entity.StepData;
import com.belnolix.devicelib.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description 通知函数解析
 *
 */

public class AnalyzeFuntion {
    Calendar cal = Calendar.getInstance(Locale.getDefault());
    /**
     * ZONE_OFFSET and DST_OFFSET are in milliseconds, so this is the offset in seconds, daylight
     * saving included, e.g. 28800 for UTC+8. The value is fixed when the object is built.
     */
    int zoneOffset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000;// 时区

    /**
     * Formats in the default time zone, so the epoch instants built below come back out as local
     * wall-clock text; this pattern is what makes substring(0, 10) the date and substring(11, 13)
     * the hour.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Works in two passes: it first joins each "01" record with an "02" record that directly
     * follows it, then expands each joined record into one StepData per minute. An "02" record
     * with no "01" just before it is never added, and empty input gives an empty list.
     */
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    public List<StepData> analyzeStepData(List<String> stepDatas) {
        List<String> tempDatas = new ArrayList<>();
        List<StepData> analyzedSteps = new ArrayList<>();

        for (int i = 0; i < stepDatas.size(); i++) {

            String originalStep = stepDatas.get(i);
            // Characters 2 and 3 are the command; the data drops the first four and the last two
            // characters.
            String command = originalStep.substring(2, 4);// 指令
            String stepValues = originalStep.substring(4, originalStep.length() - 2);// 数据

            if ("01".equals(command)) {
                if (i < stepDatas.size() - 1) {
                    String originalSteps = stepDatas.get(i + 1);
                    String secondCommand = originalSteps.substring(2, 4);// 指令
                    String secondStepValues = originalSteps.substring(4, originalSteps.length() - 2);// 数据

                    // Pairing looks only at the next string, so the records must be in the order
                    // they arrived.
                    if ("02".equals(secondCommand)) {
                        tempDatas.add(stepValues + secondStepValues);
                    } else {
                        tempDatas.add(stepValues);
                    }
                } else if (i == stepDatas.size() - 1) {
                    tempDatas.add(stepValues);
                }
            }
        }

        for (int i = 0; i < tempDatas.size(); i++) {
            String stepValues = tempDatas.get(i);

            String str = stepValues.replace(" ", "");
            String change = str.toUpperCase();

            byte[] steps = Util.hexStringToByte(change);
            long time1 = steps[0] & 0XFF;
            long time2 = steps[1] & 0XFF;
            long time3 = steps[2] & 0XFF;
            long time4 = steps[3] & 0XFF;

            // The 32-bit unsigned big-endian value is built in a long, so it stays positive above
            // 0x7FFFFFFF; the device keeps local time, which the subtraction turns into epoch
            // seconds.
            long utc = (time4) + (time3 << 8) + (time2 << 16) + (time1 << 24) - zoneOffset;

            int utcIndex = 0;
            // After the four timestamp bytes, the data must come in steps-then-calories pairs;
            // each pair is one minute later than the last, so the pair at j = 8 is stamped utc +
            // 120 seconds.
            for (int j = 4; j < steps.length; j += 2) {
                StepData stepData = new StepData();

                int stepsum = steps[j] & 0XFF;
                int caloriesum = steps[j + 1] & 0XFF;

                long currentDataUTC = (utc + utcIndex * 60) * 1000;
                utcIndex++;

                Date date = new Date(currentDataUTC);
                String time = dateFormat.format(date.getTime());
                String marktime = time.substring(0, 10);

                stepData.setSteptime(time);
                stepData.setStepdata(stepsum);
                stepData.setCaloriedata(caloriesum);
                stepData.setMarktime(marktime);
                stepData.setUtctime(currentDataUTC);

                analyzedSteps.add(stepData);
            }
        }

        return analyzedSteps;
    }

    /**
     * Expands each record into one SleepData per byte after a six-byte header and files each
     * sample under a day; unlike steps, the stored time is in seconds.
     */
    @SuppressLint("DefaultLocale")
    public List<SleepData> analyzeSleepData(List<String> sleepDatas) {
        List<String> tempDatas = new ArrayList<>();
        List<SleepData> analyzedSleeps = new ArrayList<>();

        for (int i = 0; i < sleepDatas.size(); i++) {
            String sleep = sleepDatas.get(i);

            String sleepstring = sleep.substring(0, sleep.length() - 3);
            tempDatas.add(sleepstring);
        }

        for (int i = 0; i < tempDatas.size(); i++) {
            String string = tempDatas.get(i);
            String change = string.replace(" ", "").toUpperCase();
            byte[] sleep = Util.hexStringToByte(change);
            long time1 = sleep[2] & 0XFF;
            long time2 = sleep[3] & 0XFF;
            long time3 = sleep[4] & 0XFF;
            long time4 = sleep[5] & 0XFF;

            // Here the timestamp sits in bytes 2 to 5, not 0 to 3 as for steps.
            long baseUtc = (time4) + (time3 << 8) + (time2 << 16) + (time1 << 24) - zoneOffset;
            for (int j = 6; j < sleep.length; j++) {
                SleepData sleepData = new SleepData();
                int sleepsum = sleep[j] & 0XFF;

                // 每个睡眠值间隔5分钟
                long sleepTimeUtc = baseUtc + (j - 6) * 300;

                // For example, j = 8 gives baseUtc + 600 seconds.
                long sleepMillis = sleepTimeUtc * 1000;
                Date date = new Date(sleepMillis);
                String time = dateFormat.format(date.getTime());

                sleepData.setSleeptime(sleepTimeUtc);
                sleepData.setSleepdata(sleepsum);

                int hour = Integer.valueOf(time.substring(11, 13));

                // A sample at 12:45 has hour 12 and keeps its own date; one at 22:15 is moved 12
                // hours to 10:15 and so takes the next day's date.
                if (hour <= 12) {
                    sleepData.setMarktime(time.substring(0, 10));
                } else {
                    // 12点以后的睡眠归入第二天
                    sleepMillis += 12 * 60 * 60 * 1000;

                    Date date1 = new Date(sleepMillis);
                    String timehour = dateFormat.format(date1.getTime());
                    sleepData.setMarktime(timehour.substring(0, 10));
                }

                analyzedSleeps.add(sleepData);
            }
        }

        return analyzedSleeps;
    }
}
