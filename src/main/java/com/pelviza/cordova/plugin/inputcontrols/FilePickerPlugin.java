/*
 * Lets the JavaScript side pick one document through the system document picker, checks it against
 * attachment limits and reports the outcome. execute reads the limits from its first argument,
 * stores the callback, registers for activity results and launches the picker. onActivityResult
 * hands the chosen URI to a DocumentLoader, which calls back documentOnStartListener and then
 * documentOnCompleteListener. The completion listener runs its checks in a fixed order and sends
 * an OK result that stays open, with isFileValid telling JavaScript whether the file passed. The
 * limits are instance fields that execute overwrites only when a key is present, so a later call
 * that omits a key keeps the earlier value.
 */
package com.pelviza.cordova.plugin.inputcontrols;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.docattach.AttachmentUtils;
import com.pelviza.mobile.android.documentpath.ContextSelection;
import com.pelviza.mobile.android.documentpath.DocumentLoader;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;

public class FilePickerPlugin extends CordovaPlugin implements ContextSelection {

    /**
     * Request code passed to startActivityForResult; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int REQUEST_CODE_OPEN_DOCUMENT = 102;
    /**
     * Stored by execute and shared by the success, failure and cancel paths; the keep-callback
     * results let several replies reach the same JavaScript call.
     */
    private CallbackContext callbackContext = null;
    /**
     * Built anew on each show call with this plugin as its listener; onActivityResult depends on
     * it having been created first.
     */
    private DocumentLoader documentPath;
    /**
     * Sent to the picker as EXTRA_MIME_TYPES; replaced by the types derived from supportedFileExts
     * when that derivation yields at least one type.
     */
    private String[] mimeTypes = {
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/msword",
            "application/pdf",
            "image/png",
            "image/jpeg"
    };
    /**
     * Set by documentOnStartListener and dismissed at the start of documentOnCompleteListener,
     * before any result is sent.
     */
    ProgressDialog progressDialog = null;
    /**
     * Checked against the picked path; also joined with ", " into the invalid-type message.
     */
    private List<String> supportedExtensions = Arrays.asList(".pdf", ".doc", ".docx", ".png", ".jpg", ".jpeg");
    /**
     * Joined with no separator into the invalid-name message, so the user sees all characters as
     * one run.
     */
    private List<String> reservedCharacters = Arrays.asList("&", "_", "*", "%", "?", ":", ";", "=", "(", ")", "/", "[", "]", "\\", "|", "#", "@", "<", ">", ".");
    /**
     * Inclusive upper bound in megabytes; a file of exactly this size passes.
     */
    private int maxFileSizeInMB = 5;
    /**
     * Upper bound on files per entity; remainingFileCount is this minus attachedFileCount, and the
     * value also appears in the too-many-files message.
     */
    private int maxFilesPerEntity = 5;
    /**
     * Read from the required attachedFileCount key on every show call.
     */
    private int attachedFileCount;
    /**
     * Set in execute from maxFilesPerEntity and attachedFileCount.
     */
    private int remainingFileCount;

