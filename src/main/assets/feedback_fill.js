// Filled in by FeedbackScriptCallback with String.format: Android version, device,
// app version, and whether the build is a partner build ("true" or "false").
(function () {
    var values = {
        os: "Android %s",
        device: "%s",
        version: "%s",
        partner: "%s"
    };
    var fields = document.querySelectorAll("[data-feedback-field]");
    for (var i = 0; i < fields.length; i++) {
        var name = fields[i].getAttribute("data-feedback-field");
        if (values.hasOwnProperty(name) && !fields[i].value) {
            fields[i].value = values[name];
        }
    }
})();
