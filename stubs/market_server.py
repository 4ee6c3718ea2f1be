#!/usr/bin/env python3
"""Stand-in for the market's server, which is not to be had.

It answers the actions the app posts to /api.php from its own state (devices, logins, installed
apps, messages given, guarantee cards, feedback) and the catalogue in market-data.json, and it
serves the pictures and package files that its answers name: /img/<colour>.png, /apk/<package>.apk
(with Range, so a paused download goes on) and /page/<name>. It listens on 127.0.0.1:9000; the
app's host names reach it through stubs/hosts.
"""
import hashlib
import json
import os
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'market-data.json'), encoding='utf-8'))
BASE = 'http://market.example:9000'
API = 'http://api.example:9000/api.php'
LOCK = threading.Lock()
DEVICES = {}  # imei -> device
USERS = {}  # id -> device


def png(colour, w=64, h=64):
    raw = b''.join(b'\0' + bytes.fromhex(colour) * w for _ in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def apk_bytes(package):
    """The package file of the catalogue: its size in KB comes from the data."""
    if package == 'com.talvonor.market':
        size = DATA['version']['size']
    else:
        size = next((a['size'] for a in DATA['apps'] if a['pkn'] == package), None)
    if size is None:
        return None
    seed = hashlib.sha256(package.encode()).digest()
    return (b'PK\x03\x04' + seed * (size * 1024 // len(seed) + 1))[:size * 1024]


def app_entry(app):
    return {'id': app['id'], 'name': app['name'], 'pkn': app['pkn'], 'version': app['version'],
            'vcode': app['vcode'], 'size': app['size'], 'dl_count': app['dl_count'], 'tag': app['tag'],
            'icon': '%s/img/%s.png' % (BASE, app['icon']),
            'downurl': '%s/apk/%s.apk' % (BASE, app['pkn']), 'local': '/apk/%s.apk' % app['pkn']}


def menu_entry(item):
    return dict(item, i='%s/img/%s.png' % (BASE, item['i']))


def card(device):
    g = device['guarantee']
    return {'status': True, 'data': {'date': g['date'], 'g_number': g['g_number'], 'g_type': g['g_type'],
                                     'tc_url': BASE + '/page/vip'}}


def answer(form):
    u = json.loads(form.get('u') or '{}')
    action = next((a for a in ACTIONS if a in form), None)
    if action is None:
        return {'e': 'E0001'}
    value = form[action]
    arg = json.loads(value) if value.strip().startswith(('{', '[')) else {}
    device = USERS.get(u.get('cid'))
    sys.stderr.write("action %s %s\n" % (time.time(), action))
    if device is not None and device['hash'] != u.get('hash'):
        device = None
    if action in PRIVATE and device is None:
        return {'e': 'E0002'}
    return ACTIONS[action](arg, u, device)


def u_reg(arg, u, device):
    imei = arg.get('imei')
    if not imei:
        return {'e': 'E0005'}
    if imei not in DEVICES:
        uid = str(len(DEVICES) + 1)
        DEVICES[imei] = USERS[uid] = {
            'id': uid, 'hash': hashlib.sha1(('%s:%s' % (imei, uid)).encode()).hexdigest()[:16],
            'logins': 0, 'apps': {}, 'installs': [], 'given': set(), 'guarantee': None, 'feedback': []}
    return {'u_reg': {'status': True}}


def u_login(arg, u, device):
    device = DEVICES.get(arg.get('imei'))
    if device is None:
        return {'e': 'E0004'}
    device['logins'] += 1
    coins = 5 * device['logins']
    return {'u_login': {'id': device['id'], 'hash': device['hash'],
                        'logincoin': '登录成功，获得5金币，共%d金币' % coins}}


def o_update(arg, u, device):
    newest = DATA['version']
    if_new = newest['vcode'] > int(arg.get('vcode', u.get('vc', 0)))
    return {'o_update': {'if_new': if_new, 'file': BASE + newest['file'], 'msg': newest['msg']}}


def t_init(arg, u, device):
    device['apps'] = arg.get('apps') or {}
    return {'t_init': {'status': True}}


def t_inst(arg, u, device):
    device['installs'].extend(arg)
    return {'t_inst': {'status': True}}


def s_tab(arg, u, device):
    return {'s_tab': [{'n': t['n'], 'url': API, 'one': t['one'],
                       'post': [['s_applist', json.dumps({'list_id': t['lists']})]]} for t in DATA['tabs']]}


def s_applist(arg, u, device):
    if arg.get('list_id') == 'search':
        key = (arg.get('key') or '').lower()
        apps = [a for a in DATA['apps'] if key and (key in a['name'].lower() or key in a['pkn'])]
    else:
        apps = [a for a in DATA['apps'] if arg.get('list_id') in a['lists']]
    return {'s_applist': [app_entry(a) for a in apps]}


def s_searchkey(arg, u, device):
    return {'s_searchkey': [{'n': k, 'u': API + '?s_applist=' + json.dumps(
        {'list_id': 'search', 'key': k}, ensure_ascii=False, separators=(',', ':'))} for k in DATA['search_keys']]}


def i_grid(arg, u, device):
    return {'i_grid': {'grid': [menu_entry(m) for m in DATA['grid']], 'ad': [menu_entry(m) for m in DATA['ad']]}}


def i_coverad(arg, u, device):
    return {'i_coverad': {'status': True, 'cover_bg': '%s/img/%s.png?w=320&h=480' % (BASE, DATA['cover']['bg']),
                          'cover_logo': '%s/img/%s.png' % (BASE, DATA['cover']['logo'])}}


def o_msg(arg, u, device):
    new = [m for m in DATA['messages'] if m['id'] not in device['given']]
    device['given'].update(m['id'] for m in new)
    return {'o_msg': new}


def o_getabout(arg, u, device):
    about = DATA['about']
    return {'o_getabout': dict(about, icon='%s/img/%s.png?w=160&h=90' % (BASE, about['icon']))}


def o_getguarantee(arg, u, device):
    if device['guarantee'] is None:
        return {'e': 'E0010'}
    return {'o_getguarantee': card(device)}


def o_setguarantee(arg, u, device):
    device['guarantee'] = {'g_number': arg.get('g_number'), 'g_type': arg.get('g_type'),
                           'date': time.strftime('%Y-%m-%d')}
    return {'o_setguarantee': {'o_getguarantee': card(device)}}


def o_suggestion(arg, u, device):
    device['feedback'].append(arg)
    return {'o_suggestion': {'msg': '感谢您的反馈，我们会尽快处理'}}


ACTIONS = {f.__name__: f for f in (u_reg, u_login, o_update, t_init, t_inst, s_tab, s_applist, s_searchkey,
                                   i_grid, i_coverad, o_msg, o_getabout, o_getguarantee, o_setguarantee,
                                   o_suggestion)}
PRIVATE = {'t_init', 't_inst', 'o_msg', 'o_getguarantee', 'o_setguarantee', 'o_suggestion'}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype, headers=()):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        for i in range(0, len(body), 16384):  # a phone's pace, so a download can be paused
            self.wfile.write(body[i:i + 16384])
            if ctype.startswith('application/vnd'):
                time.sleep(0.02)

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode('utf-8'), keep_blank_values=True).items()}
        with LOCK:
            reply = answer(form)
        reply['timestmp'] = int(time.time())
        self.send(200, json.dumps(reply, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        name = os.path.basename(url.path)
        if url.path.startswith('/img/') and name.endswith('.png'):
            return self.send(200, png(name[:-4], int(query.get('w', 64)), int(query.get('h', 64))), 'image/png')
        if url.path.startswith('/page/'):
            page = '<html><head><title>%s</title></head><body><h1>%s</h1></body></html>' % (name, name)
            return self.send(200, page.encode(), 'text/html')
        body = apk_bytes(name[:-4]) if url.path.startswith('/apk/') and name.endswith('.apk') else None
        if body is None:
            return self.send(404, b'not found', 'text/plain')
        ranged = self.headers.get('Range', '')
        if ranged.startswith('bytes='):
            start = int(ranged[6:].split('-')[0])
            return self.send(206, body[start:], 'application/vnd.android.package-archive',
                             [('Content-Range', 'bytes %d-%d/%d' % (start, len(body) - 1, len(body)))])
        self.send(200, body, 'application/vnd.android.package-archive')

    def log_message(self, fmt, *args):
        sys.stderr.write("market: %s %s\n" % (time.time(), fmt % args))


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 9000
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
