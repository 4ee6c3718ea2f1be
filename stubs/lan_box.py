#!/usr/bin/env python3
"""Stand-in for the local market box, which is not to be had.

It answers the app's UDP probe on port 61234 with "I'm here BOSS!" to the sender's port 61233, and
serves HTTP on port 8899: /ttlight/xml/video.json and the package files under the catalogue's
"local" paths (/apk/<package>.apk), from the same catalogue as the market server stand-in. The
packages named on the command line are missing from it. Each request is logged to stdout.
"""
import json
import socket
import sys
import threading
from http.server import ThreadingHTTPServer

import market_server

MISSING = set(sys.argv[1:])


class Box(market_server.Handler):
    def do_GET(self):
        if self.path == '/ttlight/xml/video.json':
            return self.send(200, json.dumps({'video': []}).encode(), 'application/json')
        if self.path.startswith('/apk/') and self.path[5:-4] in MISSING:
            return self.send(404, b'not here', 'text/plain')
        market_server.Handler.do_GET(self)

    def log_message(self, fmt, *args):
        print('box: %s' % (fmt % args), flush=True)


def answer_probes():
    udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    udp.bind(('127.0.0.1', 61234))
    while True:
        _, (host, _) = udp.recvfrom(1024)
        print('box: probe from %s' % host, flush=True)
        udp.sendto(b"I'm here BOSS!", (host, 61233))


if __name__ == '__main__':
    threading.Thread(target=answer_probes, daemon=True).start()
    server = ThreadingHTTPServer(('127.0.0.1', 8899), Box)
    print('box: ready', flush=True)
    server.serve_forever()
