// ==UserScript==
// @name        Greeting
// @author      Example author
// @description A gallery script: shows its version on example pages (an older version).
// @version     1.0
// @gallery-id  greeting
// @include     https://*.example.org/*
// ==/UserScript==

document.title = document.title + ' (greeting 1.0)';
