/*
 * What the scene and automation editor pages share. The app shows the pages in a WebView with its
 * "androidNotify" bridge (SceneAddActivity / AutoAddActivity): a page asks with
 * window.androidNotify.jsXxx(text), and the app answers by calling the page's jsRespondsXxx(json)
 * with a JSON string.
 */
var app = window.androidNotify;
var config = {};
var handlers = {};

function parse(s) {
    return typeof s === 'string' ? JSON.parse(s) : s;
}

function $(id) {
    return document.getElementById(id);
}

function show(text) {
    $('status').textContent = text;
}

// 32 hex digits, the form the app gives the ids it makes
function newId() {
    var id = '';
    for (var i = 0; i < 32; i++) id += Math.floor(Math.random() * 16).toString(16);
    return id;
}

function now() {
    var d = new Date();
    function p(n) { return (n < 10 ? '0' : '') + n; }
    return d.getFullYear() + '-' + p(d.getMonth() + 1) + '-' + p(d.getDate()) + ' ' + p(d.getHours()) + ':' + p(d.getMinutes()) + ':' + p(d.getSeconds());
}

// the request envelope the gateway reads: user, host and what to do
function envelope(opcmd) {
    return {opcmd: opcmd, opcode: 'w', type: 'config', subtype: 'alnonix-config', user_id: config.user_id, host_id: config.hostId};
}

// a select offering "nothing", "on" and "off" for one device
function onOffSelect(id, value) {
    var s = document.createElement('select');
    s.id = id;
    [['', '-'], ['on', 'On'], ['off', 'Off']].forEach(function (o) {
        var opt = document.createElement('option');
        opt.value = o[0];
        opt.textContent = o[1];
        s.appendChild(opt);
    });
    s.value = value || '';
    return s;
}

function row(label, control) {
    var r = document.createElement('label');
    r.className = 'row';
    var t = document.createElement('span');
    t.textContent = label;
    r.appendChild(t);
    r.appendChild(control);
    return r;
}

// the app's answer to jsGetConfig: user, host, language, theme colour
function jsRespondsToGetConfig(s) {
    config = parse(s);
    if (config.tColor) document.documentElement.style.setProperty('--main', config.tColor);
    if (handlers.config) handlers.config();
}

// the devices (and, for automation actions, the scenes) the app offers for a list type
function jsRespondsToGetSceneDevList(s) {
    var data = parse(s);
    if (handlers[data.subtype]) handlers[data.subtype](data);
}

function back() {
    app.jsReturn();
}
