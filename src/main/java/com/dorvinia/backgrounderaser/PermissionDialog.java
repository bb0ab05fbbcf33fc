/*
 * Builds and shows a dialog that asks for write-storage permission, reusing a layout whose header
 * and extra views are hidden. The allow button dismisses it and passes the permission to the
 * caller's launcher, so the result arrives wherever that launcher was registered. The deny button
 * only dismisses. When gotoSettings is true, a third button opens this app's system details page
 * instead. The dialog is already showing when it is returned, so callers keep the reference only
 * to dismiss it later.
 */
package com.dorvinia.backgrounderaser;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

abstract class PermissionDialog {
    static Dialog createPermissionDialog(AppCompatActivity activity, ActivityResultLauncher<String> launcher,
                                         boolean gotoSettings) {
        final Dialog permissionDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        permissionDialog.setContentView(R.layout.main_layout);
        permissionDialog.setTitle(activity.getString(R.string.permissionDialogTitle));
        // Back presses and outside touches are ignored, so one of the buttons is the only way to
        // close the dialog.
        permissionDialog.setCancelable(false);
        permissionDialog.findViewById(R.id.hiddenHeaderView).setVisibility(View.GONE);
        permissionDialog.findViewById(R.id.hiddenExtraView).setVisibility(View.GONE);
        ((TextView) permissionDialog.findViewById(R.id.permissionTitleText)).setText(R.string.permissionHeading);
        ((TextView) permissionDialog.findViewById(R.id.permissionNoteText)).setText("(" + activity.getString(R.string.permissionNote) + ")");
        ((TextView) permissionDialog.findViewById(R.id.permissionMessageText)).setText(
                activity.getString(R.string.permissionMessageStart) + " " + activity.getString(com.dorvinia.backgrounderaser.R.string.appName) + " " + activity.getString(R.string.permissionMessageEnd));

        permissionDialog.findViewById(R.id.allowButton).setOnClickListener(view -> {
            // The dialog is dismissed before the request starts, so it is gone whatever the
            // permission result turns out to be.
            permissionDialog.dismiss();
            launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        });

        permissionDialog.findViewById(R.id.denyButton).setOnClickListener(view -> permissionDialog.dismiss());

        Button goToSettings = permissionDialog.findViewById(R.id.settingsButton);
        if (gotoSettings) {
            goToSettings.setVisibility(View.VISIBLE);
            goToSettings.setOnClickListener(view -> {
                // A "package" URI with this app's name targets this app's own details page.
                Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(settingIntent);
                permissionDialog.dismiss();
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
            goToSettings.setVisibility(View.GONE);
        }
        permissionDialog.show();
        return permissionDialog;
    }
}
