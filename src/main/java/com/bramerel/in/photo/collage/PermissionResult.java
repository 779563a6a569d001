package com.bramerel.in.photo.collage;

import com.umeng.facebook.AccessToken;

import java.util.Set;

/**
 * Holds an access token together with its granted and declined permissions.
 */
public class PermissionResult {
    public final AccessToken accessToken;
    public final Set<String> grantedPermissions;
    public final Set<String> declinedPermissions;

    public PermissionResult(AccessToken token, Set<String> grantedPermissions, Set<String> declinedPermissions) {
        this.accessToken = token;
        this.grantedPermissions = grantedPermissions;
        this.declinedPermissions = declinedPermissions;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Gets the full set of declined permissions.
     * @return the declined permissions
     */
    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    /**
     * Gets the full set of granted permissions.
     * @return the granted permissions
     */
    public Set<String> getGrantedPermissions() {
        return grantedPermissions;
    }
}
