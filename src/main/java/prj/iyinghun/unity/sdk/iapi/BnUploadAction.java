/*
 * Reports role and gameplay events as JSON strings; the task and purchase reports take the role
 * data plus a second string naming the task or purchase.
 */
package prj.iyinghun.unity.sdk.iapi;

public interface BnUploadAction {

    /**
     * 登录成功的角色信息
     */
    void onLoginRoleInfo(String roleJson);

    /**
     * 创建角色成功后信息
     */
    void onUploadCreateRole(String roleJson);

    /**
     * 角色信息更新
     */
    void onUpdateRoleInfo(String roleJson);

    /**
     * 任务上报
     */
    void onReportTaskEvent(String roleInfo,String taskName);

    /**
     * 道具信息
     */
    void onBuyItem(String roleInfo,String buyInfo);
}
