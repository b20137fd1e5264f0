// Stand-in of cordova.js for this project: cordova.exec hands the call to the native bridge
// (window.cordovaNative, org.apache.cordova.CordovaWebView), which runs the plugin that
// res/xml/config.xml names for the service. The call is synchronous; success runs when the
// plugin's execute returns true, error (with "INVALID_ACTION") when it returns false.
var cordova = {
    exec: function (success, error, service, action, args) {
        if (window.cordovaNative.exec(service, action, JSON.stringify(args || []))) {
            if (success) success();
        } else if (error) {
            error('INVALID_ACTION');
        }
    }
};
