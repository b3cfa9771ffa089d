/*
 * The kind of game event that a reportGameInfo call reports together with its GameInfo.
 */
package com.galnotra.uni.sdk;

/**
 * The game events reported with reportGameInfo.
 */
public enum EventType {
    CREATE_ROLE,
    ENTER_SERVER,
    LEVEL_UP
}
