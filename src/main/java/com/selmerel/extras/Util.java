/*
 * Static helpers: task and process checks through ActivityManager, a connectivity test, keyboard
 * hiding, masks for phone and CPF strings, relative time texts, folder and file checks on external
 * storage, a time-based key and a device identifier. The timestamp helpers accept seconds or
 * milliseconds: any value below 1000000000000 is multiplied by 1000 before use. The helpers that
 * take a date string read fixed character positions, with the date in the first ten characters,
 * the hour at 11 to 13 and the minutes at 14 to 16.
 */
package com.selmerel.extras;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.selmerel.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Util {

    /**
     * The time stamp value per second, which is 1000ms.
     */
    private static final int SECOND_MILLIS = 1000;
    /**
     * Millisecond durations kept as int; the largest, SETE_DIAS, is 604800000, which still fits in
     * an int.
     */
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final int SETE_DIAS = DAY_MILLIS * 7;

    /**
     * Compares the package of the base activity of the first running task with this app's package;
     * returns false when the task list is null or empty.
     */
    public static boolean isMyApplicationTaskOnTop(Context context) {
        String myPackageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(Integer.MAX_VALUE);
        if (runningTaskInfoList == null || runningTaskInfoList.size() <= 0) {
            return false;
        }
        ActivityManager.RunningTaskInfo taskInfo = runningTaskInfoList.get(0);
        String taskTopPackageName = taskInfo.baseActivity.getPackageName();
        return taskTopPackageName.equals(myPackageName);
    }

    public static String getActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the first running task; List.get throws if the returned list is empty.
        ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
        return runningTaskInfo.topActivity.getClassName();
    }

    /**
     * Wraps the first two characters in parentheses and adds a space: "11987654321" gives "(11)
     * 987654321". With fewer than three characters no closing parenthesis is added, so "1" gives
     * "(1".
     */
    public static String setMaskPhone(String phone) {

        String resultPhone = "(";
        for (int i = 0; i < phone.length(); i++) {
            if (i == 2) {
                resultPhone = resultPhone + ") " + phone.charAt(i);
            } else {
                resultPhone = resultPhone + phone.charAt(i);
            }
        }

        return resultPhone;

    }

    /**
     * Needs at least 11 characters: "12345678901" gives "123.456.789-01". Characters past the
     * eleventh are dropped, and shorter input throws StringIndexOutOfBoundsException.
     */
    public static String setMaskCPF(String cpf) {
        return cpf.substring(0, 3) + "." + cpf.substring(3, 6) + "." + cpf.substring(6, 9) + "-" + cpf.substring(9, 11);
    }

    public static boolean applicationInForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // The list may hold only this app's processes, in no order: this app's own entry says
        // whether it is in the foreground.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equalsIgnoreCase(context.getPackageName())) {
                return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * True when both references are the same or both are null, false when only one is null,
     * otherwise the result of equals.
     */
    public static final boolean equalsWithNulls(Object old, Object arg) {
        if (old == arg) {
            return true;
        } else if (old != null && arg != null) {
            return old.equals(arg);
        }
        return false;
    }

    public static boolean verifyConnection(Context context) {

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);

        // True only when there is an active network and it reports itself connected.
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }

    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so the keyboard hides whichever view holds focus.
        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Returns a string that describes how long ago the given time was,
     * or the date part of {@code data} when it is more than eight days ago.
     */
    public static String getTimeAgo(long time, String data) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // Checked after the seconds conversion; any non-positive time gives null.
        if (time <= 0) {
            return null;
        }

        // A time in the future is clamped to now, so diff is 0 and the text is "Agora".
        final long diff = now - (time > now ? now :time);
        if (diff < MINUTE_MILLIS) {
            return "Agora";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "Há um minuto";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Covers 2 to 49 minutes: a diff of 125000 ms gives 125000 / 60000 = 2, "Há 2
            // minutos". From 50 to 119 minutes the text is "Há uma hora".
            return "Há " + (diff / MINUTE_MILLIS) + " minutos";
        } else if (diff < 2 * HOUR_MILLIS) {
            return "Há uma hora";
        } else if (diff < 24 * HOUR_MILLIS) {
            // Covers 2 to 23 hours, rounded down.
            return "Há " + (diff / HOUR_MILLIS) + " horas";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "Há 1 dia";
        } else if (diff < 8 * DAY_MILLIS) {
            // Covers 2 to 7 days; from 8 days on, only the date part of data is returned.
            return "Há " + (diff / DAY_MILLIS) + " dias";
        } else {

            return formatData(data);

        }

    }

    /**
     * Texts come from string resources. The "today" cases need the same day of month as now, and
     * the "yesterday" case needs yesterday's day of month.
     */
    public static String getTimeAgoPedro(Context context, long timeStamp) {
        if (timeStamp < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timeStamp *= SECOND_MILLIS;
        }

        // Today's and yesterday's day of month are read before the calendar is moved to the message
        // time.
        Calendar calendar = Calendar.getInstance();
        int dia_atual = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int dia_ontem = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(timeStamp);
        // Only the day of month is compared; the diff limits keep a match from coming from another
        // month.
        int dia_msg = calendar.get(Calendar.DAY_OF_MONTH);

        long now = System.currentTimeMillis();

        if (timeStamp <= 0) {
            return null;
        }

        long time = (timeStamp > now ? now : timeStamp);

        final long diff = now - time;

        if (diff < MINUTE_MILLIS) {

            return context.getResources().getString(R.string.time1);

        } else if (diff < 2 * MINUTE_MILLIS && dia_atual == dia_msg) {

            return context.getResources().getString(R.string.time2);

        } else if (diff < 60 * MINUTE_MILLIS && dia_atual == dia_msg) {

            // Example: a diff of 1500000 ms gives 25 minutes, filled into time3.
            int minutos = (int) (diff / MINUTE_MILLIS);
            return String.format(context.getResources().getString(R.string.time3), minutos);

        } else if (diff < 2 * HOUR_MILLIS && dia_atual == dia_msg) {

            return context.getResources().getString(R.string.time4);

        } else if (diff < 24 * HOUR_MILLIS && dia_atual == dia_msg) {

            int horas = (int) (diff / HOUR_MILLIS);
            // Example: a diff of 18000000 ms gives 5 hours, filled into time5.
            return String.format(context.getResources().getString(R.string.time5), horas);

        } else if (diff < 48 * HOUR_MILLIS && dia_ontem == dia_msg) {

            // Yesterday within 48 hours: only the time as HH:mm, filled into time6.
            Date d = new Date(time);
            String smsdate = new SimpleDateFormat("HH:mm").format(d);
            return String.format(context.getResources().getString(R.string.time6), smsdate);

        } else {

            // Anything older, or from an earlier day outside these windows, gets the full date
            // with the month name in the default locale plus the time, filled into the at string.
            Date d = new Date(time);
            SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String smsdate = df.format(d);
            String smstime = sdf.format(d);
            return String.format(context.getResources().getString(R.string.at), smsdate, smstime);

        }

    }

    /**
     * Formats the timestamp as dd/MM/yyyy; a non-positive value gives null.
     */
    public static String getFormatDate(Context context, long timeStamp) {

        if (timeStamp < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timeStamp *= SECOND_MILLIS;
        }

        if (timeStamp <= 0) {
            return null;
        }

        Date d = new Date(timeStamp);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(d);

    }

    /**
     * Returns the time of {@code data} for today, "Ontem" for yesterday,
     * or the date part of {@code data} otherwise.
     */
    public static String getTimeAgo2(long time, String data) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        Calendar calendar = Calendar.getInstance();
        int dia_atual = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int dia_ontem = calendar.get(Calendar.DAY_OF_MONTH);
        // The message day is read from the first two characters of data, so data must start with a
        // two-digit day; "05" gives 5.
        int dia_msg = Integer.valueOf(data.substring(0, 2));

        long now = System.currentTimeMillis();
        if (time <= 0) {
            return null;
        }

        final long diff = now - (time > now ? now :time);

        // Today within 24 hours gives only the time, otherwise yesterday within 48 hours gives
        // "Ontem", else the date part.
        if (diff < DAY_MILLIS && dia_atual == dia_msg) {

            return formatData2(data);

        } else if (diff < 2 * DAY_MILLIS && dia_ontem == dia_msg) {

            return "Ontem";

        } else {

            return formatData(data);

        }

    }

    /**
     * Returns the time of {@code data} for today, or its date and time otherwise.
     */
    public static String getTimeAgo3(long time, String data) {
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        Calendar calendar = Calendar.getInstance();
        int dia_atual = calendar.get(Calendar.DAY_OF_MONTH);
        int dia_msg = Integer.valueOf(data.substring(0, 2));

        long now = System.currentTimeMillis();
        if (time <= 0) {
            return null;
        }

        final long diff = now - (time > now ? now :time);

        // Today within 24 hours gives only the time; any other case gives date and time.
        if (diff < DAY_MILLIS && dia_atual == dia_msg) {

            return formatData2(data);

        } else {

            return formatData3(data);

        }

    }

    private static String formatData2(String data) {

        // parseInt drops a leading zero: hour "09" and minutes "07" give "9:07".
        int hora = Integer.parseInt(data.substring(11, 13));

        return hora + ":" + data.substring(14, 16);

    }

    private static String formatData(String data) {

        // Returns the first ten characters, the date part.
        return data.substring(0, 10);

    }

    private static String formatData3(String data) {

        // Date part, a space, then the H:mm time from formatData2.
        return data.substring(0, 10) + " " + formatData2(data);

    }

    public static String getData(String data) {
        return data.substring(0, 10);
    }

    public static String formatProtocolo(String data) {
        // Needs at least 13 characters: "1234567890123" gives "1234.5678.90123".
        return data.substring(0, 4) + "." + data.substring(4, 8) + "." + data.substring(8, 13);

    }

    public static void createSD() {
        boolean success = false;
        File file = new File (Environment.getExternalStorageDirectory() + "/G2mycity/Pictures");
        if (!file.exists()) {
            // mkdirs also creates the G2mycity parent when it does not exist yet.
            success = file.mkdirs();
            Log.i("SD", "Diretorio criado.");
        } else {
            success = true;
        }

        // success only reflects whether the folder exists or was created, and is only logged.
        if(success) {
            Log.i("SD", "existe.");
        } else {
            Log.i("SD", "Nao existe.");
        }
    }

    public static boolean verificaImagem(String name) {
        // Looks for name plus ".jpg" directly in G2mycity, not in the Pictures folder that
        // createSD makes.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/G2mycity/" + name + ".jpg");
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getChaveRegistro() {

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
        Date date = new Date();

        // The parts are taken from "dd/MM/yyyy HH:mm:ss.SSS" in the order two-digit year, day,
        // month, hour, minute, second, millisecond, giving 15 digits. All parts come from the same
        // Date, so they agree; two calls in the same millisecond give the same key.
        String chave = "" + dateFormat.format(date).substring(8,10);
        chave += dateFormat.format(date).substring(0,2);
        chave += dateFormat.format(date).substring(3,5);
        chave += dateFormat.format(date).substring(11, 13);
        chave += dateFormat.format(date).substring(14, 16);
        chave += dateFormat.format(date).substring(17, 19);
        chave += dateFormat.format(date).substring(20, 23);

        return chave;

    }

    public static String getUniquePhoneIdentity(){

        // "35" followed by seven digits, each the length modulo 10 of one Build string.
        String device_id = "35" + (Build.BOARD.length() % 10)+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);

        try{
            // SERIAL is read by reflection; any exception, such as a missing field or a null
            // value, takes the fallback branch.
            String serial = Build.class.getField("SERIAL").get(null).toString();

            // The UUID is built from the hash of device_id and the hash of the serial.
            return "android-" + new UUID(device_id.hashCode(), serial.hashCode()).toString();

        }catch (Exception e) {
            // fixed fallback for the serial part when the field is not available
            return "android-" + new UUID(device_id.hashCode(), -905839116).toString();
        }
    }

    public static long getDateDiff(long iniTime,long endTime){
        // Returns endTime minus iniTime; the result is negative when endTime is earlier.
        return endTime-iniTime;
    }

}
