/*
 * Walks a list of PermissionModel entries one at a time, requesting only those not yet granted,
 * and calls the listener on reaching the end. mIndex is the shared cursor: applyPermissionsByTips
 * resets it and applyNext advances it. The host activity must forward onRequestPermissionsResult
 * and onActivityResult. A result matching the current request code then either advances the walk
 * or shows an explanation alert, which offers a new request (or app settings) or skipping ahead.
 */
package rentebex.handler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

import rentebex.dialog.Alert;
import rentebex.listeners.AlertCallListener;
import rentebex.utils.ZLog;

/**
 * 权限申请：逐个申请未获得的权限，被拒绝的用说明文字提示后可重新申请或继续；
 * 全部处理完后回调OnApplyPermissionListener
 */
public class PermissionHelper {

    public interface OnApplyPermissionListener {
        void onAfterApplyAllPermission();
    }

    private Activity mActivity;
    private List<PermissionModel> mPermissionModels;
    private OnApplyPermissionListener mOnApplyPermissionListener;
    /** 当前申请的权限下标 */
    private int mIndex = -1;

    public PermissionHelper(Activity activity, List<PermissionModel> permissionModels) {
        mActivity = activity;
        mPermissionModels = permissionModels;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        mOnApplyPermissionListener = listener;
    }

    private boolean isGranted(String permission) {
        // Below API 23 permissions are granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isAllRequestedPermissionGranted() {
        for (PermissionModel model : mPermissionModels) {
            // An empty list counts as all granted.
            if (!isGranted(model.permission)) return false;
        }
        return true;
    }

    /**
     * 申请所有未获得的权限
     */
    public void applyPermissionsByTips() {
        mIndex = -1;
        applyNext();
    }

    /**
     * Asks for the next missing permission; when none is left the listener runs, once per
     * applyPermissionsByTips.
     */
    private void applyNext() {
        // The pre-increment moves past the entry just handled, and granted entries are skipped
        // without a request. Example: with three models where only the second is missing, mIndex
        // goes 0, then 1 and a request is sent; the next result resumes at 2, which ends the walk.
        while (++mIndex < mPermissionModels.size()) {
            PermissionModel model = mPermissionModels.get(mIndex);
            if (!isGranted(model.permission)) {
                ZLog.log("申请权限：" + model.name);
                // Returns at once; the walk resumes only when a matching result is forwarded back.
                mActivity.requestPermissions(new String[]{model.permission}, model.requestCode);
                return;
            }
        }
        ZLog.log("权限申请完成");
        if (mOnApplyPermissionListener != null) mOnApplyPermissionListener.onAfterApplyAllPermission();
    }

    /** 正在申请的权限，requestCode不符时为null */
    private PermissionModel current(int requestCode) {
        // Before a run (mIndex -1) or after it (mIndex equal to size), every result is ignored, as
        // is one carrying another model's request code.
        if (mIndex < 0 || mIndex >= mPermissionModels.size()) return null;
        PermissionModel model = mPermissionModels.get(mIndex);
        return model.requestCode == requestCode ? model : null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionModel model = current(requestCode);
        if (model == null) return;
        // An empty grantResults array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            applyNext();
        } else {
            explain(model);
        }
    }

    /**
     * Back from the app's settings page, opened when the system no longer shows the request.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionModel model = current(requestCode);
        if (model == null) return;
        // resultCode is not used; the permission itself is re-checked.
        if (isGranted(model.permission)) {
            applyNext();
        } else {
            explain(model);
        }
    }

    /**
     * 说明被拒绝的权限：确定重新申请（系统不再弹出申请时打开应用设置），取消继续下一个
     */
    private void explain(final PermissionModel model) {
        ZLog.log("权限被拒绝：" + model.name);
        Alert.show(model.name + "权限申请", model.explain, "重新申请", "继续", new AlertCallListener() {
            @Override
            public Boolean onOk(Alert alert) {
                // After a denial, shouldShowRequestPermissionRationale is false once the user
                // chose not to be asked again. The settings page then opens under the same request
                // code, so onActivityResult can match it.
                if (mActivity.shouldShowRequestPermissionRationale(model.permission)) {
                    mActivity.requestPermissions(new String[]{model.permission}, model.requestCode);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", mActivity.getPackageName(), null));
                    mActivity.startActivityForResult(intent, model.requestCode);
                }
                return true;
            }

            @Override
            public Boolean onCannel(Alert alert) {
                // Skipping does not re-check this permission, so the listener still runs at the
                // end even when some permissions were refused.
                applyNext();
                return true;
            }
        });
    }
}
