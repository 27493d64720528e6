cordova.define("kronos-cordova-plugin-barcodescanner.BarcodeScanner", function(require, exports, module) {
/* Calls the native BarcodeScanner plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["scan"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'BarcodeScanner', action, args || []);
    };
});
});
