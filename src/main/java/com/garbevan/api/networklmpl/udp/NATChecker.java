package com.garbevan.api.networklmpl.udp;

/**
 * The kind of NAT this device sits behind, as far as a NAT check found out: "unknown" until one runs.
 */
public class NATChecker {
    public static String natType = "unknown";
}
