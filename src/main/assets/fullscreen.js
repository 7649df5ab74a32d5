// Tells which way the fullscreen video is shaped: "landscape", "portrait", or "" when no video
// with a known size is found.
(function () {
  var element = document.fullscreenElement || document.webkitFullscreenElement;
  var video = null;
  if (element) {
    video = element.tagName === 'VIDEO' ? element : element.querySelector('video');
  }
  if (!video) {
    var videos = document.getElementsByTagName('video');
    for (var i = 0; i < videos.length; i++) {
      if (!videos[i].paused) {
        video = videos[i];
        break;
      }
    }
  }
  if (!video || !video.videoWidth || !video.videoHeight) {
    return '';
  }
  return video.videoWidth >= video.videoHeight ? 'landscape' : 'portrait';
})();
