#!/usr/bin/env python3
"""Stand-in for the app's feed, weather and banner-ad servers, which can't be had here.

It answers the URLs of src/main/res/values/urls.xml: the market quotes, the four news RSS
feeds, the guest schedule, the inactive anchors, weather (current, min/max, severe alerts,
location search, latitude/longitude to location), the sponsor banner script and plain pages
for everything the app opens in AppBrowser. Answers are computed from feed_data.json (next to
this file), the request and the clock.

Start:  python3 stubs/feed_server.py
Port:   FEED_PORT (default 8089, which urls.xml uses). Binds to 127.0.0.1 only.
"""

import json
import math
import os
import sys
from datetime import datetime, timedelta, timezone
from html import escape as html_escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit
from xml.sax.saxutils import escape, quoteattr

DEFAULT_PORT = 8089
DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "feed_data.json")

# English names, so the output does not depend on this machine's locale.
DAYS = ["Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"]
MONTHS = ["Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"]

# pubDate pattern per feed: top news and market update without seconds, video and NBC with.
FEEDS = {"top_news": False, "top_market": False, "top video": True, "nbc_news": True}


def load_data():
    with open(DATA_FILE, encoding="utf-8") as f:
        return json.load(f)


def zone_of(offset):
    """'-0500' -> a fixed timezone."""
    sign = -1 if offset[0] == "-" else 1
    return timezone(sign * timedelta(hours=int(offset[1:3]), minutes=int(offset[3:5])))


def market_now(market):
    return datetime.now(zone_of(market["utc_offset"]))


def day_type(market, day):
    if day.weekday() >= 5:
        return "WEEKEND"
    if day.strftime("%Y-%m-%d") in market["holidays"]:
        return "HOLIDAY"
    return "TRADING_DAY"


def at_time(day, hms):
    h, m, s = (int(x) for x in hms.split(":"))
    return day.replace(hour=h, minute=m, second=s, microsecond=0)


def last_session_time(market, now):
    """Now while the regular session runs, else the close of the latest trading day."""
    if day_type(market, now) == "TRADING_DAY" and at_time(now, market["open"]) <= now < at_time(now, market["close"]):
        return now
    day = now
    if day_type(market, day) != "TRADING_DAY" or now < at_time(now, market["open"]):
        day = day - timedelta(days=1)
        while day_type(market, day) != "TRADING_DAY":
            day = day - timedelta(days=1)
    return at_time(day, market["close"])


