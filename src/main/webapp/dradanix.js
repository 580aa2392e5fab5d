/*
 * dradanix.js - behaviour of the pages (plain JavaScript, no library).
 *
 *  dradanix_xmlhttp  requests to MenuServlet (menu), DradanixServlet (dradanix_home) and
 *                    TreeServlet (tree); acts on their plain-text answers:
 *                    "redirect-to:<page>", "open-window:<url>", "callappletuploader:<id>",
 *                    "session-timeout", "" or a "###" fragment ("<id>:<html>" replaces the
 *                    element's content, "<id>?<css property>:<value>" sets a style).
 *  menus             clicks on items (li with an id) of the generated div.horizontalcssmenu
 *                    send the item id as action.
 *  tree              ul.mktree: open/close folders, click on leaves (TreeServlet).
 *  balloons          elements with rel="balloon<n>" show the hidden div#balloon<n>.
 *  dradanix_upload   multi-file upload of upload_JS.jsp (UploadFilesServlet).
 *  dradanix_viewer   soft-proof viewer of solbevio.jsp (viewer servlets).
 */

/* seconds between automatic refreshes of the item list; set by the list pages */
var dradanix_autorefresh = 0;

var dradanix_xmlhttp = {

  menuUrl: 'menu',
  homeUrl: 'dradanix_home',
  treeUrl: 'tree',
  lastStatus: null,

  /* asynchronous request; onanswer(text) gets the body of a 200 answer ("" otherwise) */
  request: function (method, url, body, onanswer) {
    var x = new XMLHttpRequest();
    x.open(method, url, true);
    if (method === 'POST') {
      x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
    }
    x.onreadystatechange = function () {
      if (x.readyState === 4 && onanswer) {
        onanswer(x.status === 200 ? x.responseText : '');
      }
    };
    x.send(body);
  },

  /* a menu action: GET menu?action=<id> */
  sendAction: function (id) {
    this.request('GET', this.menuUrl + '?action=' + encodeURIComponent(id) + '&t=' + new Date().getTime(),
                 null, function (text) {
                   /* orders and workflows: list type, reread, balloon tips, send ... change the
                      list on the server but answer nothing; the page shows it anew */
                   if (text === '' && id === 'reread') {
                     dradanix_xmlhttp.post(dradanix_xmlhttp.homeUrl, id);   /* reads the list from the server */
                   } else if (text === '' && !/^(autorefresh|treewidthchanged_)/.test(id)) {
                     window.location.reload();
                   } else {
                     dradanix_xmlhttp.answer(text);
                     /* an order or workflow list drawn anew after a send has no bottom info */
                     var send = document.getElementById('sendstate');
                     if (id === 'sendstate' && send && text.indexOf('###sendstate?') < 0) send.style.background = '';
                   }
                 });
  },

  /* loads the answer of a form post with the single button <name> */
  post: function (url, name) {
    var f = document.createElement('form');
    f.method = 'post';
    f.action = url;
    var b = document.createElement('input');
    b.type = 'hidden';
    b.name = name;
    b.value = name;
    f.appendChild(b);
    document.body.appendChild(f);
    f.submit();
  },

  /* toggles the selection of an item / a double page (empty answer) */
  selectItem: function (count) {
    this.request('POST', this.homeUrl, 'selectItemWithCount=' + count, null);
  },
  selectDouble: function (count) {
    this.request('POST', this.homeUrl, 'selectItemWithCount=' + count, null);
  },

  /* new status of an item: "item<n>=<value>"; option click and select change both come here */
  selectOption: function (itemAndValue) {
    this.sendStatus(itemAndValue);
  },
  selectOptionOnchange: function (itemAndValue) {
    this.sendStatus(itemAndValue);
  },
  sendStatus: function (itemAndValue) {
    if (itemAndValue === this.lastStatus) return;
    this.lastStatus = itemAndValue;
    this.request('POST', this.homeUrl, 'selectStatus=' + encodeURIComponent(itemAndValue),
                 function (text) {
                   dradanix_xmlhttp.lastStatus = null;
                   dradanix_xmlhttp.answer(text);
                 });
  },

  /* tree events: parameters in the URL, empty body (the servlet reads the body itself) */
  treeEvent: function (topic, item, action) {
    var url = this.treeUrl + '?topic=' + encodeURIComponent(topic) + '&item=' + encodeURIComponent(item) +
              '&action=' + action;
    this.request('POST', url, '', function (text) {
      if (text === '') return;
      if (text.indexOf('###') >= 0 || text.indexOf('session-timeout') === 0) {
        dradanix_xmlhttp.answer(text);
      } else {
        var footer = document.getElementById('dialogFooter');
        if (footer) footer.innerHTML = '<font color="red"><b>' + dradanix_html(text) + '</b></font>';
      }
    });
  },

  /* acts on an answer of the servlets */
  answer: function (text) {
    if (!text) return;
    if (text.indexOf('redirect-to:') === 0) {
      window.location.href = text.substring(12);
    } else if (text.indexOf('open-window:') === 0) {
      window.open(text.substring(12), '_blank');
    } else if (text.indexOf('callappletuploader:') === 0) {
      /* no applet: the multi-file page uploads for this uploader id */
      window.location.href = 'upload_JS.jsp?UPLOADID=' + encodeURIComponent(text.substring(19));
    } else if (text.indexOf('session-timeout') === 0) {
      window.location.href = 'index.jsp';
    } else {
      dradanix_xmlhttp.apply(text);
    }
  },

  /* applies a "###" fragment */
  apply: function (text) {
    var segs = text.split('###');
    var sawInfo = false, sawSendstate = false;
    for (var i = 0; i < segs.length; i++) {
      var s = segs[i];
      var colon = s.indexOf(':');
      var quest = s.indexOf('?');
      var id, el;
      if (quest > 0 && (colon < 0 || quest < colon)) {
        id = s.substring(0, quest);
        var rest = s.substring(quest + 1);
        var c = rest.indexOf(':');
        if (c < 0) continue;
        var prop = rest.substring(0, c).replace(/-([a-z])/g, function (m, l) { return l.toUpperCase(); });
        el = document.getElementById(id);
        if (el) el.style[prop] = rest.substring(c + 1);
        if (id === 'sendstate') sawSendstate = true;
      } else if (colon > 0) {
        id = s.substring(0, colon);
        el = document.getElementById(id);
        if (el) {
          el.innerHTML = s.substring(colon + 1);
          if (id === 'anchor-for-tree') dradanix_tree.init(el);
        }
        if (id === 'anchor-for-bottom-info') sawInfo = true;
      }
      /* anything else (e.g. a leading "null") is ignored */
    }
    /* the send button is only marked red; without that mark the changes are sent */
    if (sawInfo && !sawSendstate) {
      var send = document.getElementById('sendstate');
      if (send) send.style.background = '';
    }
  }
};

