/*
 * Replacement for the inCase backend, which can't be had: a small HTTP server on localhost that
 * serves every endpoint the app calls, over the users, cases and documents of a seed file
 * (stubs/seed.json) and the state that requests change. Tokens are HMAC-signed JWTs whose "sub"
 * is the user id; emails the real backend would send are printed to the log instead.
 * Run: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer [-Dexec.args=PORT]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    private final JsonObject data;
    private final byte[] secret = new byte[32];
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<Long, byte[]> files = new HashMap<>();
    private HttpServer server;
    private long nextId = 10000;

    public BackendServer(String seedJson) {
        this.data = JsonParser.parseString(seedJson).getAsJsonObject();
        new SecureRandom().nextBytes(secret);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4000;
        BackendServer backend = new BackendServer(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        backend.start(port);
        System.out.println("Backend replacement listening on http://localhost:" + port + "/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                Reply reply = handle(exchange);
                updateHeaders(exchange.getRequestHeaders().getFirst("AppVersion"), reply);
                byte[] body = reply.bytes != null ? reply.bytes : reply.json.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", reply.bytes != null ? "application/octet-stream" : "application/json");
                reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
                exchange.sendResponseHeaders(reply.code, body.length == 0 ? -1 : body.length);
                if (body.length > 0) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    static class Reply {
        final int code;
        final JsonElement json;
        byte[] bytes;
        final Map<String, String> headers = new HashMap<>();

        Reply(int code, JsonElement json) {
            this.code = code;
            this.json = json;
        }
    }

    private static Reply reply(int code, JsonElement json) {
        return new Reply(code, json);
    }

    /** Errors as the app reads them: {"error": {"message": ...}}. */
    private static Reply error(int code, String message) {
        JsonObject object = new JsonObject();
        object.add("error", new JsonObject());
        object.getAsJsonObject("error").addProperty("message", message);
        return new Reply(code, object);
    }

    private synchronized Reply handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = contentType != null && contentType.startsWith("multipart/") ? new HashMap<>() : null;
        Map<String, byte[]> uploads = new HashMap<>();
        if (form != null) {
            parseMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9), form, uploads);
        }
        JsonObject body = form == null && raw.length > 0 ? JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();

        switch (method + " " + path) {
            case "POST /api/v1/users/check-email":
                return checkEmail(body);
            case "POST /api/v1/users/verify":
                return verify(body);
            case "POST /api/v1/login":
                return login(body);
            case "POST /api/v1/users/password":
                return setPassword(body);
            case "POST /verification/submit":
                return submitVerification(body);
            case "GET /api/v1/app/version-check":
                return versionCheck();
            default:
        }

        JsonObject user = authorisedUser(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            return error(401, "Unauthorised");
        }
        Matcher matcher = Pattern.compile("/api/v1/([a-z]+)/([^/]+)(?:/([a-z]+))?").matcher(path);
        if (method.equals("GET") && path.equals("/api/v1/cases")) {
            JsonArray cases = new JsonArray();
            for (JsonElement kase : data.getAsJsonArray("cases")) {
                if (isMember(user, kase.getAsJsonObject())) {
                    cases.add(kase);
                }
            }
            return reply(200, cases);
        }
        if (method.equals("POST") && path.equals("/api/v1/devices")) {
            removeDevice(string(body, "token"));
            data.getAsJsonArray("devices").add(withUser(body, user));
            return reply(201, body);
        }
        if (!matcher.matches()) {
            return error(404, "Not found");
        }
        String collection = matcher.group(1);
        String id = matcher.group(2);
        String action = matcher.group(3) == null ? "" : matcher.group(3);
        switch (method + " " + collection + " " + action) {
            case "DELETE devices ":
                return removeDevice(id);
            case "GET cases updates":
            case "GET cases processes":
            case "GET cases messages":
                return caseItems(user, Long.parseLong(id), action);
            case "GET questionnaires ":
                return questionnaireReply(user, id);
            case "PATCH questionnaires ":
                return answer(user, id, body);
            case "POST questionnaires attachments":
                return attach(user, id, form, uploads);
            case "POST questionnaires signature":
                return signQuestionnaire(user, id, form, uploads);
            case "POST questionnaires applicant":
                return createApplicant(user, id);
            case "POST applicants token":
                return applicantToken(user, id);
            case "GET documents file":
                return documentFile(user, id);
            case "GET attachments file":
                return attachmentFile(user, id);
            case "POST documents read":
                return readDocument(user, id);
            case "POST documents signature":
                return signDocument(user, id, form, uploads);
            case "GET witnesses ":
                return witnessReply(user, id, null);
            case "PATCH witnesses ":
                return witnessReply(user, id, body);
            default:
                return error(404, "Not found");
        }
    }

    // ----- accounts

    private JsonObject userByEmail(String email) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email == null ? "" : email.trim())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject emailDto(JsonObject user) {
        JsonObject dto = new JsonObject();
        dto.addProperty("id", user.get("id").getAsLong());
        dto.addProperty("email", user.get("email").getAsString());
        return dto;
    }

    private static boolean hasPassword(JsonObject user) {
        return user.has("password") && !user.get("password").isJsonNull();
    }

    private void sendResetEmail(JsonObject user) {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        resetTokens.put(user.get("email").getAsString(), token);
        System.out.println("Email to " + user.get("email").getAsString() + ": password link incase://password?email="
                + java.net.URLEncoder.encode(user.get("email").getAsString(), StandardCharsets.UTF_8) + "&token=" + token);
    }

    /** 200 for an account with a password, 401 for one still to set it (a link is sent), 404 else. */
    private Reply checkEmail(JsonObject body) {
        JsonObject user = userByEmail(string(body, "email"));
        if (user == null) {
            return error(404, "No account for this email");
        }
        if (!hasPassword(user)) {
            if (!body.has("do_not_send_email")) {
                sendResetEmail(user);
            }
            return reply(401, emailDto(user));
        }
        return reply(200, emailDto(user));
    }

    /** Sends a password link to the account (200): a reset, or the first password of a new one. */
    private Reply verify(JsonObject body) {
        JsonObject user = userByEmail(string(body, "email"));
        if (user == null) {
            return error(404, "No account for this email");
        }
        sendResetEmail(user);
        return reply(200, emailDto(user));
    }

    private Reply login(JsonObject body) {
        JsonObject user = userByEmail(string(body, "email"));
        if (user == null || !hasPassword(user) || !user.get("password").getAsString().equals(string(body, "password"))) {
            return error(401, "Wrong email or password");
        }
        return reply(200, credentials(user));
    }

    /** Sets the password when the token is the one last sent to that email; 500 otherwise. */
    private Reply setPassword(JsonObject body) {
        JsonObject user = userByEmail(string(body, "email"));
        String password = string(body, "password");
        if (user == null || string(body, "token") == null || !string(body, "token").equals(resetTokens.get(user.get("email").getAsString()))) {
            return error(500, "Verification failed");
        }
        if (password == null || password.length() < 8) {
            return error(422, "Password too short");
        }
        resetTokens.remove(user.get("email").getAsString());
        user.addProperty("password", password);
        return reply(200, credentials(user));
    }

    private JsonObject credentials(JsonObject user) {
        JsonObject dto = emailDto(user);
        dto.addProperty("token", jwt(user.get("id").getAsLong()));
        return dto;
    }

    private Reply versionCheck() {
        JsonObject result = new JsonObject();
        result.addProperty("minimum_version", data.get("minimum_app_version").getAsString());
        result.addProperty("latest_version", data.get("latest_app_version").getAsString());
        return reply(200, result);
    }

    /** Every answer tells an app older than the seed's minimum that it must update, and one older than the latest that it may. */
    private void updateHeaders(String appVersion, Reply reply) {
        if (appVersion != null && compareVersions(appVersion, data.get("minimum_app_version").getAsString()) < 0) {
            reply.headers.put("x-update-required", "true");
        } else if (appVersion != null && compareVersions(appVersion, data.get("latest_app_version").getAsString()) < 0) {
            reply.headers.put("x-update-available", "true");
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int left = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D.*", "0")) : 0;
            int right = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D.*", "0")) : 0;
            if (left != right) {
                return Integer.compare(left, right);
            }
        }
        return 0;
    }

    private Reply removeDevice(String token) {
        JsonArray devices = data.getAsJsonArray("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (java.util.Objects.equals(token, string(devices.get(i).getAsJsonObject(), "token"))) {
                devices.remove(i);
            }
        }
        return reply(204, new JsonObject());
    }

    // ----- tokens

    private String jwt(long userId) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = encoder.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encoder.encodeToString(("{\"sub\":" + userId + ",\"iat\":" + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + sign(header + "." + payload);
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject authorisedUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String[] parts = authorization.substring(7).split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) {
            return null;
        }
        long userId = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                .getAsJsonObject().get("sub").getAsLong();
        return find("users", userId);
    }

    // ----- cases and what hangs off them

    private JsonObject find(String collection, long id) {
        for (JsonElement element : data.getAsJsonArray(collection)) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isMember(JsonObject user, JsonObject kase) {
        return kase.getAsJsonArray("user_ids").contains(user.get("id"));
    }

    private boolean ownsCase(JsonObject user, long caseId) {
        JsonObject kase = find("cases", caseId);
        return kase != null && isMember(user, kase);
    }

    private Reply caseItems(JsonObject user, long caseId, String collection) {
        if (!ownsCase(user, caseId)) {
            return error(404, "No such case");
        }
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(collection)) {
            if (element.getAsJsonObject().get("case_id").getAsLong() == caseId) {
                items.add(element.deepCopy());
            }
        }
        // Each document of an update comes with the witnesses held for it.
        for (JsonElement item : items) {
            if (item.getAsJsonObject().has("documents")) {
                for (JsonElement document : item.getAsJsonObject().getAsJsonArray("documents")) {
                    JsonArray witnesses = new JsonArray();
                    for (JsonElement witness : data.getAsJsonArray("witnesses")) {
                        if (witness.getAsJsonObject().get("document_id").getAsLong() == document.getAsJsonObject().get("id").getAsLong()) {
                            witnesses.add(witness);
                        }
                    }
                    document.getAsJsonObject().add("witnesses", witnesses);
                }
            }
        }
        return reply(200, items);
    }

    /** Finds a questionnaire or document inside the updates of the user's cases. */
    private JsonObject[] findInUpdates(JsonObject user, String collection, long id) {
        for (JsonElement update : data.getAsJsonArray("updates")) {
            JsonObject object = update.getAsJsonObject();
            if (!object.has(collection) || !ownsCase(user, object.get("case_id").getAsLong())) {
                continue;
            }
            for (JsonElement item : object.getAsJsonArray(collection)) {
                if (item.getAsJsonObject().get("id").getAsLong() == id) {
                    return new JsonObject[]{object, item.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private JsonObject questionnaire(JsonObject user, String id) {
        JsonObject[] found = findInUpdates(user, "questionnaires", Long.parseLong(id));
        return found == null ? null : found[1];
    }

    private Reply questionnaireReply(JsonObject user, String id) {
        JsonObject questionnaire = questionnaire(user, id);
        return questionnaire == null ? error(404, "No such questionnaire") : reply(200, questionnaire);
    }

    /**
     * Stores the answered questions by id. A boolean question answered "no" with a skip target
     * disables the questions between it and that target; answering "yes" enables them again. A
     * rule question's choice with a "skip_to" does the same when it is selected.
     */
    private Reply answer(JsonObject user, String id, JsonObject body) {
        JsonObject questionnaire = questionnaire(user, id);
        if (questionnaire == null) {
            return error(404, "No such questionnaire");
        }
        if (questionnaire.has("completed_at") && !questionnaire.get("completed_at").isJsonNull()) {
            return error(422, "This questionnaire has already been completed");
        }
        JsonArray questions = questionnaire.getAsJsonArray("questions");
        for (JsonElement sent : body.getAsJsonArray("questions")) {
            JsonObject answer = sent.getAsJsonObject();
            for (int i = 0; i < questions.size(); i++) {
                JsonObject question = questions.get(i).getAsJsonObject();
                if (!question.get("id").getAsString().equals(string(answer, "id"))) {
                    continue;
                }
                if (answer.has("value")) {
                    question.add("value", answer.get("value"));
                }
                String skipTo = string(question, "skip_to_no");
                boolean skipping = false;
                if ("boolean".equals(string(question, "type")) && answer.has("value") && answer.get("value").isJsonPrimitive()) {
                    skipping = "no".equalsIgnoreCase(string(answer, "value"));
                } else if (question.has("rule") && question.get("rule").getAsBoolean() && answer.has("value") && answer.get("value").isJsonObject()
                        && answer.getAsJsonObject("value").has("choices")) {
                    // A rule question with choices: a selected choice's skip_to skips up to it; another choice does not.
                    skipTo = null;
                    for (JsonElement choice : answer.getAsJsonObject("value").getAsJsonArray("choices")) {
                        String target = string(choice.getAsJsonObject(), "skip_to");
                        if (target != null) {
                            skipTo = target;
                            skipping |= choice.getAsJsonObject().get("selected").getAsInt() == 1;
                        }
                    }
                } else {
                    skipTo = null;
                }
                for (int j = i + 1; skipTo != null && j < questions.size() && !questions.get(j).getAsJsonObject().get("id").getAsString().equals(skipTo); j++) {
                    questions.get(j).getAsJsonObject().addProperty("enabled", !skipping);
                }
            }
        }
        questionnaire.addProperty("updated_at", now());
        return reply(200, questionnaire);
    }

    private Reply attach(JsonObject user, String id, Map<String, String> form, Map<String, byte[]> uploads) {
        JsonObject questionnaire = questionnaire(user, id);
        if (questionnaire == null || form == null) {
            return error(404, "No such questionnaire");
        }
        if (uploads.isEmpty()) {
            return error(422, "No files");
        }
        JsonArray stored = new JsonArray();
        for (Map.Entry<String, byte[]> upload : uploads.entrySet()) {
            long attachmentId = nextId++;
            files.put(attachmentId, upload.getValue());
            JsonObject attachment = new JsonObject();
            attachment.addProperty("id", attachmentId);
            attachment.addProperty("path", "/api/v1/attachments/" + attachmentId + "/file");
            attachment.addProperty("filename", upload.getKey());
            attachment.addProperty("question_id", form.get("question_id"));
            attachment.addProperty("questionnaire_id", Long.parseLong(id));
            attachment.addProperty("created_at", now());
            attachment.addProperty("updated_at", now());
            stored.add(attachment);
            data.getAsJsonArray("attachments").add(attachment);
        }
        return reply(201, stored);
    }

    /**
     * Records one party's signature: the named signatory sent, or else the next one still to sign.
     * The questionnaire's "signatures" counts those still to give, and none left completes it.
     * The answer is that signature (questionnaire id, its signed index as "signatures", its
     * completion), as the app stores it; the last signature completes the questionnaire.
     */
    private Reply signQuestionnaire(JsonObject user, String id, Map<String, String> form, Map<String, byte[]> uploads) {
        JsonObject questionnaire = questionnaire(user, id);
        if (questionnaire == null || form == null) {
            return error(404, "No such questionnaire");
        }
        if (!uploads.containsKey("signature.png")) {
            return error(422, "No signature");
        }
        if (questionnaire.has("completed_at") && !questionnaire.get("completed_at").isJsonNull()) {
            return error(422, "This questionnaire has already been completed");
        }
        JsonObject signatory = new JsonObject();
        signatory.addProperty("signed_index", questionnaire.get("required_signatures").getAsInt() - questionnaire.get("signatures").getAsInt());
        if (questionnaire.has("questionnaire_signatures")) {
            signatory = null;
            for (JsonElement named : questionnaire.getAsJsonArray("questionnaire_signatures")) {
                boolean chosen = named.getAsJsonObject().get("id").getAsString().equals(form.get("questionnaire_signature_id"));
                if (chosen || form.get("questionnaire_signature_id") == null && signatory == null && named.getAsJsonObject().get("completed_at").isJsonNull()) {
                    signatory = named.getAsJsonObject();
                }
            }
            if (signatory == null || !signatory.get("completed_at").isJsonNull()) {
                return error(422, "This party has already signed");
            }
        }
        signatory.addProperty("completed_at", form.getOrDefault("signature_datetime", now()));
        int signatures = Math.max(0, questionnaire.get("signatures").getAsInt() - 1);
        questionnaire.addProperty("signatures", signatures);
        questionnaire.addProperty("updated_at", now());
        if (signatures == 0) {
            questionnaire.addProperty("completed_at", now());
        }
        JsonObject signed = new JsonObject();
        signed.addProperty("id", Long.parseLong(id));
        signed.add("signatures", signatory.get("signed_index"));
        signed.add("completed_at", signatory.get("completed_at"));
        signed.add("updated_at", questionnaire.get("updated_at"));
        return reply(200, signed);
    }

    private Reply createApplicant(JsonObject user, String questionnaireId) {
        if (questionnaire(user, questionnaireId) == null) {
            return error(404, "No such questionnaire");
        }
        for (JsonElement held : data.getAsJsonArray("applicants")) {
            if (held.getAsJsonObject().get("questionnaire_id").getAsLong() == Long.parseLong(questionnaireId)) {
                return error(422, "Applicant already exists for this questionnaire");
            }
        }
        JsonObject applicant = new JsonObject();
        applicant.addProperty("id", nextId++);
        applicant.addProperty("applicant_id", "applicant-" + applicant.get("id").getAsLong());
        applicant.addProperty("review_status", "init");
        applicant.add("user_id", user.get("id"));
        applicant.addProperty("questionnaire_id", Long.parseLong(questionnaireId));
        data.getAsJsonArray("applicants").add(applicant);
        JsonObject question = idCheckQuestion(questionnaire(user, questionnaireId));
        if (question != null) {
            question.addProperty("started_at", now());
        }
        return reply(201, applicant);
    }

    private Reply applicantToken(JsonObject user, String id) {
        JsonObject applicant = find("applicants", Long.parseLong(id));
        if (applicant == null || !applicant.get("user_id").equals(user.get("id"))) {
            return error(404, "No such applicant");
        }
        applicant.addProperty("token", sign("applicant:" + id + ":" + System.nanoTime()));
        applicant.addProperty("review_status", "pending");
        return reply(200, applicant);
    }

    private static JsonObject idCheckQuestion(JsonObject questionnaire) {
        for (JsonElement question : questionnaire.getAsJsonArray("questions")) {
            if ("id-check".equals(string(question.getAsJsonObject(), "type"))) {
                return question.getAsJsonObject();
            }
        }
        return null;
    }

    /** What the verification vendor reports once the applicant submits: the ID check is completed. */
    private Reply submitVerification(JsonObject body) {
        for (JsonElement held : data.getAsJsonArray("applicants")) {
            JsonObject applicant = held.getAsJsonObject();
            if (string(body, "access_token") != null && string(body, "access_token").equals(string(applicant, "token"))) {
                applicant.addProperty("review_status", "completed");
                JsonObject value = new JsonObject();
                value.addProperty("completed_at", now());
                idCheckQuestion(questionnaire(find("users", applicant.get("user_id").getAsLong()),
                        applicant.get("questionnaire_id").getAsString())).add("value", value);
                return reply(200, applicant);
            }
        }
        return error(404, "No such applicant");
    }

    private Reply documentFile(JsonObject user, String id) {
        JsonObject[] found = findInUpdates(user, "documents", Long.parseLong(id));
        if (found == null) {
            return error(404, "No such document");
        }
        Reply reply = reply(200, null);
        reply.bytes = string(found[1], "content").getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private Reply attachmentFile(JsonObject user, String id) {
        byte[] bytes = files.get(Long.parseLong(id));
        if (bytes == null) {
            for (JsonElement message : data.getAsJsonArray("messages")) {
                for (JsonElement attachment : message.getAsJsonObject().getAsJsonArray("attachments")) {
                    if (attachment.getAsJsonObject().get("id").getAsString().equals(id)
                            && ownsCase(user, message.getAsJsonObject().get("case_id").getAsLong())) {
                        bytes = string(attachment.getAsJsonObject(), "content").getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        }
        if (bytes == null) {
            return error(404, "No such attachment");
        }
        Reply reply = reply(200, null);
        reply.bytes = bytes;
        return reply;
    }

    private Reply readDocument(JsonObject user, String id) {
        JsonObject[] found = findInUpdates(user, "documents", Long.parseLong(id));
        if (found == null) {
            return error(404, "No such document");
        }
        if (!found[1].has("read_at") || found[1].get("read_at").isJsonNull()) {
            found[1].addProperty("read_at", now());
        }
        return reply(200, found[1]);
    }

    /** Records the signature of the named signatory; the document must have been read first. */
    private Reply signDocument(JsonObject user, String id, Map<String, String> form, Map<String, byte[]> uploads) {
        JsonObject[] found = findInUpdates(user, "documents", Long.parseLong(id));
        if (found == null || form == null) {
            return error(404, "No such document");
        }
        if (!uploads.containsKey("signature.png")) {
            return error(422, "No signature");
        }
        if (form.get("read_at") == null && (!found[1].has("read_at") || found[1].get("read_at").isJsonNull())) {
            return error(422, "The document has not been read");
        }
        for (JsonElement signature : found[1].getAsJsonArray("signatures")) {
            if (signature.getAsJsonObject().get("id").getAsString().equals(form.get("document_signature_id"))) {
                signature.getAsJsonObject().addProperty("signed_at", form.getOrDefault("signed_at", now()));
                // The option the party chose, and the party's confirmed reading.
                signature.getAsJsonObject().addProperty("option_id", form.get("option_id"));
                for (JsonElement confirmation : found[1].getAsJsonArray("read_confirmations")) {
                    if (confirmation.getAsJsonObject().get("id").getAsString().equals(form.get("document_read_confirmation_id"))) {
                        confirmation.getAsJsonObject().addProperty("confirmed_read_at", form.getOrDefault("read_at", now()));
                    }
                }
                return reply(200, found[1]);
            }
        }
        return error(422, "No such signatory");
    }

    private Reply witnessReply(JsonObject user, String id, JsonObject changes) {
        JsonObject witness = find("witnesses", Long.parseLong(id));
        if (witness == null || findInUpdates(user, "documents", witness.get("document_id").getAsLong()) == null) {
            return error(404, "No such witness");
        }
        if (changes != null) {
            if (string(changes, "name") == null || string(changes, "name").isEmpty()) {
                return error(422, "A witness needs a name");
            }
            for (String key : new String[]{"name", "email", "telephone_number"}) {
                witness.add(key, changes.get(key));
            }
        }
        return reply(200, witness);
    }

    // ----- plumbing

    private static JsonObject withUser(JsonObject object, JsonObject user) {
        object.add("user_id", user.get("id"));
        return object;
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Text parts go to form by name; file parts go to uploads by file name. */
    static void parseMultipart(byte[] raw, String boundary, Map<String, String> form, Map<String, byte[]> uploads) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                uploads.put(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name.find()) {
                form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    public JsonObject state() {
        return new Gson().fromJson(data, JsonObject.class);
    }
}
