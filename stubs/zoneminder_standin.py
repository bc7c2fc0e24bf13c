#!/usr/bin/env python3
"""Stand-in for the user's ZoneMinder camera server and the video service beside it.

A real ZoneMinder is fed by cameras that this machine lacks, so this small server answers the
requests that the app makes, on 127.0.0.1, from a JSON data file of monitors and events:
  port 8081   /zm/api/index.php/monitors.json, /zm/api/index.php/events.json?page=P&limit=L[&sort=Id&direction=desc],
              DELETE /zm/api/index.php/events/<id>.json, /zm/cgi-bin/nph-zms?mode=jpeg&monitor=N
              (an MJPEG stream of frames that ffmpeg generates) and /zm (the web panel);
  port 18765  /prepare?id=E&monitor=M and /video?id=E&monitor=M, which need the X-Vortex-Token
              header; prepare makes the event's MP4 with ffmpeg, video serves it.
The data file is read again whenever it changes, so an event added to it is new motion.

  python3 stubs/zoneminder_standin.py --data stubs/zoneminder.json --token TOKEN
"""
import argparse
import datetime
import json
import os
import re
import subprocess
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


class Data:
    """The monitors and events of the data file, read again when its modification time changes."""

    def __init__(self, path):
        self.path = path
        self.lock = threading.Lock()
        self.mtime = None
        self.content = None

    def load(self):
        with self.lock:
            mtime = os.stat(self.path).st_mtime_ns
            if mtime != self.mtime:
                with open(self.path, encoding="utf-8") as handle:
                    self.content = json.load(handle)
                self.mtime = mtime
            return self.content

    def delete_event(self, event_id):
        content = self.load()
        with self.lock:
            kept = [event for event in content["events"] if int(event["Id"]) != event_id]
            if len(kept) == len(content["events"]):
                return False
            content["events"] = kept
            with open(self.path, "w", encoding="utf-8") as handle:
                json.dump(content, handle, indent=2)
            self.mtime = os.stat(self.path).st_mtime_ns
            return True

    def event(self, event_id):
        return next((e for e in self.load()["events"] if int(e["Id"]) == event_id), None)


def make_handler(data, token, videos):
    class Handler(BaseHTTPRequestHandler):
        protocol_version = "HTTP/1.1"

        def send(self, status, body, content_type="application/json"):
            if not isinstance(body, bytes):
                body = json.dumps(body).encode() if content_type == "application/json" else body.encode()
            self.send_response(status)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def query(self):
            return {key: values[0] for key, values in parse_qs(urlparse(self.path).query).items()}

        def do_GET(self):
            path = urlparse(self.path).path
            port = self.server.server_address[1]
            if port != 8081:
                return self.video(path)
            if path == "/zm/api/index.php/monitors.json":
                return self.send(200, {"monitors": [self.monitor(m) for m in data.load()["monitors"]]})
            if path == "/zm/api/index.php/events.json":
                query = self.query()
                page, limit = int(query.get("page", 1)), int(query.get("limit", 25))
                # As ZoneMinder does, the oldest come first unless a sort field and direction are asked for.
                field = query.get("sort") if query.get("sort") in ("Id", "StartDateTime") else "StartDateTime"
                events = sorted(data.load()["events"], key=lambda e: e[field], reverse=query.get("direction") == "desc")
                return self.send(200, {"events": [{"Event": e} for e in events[(page - 1) * limit:page * limit]]})
            if path == "/zm/cgi-bin/nph-zms":
                return self.stream(int(self.query().get("monitor", 0)))
            if path in ("/zm", "/zm/"):
                return self.send(200, "<html><body><h1>ZoneMinder stand-in</h1></body></html>", "text/html")
            self.send(404, {"message": "Not found"})

        def do_DELETE(self):
            match = re.fullmatch(r"/zm/api/index.php/events/(\d+)\.json", urlparse(self.path).path)
            if match and data.delete_event(int(match.group(1))):
                return self.send(200, {"message": "Saved"})
            self.send(404, {"message": "Not found"})

        @staticmethod
        def monitor(monitor):
            today = datetime.date.today().isoformat()
            day_events = sum(1 for e in data.load()["events"]
                             if int(e["MonitorId"]) == int(monitor["Id"]) and e["StartDateTime"].startswith(today))
            return {"Monitor": {key: str(monitor[key]) for key in ("Id", "Name", "Function")},
                    "Monitor_Status": {"Status": monitor["Status"], "CaptureFPS": monitor["CaptureFPS"]},
                    "Event_Summary": {"DayEvents": str(day_events)}}

        def stream(self, monitor_id):
            if not any(int(m["Id"]) == monitor_id for m in data.load()["monitors"]):
                return self.send(404, {"message": "Unknown monitor"})
            # Plain generated frames; each monitor gets its own test pattern.
            source = "testsrc=size=320x240:rate=5" if monitor_id % 2 else "testsrc2=size=320x240:rate=5"
            ffmpeg = subprocess.Popen(["ffmpeg", "-loglevel", "quiet", "-re", "-f", "lavfi", "-i", source,
                                       "-f", "mpjpeg", "-boundary_tag", "zmframe", "-q:v", "5", "-"],
                                      stdout=subprocess.PIPE)
            self.send_response(200)
            self.send_header("Content-Type", "multipart/x-mixed-replace; boundary=zmframe")
            self.send_header("Connection", "close")
            self.end_headers()
            try:
                while chunk := ffmpeg.stdout.read1(65536):
                    self.wfile.write(chunk)
            except OSError:
                pass
            finally:
                ffmpeg.kill()
                ffmpeg.wait()
                self.close_connection = True

        def video(self, path):
            if self.headers.get("X-Vortex-Token") != token:
                return self.send(403, "Forbidden", "text/plain")
            query = self.query()
            event = data.event(int(query.get("id", 0)))
            if path not in ("/prepare", "/video") or event is None:
                return self.send(404, "Unknown event", "text/plain")
            mp4 = os.path.join(videos, "%d.mp4" % int(event["Id"]))
            if path == "/prepare":
                if not os.path.exists(mp4):
                    subprocess.run(["ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                                    "testsrc=size=320x240:rate=10:duration=3", "-c:v", "libx264",
                                    "-pix_fmt", "yuv420p", "-movflags", "+faststart", mp4 + ".part.mp4"], check=True)
                    os.replace(mp4 + ".part.mp4", mp4)
                return self.send(200, {"ready": True})
            if not os.path.exists(mp4):
                return self.send(404, "Not prepared", "text/plain")
            with open(mp4, "rb") as handle:
                self.send(200, handle.read(), "video/mp4")

        def log_message(self, fmt, *args):
            print("zoneminder stand-in: " + fmt % args, flush=True)

    return Handler


def main():
    parser = argparse.ArgumentParser(description="ZoneMinder and video service stand-in on 127.0.0.1")
    parser.add_argument("--data", required=True, help="JSON file of monitors and events")
    parser.add_argument("--token", required=True, help="the X-Vortex-Token that the video service accepts")
    args = parser.parse_args()
    handler = make_handler(Data(args.data), args.token, tempfile.mkdtemp(prefix="zoneminder-videos-"))
    servers = [ThreadingHTTPServer(("127.0.0.1", port), handler) for port in (8081, 18765)]
    threading.Thread(target=servers[1].serve_forever, daemon=True).start()
    print("zoneminder stand-in: serving on 127.0.0.1:8081 and 127.0.0.1:18765", flush=True)
    servers[0].serve_forever()


if __name__ == "__main__":
    main()
