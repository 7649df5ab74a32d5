// Reads a blob: URL inside the page and hands it back as a data: URL. Filled in with
// String.format: the blob URL, then the message id. The app answers "success" by posting the
// message id with a port; the data URL (or "" on failure) goes back on that port.
(function (blobUrl, messageId) {
  window.addEventListener('message', function onMessage(event) {
    if (event.data !== messageId || !event.ports || event.ports.length === 0) {
      return;
    }
    window.removeEventListener('message', onMessage);
    var port = event.ports[0];
    var xhr = new XMLHttpRequest();
    xhr.open('GET', blobUrl);
    xhr.responseType = 'blob';
    xhr.onload = function () {
      var reader = new FileReader();
      reader.onloadend = function () {
        port.postMessage(typeof reader.result === 'string' ? reader.result : '');
      };
      reader.readAsDataURL(xhr.response);
    };
    xhr.onerror = function () {
      port.postMessage('');
    };
    xhr.send();
  });
  return 'success';
})('%s', '%s');
