/*
 * Finds network interfaces by address. One method picks the interface the system routes an
 * outgoing connection through, ignoring a given Wi-Fi address. The other looks up the interface
 * that carries an exact address. Both walk NetworkInterface.getNetworkInterfaces() and return the
 * first interface that matches, or null when none does or any exception is thrown.
 */
package com.dranorex.android.aplib.tools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ConnectivityHelper {

    public static NetworkInterface getMobileNetwork(String wifiAddr) {
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            String hostName = NetworkInterface.getByInetAddress(InetAddress.getLocalHost()).getName();
            while (e.hasMoreElements()) {
                NetworkInterface intf = e.nextElement();
                if (!intf.isLoopback() && intf.isUp()) {
                    if (!intf.getDisplayName().equalsIgnoreCase(hostName)) {
                        // 验证是否为移动网络地址 ...
                        Enumeration<InetAddress> ei = intf.getInetAddresses();
                        List<InetAddress> availables = new ArrayList<InetAddress>();
                        while (ei.hasMoreElements()) {
                            InetAddress addr = ei.nextElement();
                            if (addr instanceof Inet4Address) {
                                if (!addr.getHostAddress().equals(wifiAddr)) {
                                    availables.add(addr);
                                }
                            }
                        }
                        String localAddr = "";
                        try {
                            Socket socket = new Socket("www.google.com", 80);
                            localAddr = socket.getLocalAddress().getHostAddress();
                            socket.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        for (InetAddress addr : availables) {
                            if (addr.getHostAddress().equals(localAddr)) {
                                return intf;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static NetworkInterface getNetworkInterface(String ipAddr) {
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface intf = e.nextElement();
                Enumeration<InetAddress> ei = intf.getInetAddresses();
                while (ei.hasMoreElements()) {
                    InetAddress addr = ei.nextElement();
                    if (addr.getHostAddress().equals(ipAddr)) {
                        return intf;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
