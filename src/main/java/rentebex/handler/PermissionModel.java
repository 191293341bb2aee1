/*
 * Holds one permission to request: display name, Android permission string, explanation text, and
 * the request code used to match results.
 */
package rentebex.handler;

/**
 * 一项需要申请的权限：名称、权限、说明文字、请求码
 */
public class PermissionModel {

    public String name;
    public String permission;
    public String explain;
    public int requestCode;

    public PermissionModel(String name, String permission, String explain, int requestCode) {
        this.name = name;
        this.permission = permission;
        this.explain = explain;
        this.requestCode = requestCode;
    }
}
