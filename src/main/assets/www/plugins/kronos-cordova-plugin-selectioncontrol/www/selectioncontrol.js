cordova.define("kronos-cordova-plugin-selectioncontrol.SelectionControl", function(require, exports, module) {
/* Calls the native SelectionControl plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["show", "showMultiSelect"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'SelectionControl', action, args || []);
    };
});
});
