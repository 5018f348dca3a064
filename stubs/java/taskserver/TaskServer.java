// Stands in for the app's task server (not a real server): serves the tasks of a JSON data file, keeping changes in memory.
package taskserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Comparator.*;

public class TaskServer {
    static final int PAGE_SIZE = 10;
    static final List<String> PRIORITIES = List.of("low", "medium", "high");
    static final DateTimeFormatter DATE_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    /** A date relative to the load day: "+1 09:00" is tomorrow at 09:00 local time. */
    static final Pattern RELATIVE = Pattern.compile("([+-]?\\d+) (\\d{1,2}):(\\d{2})");
    static final Pattern AUTH = Pattern.compile("Token token=([^,]*),mobile_number=(.*)");
    static final Pattern TASK_PATH = Pattern.compile("/tasks/(\\d{1,9})(/status|/priority)?");

    // The data file's shape (see stubs/data/tasks.json).
    static class Data { List<User> users; List<Status> statuses; List<Project> projects; List<Task> tasks; }
    static class User { String token, mobile_number, name; }
    static class Status { int id; String name; boolean is_final; }
    static class Project { int id; String name; }
    static class Doc { int id; String file, content_type; transient Path path; transient String name; transient long size; }
    static class Comment { String text, date; transient ZonedDateTime at; }
    static class Task {
        int id, project_id, task_status_id;
        String name, description, priority, start, due, user;
        boolean allow_priority_edit;
        List<Doc> documents = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        JsonArray interlinks = new JsonArray();
        List<Integer> mandatory_prapatra = new ArrayList<>();
        Map<String, Integer> submissions = new LinkedHashMap<>();
        transient ZonedDateTime startAt, dueAt;
    }

