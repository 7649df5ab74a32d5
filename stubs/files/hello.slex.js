// ==UserScript==
// @name        Hello banner
// @author      Example author
// @description Puts a greeting at the top of example pages.
// @version     1.0
// @include     https://www.example.com/*
// @exclude     https://www.example.com/private/*
// @require     api
// ==/UserScript==

var banner = document.createElement('div');
banner.textContent = 'Hello from a user script';
document.body.insertBefore(banner, document.body.firstChild);
