// Called as script(x,y) with view pixels on a double tap: the video under that point (or the one
// playing) skips 10 seconds ahead.
(function (x, y) {
  var ratio = window.devicePixelRatio || 1;
  var video = null;
  for (var element = document.elementFromPoint(x / ratio, y / ratio); element; element = element.parentElement) {
    if (element.tagName === 'VIDEO') {
      video = element;
      break;
    }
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
  if (video && isFinite(video.duration)) {
    video.currentTime = Math.min(video.duration, video.currentTime + 10);
  }
})
