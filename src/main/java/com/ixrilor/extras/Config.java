/*
 * Shared constants and date helpers: key names, short type codes for fuel, payment, shift, unit
 * and tax settings, and date patterns. Each conversion method builds fresh SimpleDateFormat
 * objects from these patterns, parses the input and reformats it. On a parse failure it prints the
 * stack trace and falls back, returning either the input string or, for DMYToCal, the current
 * time.
 */
package com.ixrilor.extras;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Config {
    public static String
            TAG = Config.class.getSimpleName(),
            PREF_NAME = "PalOilGroup",
            IS_LOGIN = "IS_LOGIN",
            USERID = "USERID",
            typeCompany = "company",
            typeEmployee = "employee",
            typeIOC = "ioc",
            TOKEN = "TOKEN",
            USERFNAME = "USERFNAME",
            USERLNAME = "USERLNAME",
            MOBILENO = "MOBILENO",
            EMAIL = "EMAIL",
            firebaseToken = "firebaseToken",
            COMPANYNAME = "COMPANYNAME",
            deviceType = "android",
            loginType = "loginType",
            locationID = "locationID";
    public static final String oilBenefitRatio = "oilBenefitRatio";
    /**
     * Distinct codes from 0 to 3. Because they are Integer objects, a null assigned to any of them
     * would throw when unboxed into an int.
     */
    public static Integer
            typeHeader = 0,
            typeData = 1,
            typeSpinner = 2,
            typeTitle = 3;

    public static String typePetrol = "p";
    public static String typeDiesel = "d";
    public static String typePetrolxp = "xpp";
    public static String typeDieselxp = "xpd";
    public static String typeOil = "o";
    public static String typeoils = "oiltype";
    public static String typeCNG = "cng";
    public static String typeNetBanking = "n";
    public static String typeCompanyCard = "ccard";
    public static String typeCheque = "c";
    public static String typeCash = "cs";
    /**
     * The shift codes "1", "2" and "3" pair with the display labels day, night and hours declared
     * just below.
     */
    public static String typeDay = "1";
    public static String typeNight = "2";
    public static String type24Hours = "3";
    public static String day = "Day";
    public static String night = "Night";
    public static String hours = "24 Hours";
    public static String tankChart = "tankChart";
    public static String densityData = "densityData";
    /**
     * typeCredit and typeDebit reuse the letters "c" and "d", which typeCheque and typeDiesel also
     * hold. A bare code therefore only has meaning together with its category.
     */
    public static String typeCredit = "c";
    public static String typeDebit = "d";
    public static String typeExtra = "extra";
    public static String typeML = "ml";
    public static String typeLtr = "ltr";
    public static String typeGMS = "gm";
    public static String gst = "gst";
    public static String petrolBuyVAT = "petrolBuyVAT";
    public static String dieselBuyVAT = "dieselBuyVAT";
    public static String petrolSalesVAT = "petrolSalesVAT";
    public static String dieselSalesVAT = "dieselSalesVAT";
    public static String cngPayableVAT = "cngPayableVAT";
    public static String cngOtherTax = "cngOtherTax";
    public static String xppetrolSalesVAT = "xppetrolSalesVAT";
    public static String xpdieselSalesVAT = "xpdieselSalesVAT";
    public static String oilTypeList = "oilTypeList";
    public static String expenseTypeList = "expenseTypeList";

    public static String date = "date";
    public static String locationName = "locationName";
    public static String customerName = "customerName";
    public static String intentData = "intentData";

    /**
     * DMYTime uses hh with the a marker, which is a 12-hour clock, while DateTime uses HH, which
     * is a 24-hour clock.
     */
    public static String DMY = "dd-MM-yyyy";
    public static String DMYTime = "dd-MM-yyyy hh:mm a";
    public static String YMD = "yyyy-MM-dd";
    public static String DateTime = "yyyy-MM-dd HH:mm:ss";
    public static String serverError = "Internet Not Available! Please Try Again !";

    /**
     * A new SimpleDateFormat on each call means no formatter is shared, which matters because that
     * class is not thread-safe. Formatting uses the default locale and time zone.
     */
    public static String CalToDMY(Calendar cal) {
        return new SimpleDateFormat(DMY).format(cal.getTime());
    }

    public static String CalToYMD(Calendar cal) {
        return new SimpleDateFormat(YMD).format(cal.getTime());
    }

    /**
     * A parse failure is only logged, and the current date and time come back instead. Callers
     * cannot tell bad input apart from a real current date.
     */
    public static Calendar DMYToCal(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat(DMY);
        try {
            Date date = sdf.parse(s);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        return cal;
    }

    /**
     * Year-month-day text comes back as day-month-year with the same field values. Text that
     * cannot be parsed comes back unchanged.
     */
    public static String YMDToDMY(String s) {
        SimpleDateFormat sdfYMD = new SimpleDateFormat(YMD);
        SimpleDateFormat sdfDMY = new SimpleDateFormat(DMY);
        try {
            Date date = sdfYMD.parse(s);
            return sdfDMY.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return s;
        }
    }

    public static String DMYToYMD(String s) {
        SimpleDateFormat sdfDMY = new SimpleDateFormat(DMY);
        SimpleDateFormat sdfYMD = new SimpleDateFormat(YMD);
        try {
            Date date = sdfDMY.parse(s);
            return sdfYMD.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return s;
        }
    }

    /**
     * Reads the 24-hour DateTime pattern and writes day-month-year with a 12-hour clock, so hour
     * 18 comes out as 06 plus the default locale's afternoon marker. Text that cannot be parsed is
     * returned as is.
     */
    public static String DateTimeToYmdTime(String s) {
        SimpleDateFormat sdfInput = new SimpleDateFormat(DateTime);
        SimpleDateFormat sdfOutput = new SimpleDateFormat(DMYTime);
        try {
            Date date = sdfInput.parse(s);
            return sdfOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return s;
        }
    }
    public static String IS_XP_TYPE="IS_XP_TYPE";
    public static String IS_XP_PETROL="IS_XP_PETROL";
    public static String IS_XP_DIESEL="IS_XP_DIESEL";
    public static String IS_CNG_ENABLE="IS_CNG_ENABLE";
}
