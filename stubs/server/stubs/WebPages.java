/*
 * Part of the stand-in for the app's own API server (see ApiServer): the site's pages that the
 * hybrid screens and the web views load (the seller dashboard, the listings, help, the plan) as plain HTML,
 * and the script they share. Compiled with the tests and the start only.
 */
package stubs;

public class WebPages {
    public static final String SCRIPT = "window.mobile = window.mobile || {dispatchEvent: function (name, data) { console.log(name, data); }};";

    WebPages(ApiServer server) {
        page(server, "dashboard", "Seller dashboard");
        page(server, "seller/listings", "My listings");
        page(server, "help", "Help");
        page(server, "seller/plans", "My plan");
        server.route("static/app.js", call -> new ApiServer.Reply(200, SCRIPT).header("Content-Type", "application/javascript"));
    }

    private static void page(ApiServer server, String path, final String title) {
        server.route(path, call -> new ApiServer.Reply(200, "<!DOCTYPE html><html><head><title>" + title
                + "</title><script src=\"/static/app.js\"></script></head><body><h1>" + title + "</h1></body></html>")
                .header("Content-Type", "text/html; charset=utf-8"));
    }
}
