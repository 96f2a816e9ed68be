/*
 * Three modes: login, register and linking by web code.
 */
package app.purchase;

public enum LoginMode {
    LOGIN,
    REGISTER,
    LINK_WEB_CODE
}
