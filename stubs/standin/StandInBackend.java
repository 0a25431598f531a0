// Stand-in for the app's backend, not the real service: its endpoints and state (see the class comment).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the app's backend, part of {@link StandInServer}; it is not the real service. Each
 * endpoint of ApiConfig that the app calls is computed from the request and the state kept here
 * (users, reviews and their likes, each user's bookrack, sign-ins by day, reading time, feedback)
 * over the books and chapters of stubs/standin/books.json. Every answer is {code, message, data}:
 * code 1000 on success, 1001 when refused, with the reason in message. JSON names are the fields
 * of the app's entities (baselibrary.entity).
 */
final class StandInBackend {
    private static final int SUCCESS = 1000;
    private static final int REFUSED = 1001;
    /** Books of each category on the shop's home page; book/category pages through all of them. */
    private static final int HOME_BOOKS = 6;
    /** Parameters not kept with a user or a feedback: the common ones of every request, the password. */
    private static final List<String> NOT_KEPT = Arrays.asList("os", "version", "password");
    /** Where chapter pages are served: the app's storage host (ApiConfig.QINIU_ROOT_URL). */
    private static final String CHAPTER_ROOT = "http://rep1.bookapp.example/book/";
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final StandInServer server;
    private final JsonObject version;
    private final JsonArray carouses;
    private final JsonArray categories;
    /** Books by id, in the data file's order and as it gives them. */
    private final Map<String, JsonObject> books = new LinkedHashMap<>();
    /** Each book's catalog, chapters as the app reads them: id, name, bookId, sort, words. */
    private final Map<String, List<JsonObject>> catalogs = new HashMap<>();
    /** Each chapter's paragraphs by chapter id (the book's id times 100 plus the chapter's sort). */
    private final Map<Long, JsonArray> texts = new HashMap<>();

    /** Users by id as the app reads them; their passwords, as the app sends them, apart. */
    private final Map<Long, JsonObject> users = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final List<Review> reviews = new ArrayList<>();
    /** Each user's bookrack: entries by book id. */
    private final Map<Long, Map<String, RackEntry>> racks = new HashMap<>();
    /** Each user's sign-ins: the time signed, by day. */
    private final Map<Long, TreeMap<LocalDate, String>> signins = new HashMap<>();
    /** Each user's reading time in milliseconds, by day. */
    private final Map<Long, Map<LocalDate, Long>> readTimes = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    /** Counts changes to the bookracks, to order them. */
    private long changes;

    StandInBackend(JsonObject data, StandInServer server) {
        this.server = server;
        version = data.getAsJsonObject("version");
        carouses = data.getAsJsonArray("carouses");
        categories = data.getAsJsonArray("categories");
        for (JsonElement bookElement : data.getAsJsonArray("books")) {
            JsonObject book = bookElement.getAsJsonObject();
            String bookId = book.get("id").getAsString();
            List<JsonObject> catalog = new ArrayList<>();
            for (JsonElement chapterElement : book.getAsJsonArray("chapters")) {
                JsonArray text = chapterElement.getAsJsonObject().getAsJsonArray("text");
                int words = 0;
                for (JsonElement paragraph : text) {
                    words += paragraph.getAsString().length();
                }
                JsonObject chapter = new JsonObject();
                chapter.addProperty("id", Long.parseLong(bookId) * 100 + catalog.size() + 1);
                chapter.add("name", chapterElement.getAsJsonObject().get("name"));
                chapter.addProperty("bookId", bookId);
                chapter.addProperty("sort", catalog.size() + 1);
                chapter.addProperty("words", words);
                catalog.add(chapter);
                texts.put(chapter.get("id").getAsLong(), text);
            }
            books.put(bookId, book);
            catalogs.put(bookId, catalog);
        }
    }

    /** The answer to an endpoint (a path under ApiConfig.BASE_URL) with the request's parameters. */
    JsonObject answer(String endpoint, JsonObject p) {
        switch (endpoint) {
            case "version":
                return update(p);
            case "register":
                return register(p);
            case "verify/username":
                return userNamed(text(p, "username")) == null
                        ? answer(SUCCESS, "用户名可以使用", new JsonPrimitive(text(p, "username")))
                        : refused("用户名已存在");
            case "login":
                return login(p);
            case "user/update":
                return updateUser(p);
            case "feedback":
                return feedback(p);
            case "other/qn/token":
                return answer(SUCCESS, "成功", new JsonPrimitive(server.uploadToken()));
            case "book/home":
                return home();
            case "book/category":
                return answer(SUCCESS, "成功", shopBooks(page(booksOf(text(p, "category")), p)));
            case "book":
                return book(p);
            case "other/file":
                return chapterFile(p);
            case "book/review":
                return bookReviews(p);
            case "book/review/save":
                return saveReview(p);
            case "book/review/like":
                return like(p);
            case "book/review/history":
                return myReviews(p);
            case "bookrack":
                return rack(p);
            case "bookrack/book":
                return putOnRack(p);
            case "bookrack/book/operation":
                return rackOperation(p);
            case "book/signin":
                return signIn(p);
            case "book/signin/query":
                return signQuery(p);
            case "book/signin/list":
                return signList(p);
            case "book/signin/read":
                return readTime(p);
            default:
                return refused("没有这个接口：" + endpoint);
        }
    }

    /** An update only when the app's version is older than the data's. */
    private JsonObject update(JsonObject p) {
        String appVersion = text(p, "version");
        if (appVersion == null || !appVersion.matches("\\d+")
                || Integer.parseInt(appVersion) >= version.get("versionCode").getAsInt()) {
            return answer(SUCCESS, "已是最新版本", null);
        }
        JsonObject update = new JsonObject();
        update.add("url", version.get("url"));
        update.add("description", version.get("description"));
        update.add("forceUpdate", version.get("forceUpdate"));
        return answer(SUCCESS, "发现新版本", update);
    }

    private JsonObject register(JsonObject p) {
        if (userNamed(text(p, "username")) != null) {
            return refused("用户名已存在");
        }
        long id = users.size() + 1;
        JsonObject user = kept(p);
        user.addProperty("id", id);
        users.put(id, user);
        passwords.put(id, text(p, "password"));
        return answer(SUCCESS, "注册成功", user);
    }

    private JsonObject login(JsonObject p) {
        JsonObject user = userNamed(text(p, "username"));
        if (user == null || !passwords.get(user.get("id").getAsLong()).equals(text(p, "password"))) {
            return refused("用户名或密码错误");
        }
        return answer(SUCCESS, "登录成功", user);
    }

    private JsonObject updateUser(JsonObject p) {
        JsonObject user = users.get(number(p, "id"));
        if (user == null) {
            return refused("用户不存在");
        }
        for (Map.Entry<String, JsonElement> field : kept(p).entrySet()) {
            if (!"id".equals(field.getKey())) {
                user.add(field.getKey(), field.getValue());
            }
        }
        return answer(SUCCESS, "保存成功", user);
    }

    private JsonObject feedback(JsonObject p) {
        JsonObject feedback = kept(p);
        feedback.addProperty("createTime", now());
        feedbacks.add(feedback);
        return answer(SUCCESS, "感谢您的反馈", new JsonPrimitive(String.valueOf(feedbacks.size())));
    }

    private JsonObject userNamed(String username) {
        for (JsonObject user : users.values()) {
            if (user.has("username") && user.get("username").getAsString().equals(username)) {
                return user;
            }
        }
        return null;
    }

    /** The shop's home: each category with its first books (its name and code as text), the banners. */
    private JsonObject home() {
        JsonObject home = new JsonObject();
        for (JsonElement categoryElement : categories) {
            JsonObject category = categoryElement.getAsJsonObject();
            List<JsonObject> list = booksOf(category.get("category").getAsString());
            JsonObject root = new JsonObject();
            root.add("name", category.get("name"));
            root.add("category", category.get("category"));
            root.add("books", shopBooks(list.subList(0, Math.min(HOME_BOOKS, list.size()))));
            home.add(category.get("category").getAsString(), root);
        }
        home.add("carouses", carouses);
        return answer(SUCCESS, "成功", home);
    }

    private List<JsonObject> booksOf(String category) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject book : books.values()) {
            if (book.get("homeCategory").getAsString().equals(category)) {
                list.add(book);
            }
        }
        return list;
    }

    private JsonObject book(JsonObject p) {
        JsonObject book = books.get(text(p, "id"));
        if (book == null) {
            return refused("书籍不存在");
        }
        JsonObject detail = shopBook(book);
        JsonArray chapters = new JsonArray();
        for (JsonObject chapter : catalogs.get(text(p, "id"))) {
            chapters.add(chapter);
        }
        detail.add("bookChapters", chapters);
        return answer(SUCCESS, "成功", detail);
    }

    private JsonArray shopBooks(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject book : list) {
            array.add(shopBook(book));
        }
        return array;
    }

    /**
     * A book as the app reads it: the data file's fields, its words counted from its chapters, its
     * comments from the reviews, graded by their average score once it has any (else as the data
     * file grades it), and its readers from the data file plus the bookracks that hold it.
     */
    private JsonObject shopBook(JsonObject book) {
        JsonObject out = new JsonObject();
        for (String field : new String[]{"id", "name", "author", "intro", "coverUrl", "category", "sidCode", "lastUpdateTime", "full"}) {
            out.add(field, book.get(field));
        }
        String bookId = book.get("id").getAsString();
        long words = 0;
        for (JsonObject chapter : catalogs.get(bookId)) {
            words += chapter.get("words").getAsLong();
        }
        int comments = 0;
        float scores = 0;
        for (Review review : reviews) {
            if (review.bookId.equals(bookId)) {
                comments++;
                scores += review.score;
            }
        }
        int readers = 0;
        for (Map<String, RackEntry> rack : racks.values()) {
            if (rack.containsKey(bookId)) {
                readers++;
            }
        }
        out.addProperty("words", words);
        out.addProperty("comments", comments);
        out.addProperty("grades", comments == 0 ? book.get("grades").getAsFloat() : Math.round(scores / comments * 10) / 10f);
        out.addProperty("reads", book.get("reads").getAsInt() + readers);
        return out;
    }

    /** Where a chapter's text is served. */
    private JsonObject chapterFile(JsonObject p) {
        long chapterId = number(p, "chapterId");
        if (!texts.containsKey(chapterId) || chapterId / 100 != number(p, "bookId")) {
            return refused("章节不存在");
        }
        return answer(SUCCESS, "成功", new JsonPrimitive(CHAPTER_ROOT + number(p, "bookId") + "/" + chapterId + ".html"));
    }

    /** The page at book/&lt;bookId&gt;/&lt;chapterId&gt;.html: the chapter's paragraphs; null for no such chapter. */
    byte[] chapterPage(String path) {
        String[] parts = path.split("/");
        if (parts.length != 4 || !parts[3].matches("\\d+\\.html")) {
            return null;
        }
        long chapterId = Long.parseLong(parts[3].substring(0, parts[3].length() - ".html".length()));
        if (!texts.containsKey(chapterId) || !parts[2].equals(String.valueOf(chapterId / 100))) {
            return null;
        }
        StringBuilder page = new StringBuilder("<html><body>");
        for (JsonElement paragraph : texts.get(chapterId)) {
            page.append("<p>").append(paragraph.getAsString()).append("</p>");
        }
        return page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A book's reviews, newest first and paged; like tells whether the asking user likes each. */
    private JsonObject bookReviews(JsonObject p) {
        List<Review> list = new ArrayList<>();
        for (Review review : newestReviews()) {
            if (review.bookId.equals(text(p, "bookId"))) {
                list.add(review);
            }
        }
        JsonArray array = new JsonArray();
        for (Review review : page(list, p)) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", review.id);
            comment.add("user", users.get(review.userId));
            comment.addProperty("content", review.content);
            comment.addProperty("createTime", review.createTime);
            comment.addProperty("likes", review.likers.size());
            comment.addProperty("like", review.likers.contains(number(p, "userId")));
            array.add(comment);
        }
        return answer(SUCCESS, "成功", array);
    }

    private JsonObject saveReview(JsonObject p) {
        if (!users.containsKey(number(p, "userId"))) {
            return refused("请先登录");
        }
        if (!books.containsKey(text(p, "bookId"))) {
            return refused("书籍不存在");
        }
        Review review = new Review();
        review.id = reviews.size() + 1;
        review.bookId = text(p, "bookId");
        review.userId = number(p, "userId");
        review.content = text(p, "content");
        review.score = Float.parseFloat(text(p, "score"));
        review.createTime = now();
        reviews.add(review);
        return answer(SUCCESS, "评论成功", new JsonPrimitive(String.valueOf(review.id)));
    }

    /** Likes a review, or takes the like back when the user already likes it. */
    private JsonObject like(JsonObject p) {
        long reviewId = number(p, "reviewId");
        long userId = number(p, "userId");
        if (reviewId < 1 || reviewId > reviews.size()) {
            return refused("评论不存在");
        }
        if (!users.containsKey(userId)) {
            return refused("请先登录");
        }
        Review review = reviews.get((int) reviewId - 1);
        String message = "点赞成功";
        if (review.likers.contains(userId)) {
            review.likers.remove(userId);
            message = "已取消点赞";
        } else {
            review.likers.add(userId);
        }
        return answer(SUCCESS, message, new JsonPrimitive(String.valueOf(review.likers.size())));
    }

    /** A user's own reviews, newest first and paged, each with its book. */
    private JsonObject myReviews(JsonObject p) {
        List<Review> list = new ArrayList<>();
        for (Review review : newestReviews()) {
            if (review.userId == number(p, "userId")) {
                list.add(review);
            }
        }
        JsonArray array = new JsonArray();
        for (Review review : page(list, p)) {
            JsonObject book = books.get(review.bookId);
            JsonObject mine = new JsonObject();
            mine.addProperty("bookId", review.bookId);
            mine.add("bookName", book.get("name"));
            mine.add("bookAuthor", book.get("author"));
            mine.add("bookCover", book.get("coverUrl"));
            mine.add("bookIntro", book.get("intro"));
            mine.addProperty("content", review.content);
            mine.addProperty("createTime", review.createTime);
            mine.addProperty("likes", review.likers.size());
            mine.addProperty("score", review.score);
            array.add(mine);
        }
        return answer(SUCCESS, "成功", array);
    }

    private List<Review> newestReviews() {
        List<Review> list = new ArrayList<>(reviews);
        Collections.reverse(list);
        return list;
    }

    /**
     * A user's bookrack (the user's id comes as "id"): pinned books first, the latest pinned on
     * top, then the latest changed; each book with its chapter count, the chapter the user reads
     * and how many chapters follow it.
     */
    private JsonObject rack(JsonObject p) {
        List<RackEntry> entries = new ArrayList<>(rackOf(number(p, "id")).values());
        entries.sort((a, b) -> a.pinned != b.pinned ? Long.compare(b.pinned, a.pinned) : Long.compare(b.changed, a.changed));
        JsonArray array = new JsonArray();
        for (RackEntry entry : entries) {
            List<JsonObject> catalog = catalogs.get(entry.bookId);
            int read = 0;
            for (JsonObject chapter : catalog) {
                if (chapter.get("id").getAsLong() == entry.chapterId) {
                    read = chapter.get("sort").getAsInt();
                }
            }
            JsonObject book = shopBook(books.get(entry.bookId));
            book.addProperty("chapters", catalog.size());
            book.addProperty("lastChapterId", entry.chapterId);
            book.addProperty("lastChapterName", entry.chapterName);
            book.addProperty("unreads", String.valueOf(catalog.size() - read));
            array.add(book);
        }
        return answer(SUCCESS, "成功", array);
    }

    /** Puts a book on the user's bookrack, or keeps the chapter the user reads in it. */
    private JsonObject putOnRack(JsonObject p) {
        if (!users.containsKey(number(p, "userId"))) {
            return refused("请先登录");
        }
        String bookId = text(p, "bookId");
        if (!books.containsKey(bookId)) {
            return refused("书籍不存在");
        }
        Map<String, RackEntry> rack = rackOf(number(p, "userId"));
        String message = rack.containsKey(bookId) ? "阅读进度已保存" : "已加入书架";
        RackEntry entry = rack.computeIfAbsent(bookId, RackEntry::new);
        if (p.has("currentChapterId")) {
            entry.chapterId = number(p, "currentChapterId");
            entry.chapterName = text(p, "currentChapterName");
        }
        entry.changed = ++changes;
        return answer(SUCCESS, message, new JsonPrimitive(bookId));
    }

    /** Deletes (operation 1) or pins (operation 2) the comma-joined bookIds on the user's bookrack. */
    private JsonObject rackOperation(JsonObject p) {
        Map<String, RackEntry> rack = rackOf(number(p, "userId"));
        long operation = number(p, "operation");
        if (operation != 1 && operation != 2) {
            return refused("不支持的操作");
        }
        for (String bookId : text(p, "bookIds").split(",")) {
            if (operation == 1) {
                rack.remove(bookId);
            } else if (rack.containsKey(bookId)) {
                rack.get(bookId).pinned = ++changes;
            }
        }
        return answer(SUCCESS, operation == 1 ? "已删除" : "已置顶", null);
    }

    private Map<String, RackEntry> rackOf(long userId) {
        return racks.computeIfAbsent(userId, id -> new LinkedHashMap<>());
    }

    /** Signs the user in for today; once a day. */
    private JsonObject signIn(JsonObject p) {
        if (!users.containsKey(number(p, "userId"))) {
            return refused("请先登录");
        }
        TreeMap<LocalDate, String> days = signinsOf(number(p, "userId"));
        if (days.containsKey(LocalDate.now())) {
            return refused("今天已经签到过了");
        }
        days.put(LocalDate.now(), now());
        return answer(SUCCESS, "签到成功", new JsonPrimitive(String.valueOf(days.size())));
    }

    /** The user's sign-in total and today's sign-in with today's reading time. */
    private JsonObject signQuery(JsonObject p) {
        JsonObject sign = new JsonObject();
        sign.add("total", signTotal(number(p, "userId")));
        sign.add("bookReadSignin", daySignin(number(p, "userId"), LocalDate.now()));
        return answer(SUCCESS, "成功", sign);
    }

    /** The user's sign-in total, each day signed with its reading time, and today's and this week's reading time. */
    private JsonObject signList(JsonObject p) {
        long userId = number(p, "userId");
        JsonArray days = new JsonArray();
        for (LocalDate day : signinsOf(userId).keySet()) {
            days.add(daySignin(userId, day));
        }
        long week = 0;
        for (LocalDate day = LocalDate.now().with(DayOfWeek.MONDAY); !day.isAfter(LocalDate.now()); day = day.plusDays(1)) {
            week += readOn(userId, day);
        }
        JsonObject list = new JsonObject();
        list.add("total", signTotal(userId));
        list.add("signinList", days);
        list.addProperty("todayRead", readOn(userId, LocalDate.now()));
        list.addProperty("weekRead", week);
        return answer(SUCCESS, "成功", list);
    }

    private JsonObject signTotal(long userId) {
        TreeMap<LocalDate, String> days = signinsOf(userId);
        JsonObject total = new JsonObject();
        total.addProperty("signCount", days.size());
        total.addProperty("signTime", days.isEmpty() ? null : days.lastEntry().getValue());
        return total;
    }

    private JsonObject daySignin(long userId, LocalDate day) {
        String signTime = signinsOf(userId).get(day);
        JsonObject signin = new JsonObject();
        signin.addProperty("signTime", signTime);
        signin.addProperty("sign", signTime != null);
        signin.addProperty("readDuration", readOn(userId, day));
        return signin;
    }

    private TreeMap<LocalDate, String> signinsOf(long userId) {
        return signins.computeIfAbsent(userId, id -> new TreeMap<>());
    }

    /** Adds each record of readList (a JSON array as text) to its user's reading time on the day it ended. */
    private JsonObject readTime(JsonObject p) {
        long total = 0;
        for (JsonElement element : new JsonParser().parse(text(p, "readList")).getAsJsonArray()) {
            JsonObject read = element.getAsJsonObject();
            LocalDate day = Instant.ofEpochMilli(read.get("endTime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
            long duration = read.get("readDuration").getAsLong();
            readTimes.computeIfAbsent(read.get("userId").getAsLong(), id -> new HashMap<>()).merge(day, duration, Long::sum);
            total += duration;
        }
        return answer(SUCCESS, "成功", new JsonPrimitive(String.valueOf(total)));
    }

    private long readOn(long userId, LocalDate day) {
        Map<LocalDate, Long> days = readTimes.get(userId);
        return days == null || !days.containsKey(day) ? 0 : days.get(day);
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject refused(String message) {
        return answer(REFUSED, message, null);
    }

    /** The page of the list that the parameters current (from 1) and length ask for. */
    private static <T> List<T> page(List<T> list, JsonObject p) {
        int length = p.has("length") ? (int) number(p, "length") : 10;
        int from = p.has("current") ? ((int) number(p, "current") - 1) * length : 0;
        return list.subList(Math.min(from, list.size()), Math.min(from + length, list.size()));
    }

    /** What a request sends, less the common parameters and the password. */
    private static JsonObject kept(JsonObject p) {
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, JsonElement> field : p.entrySet()) {
            if (!NOT_KEPT.contains(field.getKey())) {
                kept.add(field.getKey(), field.getValue());
            }
        }
        return kept;
    }

    private static String text(JsonObject p, String name) {
        JsonElement value = p.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long number(JsonObject p, String name) {
        String value = text(p, name);
        return value == null ? 0 : Long.parseLong(value);
    }

    private static String now() {
        return LocalDateTime.now().format(MINUTE);
    }

    private static final class Review {
        long id;
        String bookId;
        long userId;
        String content;
        float score;
        String createTime;
        final Set<Long> likers = new HashSet<>();
    }

    private static final class RackEntry {
        final String bookId;
        long chapterId;
        String chapterName;
        /** When it last changed, and when it was pinned (0: never), as counts of bookrack changes. */
        long changed;
        long pinned;

        RackEntry(String bookId) {
            this.bookId = bookId;
        }
    }
}
