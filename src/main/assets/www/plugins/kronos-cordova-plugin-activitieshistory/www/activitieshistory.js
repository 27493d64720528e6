cordova.define("kronos-cordova-plugin-activitieshistory.ActivitiesHistory", function(require, exports, module) {
/* Calls the native ActivitiesHistory plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["getOfflineForm", "saveOfflineForm", "getOfflineMRU", "saveHistory", "getHistory", "getOfflineVariables", "saveActivityForTimecard"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'ActivitiesHistory', action, args || []);
    };
});
});
