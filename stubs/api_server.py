#!/usr/bin/env python3
"""Stand-in for the movie API server (api.php, epg.php and its media), answering what MoviesApi calls.

Every answer is computed from a JSON catalog (default: catalog.json beside this file); files under /media/ come
from the media folder beside this file.
Run: python3 stubs/api_server.py [--port 8080] [--catalog FILE]
"""
import argparse
import json
import mimetypes
import os
from datetime import datetime
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
URL_FIELDS = ("poster_url", "backdrop_url", "video_url", "subs_url", "trailer_url", "download_url")


class Handler(BaseHTTPRequestHandler):
    catalog = {}

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            if url.path.startswith("/media/"):
                return self.send_media(url.path[len("/media/"):])
            if url.path == "/api.php":
                body = self.api(query.get("action", ""), query)
            elif url.path == "/epg.php":
                body = self.epg(query.get("slug", ""))
            else:
                raise LookupError(url.path)
        except (LookupError, ValueError) as e:
            return self.send_json({"error": str(e)}, 404)
        self.send_json(self.absolute(body))

    def api(self, action, q):
        movies = self.catalog["movies"]
        if action == "home_movie":
            return {"items": page(movies, q)}
        if action == "search_movies":
            found = [m for m in movies
                     if q.get("q", "").lower() in m["title"].lower()
                     and ("genre" not in q or q["genre"] in m.get("genres", []))
                     and ("year" not in q or m.get("release_year") == int(q["year"]))]
            return {"items": page(found, q)}
        if action == "get_years":
            return {"items": sorted({m["release_year"] for m in movies if m.get("release_year")}, reverse=True)}
        if action == "get_movie":
            movie = self.movie(q)
            if q.get("inc"):
                movie["views"] = movie.get("views", 0) + 1
            return {"item": movie}
        if action == "increment_view":
            movie = self.movie(q)
            movie["views"] = movie.get("views", 0) + 1
            return {"id": movie["id"], "views": movie["views"]}
        if action == "get_tv":
            return {"items": [{k: v for k, v in c.items() if k != "schedule"} for c in self.catalog["channels"]]}
        if action == "get_featured":
            return {"items": [m for m in movies if m.get("featured")]}
        if action == "check_update":
            return self.catalog["latest_version"]
        raise LookupError("unknown action " + action)

    def movie(self, q):
        movie_id = int(q.get("id", ""))
        for m in self.catalog["movies"]:
            if m["id"] == movie_id:
                return m
        raise LookupError("no movie %d" % movie_id)

    def epg(self, slug):
        """The programme on air now and the one after it, from the channel's day of "HH:mm" slots."""
        channel = next((c for c in self.catalog["channels"] if c.get("slug") == slug), None)
        if channel is None:
            raise LookupError("no channel " + slug)
        slots = channel.get("schedule", [])
        now = datetime.now().strftime("%H:%M")
        for i, slot in enumerate(slots):
            start, end = slot["start"], slot["end"]
            # A slot that ends before it starts runs past midnight.
            on_air = start <= now < end if start < end else (now >= start or now < end)
            if on_air:
                return {"now": slot, "next": slots[(i + 1) % len(slots)] if len(slots) > 1 else None}
        return {"now": None, "next": next((s for s in slots if s["start"] > now), None)}

    def absolute(self, body):
        """Media URLs are relative in the catalog; answers carry them as URLs of this server."""
        base = "http://%s/" % self.headers.get("Host", "localhost")
        if isinstance(body, list):
            return [self.absolute(x) for x in body]
        if isinstance(body, dict):
            return {k: base + v if k in URL_FIELDS and v and "://" not in v else self.absolute(v)
                    for k, v in body.items()}
        return body

    def send_media(self, name):
        path = os.path.join(HERE, "media", os.path.basename(name))
        if not os.path.isfile(path):
            raise LookupError(name)
        with open(path, "rb") as f:
            data = f.read()
        self.send_response(200)
        self.send_header("Content-Type", mimetypes.guess_type(path)[0] or "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, body, status=200):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def page(items, q):
    limit = int(q.get("limit", 24))
    start = (int(q.get("page", 1)) - 1) * limit
    return items[start:start + limit]


def main():
    parser = argparse.ArgumentParser(description=__doc__)
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--catalog", default=os.path.join(HERE, "catalog.json"))
    args = parser.parse_args()
    with open(args.catalog, encoding="utf-8") as f:
        Handler.catalog = json.load(f)
    print("API stand-in on http://localhost:%d/" % args.port, flush=True)
    ThreadingHTTPServer(("", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
