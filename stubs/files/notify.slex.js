// ==UserScript==
// @name        Page notes
// @author      Example author
// @description Offers a note command in the extension panel on example pages.
// @version     1.0
// @include     https://www.example.com/news*
// @require     api-notification
// ==/UserScript==

SLEX_showNotification('Note this page', function () { alert(location.href); });