    /** Ends a request with this status code and an empty JSON object. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code) { super(null, null, false, false); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;
    private final Map<String, Doc> files = new HashMap<>();
    private HttpServer server;

    private TaskServer(Path dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, UTF_8)) {
            data = gson.fromJson(r, Data.class);
        }
        LocalDate today = LocalDate.now();
        for (Task t : data.tasks) {
            t.startAt = relative(t.start, today);
            t.dueAt = relative(t.due, today);
            for (Comment c : t.comments) c.at = relative(c.date, today);
            for (Doc d : t.documents) {
                d.path = dataFile.toAbsolutePath().getParent().resolve(d.file);
                d.name = d.path.getFileName().toString();
                d.size = Files.size(d.path);
                files.put(d.name, d);
            }
        }
    }

    public static TaskServer start(int port, Path dataFile) {
        try {
            TaskServer s = new TaskServer(dataFile);
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.server.createContext("/", s::handle);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        int port = 8080;
        Path file = Paths.get("stubs/data/tasks.json");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else file = Paths.get(args[i]);
        }
        TaskServer s = start(port, file);
        System.out.println("Task server on http://127.0.0.1:" + s.getPort() + "/ with data " + file.toAbsolutePath());
    }

    static ZonedDateTime relative(String s, LocalDate today) {
        if (s == null) return null;
        Matcher m = RELATIVE.matcher(s.trim());
        if (!m.matches()) throw new IllegalArgumentException("Date not in the form \"+D HH:mm\": " + s);
        return today.plusDays(Long.parseLong(m.group(1)))
                .atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).atZone(ZoneId.systemDefault());
    }

    static String format(ZonedDateTime z) { return z == null ? null : z.format(DATE_OUT); }

    static boolean onDay(ZonedDateTime z, LocalDate day) { return z != null && z.toLocalDate().equals(day); }

    static void need(boolean ok, int code) { if (!ok) throw new Fail(code); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Fail f) {
            send(ex, f.code, map());
        } catch (RuntimeException e) {
            send(ex, 400, map("error", String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        if (method.equals("GET") && path.startsWith("/files/")) {
            Doc d = files.get(ex.getRequestURI().getPath().substring(7));
            need(d != null, 404);
            byte[] b = Files.readAllBytes(d.path);
            ex.getResponseHeaders().set("Content-Type", d.content_type);
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            return;
        }
        Matcher auth = AUTH.matcher(Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Authorization"), ""));
        User user = !auth.matches() ? null : data.users.stream()
                .filter(u -> u.token.equals(auth.group(1)) && u.mobile_number.equals(auth.group(2))).findFirst().orElse(null);
        need(user != null, 401);
        Matcher m = TASK_PATH.matcher(path);
        boolean byId = m.matches();
        String key = method + " " + (byId ? "/tasks/{id}" + Objects.requireNonNullElse(m.group(2), "") : path);
        Task task = byId ? task(user, Integer.parseInt(m.group(1))) : null;
        switch (key) {
            case "GET /task_boxes" -> send(ex, 200, boxes(user));
            case "GET /projects" -> send(ex, 200, map("projectsList", data.projects));
            case "GET /tasks" -> send(ex, 200, tasks(user, query(ex.getRequestURI().getRawQuery())));
            case "GET /tasks/{id}" -> {
                need(task != null, 404);
                send(ex, 200, map("task", json(task), "priorityList", PRIORITIES, "commentList", comments(task),
                        "task_status", data.statuses, "interlinkList", task.interlinks, "submissionListMap", task.submissions));
            }
            case "PUT /tasks/{id}/status", "PUT /tasks/{id}/priority" -> {
                need(task != null, 404);
                need(!isFinal(task), 403);
                boolean isStatus = key.endsWith("status");
                String v = field(body(ex), "task", isStatus ? "task_status_id" : "priority");
                if (isStatus) {
                    Status st = v.matches("\\d{1,9}") ? status(Integer.parseInt(v)) : null;
                    need(st != null, 422);
                    task.task_status_id = st.id;
                } else {
                    need(PRIORITIES.contains(v), 422);
                    task.priority = v;
                }
                send(ex, 200, map("task", json(task)));
            }
            case "POST /comments" -> {
                JsonObject body = body(ex);
                String id = field(body, "comment", "resource_id"), text = field(body, "comment", "text");
                Task t = id.matches("\\d{1,9}") ? task(user, Integer.parseInt(id)) : null;
                need(t != null, 404);
                need(!text.isBlank(), 422);
                Comment added = new Comment();
                added.text = text;
                added.at = ZonedDateTime.now();
                t.comments.add(added);
                send(ex, 201, map("commentsList", comments(t)));
            }
            default -> throw new Fail(404);
        }
    }

    private void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] b = gson.toJson(body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private JsonObject body(HttpExchange ex) {
        JsonObject o = gson.fromJson(new InputStreamReader(ex.getRequestBody(), UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    /** body[outer][name] as a string, "" when missing or not a plain value. */
    static String field(JsonObject body, String outer, String name) {
        JsonElement o = body.get(outer), v = o != null && o.isJsonObject() ? o.getAsJsonObject().get(name) : null;
        return v != null && v.isJsonPrimitive() ? v.getAsString() : "";
    }