def quote_time(t, offset):
    """yyyy-MM-ddTHH:mm:ss.SSS-0500"""
    return t.strftime("%Y-%m-%dT%H:%M:%S.") + "%03d" % (t.microsecond // 1000) + offset


def date_string(t, zone):
    """Date.toString form: EEE MMM dd HH:mm:ss z yyyy"""
    return "%s %s %02d %s %s %d" % (DAYS[t.weekday()], MONTHS[t.month - 1], t.day, t.strftime("%H:%M:%S"), zone, t.year)


def rss_date(t, offset, seconds):
    """EEE, dd MMM yyyy HH:mm[:ss] -0500"""
    return "%s, %02d %s %d %s %s" % (DAYS[t.weekday()], t.day, MONTHS[t.month - 1], t.year,
                                     t.strftime("%H:%M:%S" if seconds else "%H:%M"), offset)


def market_data(data, query):
    market = data["market"]
    now = market_now(market)
    wanted = query.get("symbols", [",".join(q["symbol"] for q in market["quotes"])])[0].split(",")
    quotes = []
    for symbol in wanted:
        for q in market["quotes"]:
            if q["symbol"] != symbol:
                continue
            change = q["last"] - q["previous_close"]
            last_time = last_session_time(market, now) if q["session"] else now
            quotes.append({
                "symbol": q["symbol"],
                "shortName": q["shortName"],
                "last": round(q["last"], 2),
                "change": round(change, 2),
                "change_pct": round(change / q["previous_close"] * 100, 2),
                "last_time": quote_time(last_time, market["utc_offset"]),
                "trading_day_type": day_type(market, now),
                "reg_market_open": market["open"],
                "reg_market_close": market["close"],
                "responseTime": date_string(now, market["zone"]),
            })
    return json.dumps({"FastQuoteResult": {"FastQuote": quotes}})


def rss(data, feed, base):
    market = data["market"]
    now = market_now(market)
    video = feed == "top video"
    name = feed.replace(" ", "_")
    out = ['<?xml version="1.0" encoding="UTF-8"?>',
           '<rss version="2.0" xmlns:metadata="%s/rss/metadata">' % base,
           "<channel>", "<title>%s (stand-in)</title>" % escape(name), "<link>%s/rss/%s</link>" % (base, quote(feed))]
    for item in sorted(data["feeds"][name], key=lambda i: i["age_minutes"]):
        published = now - timedelta(minutes=item["age_minutes"])
        out += ["<item>",
                "<title>%s</title>" % escape(item["title"]),
                "<link>%s/pages/article/%s/%s</link>" % (base, name, item["id"]),
                "<pubDate>%s</pubDate>" % rss_date(published, market["utc_offset"], FEEDS[feed]),
                "<metadata:id>%s</metadata:id>" % escape(item["id"]),
                "<metadata:source>%s</metadata:source>" % escape(item["source"])]
        if video:
            # The parser ignores whatever follows this element, so it is the item's last child.
            out.append("<metadata:content url=%s/>" % quoteattr("%s/video/%s.mp4" % (base, item["id"])))
        out.append("</item>")
    out += ["</channel>", "</rss>"]
    return "\n".join(out)


def guests(data):
    market = data["market"]
    now = market_now(market)
    # Airtimes are the next whole hour plus each guest's offset.
    slot = now.replace(minute=0, second=0, microsecond=0) + timedelta(hours=1)
    out = ['<?xml version="1.0" encoding="UTF-8"?>', "<cnbc-guest-schedule>"]
    for g in data["guests"]:
        airtime = slot + timedelta(minutes=g["offset_minutes"])
        out.append("<guest-appearance>")
        for tag in ("firstName", "lastName", "title", "company", "showName", "priority"):
            out.append("<%s>%s</%s>" % (tag, escape(g[tag]), tag))
        out.append("<airtime>%s</airtime>" % (airtime.strftime("%Y-%m-%dT%H:%M:%S") + market["utc_offset"]))
        out.append("</guest-appearance>")
    out.append("</cnbc-guest-schedule>")
    return "\n".join(out)


def inactive_anchors(data):
    out = ['<?xml version="1.0" encoding="UTF-8"?>', "<cnbc_anchors>"]
    for a in data["inactive_anchors"]:
        out.append("<anchor><first_name>%s</first_name><last_name>%s</last_name></anchor>"
                   % (escape(a["first_name"]), escape(a["last_name"])))
    out.append("</cnbc_anchors>")
    return "\n".join(out)


def location(data, key):
    for loc in data["weather"]["locations"]:
        if loc["key"] == key:
            return loc
    return None


def local_hour(loc):
    t = datetime.now(timezone.utc) + timedelta(hours=loc["utc_offset_hours"])
    return t.hour + t.minute / 60.0


def current_weather(loc):
    # Coolest at 04:00 and warmest at 16:00 local time.
    h = local_hour(loc)
    temp = loc["min"] + (loc["max"] - loc["min"]) * (1 - math.cos(2 * math.pi * (h - 4) / 24)) / 2
    icon = loc["day_icon"] if 6 <= h < 18 else loc["night_icon"]
    return json.dumps({"temp": int(round(temp)), "wxIcon": icon})


def search(data, query):
    results = []
    zip_prefix = query.get("zip", [None])[0]
    text = query.get("q", [None])[0]
    for loc in data["weather"]["locations"]:
        if zip_prefix is not None:
            hit = loc["key"].startswith(zip_prefix.strip())
        else:
            words = (text or "").lower().replace(",", " ").split()
            hit = bool(words) and all(w in ("%s %s" % (loc["name"], loc["state"])).lower() for w in words)
        if hit:
            results.append({"key": loc["key"], "name": loc["name"], "state": loc["state"]})
    return json.dumps({"results": results})


def nearest(data, lat, lon):
    def distance(loc):
        p1, p2 = math.radians(lat), math.radians(loc["lat"])
        dp, dl = p2 - p1, math.radians(loc["lon"] - lon)
        a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
        return 2 * math.asin(math.sqrt(a))
    loc = min(data["weather"]["locations"], key=distance)
    return json.dumps({"name": loc["name"], "state": loc["state"], "zip": loc["key"]})


def ad_script(data, base, ord_):
    # The app keeps the text up to the first </a> and cuts the rest up to the last '">' (the
    # tracking pixel).
    return ("document.write('<a href=\"%s/pages/ad/%s\"><img src=\"%s/ad/banner.svg\" alt=\"%s\"></a>"
            "<img src=\"%s/ad/pixel?ord=%s\" width=\"1\" height=\"1\">');"
            % (base, ord_, base, html_escape(data["ad"]["text"]), base, ord_))


def banner_svg(data):
    ad = data["ad"]
    return ('<svg xmlns="http://www.w3.org/2000/svg" width="320" height="50">'
            '<rect width="320" height="50" fill="%s"/>'
            '<text x="160" y="31" font-family="sans-serif" font-size="16" fill="%s" text-anchor="middle">%s</text>'
            "</svg>" % (ad["background"], ad["foreground"], escape(ad["text"])))


def page(title, lines):
    body = "".join("<p>%s</p>" % html_escape(line) for line in lines)
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
            "<body><h1>%s</h1>%s<p>(local stand-in page)</p></body></html>" % (html_escape(title), html_escape(title), body))


