/*
 * Stand-in for the umeng share SDK's repackaged Facebook sign-in token (not served by the
 * registry): no sign-in service is here, so no token is ever issued.
 */
package com.umeng.facebook;

public class AccessToken {
}