    /** Decoded query keys with their non-empty values, in order. */
    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8);
            if (!v.isEmpty()) q.computeIfAbsent(URLDecoder.decode(pair.substring(0, i), UTF_8), k -> new ArrayList<>()).add(v);
        }
        return q;
    }

    static String first(Map<String, List<String>> q, String key) { return q.containsKey(key) ? q.get(key).get(0) : null; }

    private List<Task> mine(User u) { return data.tasks.stream().filter(t -> u.mobile_number.equals(t.user)).toList(); }

    private Task task(User u, int id) { return mine(u).stream().filter(t -> t.id == id).findFirst().orElse(null); }

    private Status status(int id) { return data.statuses.stream().filter(s -> s.id == id).findFirst().orElse(null); }

    private boolean isFinal(Task t) {
        Status s = status(t.task_status_id);
        return s != null && s.is_final;
    }

    private boolean overdue(Task t, ZonedDateTime now) { return t.dueAt != null && t.dueAt.isBefore(now) && !isFinal(t); }

    private Object boxes(User u) {
        LocalDate today = LocalDate.now();
        ZonedDateTime now = ZonedDateTime.now();
        Map<String, Predicate<Task>> boxes = new LinkedHashMap<>();
        boxes.put("all_task", t -> true);
        boxes.put("due_today", t -> onDay(t.dueAt, today));
        boxes.put("start_today", t -> onDay(t.startAt, today));
        boxes.put("overdue", t -> overdue(t, now));
        boxes.put("high_priority", t -> "high".equals(t.priority));
        boxes.put("completed", this::isFinal);
        boxes.put("not_completed", t -> !isFinal(t));
        List<Object> list = new ArrayList<>();
        boxes.forEach((id, p) -> list.add(map("id", id, "count", mine(u).stream().filter(p).count())));
        return map("taskBoxList", list, "taskStatusList", data.statuses);
    }

    private Object tasks(User u, Map<String, List<String>> q) {
        Stream<Task> s = mine(u).stream();
        List<String> priorities = q.get("priorities[]");
        if (priorities != null) s = s.filter(t -> priorities.contains(t.priority));
        Set<Integer> statuses = ints(q.get("task_status_ids[]")), projects = ints(q.get("project_ids[]"));
        if (statuses != null) s = s.filter(t -> statuses.contains(t.task_status_id));
        if (projects != null) s = s.filter(t -> projects.contains(t.project_id));
        for (String k : List.of("start_date", "due_date")) {
            if (first(q, k) == null) continue;
            LocalDate day = LocalDate.parse(first(q, k));
            s = s.filter(t -> onDay(k.startsWith("start") ? t.startAt : t.dueAt, day));
        }
        ZonedDateTime now = ZonedDateTime.now();
        if ("true".equals(first(q, "overdue"))) s = s.filter(t -> overdue(t, now));
        if (first(q, "search") != null) {
            String word = first(q, "search").toLowerCase(Locale.ROOT);
            s = s.filter(t -> t.name != null && t.name.toLowerCase(Locale.ROOT).contains(word));
        }
        Comparator<Task> order = order(first(q, "order_by"));
        if ("desc".equals(first(q, "direction"))) order = order.reversed();
        List<Task> found = s.sorted(order.thenComparingInt(t -> t.id)).toList();
        int page = Math.max(1, Integer.parseInt(Objects.requireNonNullElse(first(q, "page"), "1")));
        List<Object> rows = found.stream().skip((page - 1L) * PAGE_SIZE).limit(PAGE_SIZE).map(this::json).toList();
        return map("taskList", rows, "taskStatusList", data.statuses, "has_task", !mine(u).isEmpty(),
                "pagination", map("current_page", page, "total_count", found.size()));
    }

    static Set<Integer> ints(List<String> values) {
        return values == null ? null : new HashSet<>(values.stream().map(Integer::valueOf).toList());
    }

    static Comparator<Task> order(String by) {
        return switch (Objects.requireNonNullElse(by, "")) {
            case "start_time" -> comparing(t -> t.startAt, nullsLast(naturalOrder()));
            case "due_time" -> comparing(t -> t.dueAt, nullsLast(naturalOrder()));
            case "priority" -> comparingInt(t -> PRIORITIES.indexOf(t.priority));
            case "name" -> comparing(t -> t.name, nullsLast(String.CASE_INSENSITIVE_ORDER));
            case "task_status" -> comparingInt(t -> t.task_status_id);
            default -> comparingInt(t -> t.id);
        };
    }

    private Object json(Task t) {
        String project = data.projects.stream().filter(p -> p.id == t.project_id).map(p -> p.name).findFirst().orElse(null);
        List<Object> docs = new ArrayList<>();
        for (Doc d : t.documents)
            docs.add(map("id", d.id, "uploadFileName", d.name, "uploadFileSize", d.size, "uploadContentType", d.content_type,
                    "directUploadUrl", "http://127.0.0.1:" + getPort() + "/files/" + d.name));
        return map("id", t.id, "name", t.name, "description", t.description, "project_id", t.project_id,
                "project_name", project, "priority", t.priority, "task_status_id", t.task_status_id,
                "start_time", format(t.startAt), "due_time", format(t.dueAt), "allow_priority_edit", t.allow_priority_edit,
                "mandatory_prapatra", t.mandatory_prapatra, "documentList", docs);
    }

    private List<Object> comments(Task t) {
        return t.comments.stream().sorted(comparing(c -> c.at, nullsFirst(naturalOrder())))
                .map(c -> (Object) map("text", c.text, "date", format(c.at))).toList();
    }
}
