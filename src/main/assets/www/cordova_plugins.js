cordova.define('cordova/plugin_list', function(require, exports, module) {
module.exports = [
    {
        "id": "kronos-cordova-plugin-actionbar.ActionBar",
        "file": "plugins/kronos-cordova-plugin-actionbar/www/actionbar.js",
        "pluginId": "kronos-cordova-plugin-actionbar",
        "clobbers": [
            "kronos.actionbar"
        ]
    },
    {
        "id": "kronos-cordova-plugin-loadingdialog.LoadingDialog",
        "file": "plugins/kronos-cordova-plugin-loadingdialog/www/loadingdialog.js",
        "pluginId": "kronos-cordova-plugin-loadingdialog",
        "clobbers": [
            "kronos.loadingdialog"
        ]
    },
    {
        "id": "kronos-cordova-plugin-activitieshistory.ActivitiesHistory",
        "file": "plugins/kronos-cordova-plugin-activitieshistory/www/activitieshistory.js",
        "pluginId": "kronos-cordova-plugin-activitieshistory",
        "clobbers": [
            "kronos.activitieshistory"
        ]
    },
    {
        "id": "kronos-cordova-plugin-attachmentoptionspicker.AttachmentOptionsPicker",
        "file": "plugins/kronos-cordova-plugin-attachmentoptionspicker/www/attachmentoptionspicker.js",
        "pluginId": "kronos-cordova-plugin-attachmentoptionspicker",
        "clobbers": [
            "kronos.attachmentoptionspicker"
        ]
    },
    {
        "id": "kronos-cordova-plugin-barcodescanner.BarcodeScanner",
        "file": "plugins/kronos-cordova-plugin-barcodescanner/www/barcodescanner.js",
        "pluginId": "kronos-cordova-plugin-barcodescanner",
        "clobbers": [
            "kronos.barcodescanner"
        ]
    },
    {
        "id": "kronos-cordova-plugin-datepickercontrol.DatePickerControl",
        "file": "plugins/kronos-cordova-plugin-datepickercontrol/www/datepickercontrol.js",
        "pluginId": "kronos-cordova-plugin-datepickercontrol",
        "clobbers": [
            "kronos.datepickercontrol"
        ]
    },
    {
        "id": "kronos-cordova-plugin-durationinputcontrol.DurationInputControl",
        "file": "plugins/kronos-cordova-plugin-durationinputcontrol/www/durationinputcontrol.js",
        "pluginId": "kronos-cordova-plugin-durationinputcontrol",
        "clobbers": [
            "kronos.durationinputcontrol"
        ]
    },
    {
        "id": "kronos-cordova-plugin-featureswitch.FeatureSwitch",
        "file": "plugins/kronos-cordova-plugin-featureswitch/www/featureswitch.js",
        "pluginId": "kronos-cordova-plugin-featureswitch",
        "clobbers": [
            "kronos.featureswitch"
        ]
    },
    {
        "id": "kronos-cordova-plugin-filepicker.FilePicker",
        "file": "plugins/kronos-cordova-plugin-filepicker/www/filepicker.js",
        "pluginId": "kronos-cordova-plugin-filepicker",
        "clobbers": [
            "kronos.filepicker"
        ]
    },
    {
        "id": "kronos-cordova-plugin-formats.Formats",
        "file": "plugins/kronos-cordova-plugin-formats/www/formats.js",
        "pluginId": "kronos-cordova-plugin-formats",
        "clobbers": [
            "kronos.formats"
        ]
    },
    {
        "id": "kronos-cordova-plugin-localauth.LocalAuth",
        "file": "plugins/kronos-cordova-plugin-localauth/www/localauth.js",
        "pluginId": "kronos-cordova-plugin-localauth",
        "clobbers": [
            "kronos.localauth"
        ]
    },
    {
        "id": "kronos-cordova-plugin-managepreferences.ManagePreferences",
        "file": "plugins/kronos-cordova-plugin-managepreferences/www/managepreferences.js",
        "pluginId": "kronos-cordova-plugin-managepreferences",
        "clobbers": [
            "kronos.managepreferences"
        ]
    },
    {
        "id": "kronos-cordova-plugin-selectioncontrol.SelectionControl",
        "file": "plugins/kronos-cordova-plugin-selectioncontrol/www/selectioncontrol.js",
        "pluginId": "kronos-cordova-plugin-selectioncontrol",
        "clobbers": [
            "kronos.selectioncontrol"
        ]
    },
    {
        "id": "kronos-cordova-plugin-timepickercontrol.TimePickerControl",
        "file": "plugins/kronos-cordova-plugin-timepickercontrol/www/timepickercontrol.js",
        "pluginId": "kronos-cordova-plugin-timepickercontrol",
        "clobbers": [
            "kronos.timepickercontrol"
        ]
    }
];
module.exports.metadata = 
// TOP OF METADATA
{
    "kronos-cordova-plugin-actionbar": "1.0.0",
    "kronos-cordova-plugin-loadingdialog": "1.0.0",
    "kronos-cordova-plugin-activitieshistory": "1.0.0",
    "kronos-cordova-plugin-attachmentoptionspicker": "1.0.0",
    "kronos-cordova-plugin-barcodescanner": "1.0.0",
    "kronos-cordova-plugin-datepickercontrol": "1.0.0",
    "kronos-cordova-plugin-durationinputcontrol": "1.0.0",
    "kronos-cordova-plugin-featureswitch": "1.0.0",
    "kronos-cordova-plugin-filepicker": "1.0.0",
    "kronos-cordova-plugin-formats": "1.0.0",
    "kronos-cordova-plugin-localauth": "1.0.0",
    "kronos-cordova-plugin-managepreferences": "1.0.0",
    "kronos-cordova-plugin-selectioncontrol": "1.0.0",
    "kronos-cordova-plugin-timepickercontrol": "1.0.0"
}
// BOTTOM OF METADATA
});
