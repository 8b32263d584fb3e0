// Shared by the pages: waits for the bridge that the screen injects (window[name]) and calls the API.
function $(id) { return document.getElementById(id); }

function bridge(name, fn) {
  (function wait() { if (window[name]) fn(window[name]); else setTimeout(wait, 30); })();
}

// POSTs api.php?cz=... through the app; a code other than 1 shows the server's message.
function call(app, cz, params, fn) {
  app.request(cz, params, function (text) {
    var r = JSON.parse(text);
    if (r.code == 1) fn(r); else app.toast(r.msg);
  });
}

// A picked item goes to the next screen through localStorage.
function pick(key, item) { localStorage.setItem(key, JSON.stringify(item)); }
function picked(key) { return JSON.parse(localStorage.getItem(key) || 'null'); }

// Fills ul#list with one li a row; a tap hands the row to onTap.
function rows(list, text, onTap) {
  var ul = $('list');
  ul.innerHTML = list.length ? '' : '<li>暂无</li>';
  list.forEach(function (item) {
    var li = document.createElement('li');
    li.textContent = text(item);
    if (onTap) li.onclick = function () { onTap(item); };
    ul.appendChild(li);
  });
}

// The pages that change one field of the user: changeinfo with {key: value}, then back.
function changeOne(name, key, value) {
  bridge(name, function (app) {
    $('save').onclick = function () {
      var v = value ? value() : $(key).value;
      if (!v) { app.toast('请填写内容'); return; }
      var p = {}; p[key] = v;
      call(app, 'changeinfo', p, function () { app.toast('已保存'); app.finish(); });
    };
  });
}
