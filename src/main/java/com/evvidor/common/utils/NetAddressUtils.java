/*
 * Reads the local host's name and IP address through InetAddress.getLocalHost and prints each to
 * standard output before returning it.
 */
package com.evvidor.common.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetAddressUtils {

  public static String getHostName() throws UnknownHostException {
    InetAddress ip = InetAddress.getLocalHost();
    String hostname = ip.getHostName();
    System.out.println("Your current Hostname : " + hostname);
    return hostname;
  }

  public static String getHostIpAddress() throws UnknownHostException {
    InetAddress ip = InetAddress.getLocalHost();
    System.out.println("Your current IP address : " + ip.getHostAddress());
    return ip.getHostAddress();
  }

}
