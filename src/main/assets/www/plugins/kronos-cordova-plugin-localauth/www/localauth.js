cordova.define("kronos-cordova-plugin-localauth.LocalAuth", function(require, exports, module) {
/* Calls the native LocalAuth plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["useLocalAuth", "checkPunchAuth"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'LocalAuth', action, args || []);
    };
});
});
