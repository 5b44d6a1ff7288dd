/*
 * Holds string constants for building network requests: HTTP method names, request parameter keys,
 * two method names and fixed default values for city, commodities, date, device and versions.
 */
package com.elrivan.sjsolutionz.network.constants;

public class NetworkConstants {
    public static final String NETWORK_METHORD_GET ="GET";
    public static final String NETWORK_METHORD_POST ="POST";
    public static final String PARAM_DATA ="json_data";
    public static final String CITY_ID = "1";
    /**
     * Two ids in one comma-separated string, not a list.
     */
    public static final String COMMODOTIES_LIST = "21,26";
    public static final String DATE = "1-02-2016";

    /**
     * Fixed device and version values, each matching by name a key below: PARAM_IMEI,
     * PARAMA_USER_IP, PARAM_APP_Version and PARAM_DATA_VERSION.
     */
    public static final String IMEI = "2323232323232";
    public static final String USER_IP = "222";
    public static final String APP_Version = "1";
    public static final String DATA_VERSION = "1";

    public static final String PARAM_CITY_ID = "city_id";
    public static final String PARAM_CAT_ID = "cat_id";
    public static final String PARAM_METHOD = "method";
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_LNG = "long";
    public static final String PARAM_DATE_POST = "date";
    public static final String PARAM_METHOD_PARAM_CAT = "get_cities_cat";
    public static final String PARAM_METHOD_PARAM_LOC = "get_locations";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAMA_USER_IP= "userip";
    public static final String PARAM_APP_Version= "appver";
    public static final String PARAM_DATA_VERSION= "dataver";
    public static final String PARAM_CITY_ID_POST= "cityid";
    public static final String PARAM_COMMOD_LIST= "comm_list";

}
