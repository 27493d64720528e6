cordova.define("kronos-cordova-plugin-attachmentoptionspicker.AttachmentOptionsPicker", function(require, exports, module) {
/* Calls the native AttachmentOptionsPicker plugin: each action takes an argument array, a success and an error callback. */
var exec = require('cordova/exec');
["show"].forEach(function (action) {
    module.exports[action] = function (args, success, error) {
        exec(success, error, 'AttachmentOptionsPicker', action, args || []);
    };
});
});
