cordova.define("kronos-cordova-plugin-featureswitch.FeatureSwitch", function(require, exports, module) {
/* Calls the native FeatureSwitch plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["isEnabled"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'FeatureSwitch', action, args || []);
    };
});
});
