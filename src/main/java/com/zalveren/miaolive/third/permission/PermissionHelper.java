/*
 * A fluent setup where with() picks the host, the setters fill the fields and request() starts the
 * flow. Every branch treats the host as either a support Fragment or an Activity and casts it that
 * way. The system's answer comes back only when the host forwards it to the static
 * onRequestPermissionsResult. Callbacks fire only when the host implements PermissionCallback;
 * otherwise results are dropped silently. showSettingsDialog is a separate step the host can take
 * after a denial.
 */
package com.zalveren.miaolive.third.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests for an Activity or a support Fragment. The host implements
 * PermissionCallback and hands its onRequestPermissionsResult to this class, which then calls
 * onPermissionsGranted (all asked permissions held) or onPermissionsDenied (the denied ones).
 * The settings screen opened by showSettingsDialog returns with request code 16061.
 */
public class PermissionHelper {

    /**
     * The host compares this code in its own onActivityResult to recognise a return from the
     * settings screen.
     */
    public static final int SETTINGS_REQUEST_CODE = 16061;

    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Typed Object so it can hold either kind of host; every use casts it to Fragment or Activity.
     */
    private final Object host;
    private int requestCode;
    /**
     * The default is an empty array. A request() with no permissions set then passes
     * hasPermissions, which loops over nothing, and reports an empty list as granted.
     */
    private String[] permissions = new String[0];
    private String rationale;

    private PermissionHelper(Object host) {
        this.host = host;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public static PermissionHelper with(Fragment fragment) {
        return new PermissionHelper(fragment);
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    /**
     * Held permissions are reported at once as granted. Otherwise, when the system says an
     * explanation is due, the rationale is shown first and the request follows its OK button;
     * its cancel button reports every asked permission as denied.
     */
    public void request() {
        Activity activity = getActivity(host);
        if (hasPermissions(activity, permissions)) {
            if (host instanceof PermissionCallback) {
                ((PermissionCallback) host).onPermissionsGranted(requestCode, Arrays.asList(permissions));
            }
            return;
        }
        // |= checks every permission without stopping early, so one permission needing an
        // explanation is enough. For example, camera false and microphone true gives true.
        boolean explain = false;
        for (String permission : permissions) {
            explain |= shouldShowRationale(host, permission);
        }
        // With no rationale set, the request goes out directly even when an explanation is due.
        if (explain && rationale != null) {
            // Not cancelable, so the dialog closes only through a button, and that button either
            // starts the request or reports denial.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeRequest();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (host instanceof PermissionCallback) {
                                ((PermissionCallback) host).onPermissionsDenied(requestCode, Arrays.asList(permissions));
                            }
                        }
                    })
                    .show();
        } else {
            executeRequest();
        }
    }

    private void executeRequest() {
        // A Fragment host asks through the fragment, so the answer reaches the fragment's
        // onRequestPermissionsResult rather than the activity's.
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) host, permissions, requestCode);
        }
    }

    /**
     * Splits the answer into granted and denied permissions and calls the host back: granted only
     * when nothing was denied and something was granted.
     */
    public static void onRequestPermissionsResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults can be shorter than permissions, or empty when the request is interrupted,
        // and a missing entry counts as denied. For example, [CAMERA, MIC] with grantResults
        // [GRANTED] gives granted [CAMERA] and denied [MIC], so onPermissionsDenied receives
        // [MIC].
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!(host instanceof PermissionCallback)) {
            return;
        }
        // An empty permissions array leaves both lists empty, and that case goes to
        // onPermissionsDenied with an empty list.
        if (denied.isEmpty() && !granted.isEmpty()) {
            ((PermissionCallback) host).onPermissionsGranted(requestCode, granted);
        } else {
            ((PermissionCallback) host).onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * Stops at the first permission not held, and returns true for an empty list.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When a denied permission may no longer be asked for (the system shows no explanation for
     * it), offers the app's settings screen, opened for result with SETTINGS_REQUEST_CODE. The
     * negative button runs onCancel.
     */
    public static void showSettingsDialog(final Object host, String message, int positiveRes, int negativeRes,
                                          DialogInterface.OnClickListener onCancel, List<String> deniedPermissions) {
        boolean permanentlyDenied = false;
        for (String permission : deniedPermissions) {
            // True as soon as any denied permission has no explanation due. An empty list keeps it
            // false, and then no dialog appears.
            permanentlyDenied |= !shouldShowRationale(host, permission);
        }
        if (!permanentlyDenied) {
            return;
        }
        final Activity activity = getActivity(host);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:<name>" Uri opens the details page of this app.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // For a Fragment host the settings result comes back to the fragment's
                        // onActivityResult, otherwise to the activity's.
                        if (host instanceof Fragment) {
                            ((Fragment) host).startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                        } else {
                            activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                        }
                    }
                })
                .setNegativeButton(negativeRes, onCancel)
                .show();
    }

    private static boolean shouldShowRationale(Object host, String permission) {
        if (host instanceof Fragment) {
            return ((Fragment) host).shouldShowRequestPermissionRationale(permission);
        }
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, permission);
    }

    private static Activity getActivity(Object host) {
        // For a Fragment this is the activity it is currently attached to.
        return host instanceof Fragment ? ((Fragment) host).getActivity() : (Activity) host;
    }
}
