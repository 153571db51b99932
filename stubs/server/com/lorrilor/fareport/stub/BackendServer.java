// Stand-in for the fareport backend, which can't be had here: a small working server that keeps
// users, farmers, activities with their photos, R1 outlets and comments in memory, starting from
// backend-data.json (agronomis, R1 outlets with their points, supervised records and comments).
// Run it alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
//   -Dexec.mainClass=com.lorrilor.fareport.stub.BackendServer [-Dexec.args=PORT]
package com.lorrilor.fareport.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class BackendServer extends NanoHTTPD {
    private static final String[] ACTIVITY_FIELDS = {"Fm_activityCategory_ID", "Fieldman_ID", "CreatedBy", "nmKegiatan",
            "cli_time", "latlong", "address", "appver", "cli_info", "m_product_group_id", "m_product_group_id_2",
            "m_product_group_id_3", "dosis", "dosis2", "dosis3", "tanaman_ID", "petani_ID", "luas", "tujuan",
            "kompetitor", "caption_pic1", "caption_pic2", "caption_pic3", "pic1", "pic2", "pic3", "Local_ID", "docstatus"};
    private static final String[] PHOTO_FIELDS = {"pic1", "pic2", "pic3"};
    // Form names the app sends where the record's own name differs.
    private static final Map<String, String> FORM_NAMES = new HashMap<>();

    static {
        FORM_NAMES.put("Fm_activityCategory_ID", "ActivityCategory_ID");
        FORM_NAMES.put("latlong", "LatLong");
        FORM_NAMES.put("appver", "AppVersionCode");
        FORM_NAMES.put("cli_info", "deviceInfo");
    }

    private final JSONObject categories;
    private final List<JSONObject> agronomis = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> r1 = new ArrayList<>();
    private final List<JSONObject> petani = new ArrayList<>();
    private final List<JSONObject> activities = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> geotags = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private int nextUserID = 101, nextPetaniID = 1, nextActivityID = 1;

    public BackendServer(int port) throws IOException, JSONException {
        super("127.0.0.1", port);
        JSONObject data;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        categories = data.getJSONObject("categories");
        addAll(agronomis, data.getJSONArray("agronomis"));
        addAll(users, data.getJSONArray("users"));
        addAll(r1, data.getJSONArray("r1"));
        addAll(activities, data.getJSONArray("activities"));
        addAll(comments, data.getJSONArray("comments"));
        for (JSONObject activity : activities) {
            nextActivityID = Math.max(nextActivityID, activity.getInt("Fm_activity_ID") + 1);
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("fareport stub backend on http://127.0.0.1:" + server.getListeningPort());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            if (session.getMethod() == Method.GET) {
                byte[] photo = photos.get(session.getUri().substring(1));
                return photo == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
                        : newFixedLengthResponse(Response.Status.OK, "image/jpeg", new java.io.ByteArrayInputStream(photo), photo.length);
            }
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            Map<String, String> form = new HashMap<>();
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                form.put(e.getKey(), e.getValue().get(0));
            }
            Map<String, byte[]> uploads = new HashMap<>();
            for (Map.Entry<String, String> e : files.entrySet()) {
                uploads.put(photoField(e.getKey()), Files.readAllBytes(Paths.get(e.getValue())));
            }
            Object reply = route(session.getUri(), form, uploads);
            if (reply == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
        } catch (IOException | ResponseException | JSONException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    // NanoHTTPD appends a running count to the name of every file part after the first (pic3 arrives
    // as pic31), so an upload goes back under the photo field that its part name starts with.
    private static String photoField(String partName) {
        for (String field : PHOTO_FIELDS) {
            if (partName.matches(field + "\\d*")) {
                return field;
            }
        }
        return partName;
    }

    private Object route(String uri, Map<String, String> form, Map<String, byte[]> uploads) throws JSONException {
        switch (uri.endsWith("/") ? uri : uri + "/") {
            case "/appfaserv/getAgronomisList/":
                return reply("OK", "", new JSONArray(agronomis).toString());
            case "/appfaserv/register/":
                return register(form);
            case "/appfaserv/login/":
                return login(form);
            case "/appserv/agronomisr1poin/":
                return r1Points(form.get("UserID"));
            case "/appfaserv/postactivity/":
                return postActivity(form, uploads);
            case "/appfaserv/getActivityList/":
                return activityList(form);
            case "/appfaserv/getActivityByID/":
                return activityByID(form.get("Activity_ID"));
            case "/appfaserv/postpetani/":
                return postPetani(form);
            case "/appfaserv/sync/petani/":
                return petaniOf(form.get("UserID"));
            case "/appfaserv/postgeotagr1/":
                return postGeotag(form, uploads);
            default:
                return null;
        }
    }

    private static JSONObject reply(String status, String message, Object result) throws JSONException {
        JSONObject reply = new JSONObject().put("Status", status).put("Message", message);
        return result == null ? reply : reply.put("Result", result);
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject item : list) {
            if (String.valueOf(item.opt(key)).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private JSONObject register(Map<String, String> form) throws JSONException {
        String username = form.get("username");
        if (username == null || username.isEmpty() || find(users, "username", username) != null) {
            return reply("ERROR", "Username sudah terdaftar.", null);
        }
        users.add(new JSONObject().put("UserID", nextUserID++).put("username", username)
                .put("password", form.get("user_pass")).put("namaLkp", form.get("namaLkp"))
                .put("super_ID", Integer.parseInt(form.get("super_ID"))).put("campaign", form.get("campaign")));
        return reply("OK", "Registrasi berhasil, silakan login.", null);
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        JSONObject user = find(users, "username", form.get("username"));
        if (user == null || !user.getString("password").equals(form.get("user_pass"))) {
            return reply("ERROR", "Username atau password salah.", null);
        }
        JSONObject agronomisOfUser = find(agronomis, "_id", user.getString("super_ID"));
        JSONObject result = new JSONObject().put("UserID", user.getString("UserID"))
                .put("UserName", user.getString("namaLkp")).put("Campaign", user.getString("campaign"))
                .put("AgrmID", user.getString("super_ID"))
                .put("Agronomis", agronomisOfUser == null ? "" : agronomisOfUser.getString("Nama"));
        return reply("OK", "Login berhasil.", result.toString());
    }

    private JSONArray r1Points(String agronomisID) throws JSONException {
        JSONArray points = new JSONArray();
        for (JSONObject outlet : r1) {
            if (outlet.getString("agronomis").equals(agronomisID)) {
                points.put(new JSONObject().put("R1_ID", outlet.getInt("R1_ID")).put("Nama", outlet.getString("Nama"))
                        .put("Pemilik", outlet.getString("Pemilik")).put("npoin", outlet.getDouble("npoin"))
                        .put("npoin_draft", outlet.getDouble("npoin_draft")).put("isGeotagged", outlet.getInt("isGeotagged")));
            }
        }
        return points;
    }

    private JSONObject postActivity(Map<String, String> form, Map<String, byte[]> uploads) throws JSONException {
        String id = form.containsKey("Fm_activity_ID") ? form.get("Fm_activity_ID") : "0";
        JSONObject record = id.equals("0") ? null : find(activities, "Fm_activity_ID", id);
        if (!id.equals("0") && record == null) {
            return reply("ERROR", "Data kegiatan #" + id + " tidak ditemukan.", "");
        }
        String localID = form.get("Local_ID");
        if (record == null && localID != null && !localID.isEmpty() && find(activities, "Local_ID", localID) != null) {
            return reply("DUPLICATED", "Data kegiatan sudah pernah dikirim.", "");
        }
        boolean isNew = record == null;
        if (isNew) {
            record = new JSONObject().put("Fm_activity_ID", nextActivityID++).put("docstatus", "DR");
            activities.add(record);
        }
        for (String field : ACTIVITY_FIELDS) {
            String formName = FORM_NAMES.containsKey(field) ? FORM_NAMES.get(field) : field;
            if (uploads.containsKey(formName)) {
                String path = "uploads/act" + record.getInt("Fm_activity_ID") + "_" + formName + "_" + photos.size() + ".jpg";
                photos.put(path, uploads.get(formName));
                record.put(field, path);
            } else if (form.containsKey(formName) && !field.startsWith("pic") && !field.equals("docstatus")) {
                record.put(field, form.get(formName));
            }
        }
        return isNew ? reply("OK", "Data kegiatan berhasil dikirim.", "INSERTED")
                : reply("OK", "Data kegiatan berhasil diperbarui.", "UPDATED");
    }

    private int commentCount(int activityID) throws JSONException {
        int count = 0;
        for (JSONObject comment : comments) {
            if (comment.getInt("Fm_activity_ID") == activityID) count++;
        }
        return count;
    }

    private JSONObject activityList(Map<String, String> form) throws JSONException {
        String category = form.get("ActivityCategory_ID");
        JSONArray list = new JSONArray();
        for (JSONObject record : activities) {
            String recordCategory = record.optString("Fm_activityCategory_ID");
            if (record.optString("Fieldman_ID").equals(form.get("UserID"))
                    && (category == null || category.equals("0") || category.equals(recordCategory))) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"Fm_activity_ID", "Fm_activityCategory_ID", "nmKegiatan", "cli_time",
                        "latlong", "address", "appver", "cli_info", "docstatus"}) {
                    row.put(key, record.opt(key) == null ? "" : record.get(key));
                }
                row.put("ActivityName", categories.optString(recordCategory, "?"));
                row.put("commentCount", commentCount(record.getInt("Fm_activity_ID")));
                list.put(row);
            }
        }
        return reply("OK", "", list.toString());
    }

    private JSONObject activityByID(String id) throws JSONException {
        JSONObject record = find(activities, "Fm_activity_ID", id);
        if (record == null) {
            return reply("ERROR", "Data kegiatan #" + id + " tidak ditemukan.", "[]").put("Comments", "[]");
        }
        JSONObject row = new JSONObject().put("Fm_activity_ID", record.getInt("Fm_activity_ID"));
        for (String key : ACTIVITY_FIELDS) {
            row.put(key, record.optString(key, ""));
        }
        JSONArray itsComments = new JSONArray();
        for (JSONObject comment : comments) {
            if (String.valueOf(comment.getInt("Fm_activity_ID")).equals(id)) itsComments.put(comment);
        }
        return reply("OK", "", new JSONArray().put(row).toString()).put("Comments", itsComments.toString());
    }

    private JSONObject postPetani(Map<String, String> form) throws JSONException {
        String localID = form.get("Local_ID");
        if (localID != null && !localID.isEmpty() && find(petani, "Local_ID", localID) != null) {
            return reply("DUPLICATED", "Data petani sudah ada.", null);
        }
        JSONObject farmer = new JSONObject().put("id_petani", nextPetaniID++);
        for (String key : new String[]{"namaP", "alamatP", "kiosP", "created", "luasLahan", "Local_ID"}) {
            farmer.put(key, form.containsKey(key) ? form.get(key) : "");
        }
        for (String key : new String[]{"createdBy", "fieldman"}) {
            farmer.put(key, Integer.parseInt(form.get(key)));
        }
        farmer.put("isSync", 1);
        petani.add(farmer);
        return reply("OK", "Data petani tersimpan.", null);
    }

    private JSONArray petaniOf(String userID) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject farmer : petani) {
            if (String.valueOf(farmer.getInt("fieldman")).equals(userID)) list.put(farmer);
        }
        return list;
    }

    private JSONObject postGeotag(Map<String, String> form, Map<String, byte[]> uploads) throws JSONException {
        JSONObject outlet = find(r1, "R1_ID", form.get("R1_ID"));
        if (outlet == null) {
            return reply("ERROR", "R1 tidak ditemukan.", "");
        }
        JSONObject geotag = new JSONObject().put("R1_ID", outlet.getInt("R1_ID")).put("LatLong", form.get("LatLong"))
                .put("address", form.get("address")).put("Fieldman_ID", form.get("Fieldman_ID"))
                .put("caption_pic1", form.get("caption_pic1"))
                .put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
        if (uploads.containsKey("pic1")) {
            String path = "uploads/r1_" + outlet.getInt("R1_ID") + "_" + photos.size() + ".jpg";
            photos.put(path, uploads.get("pic1"));
            geotag.put("pic1", path);
        }
        geotags.add(geotag);
        outlet.put("isGeotagged", 1);
        return reply("OK", "Lokasi R1 " + outlet.getString("Nama") + " tersimpan.", "");
    }

    /** What the server holds, for the tests and the start command to read. */
    public synchronized List<JSONObject> table(String name) {
        switch (name) {
            case "users": return new ArrayList<>(users);
            case "petani": return new ArrayList<>(petani);
            case "activities": return new ArrayList<>(activities);
            case "r1": return new ArrayList<>(r1);
            case "geotags": return new ArrayList<>(geotags);
            default: throw new IllegalArgumentException(name);
        }
    }

    public synchronized byte[] photo(String path) {
        return photos.get(path);
    }
}
