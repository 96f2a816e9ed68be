/*
 * Categories a payment URL can fall into, with BLOCKED for anything unrecognized.
 */
package app.payment;

public enum PaymentScheme {
    EMBEDDED_HTTPS,
    ALIPAY,
    WECHAT,
    INTENT,
    BLOCKED;
}