/* language buttons in tree mode: the button itself submits the form */
function setlang(iso) {
  return true;
}

function dradanix_html(s) {
  return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

/* the labels of the tree are URL-encoded (ANbase.encodeSpecCharsForHTML); the node ids go to TreeServlet as they are */
function dradanix_decode(s) {
  try {
    return decodeURIComponent(s);
  } catch (e) {
    return s;
  }
}

function dradanix_closest(el, test) {
  while (el && el.nodeType === 1) {
    if (test(el)) return el;
    el = el.parentNode;
  }
  return null;
}

/* ------------------------------------------------------------------ tree */
var dradanix_tree = {

  /* marks folders closed/open and leaves as bullets; the labels come URL-encoded */
  init: function (root) {
    var lists = (root || document).querySelectorAll('ul.mktree');
    for (var l = 0; l < lists.length; l++) {
      var items = lists[l].getElementsByTagName('li');
      for (var i = 0; i < items.length; i++) {
        var li = items[i];
        if (dradanix_tree.sublist(li)) {
          if (!/\bliOpen\b/.test(li.className)) li.className = 'liClosed';
        } else {
          li.className = 'liBullet';
        }
        for (var c = li.firstChild; c; c = c.nextSibling) {
          if (c.nodeType === 3) c.nodeValue = dradanix_decode(c.nodeValue);
        }
      }
    }
  },

  sublist: function (li) {
    for (var c = li.firstChild; c; c = c.nextSibling) {
      if (c.nodeType === 1 && c.tagName === 'UL') return c;
    }
    return null;
  },

  click: function (e) {
    var li = dradanix_closest(e.target, function (el) { return el.tagName === 'LI'; });
    var top = dradanix_closest(e.target, function (el) { return el.tagName === 'UL' && /\bmktree\b/.test(el.className); });
    if (!li || !top || !li.id) return;
    if (dradanix_tree.sublist(li)) {
      var open = !/\bliOpen\b/.test(li.className);
      li.className = open ? 'liOpen' : 'liClosed';
      dradanix_xmlhttp.treeEvent(top.id, li.id, open ? 'nodeopened' : 'nodeclosed');
    } else {
      var selected = top.querySelectorAll('li[nodeselected]');
      for (var i = 0; i < selected.length; i++) selected[i].removeAttribute('nodeselected');
      li.setAttribute('nodeselected', 'nodeselected');
      dradanix_xmlhttp.treeEvent(top.id, li.id, 'leafclicked');
    }
  }
};

/* ------------------------------------------------------------------ balloons */
var dradanix_balloon = {
  shown: null,
  over: function (e) {
    var el = dradanix_closest(e.target, function (n) {
      return n.getAttribute('rel') && /^balloon/.test(n.getAttribute('rel'));
    });
    if (!el) return;
    var div = document.getElementById(el.getAttribute('rel'));
    if (!div) return;
    if (dradanix_balloon.shown && dradanix_balloon.shown !== div) dradanix_balloon.shown.style.display = 'none';
    div.style.left = (e.pageX + 14) + 'px';
    div.style.top = (e.pageY + 14) + 'px';
    div.style.display = 'block';
    dradanix_balloon.shown = div;
  },
  out: function (e) {
    if (dradanix_balloon.shown) {
      dradanix_balloon.shown.style.display = 'none';
      dradanix_balloon.shown = null;
    }
  }
};

/* ------------------------------------------------------------------ page set-up */
document.addEventListener('click', function (e) {
  /* menu items */
  var menu = dradanix_closest(e.target, function (el) { return /\bhorizontalcssmenu\b/.test(el.className); });
  if (menu) {
    var li = dradanix_closest(e.target, function (el) { return el.tagName === 'LI' && el.id; });
    if (li && menu.contains(li)) {
      e.preventDefault();
      dradanix_xmlhttp.sendAction(li.id);
      return;
    }
    var a = dradanix_closest(e.target, function (el) { return el.tagName === 'A'; });
    if (a && a.getAttribute('href') === '#') e.preventDefault();
    return;
  }
  /* tree */
  if (dradanix_closest(e.target, function (el) { return el.tagName === 'UL' && /\bmktree\b/.test(el.className); })) {
    dradanix_tree.click(e);
  }
});
document.addEventListener('mouseover', dradanix_balloon.over);
document.addEventListener('mouseout', dradanix_balloon.out);

document.addEventListener('DOMContentLoaded', function () {
  dradanix_tree.init(document);
  /* the tree column (div#tree-box) is resized by the user: the width is stored */
  var box = document.getElementById('tree-box');
  if (box) {
    var width = box.style.width;
    document.addEventListener('mouseup', function () {
      if (box.style.width !== width) {
        width = box.style.width;
        dradanix_xmlhttp.sendAction('treewidthchanged_' + parseInt(width, 10));
      }
    });
  }
  if (dradanix_autorefresh > 0) {
    window.setInterval(function () { dradanix_xmlhttp.sendAction('autorefresh'); }, dradanix_autorefresh * 1000);
  }
});

/* ------------------------------------------------------------------ upload */
var dradanix_upload = {
  /* sends the chosen files one by one, then shows the page (with the upload list) again */
  start: function (url) {
    var input = document.getElementById('uploadfiles');
    var state = document.getElementById('uploadstate');
    var form = document.getElementById('uploadform');
    var files = input.files;
    if (!files || files.length === 0) {
      /* no file chosen: the form alone goes to UploadServlet, which answers with its message */
      var send = document.createElement('input');
      send.type = 'hidden';
      send.name = 'send';
      send.value = 'send';
      form.appendChild(send);
      form.submit();
      return;
    }
    var i = 0;
    var next = function () {
      if (i >= files.length) {
        window.location.href = 'upload_JS.jsp';
        return;
      }
      var f = files[i++];
      var data = new FormData();
      data.append('UPLOADID', form.UPLOADID.value);
      data.append('Filedata', f, f.name);
      state.innerHTML = i + ' / ' + files.length + ': ' + dradanix_html(f.name);
      var x = new XMLHttpRequest();
      x.open('POST', url, true);
      x.onload = function () {
        if (x.responseText.indexOf('OK:') >= 0) {
          next();
        } else {
          /* the servlet answered with its message page */
          window.location.href = x.responseURL || 'strmsg.jsp';
        }
      };
      x.onerror = function () { state.innerHTML = dradanix_html(f.name) + ': error'; };
      x.send(data);
    };
    next();
  }
};

/* ------------------------------------------------------------------ viewer */
var dradanix_viewer = {
  p: null,      /* topicid, topictype, item, left, right (ids URL-encoded once), versions, pool, icc, text (labels) */
  cur: null,    /* last image object of getanotherimage */
  mask: 65535,  /* shown separations: bit i = channel i */
  point: null,  /* last clicked point, relative to the image (0..1) */

  get: function (url, done) {
    dradanix_xmlhttp.request('GET', url + '&t=' + new Date().getTime(), null, done);
  },

  /* the answers are JavaScript literals (single quotes) */
  parse: function (text) {
    try {
      return (new Function('return (' + text + ');'))();
    } catch (e) {
      return null;
    }
  },

  /* common parameters; the servlets decode the ids twice */
  params: function () {
    var p = this.p;
    return 'topicid=' + encodeURIComponent(p.topicid) + '&topictype=' + p.topictype +
           '&left=' + encodeURIComponent(p.left) + '&right=' + encodeURIComponent(p.right) +
           '&item=' + p.item + '&mask=' + this.mask;
  },

  path: function (name) {
    var parts = (this.p.pool + '/' + name).split('/');
    for (var i = 0; i < parts.length; i++) parts[i] = encodeURIComponent(parts[i]);
    return parts.join('/');
  },

  info: function (text) {
    document.getElementById('viewer-name').innerHTML = dradanix_html(text);
  },

  init: function (p) {
    this.p = p;
    this.load(p.item, 'next');
    this.poll();
  },

  /* shows item "expected" (or its neighbour in direction dir when it is no valid page) */
  load: function (expected, dir) {
    var v = this;
    this.mask = 65535;
    this.get('getanotherimage?' + this.params() + '&expected=' + expected + '&image=' + dir, function (text) {
      var r = v.parse(text);
      if (!r || typeof r !== 'object') { v.info(text); return; }
      v.cur = r;
      v.point = null;
      v.p.item = parseInt(r.itemId, 10);
      v.p.left = (r.leftId && r.leftId !== 'null') ? r.leftId : '';
      v.p.right = (r.rightId && r.rightId !== 'null') ? r.rightId : '';
      v.p.versions = r.versions;
      v.show(r.imageTimestamp + '-' + v.p.icc + '-65535');
      v.info(r.imgDesc);
      v.data(r.imagePrintProfileName, r.imageDisplayProfileName, r.imageRenderingIntent);
      v.trim(r.relBoxes);
      v.channels(r.imageColors);
      document.getElementById('viewer-prev').disabled = (parseInt(r.prevItemId, 10) < 0);
      document.getElementById('viewer-next').disabled = (parseInt(r.nextItemId, 10) < 0);
      document.getElementById('viewer-versions').value = '';
      v.states(r.imageStatus, r.allowedStates);
      v.versionMenu(r.versions);
      v.notes();
    });
  },

  /* the image of the current page: <dir>/highres<stamps>.jpg */
  show: function (stamps) {
    document.getElementById('viewer-img').src = this.path(this.cur.imgDesc + '/highres' + stamps + '.jpg');
  },

  /* sizes, resolution, colours and profiles of the current image */
  data: function (print, display, intent) {
    var r = this.cur, t = this.p.text;
    document.getElementById('viewer-data').innerHTML = dradanix_html(
      t.size + ': ' + r.imgOrigSize.w + ' x ' + r.imgOrigSize.h + ' px, ' +
      r.imgOrigSizeMM.w + ' x ' + r.imgOrigSizeMM.h + ' mm, ' + r.imgResolution.w + ' / cm | ' +
      t.colors + ': ' + (r.imageColors || []).join(', ') + ' | ' +
      t.profiles + ': ' + print + ' / ' + display + ' / ' + intent);
  },

  /* trim boxes: fractions of the image, y from the bottom */
  trim: function (boxes) {
    var frame = document.getElementById('viewer-frame');
    var old = frame.querySelectorAll('.viewer-trim');
    for (var i = 0; i < old.length; i++) frame.removeChild(old[i]);
    var text = [];
    for (var b = 0; boxes && b < boxes.length; b++) {
      var x = boxes[b];
      var d = document.createElement('div');
      d.className = 'viewer-trim';
      d.style.left = (x.x * 100) + '%';
      d.style.bottom = (x.y * 100) + '%';
      d.style.width = (x.w * 100) + '%';
      d.style.height = (x.h * 100) + '%';
      frame.appendChild(d);
      text.push(x.x + ', ' + x.y + ', ' + x.w + ', ' + x.h);
    }
    document.getElementById('viewer-trimbox').innerHTML =
      dradanix_html(this.p.text.trimbox + ': ' + (text.length ? text.join(' / ') : '-'));
  },

  /* one check box per colour: the separations shown */
  channels: function (names) {
    var h = '';
    for (var i = 0; names && i < names.length; i++) {
      h += '<label><input type="checkbox" checked onclick="dradanix_viewer.separations();">' +
           dradanix_html(names[i]) + '</label> ';
    }
    document.getElementById('viewer-channels').innerHTML = h;
  },

  separations: function () {
    var boxes = document.getElementById('viewer-channels').getElementsByTagName('input');
    var mask = 0, all = true;
    for (var i = 0; i < boxes.length; i++) {
      if (boxes[i].checked) mask |= (1 << i); else all = false;
    }
    this.mask = all ? 65535 : mask;
    var v = this;
    this.get('requestcolors?' + this.params(), function (text) {
      var r = v.parse(text);
      if (!r || r.length < 4) { v.info(text); return; }
      v.show(r[3] + '-' + v.p.icc + '-' + v.mask);
      v.data(r[0], r[1], r[2]);
    });
  },

  step: function (dir) {
    if (!this.cur) return;
    var id = (dir === 'previous') ? this.cur.prevItemId : this.cur.nextItemId;
    if (parseInt(id, 10) >= 0) this.load(id, dir);
  },

  /* status buttons; the current status is marked */
  states: function (current, allowed) {
    var box = document.getElementById('viewer-states');
    var h = '';
    this.cur.imageStatus = current;
    for (var i = 0; allowed && i < allowed.length; i++) {
      var s = allowed[i];
      h += '<input type="button" class="' + (parseInt(s.state, 10) === current ? 'state-current' : 'state') +
           '" style="background-color: ' + s.color + ';" value="' + dradanix_html(s.desc) +
           '" onclick="dradanix_viewer.setState(' + parseInt(s.state, 10) + ');">';
    }
    box.innerHTML = h;
  },

  setState: function (state) {
    var v = this;
    if (state === this.cur.imageStatus) return;   /* the server has nothing to change */
    this.get('changestate?' + this.params() + '&newState=' + state, function (text) {
      var r = v.parse(text);
      if (!r || typeof r !== 'object') { v.info(text); return; }
      v.states(r.imageState, r.allowedStates);
    });
  },

  /* pre-versions and differences to the current version (single pages) */
  versionMenu: function (n) {
    var sel = document.getElementById('viewer-versions');
    var h = '<option value="">-</option>';
    for (var i = 1; i < n; i++) {
      h += '<option value="v' + i + '">V' + i + '</option>';
      h += '<option value="d' + i + '">V' + i + ' / V' + n + '</option>';
    }
    sel.innerHTML = h;
    sel.style.display = (n > 1) ? '' : 'none';
  },

  version: function (value) {
    var v = this;
    if (value === '') { this.load(this.p.item, 'next'); return; }
    var url = (value.charAt(0) === 'v')
      ? 'getpreversion?' + this.params() + '&version=' + value.substring(1)
      : 'getdifference?' + this.params() + '&version1=' + value.substring(1) + '&version2=' + this.p.versions;
    this.get(url, function (text) {
      var r = v.parse(text);
      if (!r || typeof r !== 'object') { v.info(text); return; }
      /* already a URL path (the image folder name is URL-encoded by the servlet) */
      document.getElementById('viewer-img').src = r.imgName || r.ovwName;
    });
  },

  /* colour values at the clicked point */
  pixel: function (e) {
    var r = this.cur;
    if (!r) return;
    var img = e.target, box = img.getBoundingClientRect();
    if (!box.width || !box.height) return;
    this.point = { x: (e.clientX - box.left) / box.width, y: (e.clientY - box.top) / box.height };
    var x = Math.round(this.point.x * r.imgOrigSize.w);
    var y = Math.round(this.point.y * r.imgOrigSize.h);
    var v = this;
    this.get('getpixelcolor?' + this.params() + '&dbl=' + r.dbl + '&posx=' + x + '&posy=' + y +
             '&radius=0&width=' + r.imgOrigSize.w + '&chans=' + r.imageChannels, function (text) {
      var c = v.parse(text);
      if (!c) { document.getElementById('viewer-color').innerHTML = ''; return; }
      var values = c.color || c;
      var names = r.imageColors || [];
      var h = x + ', ' + y + ': ';
      for (var i = 0; i < values.length; i++) h += (names[i] ? dradanix_html(names[i]) : 'C' + i) + '=' + values[i] + ' ';
      if (c.R !== undefined) h += '(RGB ' + c.R + ',' + c.G + ',' + c.B + ')';
      document.getElementById('viewer-color').innerHTML = h;
    });
  },

  /* annotations of the page: notes at the last clicked point */
  notes: function () {
    var a = this.cur.annotations || [];
    var h = '';
    for (var i = 0; i < a.length; i++) {
      var n = a[i];
      h += '<li>' + dradanix_html((n && n.text !== undefined)
        ? (n.x !== undefined ? Math.round(n.x * 100) + '% / ' + Math.round(n.y * 100) + '%: ' : '') + n.text
        : JSON.stringify(n)) + '</li>';
    }
    document.getElementById('viewer-notes').innerHTML = h;
  },

  addNote: function () {
    var input = document.getElementById('viewer-note');
    if (!this.cur || input.value === '') return;
    var n = { text: input.value };
    if (this.point) { n.x = this.point.x; n.y = this.point.y; }
    var list = (this.cur.annotations || []).concat([n]);
    var v = this;
    var x = new XMLHttpRequest();
    x.open('POST', 'uploadan?' + this.params() + '&dbl=' + this.cur.dbl, true);
    x.setRequestHeader('Content-Type', 'application/json; charset=UTF-8');
    x.onreadystatechange = function () {
      if (x.readyState !== 4) return;
      if (x.status === 200 && x.responseText === '') {
        v.cur.annotations = list;
        input.value = '';
        v.notes();
      } else {
        v.info(x.responseText);
      }
    };
    x.send(JSON.stringify(list));
  },

  /* long poll: a new monitor profile shows the image again */
  poll: function () {
    var v = this;
    this.get('poll?icctimestamp=' + encodeURIComponent(this.p.icc), function (text) {
      var r = (text === '') ? null : v.parse(text);
      if (r && r.length >= 3) {
        v.p.icc = r[0];
        document.getElementById('viewer-profile').innerHTML = dradanix_html(r[1]);
        document.getElementById('viewer-iccerror').innerHTML = dradanix_html(r[2]);
        v.load(v.p.item, 'next');
      }
      if (text !== '' && !r) return;   /* session lost or error page: stop polling */
      window.setTimeout(function () { v.poll(); }, 500);
    });
  }
};
