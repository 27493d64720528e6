cordova.define("kronos-cordova-plugin-durationinputcontrol.DurationInputControl", function(require, exports, module) {
/* Calls the native DurationInputControl plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["show"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'DurationInputControl', action, args || []);
    };
});
});
