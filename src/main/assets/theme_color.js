// The page's colours for the toolbar: the theme-color meta tag, then the body and html
// backgrounds, as CSS colour strings ("" when absent).
(function () {
  var meta = document.querySelector('meta[name="theme-color"]');
  var background = function (element) {
    return element ? window.getComputedStyle(element).backgroundColor || '' : '';
  };
  return {
    themeColor: meta ? meta.getAttribute('content') || '' : '',
    bodyBackground: background(document.body),
    htmlBackground: background(document.documentElement)
  };
})();
