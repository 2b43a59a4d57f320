package com.zenbevio.www;

/**
 * The ad positions this app shows, and how the insert ad may be closed: with adStatus 0 only its
 * close icon closes it, otherwise a cancel or a tap beside the ad does too.
 */
public class PayConstants {
    public static String nativeID_320210 = "native_320_210";
    public static String nativeID_640320 = "native_640_320";
    public static String bannerID = "banner";
    public static int adStatus = 0;
}
