#!/usr/bin/env python3
"""Stand-in for the shop's back end (shop.example and store.example) for the app's tests and for running the app here.

Python 3 stdlib only. Every answer is computed from the seed data (--data, default catalogue.json beside
this script) and from in-memory state: users, carts (keyed by the cart_session cookie), addresses,
wishlists, orders, payments and contact messages. Nothing is written back to the data file.

Stops by itself when its parent process goes away, or after --max-seconds (0 = no limit).
Usage: stub_server.py [--cert stub-cert.pem] [--key stub-key.pem] [--port 443] [--log FILE]
                      [--max-seconds 3600] [--data catalogue.json]     (default files: beside this script)
"""
import argparse
import datetime
import hashlib
import json
import os
import re
import secrets
import signal
import ssl
import struct
import sys
import threading
import time
import traceback
import urllib.parse
import zlib
from decimal import Decimal, InvalidOperation
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

IMG = "https://shop.example/images/%s.png"
CART = "/wp-json/wc/v2/cart"
ADDRESS = ["first_name", "last_name", "company", "address_1", "address_2", "city", "postcode", "state", "country"]
BILLING, SHIPPING = ADDRESS + ["phone", "email"], ADDRESS


def yes(message, **kw):
    return dict(status="Yes", message=message, **kw)


def no(message):
    return {"status": "No", "message": message}


def text(p, key, strip=True):
    v = p.get(key)
    v = "" if v is None else str(v)
    return v.strip() if strip else v


def number(v):
    """int from 3, "3", " 3 ", "3.0"; None if not a number."""
    try:
        return int(Decimal(str(v).strip()))
    except (InvalidOperation, ValueError, OverflowError):
        return None


def money(d):
    return "$" + format(Decimal(d).quantize(Decimal("0.01")), "f")


def price(p):  # effective unit price: sale if set, else regular
    return Decimal(p["sale_price"] or p["regular_price"])


