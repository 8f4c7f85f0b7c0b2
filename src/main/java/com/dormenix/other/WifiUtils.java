/*
 * Wi-Fi helpers for a drone link. It reads the signal strength, checks whether Wi-Fi is connected
 * (once by scanning all networks and once through the Wi-Fi type directly), and rejoins a saved
 * drone network. Two static fields hold the auto-connect state. The enable, disable and SSID
 * setters write them, and autoConnectDroneWifi reads them each time it is called.
 */
package com.dormenix.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WifiUtils {
    /**
     * Shared by every caller in the process; the SSID is stored without surrounding quotes, and
     * while it is empty auto-connect does nothing.
     */
    public static boolean isAutoConnectDroneWifi = true;
    public static String   autoConnectDroneSSID = "";

    /*
     * get wifi signal
     */
    public static int getWifiSignal( WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Returns the RSSI in dBm of the current connection, a negative number where values closer
        // to zero mean a stronger signal.
        return wifiInfo.getRssi();
    }

    /**功能:判断wif是否链接上
     * @param cm
     * @return true/wifi连接上
     */
    public static boolean isWiFiActive(ConnectivityManager cm) {
        boolean result = false;

        if (cm != null) {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    // Matches on the legacy type name "WIFI" and stops at the first connected
                    // entry; a null manager or a null list gives false.
                    if (ni.getTypeName().equals("WIFI") && ni.isConnected()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }


    /**功能:判断wif是否链接上
     * @param context
     * @return true/wifi连接上
     */
    public static boolean isWifiConnect(Context context){

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Reports the state of the Wi-Fi network type only, ignoring mobile data.
        return mWifiInfo.isConnected();

    }

    public static void disableAutoConnectDroneWifi()
    {
        isAutoConnectDroneWifi = false;
    }

    public static void enableAutoConnectDroneWifi()
    {
        isAutoConnectDroneWifi = true;
    }

    public static void setAutoConnectDroneSSID(String SSID)
    {
        // Android reports configured SSIDs wrapped in double quotes, so a leading quote causes the
        // first and last characters to be removed. For example "\"Drone_1\"" becomes Drone_1. An
        // empty string throws StringIndexOutOfBoundsException at charAt(0).
        if(SSID.charAt(0) == '\"'){
            autoConnectDroneSSID = SSID.substring(1, SSID.length() - 1);
        } else {
            autoConnectDroneSSID = SSID;
        }
    }

    public static void autoConnectDroneWifi(WifiManager wifiManager, Context context){
        boolean wifiConnectStatus = WifiUtils.isWifiConnect(context);
        boolean findDroneSSID = false;
        int findScanResults = 0;
        // if auto connect drone wifi is disable, or the drone ssid is empty, just return;
        if (!isAutoConnectDroneWifi || autoConnectDroneSSID.length() <= 0)return;
        // if phone is already connected to a wifi, do nothing
        if (wifiConnectStatus == false) {
            // Scan results list SSIDs without quotes, so they are compared exactly with the stored
            // name; the saved configurations are read here and matched later.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
            int i;
            // try to find drone default SSID
            for (i = 0; i < scanResults.size(); i++) {
                if (scanResults.get(i).SSID.equals(autoConnectDroneSSID)) {
                    findDroneSSID = true;
                    break;
                }
            }
            findScanResults = findDroneSSID ? 1 : 0;
            // if can't find default SSID, just return;
            Log.d("test", "find drone ssid:" + WifiUtils.autoConnectDroneSSID + " findScanResults:" + findScanResults);
            if (findScanResults == 0)
                return;
            // check connect status again
            wifiConnectStatus = WifiUtils.isWifiConnect(context);

            // phone not connected any wifi, and already scan the default drone SSID, then require connect with this SSID
            if (findScanResults == 1 && !wifiConnectStatus) {
                for (i = 0; i < wifiConfigurations.size(); i++) {
                    // Configured SSIDs keep their quotes, so contains() is used instead of
                    // equals(); the first saved network whose SSID includes the name is chosen. If
                    // no saved network matches, nothing happens.
                    if (wifiConfigurations.get(i).SSID.contains(autoConnectDroneSSID)) {
                        // Passing true disables the other saved networks so the phone joins this
                        // one; the call only requests the join and returns before it completes.
                        wifiManager.enableNetwork(wifiConfigurations.get(i).networkId, true);
                        Log.d("test", "try connecting " + autoConnectDroneSSID);
                        return;
                    }
                }
            }
        }
    }

}
