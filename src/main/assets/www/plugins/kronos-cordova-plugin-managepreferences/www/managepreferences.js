cordova.define("kronos-cordova-plugin-managepreferences.ManagePreferences", function(require, exports, module) {
/* Calls the native ManagePreferences plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["getPreference", "savePreference"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'ManagePreferences', action, args || []);
    };
});
});
