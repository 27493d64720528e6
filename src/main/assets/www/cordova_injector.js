/* Loaded into each primary page by CordovaWebViewFragment through a javascript: URL. Reads
   cordova.js, the plugin list (cut down to the screen's whitelist) and each listed plugin file
   from the app's www assets through the ScriptInjector interface, and runs them in the page. */
(function () {
    if (window.cordova) {
        return;
    }
    var run = function (name) {
        (0, eval)(ScriptInjector.getJavaScriptFileContents(name));
    };
    run('cordova.js');
    run('cordova_plugins.js');
    cordova.require('cordova/plugin_list').forEach(function (module) {
        run(module.file);
    });
})();
