/*
 * Part of the stub server that stands in for the service's servers (see StubServer): the web pages the app opens
 * in its web views, each the plainest page that does what the app asks of it.
 *   indexlicense.php   the terms of use (the licence screen, the terms page, the live settings)
 *   indexsupport.php   the support page (the settings screens)
 *   mwebanimation.php  the main screen's animation layer (TCAnimationManager): the functions that items' commands
 *                      call, star() and frameitem(id) (which reports the frame shown through androidobject.setFrame)
 *   mshowitemsv4.php   the items of tuser's live (ItemsPanel): the items a viewer can send, each with a form, and
 *                      the ones the live received; updateItems(tuser) shows them again. POSTed (item, message) by a
 *                      viewer signed in by its cookies (tc_id, tc_ss, as LiveSocket checks them), it sends the item
 *                      to tuser's live: its broadcast socket gets the "item" message (LiveSocket.itemSent).
 *   itemimage/<id>.png an item's picture
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class PageApi {
    /** The items a viewer can send: id, name, type, and the command that the animation page runs. */
    private static final String[][] ITEMS = {
            {"star", "Star", "gift", "star()"},
            {"frame1", "Pink frame", "frame", "frameitem(\"frame1\")"},
    };

    private final ServiceState state;
    private final LiveSocket lives;
    /** What each user's lives received: "item name from sender: message", oldest first. */
    private final Map<String, List<String>> received = new HashMap<>();
    private long nextItemId = 1;

    PageApi(ServiceState state, LiveSocket lives) {
        this.state = state;
        this.lives = lives;
    }

    static boolean handles(Http.Call call) {
        return call.path.equals("/indexlicense.php") || call.path.equals("/indexsupport.php")
                || call.path.equals("/mwebanimation.php") || call.path.equals("/mshowitemsv4.php")
                || call.path.startsWith("/itemimage/");
    }

    MockResponse handle(Http.Call call) {
        switch (call.path) {
            case "/indexlicense.php":
                return page("Terms of use", "<p>By using this app you agree to broadcast only what you have the right to"
                        + " share, to respect other users, and to follow the law of your country.</p>"
                        + "<p>Lives and comments that break these terms may be removed.</p>");
            case "/indexsupport.php":
                return page("Support", "<p>Questions about the app? Write to the support team from this page's contact"
                        + " address, with your user ID and what happened.</p>");
            case "/mwebanimation.php":
                return Http.answer(200, "text/html; charset=utf-8", "<html><head><style>"
                        + "body{margin:0;background:transparent}#fx{position:fixed;top:35%;width:100%;text-align:center;"
                        + "font-size:96px;color:#ffc107;display:none}#frame{position:fixed;top:0;left:0;right:0;bottom:0;"
                        + "border:12px solid #e91e63;display:none}</style><script>"
                        + "function star(){var e=document.getElementById('fx');e.textContent='\u2605';e.style.display='block';"
                        + "setTimeout(function(){e.style.display='none';},3000);}"
                        + "function frameitem(id){document.getElementById('frame').style.display=id?'block':'none';"
                        + "if(window.androidobject){androidobject.setFrame(id);}}"
                        + "</script></head><body><div id=\"fx\"></div><div id=\"frame\"></div></body></html>");
            case "/mshowitemsv4.php":
                return items(call);
            default:
                return StreamApi.picture(call.path);
        }
    }

    private static MockResponse page(String title, String body) {
        return Http.answer(200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>");
    }

    private MockResponse items(Http.Call call) {
        ServiceState.User target = state.userByName(call.param("tuser"));
        if (target == null) {
            return Http.text(404, "no such user");
        }
        ServiceState.User viewer = lives.signedIn(call.request.getHeader("Cookie"));
        String note = "";
        if ("POST".equals(call.method)) {
            String[] item = item(call.param("item", ""));
            if (viewer == null) {
                return Http.text(401, "log in first");
            }
            if (item == null) {
                return Http.text(400, "no such item");
            }
            note = send(viewer, target, item, call.param("message", "")) ? "<p>Sent.</p>" : "<p>"
                    + Http.xmlEscape(target.screenName) + " is not live.</p>";
        }
        StringBuilder body = new StringBuilder(note);
        String action = "/mshowitemsv4.php?tuser=" + Http.xmlEscape(target.userid);
        for (String[] item : ITEMS) {
            body.append("<form method=\"post\" action=\"").append(action).append("\"><img src=\"/itemimage/")
                    .append(item[0]).append(".png\" width=\"32\"> ").append(item[1])
                    .append(" <input type=\"hidden\" name=\"item\" value=\"").append(item[0]).append("\">")
                    .append(viewer == null || viewer == target ? "" : "<input name=\"message\"><button>Send</button>")
                    .append("</form>");
        }
        body.append("<h2>Received</h2><ul id=\"received\">");
        synchronized (this) {
            for (String line : received.getOrDefault(target.userid, new ArrayList<>())) {
                body.append("<li>").append(Http.xmlEscape(line)).append("</li>");
            }
        }
        return Http.answer(200, "text/html; charset=utf-8", "<html><head><script>function updateItems(user){"
                + "location.reload();}</script></head><body>" + body + "</ul></body></html>");
    }

    private static String[] item(String id) {
        for (String[] item : ITEMS) {
            if (item[0].equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Sends the item to the target's live as the app reads it (Html5NewItem, ItemResponse); false when not live. */
    private boolean send(ServiceState.User viewer, ServiceState.User target, String[] item, String message) {
        long id;
        synchronized (this) {
            id = nextItemId++;
        }
        String image = "http://" + CommandApi.COOKIE_DOMAIN + "/itemimage/" + item[0] + ".png";
        boolean live = lives.itemSent(target.userid, "{\"id\":\"" + id + "\",\"image\":" + Http.jsonString(image)
                + ",\"message\":" + Http.jsonString(message) + ",\"userImage\":" + Http.jsonString(CommandApi.imageUrl(viewer))
                + ",\"userScreenName\":" + Http.jsonString(viewer.screenName) + ",\"itemId\":" + Http.jsonString(item[0])
                + ",\"itemType\":" + Http.jsonString(item[2]) + ",\"itemPower\":1,\"command\":" + Http.jsonString(item[3])
                + ",\"userId\":" + Http.jsonString(viewer.userid) + ",\"userSocialId\":" + Http.jsonString(viewer.socialid)
                + ",\"userName\":" + Http.jsonString(viewer.name) + ",\"itemName\":" + Http.jsonString(item[1])
                + ",\"minDuration\":5,\"showItem\":1,\"showImage\":" + Http.jsonString(image) + "}");
        if (live) {
            synchronized (this) {
                received.computeIfAbsent(target.userid, k -> new ArrayList<>())
                        .add(item[1] + " from " + viewer.name + (message.isEmpty() ? "" : ": " + message));
            }
        }
        return live;
    }
}
