// Lets the user zoom pages that forbid it: drops user-scalable=no and the scale limits from the
// viewport meta tags.
(function () {
  var metas = document.querySelectorAll('meta[name="viewport"]');
  for (var i = 0; i < metas.length; i++) {
    var content = metas[i].getAttribute('content') || '';
    var parts = content.split(',').filter(function (part) {
      var key = part.split('=')[0].trim().toLowerCase();
      return key !== 'user-scalable' && key !== 'maximum-scale' && key !== 'minimum-scale';
    });
    parts.push('user-scalable=yes');
    metas[i].setAttribute('content', parts.join(','));
  }
})();