def pages(data, parts):
    """/pages/weather[/<key>], /pages/markets, /pages/terms, /pages/article/<feed>/<id>, /pages/ad/<n>"""
    if parts[0] == "weather":
        if len(parts) == 1:
            return page("Weather", ["No location chosen: default weather page."])
        loc = location(data, parts[1])
        if loc is None:
            return page("Weather", ["Weather for location key %s: unknown location." % parts[1]])
        w = json.loads(current_weather(loc))
        return page("Weather for %s, %s" % (loc["name"], loc["state"]) if loc["state"] else "Weather for " + loc["name"],
                    ["Location key %s." % loc["key"], "Now %s, low %s, high %s." % (w["temp"], loc["min"], loc["max"])]
                    + ["Alert: " + a for a in loc["alerts"]])
    if parts[0] == "markets" and len(parts) == 1:
        quotes = json.loads(market_data(data, {}))["FastQuoteResult"]["FastQuote"]
        return page("Markets", ["%s %s (%+.2f, %+.2f%%) at %s" % (q["shortName"], q["last"], q["change"], q["change_pct"],
                                                                   q["last_time"]) for q in quotes])
    if parts[0] == "terms" and len(parts) == 1:
        return page("Terms and Conditions", ["The terms and conditions page was asked for."])
    if parts[0] == "article" and len(parts) == 3:
        for item in data["feeds"].get(parts[1], []):
            if item["id"] == parts[2]:
                return page(item["title"].strip(), ["Article %s of the %s feed." % (item["id"], parts[1])])
    if parts[0] == "ad" and len(parts) == 2:
        return page("Sponsor", ["The banner ad was tapped (request %s)." % parts[1]])
    return None


class Handler(BaseHTTPRequestHandler):

    def send(self, status, body, ctype):
        raw = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def do_GET(self):
        data = load_data()
        url = urlsplit(self.path)
        query = parse_qs(url.query, keep_blank_values=True)
        parts = [unquote(p) for p in url.path.split("/") if p]
        base = "http://" + self.headers.get("Host", "127.0.0.1:%d" % self.server.server_address[1])
        if not parts:
            return self.send(404, "not found\n", "text/plain")
        head = parts[0]
        if head == "market_data" and len(parts) == 1:
            return self.send(200, market_data(data, query), "application/json")
        if head == "rss" and len(parts) == 2 and parts[1] in FEEDS:
            return self.send(200, rss(data, parts[1], base), "application/rss+xml; charset=utf-8")
        if head == "guests" and len(parts) == 1:
            return self.send(200, guests(data), "text/xml; charset=utf-8")
        if head == "anchors" and parts[1:] == ["inactive"]:
            return self.send(200, inactive_anchors(data), "text/xml; charset=utf-8")
        if head == "weather":
            return self.weather(data, parts[1:], query)
        if head == "ad" and len(parts) == 1:
            return self.send(200, ad_script(data, base, query.get("ord", [""])[0]), "application/javascript")
        if head == "ad" and parts[1:] == ["banner.svg"]:
            return self.send(200, banner_svg(data), "image/svg+xml")
        if head == "ad" and parts[1:] == ["pixel"]:
            return self.send(200, "", "text/plain")
        if head == "pages" and len(parts) > 1:
            body = pages(data, parts[1:])
            if body is not None:
                return self.send(200, body, "text/html; charset=utf-8")
        self.send(404, "not found: %s\n" % self.path, "text/plain")

    def weather(self, data, parts, query):
        if query.get("apikey", [None])[0] != data["weather"]["api_key"]:
            return self.send(401, "bad api key\n", "text/plain")
        kind = parts[0] if parts else ""
        if kind in ("current", "minmax", "alerts") and len(parts) == 2:
            loc = location(data, parts[1])
            if loc is None:
                # An unknown location key gets no data.
                return self.send(200, "", "application/json")
            if kind == "current":
                body = current_weather(loc)
            elif kind == "minmax":
                body = json.dumps([{"minTemp": loc["min"], "maxTemp": loc["max"]}])
            else:
                body = json.dumps([{"headline": a} for a in loc["alerts"]])
            return self.send(200, body, "application/json")
        if kind == "search" and len(parts) == 1:
            return self.send(200, search(data, query), "application/json")
        if kind == "geo" and len(parts) == 1:
            try:
                lat, lon = float(query["lat"][0]), float(query["lon"][0])
            except (KeyError, ValueError):
                return self.send(400, "lat and lon needed\n", "text/plain")
            return self.send(200, nearest(data, lat, lon), "application/json")
        self.send(404, "not found: %s\n" % self.path, "text/plain")


def main():
    port = int(os.environ.get("FEED_PORT", DEFAULT_PORT))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("feed stand-in on http://127.0.0.1:%d/ (data: %s)" % (port, DATA_FILE), file=sys.stderr, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
