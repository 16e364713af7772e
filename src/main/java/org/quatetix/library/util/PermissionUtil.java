/*
 * Checks that the calling process or the app itself holds every permission in a list, stopping at
 * the first denied one; hasPermission also logs the missing permission, while checkPermission
 * fails silently.
 */
package org.quatetix.library.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 权限校验器
 */
public class PermissionUtil
{
    /**
     * <p>
     * 权限校验
     * </p>
     * 
     * @param context
     *            :上下文环境
     * @param permissions
     *            :权限名称
     * @return true:有权限,false:无权限
     */
    public static boolean hasPermission(Context context, String... permissions)
    {
        boolean ret = false;
        // An empty permissions array skips the loop and yields true, so calling either method with
        // no permissions always passes.
        for (String permission : permissions)
        {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
            {
                Log.w("Permission Check","lack of permission: " + permission);
                return ret;
            }
        }
        ret = true;
        return ret;
    }

    /**
     * <p>
     * 权限校验
     * </p>
     * 
     * @param context
     *            :上下文环境
     * @param permissions
     *            :权限名称
     * @return true:有权限,false:无权限
     */
    static boolean checkPermission(Context context, String... permissions)
    {
        boolean ret = false;
        for (String permission : permissions)
        {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
            {
                return ret;
            }
        }
        ret = true;
        return ret;
    }
}
