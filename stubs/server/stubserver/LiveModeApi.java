/*
 * Part of the stub server that stands in for the service's servers (see StubServer): the v3 API's live modes,
 * GET /livemodes on iapi.streaming.example (the app's LiveModeApiClient through ApiV3LiveModeHolder). Answers
 * {"status_code":200,"status_text":"OK","data":{"modes":[...]}} with each mode as LiveModeResponse reads it
 * (code, name, desc, subtitle, params {"WiFi":{..},"3G":{..}}, requirecamera, requirerestartcamera, livetype,
 * selectable, vformat). The catalogue is the service's own fixed list: the ids of the legacy livemode command
 * (auto, hq, hq.landscape, low, radio), and the group-live modes (group.solreza, group.solreza.client) only
 * when solreza=1. lang=ja gives Japanese names, any other language English ones.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

final class LiveModeApi {
    static boolean handles(Http.Call call) {
        return call.path.equals("/livemodes");
    }

    MockResponse liveModes(Http.Call call) {
        if (!"GET".equals(call.method)) {
            return Http.json(405, envelope(405, "method not allowed", ""));
        }
        boolean ja = "ja".equals(call.query.get("lang"));
        boolean solreza = "1".equals(call.query.get("solreza"));
        List<String> modes = new ArrayList<>();
        // code, names (en, ja), description, subtitle, camera, live type,
        // WiFi / 3G: maxframe, width, height, vp8 kbps, h264 kbps, opus kbps, aac kbps
        modes.add(mode("auto", ja ? "おまかせ" : "Auto", "Picks the quality from the connection", "Standard",
                true, 0, params(10, 320, 180, 250, 300, 48, 64), params(10, 320, 180, 150, 200, 32, 48)));
        modes.add(mode("hq", ja ? "高画質" : "High quality", "Sharper picture for fast connections", "High",
                true, 0, params(15, 480, 270, 600, 800, 64, 96), params(15, 480, 270, 400, 500, 48, 64)));
        modes.add(mode("hq.landscape", ja ? "高画質（横）" : "High quality, landscape",
                "Sharper picture held sideways", "High",
                true, 0, params(15, 480, 270, 600, 800, 64, 96), params(15, 480, 270, 400, 500, 48, 64)));
        modes.add(mode("low", ja ? "低ビットレート" : "Low bitrate", "For slow connections", "Low",
                true, 0, params(6, 320, 180, 100, 120, 32, 48), params(6, 320, 180, 80, 100, 24, 32)));
        modes.add(mode("radio", ja ? "ラジオ" : "Radio", "Sound only", "Audio",
                false, 1, params(2, 480, 270, 0, 0, 64, 96), params(2, 480, 270, 0, 0, 48, 64)));
        if (solreza) {
            modes.add(mode("group.solreza", ja ? "グループライブ" : "Group live", "Broadcast together with others",
                    "Group", true, 2, params(10, 320, 180, 300, 400, 48, 64), params(10, 320, 180, 200, 250, 32, 48)));
            modes.add(mode("group.solreza.client", ja ? "グループライブ（参加）" : "Group live, joining",
                    "Join another user's group live", "Group", true, 3,
                    params(10, 320, 180, 300, 400, 48, 64), params(10, 320, 180, 200, 250, 32, 48)));
        }
        return Http.json(200, envelope(200, "OK", "{\"modes\":[" + String.join(",", modes) + "]}"));
    }

    private static String envelope(int code, String text, String data) {
        return "{\"status_code\":" + code + ",\"status_text\":" + Http.jsonString(text)
                + (data.isEmpty() ? "" : ",\"data\":" + data) + "}";
    }

    private static String mode(String code, String name, String desc, String subtitle, boolean camera, int liveType,
            String wifi, String threeG) {
        return "{\"code\":" + Http.jsonString(code) + ",\"name\":" + Http.jsonString(name)
                + ",\"desc\":" + Http.jsonString(desc) + ",\"subtitle\":" + Http.jsonString(subtitle)
                + ",\"params\":{\"WiFi\":" + wifi + ",\"3G\":" + threeG + "}"
                + ",\"requirecamera\":" + camera + ",\"requirerestartcamera\":false"
                + ",\"livetype\":" + liveType + ",\"selectable\":true"
                + ",\"vformat\":" + Http.jsonString(camera ? "h264" : "none") + "}";
    }

    /** One connection type's encoder settings (LiveModeParamsDetailResponse); bitrates in kbps. */
    private static String params(int maxFrame, int width, int height, int vp8, int h264, int opus, int aac) {
        return "{\"maxframe\":" + maxFrame + ",\"soundquality\":\"high\",\"soundkhzmode\":48"
                + ",\"motionfirst\":false,\"lockfps\":false"
                + ",\"moviewidth\":" + width + ",\"movieheight\":" + height + ",\"imagesize\":" + (width * height)
                + ",\"vp8bitrate\":" + vp8 + ",\"h264bitrate\":" + h264 + ",\"h264maxbitrate\":" + (h264 * 3 / 2)
                + ",\"h264encodemode\":\"vbr\",\"h264quality\":25"
                + ",\"opusbitrate\":" + opus + ",\"opusstereobitrate\":" + (opus * 2)
                + ",\"aacbitrate\":" + aac + ",\"aacstereobitrate\":" + (aac * 2)
                + ",\"super\":false}";
    }
}
