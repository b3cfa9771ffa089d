// Stand-in for the Adjust SDK (ad attribution), not the real SDK.
package com.adjust.sdk;

public enum LogLevel {
    ERROR
}