    /**
     * Opens document picker to select the file for attachment.
     */
    private void openDocumentPicker() {
        // Only ActivityNotFoundException is caught here; other failures propagate to execute.
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The picked document comes back through onActivityResult under
            // REQUEST_CODE_OPEN_DOCUMENT.
            cordova.startActivityForResult(this, intent, REQUEST_CODE_OPEN_DOCUMENT);
        } catch (ActivityNotFoundException e) {
            // Logged, and an error is sent to the JavaScript callback when no picker activity
            // exists.
            AppLog.errorWithCause("ClientApp", " ActivityNotFoundException: ", e);
            // error ends the JavaScript call, unlike the keep-callback results.
            callbackContext.error("No activity found to open documents");
        }
    }

    /**
     * Returns logged in Logon user's name
     */
    private String getLoogedInUserName() {
        String userFullName = "";
        LogonResponse logonSettings = com.pelviza.mobile.android.preferences.AppPreferences.getLogonSettings(cordova.getContext());
        // With no stored logon settings the attached-by field is sent as an empty string.
        if (logonSettings == null) {
            return userFullName;
        }
        // With a first name the resource string is formatted with last name then first name;
        // without one only the last name is used.
        userFullName = logonSettings.firstName != null ? cordova.getContext().getString(R.string.home_activity_footer_name, logonSettings.lastName, logonSettings.firstName) : logonSettings.lastName;
        return userFullName;
    }

    /**
     * On successfull on the selection of valid file, this method sends a response to Javascript
     */
    private void sendSuccessCallback(String fileName, String fileUrl) {
        try {
            JSONObject responseObject = new JSONObject();
            responseObject.put("isFileValid", true);
            responseObject.put("fileName", fileName);
            responseObject.put("fileURL", fileUrl);
            responseObject.put("fileCreationTimestamp", AttachmentUtils.currentTimestamp());
            responseObject.put("fileAttachedBy", getLoogedInUserName());
            // Size is measured from the same path that is reported as fileURL.
            responseObject.put("fileSizeInBytes", AttachmentUtils.getFileSizeInBytes(new File(fileUrl), cordova.getContext()));
            PluginResult result = new PluginResult(PluginResult.Status.OK, responseObject);
            // Keeps the JavaScript callback open so the same call can receive further results.
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } catch (Exception e) {
            // If building or sending the JSON throws, the exception is only printed and JavaScript
            // receives no result for this file.
            e.printStackTrace();
        }

    }

    /**
     * On unsuccessfull operation, this method sends a negative response to Javascript
     */
    private void sendSuccessCallbackWithMessage(String message) {
        try {
            JSONObject responseObject = new JSONObject();
            // Rejections still use status OK; JavaScript tells them apart from accepted files by
            // isFileValid false and reads failureMessage.
            responseObject.put("isFileValid", false);
            responseObject.put("failureMessage", message);
            PluginResult result = new PluginResult(PluginResult.Status.OK, responseObject);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Validates the picked file (existence, file count, extension, reserved characters and size)
     * and reports the result to Javascript.
     */
    @Override
    public void documentOnCompleteListener(String path, boolean isGoogleDrive, boolean isUsingDocument, boolean isLocalFile, String message) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Paths the loader did not resolve to a local file skip every check and get the generic
        // invalid-file message.
        if (isLocalFile) {
            // Checks run in this order and only the first failing check's message is sent.
            if (!AttachmentUtils.fileExists(path)) {
                sendSuccessCallbackWithMessage(cordova.getContext().getString(R.string.file_not_exist_on_path));
            } else if (remainingFileCount <= 0) {
                sendSuccessCallbackWithMessage(cordova.getContext().getString(R.string.maximun_no_of_files_to_attch, maxFilesPerEntity));
            } else if (!AttachmentUtils.hasValidExtension(path, supportedExtensions)) {
                sendSuccessCallbackWithMessage(cordova.getContext().getString(R.string.valid_file_types_are, TextUtils.join(", ", supportedExtensions)));
            } else if (AttachmentUtils.containsReservedCharacters(path, reservedCharacters)) {
                String reservedCharactersString = TextUtils.join("", reservedCharacters);
                String fileName = AttachmentUtils.getFileName(path);
                // The message names just the file name, not the full path, followed by the
                // reserved characters.
                sendSuccessCallbackWithMessage(cordova.getContext().getString(R.string.name_contains_invalid_characters, fileName, reservedCharactersString));
            } else {
                double fileSizeInMb = AttachmentUtils.getFileSizeInMB(new File(path), cordova.getContext());
                // Accepts only sizes above zero and up to the limit; with a limit of 5, 4.2 and
                // 5.0 pass, while 5.3 and 0.0 both get the maximum-size message.
                if (fileSizeInMb > 0.0 && fileSizeInMb <= maxFileSizeInMB) {
                    sendSuccessCallback(AttachmentUtils.getFileName(path), path);
                } else {
                    sendSuccessCallbackWithMessage(cordova.getContext().getString(R.string.maximum_file_size, maxFileSizeInMB));
                }
            }
        } else {
            sendSuccessCallbackWithMessage(cordova.getContext().getString(R.string.selected_file_is_invalid));
        }
    }

    /**
     * Shows progress dialog when a file is being fetched.
     */
    @Override
    public void documentOnStartListener() {
        progressDialog = AttachmentUtils.showProgressDialog(false, cordova.getActivity());
    }

    /**
     * Required by the listener interface; nothing happens when the URI is returned.
     */
    @Override
    public void documentOnUriReturned() {

    }

    /**
     * Required by the listener interface; download progress is not shown.
     */
    @Override
    public void documentOnProgressUpdate(int downloadedSize) {

    }

    /**
     * Executes the javascript command. Only "show" is supported; it reads the file validations
     * from the first argument and opens the document picker.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        //Initialize roboguice to use DI in android
        RoboGuice.getInjector(this.cordova.getActivity()).injectMembersWithoutViews(this);
        // Any other action returns false, which Cordova reports to JavaScript as an invalid
        // action.
        if (action.equals("show")) {
            // The first argument is a JSON string parsed here; fileValidations is required, and
            // getJSONObject throws JSONException if it is absent.
            String attachmentDataList = args.getString(0);
            JSONObject attachmentData = new JSONObject(attachmentDataList);
            JSONObject fileValidations = attachmentData.getJSONObject("fileValidations");
            if (fileValidations.has("fileSizeInMB")) {
                int fileSize = fileValidations.getInt("fileSizeInMB");
                // Zero or negative sizes keep the current limit.
                maxFileSizeInMB = fileSize > 0 ? fileSize : this.maxFileSizeInMB;
            }
            if (fileValidations.has("supportedFileExts")) {
                String[] extensions = AttachmentUtils.parseExtensions(fileValidations.getString("supportedFileExts"));
                List<String> exts = Arrays.asList(extensions);
                // An empty parse keeps the current extension list; MIME types are updated
                // separately, so one can change while the other stays.
                supportedExtensions = exts.size() > 0 ? exts : supportedExtensions;
                String[] mimetypes = AttachmentUtils.extractMimeTypes(extensions);
                mimeTypes = mimetypes.length > 0 ? mimetypes : mimeTypes;
            }
            if (fileValidations.has("userReservedChar")) {
                String[] reservedChar = AttachmentUtils.parseReservedCharacters(fileValidations.getString("userReservedChar"));
                List<String> chars = Arrays.asList(reservedChar);
                reservedCharacters = chars.size() > 0 ? chars : reservedCharacters;
            }
            // Required key; getInt throws JSONException when it is missing.
            attachedFileCount = attachmentData.getInt("attachedFileCount");
            if (fileValidations.has("maxLimitPerEntity")) {
                int maxLimit = fileValidations.getInt("maxLimitPerEntity");
                maxFilesPerEntity = maxLimit > 0 ? maxLimit : this.maxFilesPerEntity;
            }
            // For example, limit 5 with 2 attached leaves 3; if more are attached than allowed the
            // value goes negative and the count check rejects every pick.
            remainingFileCount = maxFilesPerEntity - attachedFileCount;
            // Callback and result registration are set before the picker opens so that
            // onActivityResult and the listener methods can reach them.
            this.callbackContext = callbackContext;
            cordova.setActivityResultCallback(this);
            documentPath = new DocumentLoader(cordova.getContext(), this, cordova.getActivity());
            openDocumentPicker();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On RESULT_OK the loader resolves the URI, using the SDK level, and reports back through
        // documentOnStartListener and documentOnCompleteListener.
        if (requestCode == REQUEST_CODE_OPEN_DOCUMENT && resultCode == Activity.RESULT_OK) {
            Uri uri = intent.getData();
            uri.getPath();
            documentPath.handleSelectedUri(uri, Build.VERSION.SDK_INT);
        }

        // Cancelling sends success(null) without keepCallback, ending the JavaScript call; other
        // result codes send nothing.
        if (requestCode == REQUEST_CODE_OPEN_DOCUMENT && resultCode == Activity.RESULT_CANCELED) {
            this.callbackContext.success((String) null);
        }
    }
}
