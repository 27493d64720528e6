cordova.define("kronos-cordova-plugin-actionbar.ActionBar", function(require, exports, module) {
/* Calls the native ActionBar plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["add", "set", "setTitle", "remove", "exit"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'ActionBar', action, args || []);
    };
});
});
