/*
 * Carries the options for IAppStatus.init(Activity, InitConfig, ICallback). Orientation is fixed
 * at construction, the debug flag starts false, the permission toggle starts true, and the
 * permission list stays null until set.
 */
package prj.iyinghun.platform.sdk.manager;

import java.util.List;

public class InitConfig {

    /**
     * Has no setter; the constructor is the only way to set it.
     */
    private int orientation = 0;

    private boolean isDebug;

    private boolean isPermission = true;

    /**
     * Null unless setPermissions is called, so readers must handle a missing list.
     */
    private List<String> permissions;

    public InitConfig (int orientation){
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isPermission() {
        return isPermission;
    }

    public void setPermission(boolean isPermission) {
        this.isPermission = isPermission;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }
}
