// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
package cn.gundam.sdk.shell.even;

/**
 * A game's receiver of SDK events; its methods carry @Subscribe.
 */
public abstract class SDKEventReceiver {
}