def png(name, size=32):
    """A small solid-colour PNG; the colour comes from the name."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\x00" + hashlib.md5(name.encode()).digest()[:3] * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


class Shop:
    """All data and state; each call is a method taking the request fields (and the session's cart)."""

    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            d = json.load(f)
        self.categories, self.products = d["categories"], d["products"]
        self.best_sellers = d.get("best_sellers", 4)
        self.countries, self.states = d["countries"], d["states"]
        self.users = {str(u["id"]): u for u in d["users"]}
        self.orders = d["orders"]
        self.carts, self.contacts, self.payments = {}, [], []
        self.lock = threading.Lock()

    # ---- lookups
    def product(self, pid):
        return next((p for p in self.products if p["product_id"] == number(pid)), None)

    def user(self, uid):
        return self.users.get(str(number(uid)))

    def state_list(self, country):
        return [{"key": k, "value": v} for k, v in self.states.get(country, {}).items()]

    def card(self, x, **extra):
        """The product fields most answers share, plus the extra ones."""
        return dict(product_id=x["product_id"], product_title=x["title"],
                    product_regular_price=money(x["regular_price"]),
                    product_sale_price=money(x["sale_price"]) if x["sale_price"] else "",
                    product_featured_src=IMG % x["image"], **extra)

    def category_json(self, c):
        return {"id": c["id"], "name": c["name"], "slug": c["slug"]}

    # ---- catalogue
    def gm_category(self, p):
        return yes("Categories found", data=[self.category_json(c) for c in self.categories if not c["parent"]])

    def gm_home(self, p):
        best = sorted(self.products, key=lambda x: -x["total_sales"])[:self.best_sellers]
        return yes("Home data found", header_image=IMG % "header", product_data=[
            {"product_id": x["product_id"], "product_title": x["title"], "product_featured_src": IMG % x["image"]}
            for x in best])

    def gm_search(self, p):
        q = text(p, "search").lower()
        found = [{"product_id": x["product_id"], "product_title": x["title"], "product_image": IMG % x["image"]}
                 for x in self.products if q in x["title"].lower()]
        return yes("Products found", product_data=found) if found else no("No product found")

    def get_product(self, p):
        cid = number(p.get("category_id", ""))
        cat = next((c for c in self.categories if c["id"] == cid), None) or \
            next((c for c in self.categories if c["slug"] == text(p, "slug")), None)
        if not cat:
            return no("Category not found")
        subs = [c for c in self.categories if c["parent"] == cat["id"]]
        ids = {cat["id"]} | {c["id"] for c in subs}
        items = [x for x in self.products if x["category"] in ids]
        order = text(p, "orderby")
        if order == "popularity":
            items.sort(key=lambda x: -x["total_sales"])
        elif order == "date":
            items.sort(key=lambda x: x["date"], reverse=True)
        elif order in ("price", "price-desc"):
            items.sort(key=price, reverse=order == "price-desc")
        if not items:
            return no("No products found")
        user = self.user(p.get("user_id", ""))
        wish = user["wishlist"] if user else []
        return yes("Products found", category=[self.category_json(c) for c in subs or [cat]], data=[
            self.card(x, wishlist_status="yes" if x["product_id"] in wish else "no") for x in items])

    def single_product(self, p):
        x = self.product(p.get("product_id", ""))
        if not x:
            return no("Product not found")
        return yes("Product found", product_data=self.card(x, product_tabs=x["tabs"]))

    # ---- locations and addresses
    def country_state(self, p):
        states = self.state_list(text(p, "country_code").upper())
        return yes("States found" if states else "This country has no states", data=states)

    def address_json(self, kind, a):
        a = a or {}
        out = {"type": kind}
        out.update({kind + "_" + f: a.get(f, "") for f in (BILLING if kind == "billing" else SHIPPING)})
        country, state = a.get("country", ""), a.get("state", "")
        out[kind + "_country_name"] = self.countries.get(country, country)
        out[kind + "_state_name"] = self.states.get(country, {}).get(state, state)
        out[kind + "_state_list"] = self.state_list(country)
        return out

    def saved_address(self, p):
        u = self.user(p.get("user_id", ""))
        if not u:
            return no("User not found")
        return yes("Saved addresses found", billing=self.address_json("billing", u.get("billing")),
                   shipping=self.address_json("shipping", u.get("shipping")))

    def save_address(self, p, kind):
        u = self.user(p.get("user_id", ""))
        if not u:
            return no("User not found")
        u[kind] = {f: text(p, f) for f in (BILLING if kind == "billing" else SHIPPING)}
        return yes(kind.capitalize() + " address saved successfully")

    # ---- users
    def contact(self, p):
        msg = {k: text(p, k) for k in ("name", "email", "phone", "message")}
        if not (msg["name"] and msg["email"] and msg["message"]):
            return no("Please fill all required fields")
        self.contacts.append(msg)
        return yes("Thank you for contacting us. We will get back to you soon.")

    def user_json(self, u):
        return {"user_id": str(u["id"]), "name": u["name"], "email": u["email"]}

    def login(self, p):
        email, password = text(p, "email").lower(), text(p, "password", False)
        if not email or not password:
            return no("Please fill all required fields")
        u = next((u for u in self.users.values() if u["email"].lower() == email and u["password"] == password), None)
        return yes("Login successful", **self.user_json(u)) if u else no("Invalid email or password")

    def register(self, p):
        name, email, password = text(p, "name"), text(p, "email"), text(p, "password", False)
        if not (name and email and password):
            return no("Please fill all required fields")
        if any(u["email"].lower() == email.lower() for u in self.users.values()):
            return no("Email already registered")
        uid = max([int(k) for k in self.users] + [0]) + 1
        u = self.users[str(uid)] = {"id": uid, "email": email, "password": password, "name": name, "wishlist": []}
        return yes("Registration successful", **self.user_json(u))

    def change_password(self, p):
        uid, password = text(p, "user_id"), text(p, "password", False)
        if not uid or not password:
            return no("Please fill all required fields")
        u = self.user(uid)
        if not u:
            return no("User not found")
        u["password"] = password
        return yes("Password changed successfully")

    def my_orders(self, p):
        uid = str(number(p.get("user_id", "")))
        mine = sorted((o for o in self.orders if str(o["customer_id"]) == uid),
                      key=lambda o: (o["order_date"], o["order_id"]), reverse=True)
        if not mine:
            return no("No orders found")
        return yes("Orders found", data=[{k: o[k] for k in ("order_id", "order_number", "order_date", "order_status")}
                                         for o in mine])

    def wishlist(self, p):
        u = self.user(p.get("user_id", ""))
        items = [self.product(pid) for pid in (u["wishlist"] if u else [])]
        if not items:
            return no("Your wishlist is empty")
        return yes("Wishlist found", data=[self.card(x, stock_status=x["stock"]) for x in items if x])

    def payment(self, p):
        nonce, amount = text(p, "nonce"), text(p, "amount").lstrip("$")
        if not nonce:
            return no("Payment nonce is missing")
        try:
            value = Decimal(amount)
            if not value.is_finite() or value <= 0:
                raise InvalidOperation
        except InvalidOperation:
            return no("Invalid amount")
        tid = secrets.token_hex(6)
        self.payments.append({"amount": str(value), "nonce": nonce, "transaction_id": tid})
        return yes("Payment successful", transaction_id=tid)

    # ---- cart (cart = dict key -> {product_id, quantity} of this session)
    def cart_lines(self, cart):
        """The cart's lines as the app sees them, and the cart total."""
        lines, total = [], Decimal(0)
        for key, line in cart.items():
            x, q = self.product(line["product_id"]), line["quantity"]
            total += price(x) * q
            lines.append({"key": key, "product_id": x["product_id"], "quantity": str(q), "product_name": x["title"],
                          "sale_price": money(price(x) * q), "regular_price": money(Decimal(x["regular_price"]) * q),
                          "product_image": IMG % x["image"]})
        return lines, money(total)

    def cart_get(self, p, cart):
        if not cart:
            return no("Your cart is empty")
        lines, total = self.cart_lines(cart)
        return yes("Cart found", cart_data=lines, total=total)

    def cart_add(self, p, cart):
        x = self.product(p.get("product_id", ""))
        if not x:
            return no("Product not found")
        if x["stock"] != "In stock":
            return no("Product is out of stock")
        qty = max(number(p.get("quantity", "")) or 1, 1)
        key = next((k for k, l in cart.items() if l["product_id"] == x["product_id"]), None)
        if key:
            cart[key]["quantity"] += qty
        else:
            cart[secrets.token_hex(16)] = {"product_id": x["product_id"], "quantity": qty}
        return yes("Product added to cart successfully")

    def cart_remove(self, p, cart):
        if cart.pop(text(p, "cart_item_key"), None) is None:
            return no("Item not found in cart")
        return yes("Item removed from cart")

    def cart_update(self, p, cart):
        if not cart:
            return no("Your cart is empty")
        items = p.get("cart_data") or []
        if isinstance(items, str):
            try:
                items = json.loads(items)
            except ValueError:
                items = []
        items = items if isinstance(items, list) else [items]
        changes = [(text(i, "cart_item_key"), number(i.get("quantity", ""))) for i in items if isinstance(i, dict)]
        if not changes or any(k not in cart for k, _ in changes):
            return no("Item not found in cart")
        if any(q is None for _, q in changes):
            return no("Invalid quantity")
        for key, qty in changes:
            if qty > 0:
                cart[key]["quantity"] = qty
            else:
                del cart[key]
        return yes("Cart updated", total=self.cart_lines(cart)[1])

    def create_order(self, p, cart):
        if not cart:
            return no("Your cart is empty")
        billing = {f: text(p, "billing_" + f) for f in BILLING}
        if not (billing["first_name"] and billing["email"] and billing["address_1"]):
            return no("Billing details are missing")
        shipping = {f: text(p, "shipping_" + f) or billing[f] for f in SHIPPING}
        oid = max([o["order_id"] for o in self.orders] + [1000]) + 1
        lines, total = self.cart_lines(cart)
        self.orders.append({"order_id": oid, "order_number": str(oid), "customer_id": text(p, "customer_id"),
                            "order_date": datetime.date.today().isoformat(), "order_status": "Processing",
                            "total": total, "lines": lines, "billing": billing, "shipping": shipping})
        cart.clear()
        return yes("Your order #%d has been placed successfully" % oid, order_id=oid)


ROUTES = {  # the cart calls (paths under CART) also get the session's cart
    ("GET", "/api/product/gmCategory"): Shop.gm_category,
    ("GET", "/api/product/gmHome"): Shop.gm_home,
    ("POST", "/api/product/gmSearch"): Shop.gm_search,
    ("POST", "/api/product/getProduct"): Shop.get_product,
    ("POST", "/api/product/singleProductPage"): Shop.single_product,
    ("POST", "/api/user/contact"): Shop.contact,
    ("POST", "/api/location/CountryState"): Shop.country_state,
    ("POST", "/api/location/SavedAddress"): Shop.saved_address,
    ("POST", "/api/location/BillingAdrress"): lambda s, p: s.save_address(p, "billing"),
    ("POST", "/api/location/ShippingAdrress"): lambda s, p: s.save_address(p, "shipping"),
    ("POST", "/api/user/login"): Shop.login,
    ("POST", "/api/user/register"): Shop.register,
    ("POST", "/api/user/changePassword"): Shop.change_password,
    ("POST", "/api/user/myOrders"): Shop.my_orders,
    ("POST", "/api/user/wishlist"): Shop.wishlist,
    ("POST", "/api/payment/payment_details"): Shop.payment,
    ("GET", CART): Shop.cart_get,
    ("POST", CART + "/add"): Shop.cart_add,
    ("POST", CART + "/remove"): Shop.cart_remove,
    ("POST", CART + "/update"): Shop.cart_update,
    ("POST", CART + "/create-order"): Shop.create_order,
}


def parse_body(raw, ctype):
    """Fields of a JSON or form-urlencoded body: by Content-Type first, then JSON, then form."""
    if not raw.strip():
        return {}
    kinds = (["json"] if "json" in ctype else ["form"] if "form-urlencoded" in ctype else []) + ["json", "form"]
    for kind in kinds:
        if kind == "form":
            return {k: v[0] for k, v in urllib.parse.parse_qs(raw, keep_blank_values=True).items()}
        try:
            value = json.loads(raw)
        except ValueError:
            continue
        if isinstance(value, dict):
            return value
    return {}


class TLSServer(ThreadingHTTPServer):
    """TLS handshake runs in each request's thread, not in the accept loop."""
    allow_reuse_address = True
    daemon_threads = True

    def __init__(self, addr, handler, ctx, log, shop):
        super().__init__(addr, handler)
        self.ctx, self.log, self.shop = ctx, log, shop

    def get_request(self):
        sock, addr = self.socket.accept()
        return self.ctx.wrap_socket(sock, server_side=True, do_handshake_on_connect=False), addr

    def handle_error(self, request, client_address):
        if self.log:
            exc = sys.exc_info()[1]
            if isinstance(exc, (ssl.SSLError, ConnectionError, TimeoutError)):
                self.log.write("%s: %r\n" % (client_address[0], exc))  # e.g. the build's port probe
            else:
                traceback.print_exc(file=self.log)
            self.log.flush()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "shop-stub/1"
    timeout = 30

    def setup(self):
        self.request.settimeout(self.timeout)
        self.request.do_handshake()
        super().setup()

    def _host(self):
        return (self.headers.get("Host") or "").split(":")[0]

    def _reply(self, code, body, ctype, cookie=None):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        if cookie:
            self.send_header("Set-Cookie", "cart_session=%s; Path=/" % cookie)
        self.end_headers()
        self.wfile.write(body)

    def _session(self, shop):
        """The known cart_session from any Cookie header, else a new one (returned as second value)."""
        for header in self.headers.get_all("Cookie") or []:
            for part in header.split(";"):
                name, _, value = part.strip().partition("=")
                if name == "cart_session" and value.strip() in shop.carts:
                    return value.strip(), None
        sid = secrets.token_hex(16)
        shop.carts[sid] = {}
        return sid, sid

    def _handle(self, method):
        url = urllib.parse.urlsplit(self.path)
        path = url.path.rstrip("/") or "/"
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n).decode("utf-8", "replace") if n else ""
        image = re.fullmatch(r"/images/([\w.-]+)\.png", path)
        if method == "GET" and image:
            return self._reply(200, png(image.group(1)), "image/png")
        shop, new_sid, code = self.server.shop, None, 200
        fields = {k: v[0] for k, v in urllib.parse.parse_qs(url.query, keep_blank_values=True).items()}
        fields.update(parse_body(raw, self.headers.get("Content-Type") or ""))
        with shop.lock:
            try:
                call = ROUTES.get((method, path))
                if call and path.startswith(CART):
                    sid, new_sid = self._session(shop)
                    answer = call(shop, fields, shop.carts[sid])
                elif call:
                    answer = call(shop, fields)
                else:
                    answer, code = no("Not found: %s %s" % (method, path)), 404
            except Exception as exc:  # a bug here must not leave the app waiting
                self.server.handle_error(self.request, self.client_address)
                answer, code = no("Server error: %r" % exc), 500
        body = json.dumps(answer).encode("utf-8")
        self._reply(code, body, "application/json; charset=utf-8", new_sid)

    def do_GET(self):
        self._handle("GET")

    def do_POST(self):
        self._handle("POST")

    def log_message(self, fmt, *args):
        log = self.server.log
        if log:
            log.write("%s %s\n" % (self._host() if hasattr(self, "headers") else "-", fmt % args))
            log.flush()


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--cert", default=os.path.join(here, "stub-cert.pem"))
    ap.add_argument("--key", default=os.path.join(here, "stub-key.pem"))
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--log")
    ap.add_argument("--max-seconds", type=float, default=3600, help="0 = no limit")
    ap.add_argument("--data", default=os.path.join(here, "catalogue.json"))
    a = ap.parse_args()

    parent = os.getppid()
    signal.signal(signal.SIGTERM, lambda *_: os._exit(0))

    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(a.cert, a.key)
    log = open(a.log, "w") if a.log else None
    httpd = TLSServer((a.host, a.port), Handler, ctx, log, Shop(a.data))
    started = time.monotonic()

    def watchdog():
        while True:
            time.sleep(0.5)
            if os.getppid() != parent or (a.max_seconds and time.monotonic() - started > a.max_seconds):
                os._exit(0)

    threading.Thread(target=watchdog, daemon=True).start()
    print("stub server on https://%s:%d" % (a.host, a.port), file=log or sys.stderr, flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
