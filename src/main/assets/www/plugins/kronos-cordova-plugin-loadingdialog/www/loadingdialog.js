cordova.define("kronos-cordova-plugin-loadingdialog.LoadingDialog", function(require, exports, module) {
/* Calls the native LoadingDialog plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["show", "hide"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'LoadingDialog', action, args || []);
    };
});
});
