cordova.define("kronos-cordova-plugin-formats.Formats", function(require, exports, module) {
/* Calls the native Formats plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["get"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'Formats', action, args || []);
    };
});
});
