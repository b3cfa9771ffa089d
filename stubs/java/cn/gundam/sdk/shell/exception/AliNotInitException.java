// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
