// Called as script(x,y) with view pixels: the image and the link under that point, and the link
// text, as {src, href, text} (empty strings when absent).
(function (x, y) {
  var ratio = window.devicePixelRatio || 1;
  var element = document.elementFromPoint(x / ratio, y / ratio);
  var result = {src: '', href: '', text: ''};
  for (; element; element = element.parentElement) {
    var tag = element.tagName ? element.tagName.toLowerCase() : '';
    if (!result.src && tag === 'img' && element.src) {
      result.src = element.src;
    }
    if (tag === 'a' && element.href) {
      result.href = element.href;
      result.text = (element.innerText || element.textContent || '').trim();
      break;
    }
  }
  return result;
})
