/*
 * Stand-in for the game server, not the real one (which is not rebuilt): the PHP endpoints that
 * the client calls under game-host.example, game-server.example and boardgame.example, answered
 * from the client's own reading of the replies, with users, tables, invitations and games kept in
 * memory. It checks no chess rules: the clients do. It answers over HTTPS only, with a certificate
 * for the three host names that it makes with the JDK's keytool. The client's URLs stay as they
 * are: pointClientsHere sets the JVM's proxy settings to this server's CONNECT tunnel on the
 * loopback address and has the JVM's HTTPS clients trust that certificate.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The board that every new table copies: 64 codes, square 0 first, row by row. A code of 0 is an
 * empty square; otherwise its tens digit (1 or 2) marks the side, and its units digit is the type
 * that VALUES, move and end read.
 */
public final class GameServer {
    static final int[] START = {
            11, 12, 13, 14, 15, 13, 12, 11,
            16, 16, 16, 16, 16, 16, 16, 16,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            26, 26, 26, 26, 26, 26, 26, 26,
            21, 22, 23, 24, 25, 23, 22, 21};
    // Points of the piece types 1-6, as the client's game-over score counts them.
    static final int[] VALUES = {0, 5, 3, 3, 9, 0, 1};

    /**
     * A player, kept in users under its id. Guest ids start with "g_", and signUp and user read
     * that prefix.
     */
    static final class User {
        String id;
        String name;
        String photo = "";
        int points;
        int wins;
        int losses;

        /**
         * Rises one step per 100 points and is capped at 5: 40 points give 1, 150 give 2, and 450
         * or more give 5. It is never below 1, because points start at 0 and end never takes them
         * below 0, so end can divide by it.
         */
        int grade() {
            return Math.min(5, 1 + points / 100);
        }
    }

    /**
     * A request from one player (from) to join the table that another player (to, the owner)
     * opened.
     */
    static final class Invitation {
        String from;
        String to;
        int status = 1; // 1 waiting, 2 refused
    }

    /**
     * One table, first open and then a game. In turn and in the colour strings, "B" is white and
     * "S" is black: move treats "B" as white to move.
     */
    static final class Table {
        int id;
        String white = "";
        String black = "";
        int gameTime;
        int moveTime;
        boolean started;
        String winner = "";
        List<Invitation> invitations = new ArrayList<>();
        int[] board = START.clone();
        String turn = "B";
        int[] castling = {1, 1, 1, 1}; // white king side, white queen side, black king side, black queen side
        /**
         * Codes of the pieces that white captured, comma-separated. It starts as "," so appends
         * give ",16,21,", and the empty parts that split yields are skipped in end.
         */
        String whiteTook = ",";
        String blackTook = ",";
        /**
         * Set to "1" by resign when that side offers a draw; handshake needs the other side's flag
         * set.
         */
        String whiteDraw = "0";
        String blackDraw = "0";
        /**
         * The squares of the last move; -1 until the first move.
         */
        int lastNew = -1;
        int lastOld = -1;
        /**
         * Seconds of game time left to each side, filled by seat and lowered by stopClock.
         */
        int whiteTotal;
        int blackTotal;
        /**
         * Milliseconds at which the current turn began; game and stopClock measure the elapsed
         * time from it.
         */
        long turnStart;

        /**
         * True only while both seats are filled (seat sets started) and no winner has been
         * recorded.
         */
        boolean running() {
            return started && winner.isEmpty();
        }

        /**
         * Before the game starts only one seat is filled, so this gives that player. Once both
         * seats are taken it gives white.
         */
        String owner() {
            return white.isEmpty() ? black : white;
        }
    }

    // One key and certificate for every run in this JVM: the server shows it, the clients trust it.
    private static SSLContext tls;

    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final Map<String, User> users = new HashMap<>();
    /**
     * A LinkedHashMap keeps tables in creation order, so listings and the last-match and
     * first-match loops below follow that order.
     */
    private final Map<Integer, Table> tables = new LinkedHashMap<>();
    /**
     * Maps an invitation id sent outside the server to a table id; invitationSent fills it and
     * invitationAccepted reads it.
     */
    private final Map<String, Integer> sentInvitations = new HashMap<>();
    private final String versions;
    /**
     * One counter for both guest ids and table ids. The constructor's players become g_1 with
     * table 2 and g_3 with table 4.
     */
    private int lastId;

    /**
     * The two tables are opened before the server starts, so no request can see the state half
     * built.
     */
    private GameServer(String versions) throws IOException {
        this.versions = versions;
        // Two players wait at open tables, as on a live server.
        User first = user("g_" + ++lastId);
        first.points = 150;
        setTable(first.id, "B", 600, 120);
        User second = user("g_" + ++lastId);
        second.points = 40;
        setTable(second.id, "S", 300, 60);
        // Port 0 lets the system pick a free port. The clients never use this port directly, only
        // through the tunnel.
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The first server in the JVM runs keytool here; later ones reuse the cached context.
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels);
        // A daemon thread, so the accept loop does not keep the JVM alive.
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts on free loopback ports; versions is the list version2.php answers, such as ",1,". */
    public static GameServer start(String versions) throws IOException {
        return new GameServer(versions);
    }

    /** The port of the proxy that tunnels the clients' requests to this server. */
    public int port() {
        return tunnel.getLocalPort();
    }

    /** Points this JVM's HTTP and HTTPS clients at this server, and has them trust its certificate. */
    public void pointClientsHere() {
        // Both schemes point at the tunnel's port on the loopback address. Only CONNECT requests
        // are served there.
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "" + port());
        }
        // tls is already set, because the constructor called tls().
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /**
     * Closing the socket makes the blocked accept throw, and the loop then ends on isClosed.
     */
    public void stop() {
        close(tunnel);
        https.stop(0);
    }

    /** A key and a certificate for the three host names, made once with the JDK's keytool. */
    private static synchronized SSLContext tls() throws IOException {
        // Cached, so every server in the JVM shows the same certificate that pointClientsHere
        // trusts.
        if (tls != null) {
            return tls;
        }
        // The empty temp file is deleted, so keytool creates a new store at that path rather than
        // trying to read an empty file as one.
        File store = File.createTempFile("stand-in", ".p12");
        store.delete();
        // Must match the -storepass given to keytool, or loading the store fails.
        char[] password = "stand-in".toCharArray();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=game-server.example",
                    "-ext", "SAN=dns:game-host.example,dns:game-server.example,dns:boardgame.example",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stand-in")
                    .redirectErrorStream(true).start();
            // Draining keytool's merged output keeps it from blocking on a full pipe before it
            // exits.
            keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the stand-in's certificate");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            // A trust store that holds only this certificate, built in memory from the generated
            // key store.
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("server", keys.getCertificate("server"));
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, password);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(trusted);
            // One context serves both ends: its key manager gives the server its certificate, and
            // its trust manager lets clients accept it.
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            tls = context;
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            // Runs on success and on failure, so the key file never outlives this call.
            store.delete();
        }
    }

    /** The proxy: a CONNECT request opens a tunnel to the HTTPS server; anything else is closed. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                // Each connection gets its own thread, so a long-lived tunnel does not hold up the
                // next accept.
                Socket client = tunnel.accept();
                new Thread(() -> openTunnel(client)).start();
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }

    private void openTunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            // Reads one byte at a time up to the blank line that ends the request head, so no TLS
            // byte that follows is consumed. It also stops at end of stream.
            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
                head.append((char) c);
            }
            // The CONNECT target is never read: every tunnel leads to the HTTPS server, whichever
            // of the host names the client asked for.
            if (!head.toString().startsWith("CONNECT ")) {
                close(client);
                return;
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
            // The client starts its TLS handshake only after this reply, so it must come before
            // the pumps start.
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            // Server-to-client copying runs on a new thread, and client-to-server copying on this
            // one.
            new Thread(() -> pump(server, client)).start();
            pump(client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    /** Copies what one end of a tunnel sends to the other until either closes, then closes both. */
    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // The other direction closed the tunnel first.
        }
        // Closing both sockets ends the copy in the other direction too, since its read or write
        // then fails.
        close(from);
        close(to);
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    /**
     * The endpoint is the last path segment, so "/x/tables.php" and "/tables.php" both reach
     * tables.php.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply;
        // All the server's state is read and changed under this lock, so requests on different
        // threads do not interleave.
        synchronized (this) {
            reply = answer(path.substring(path.lastIndexOf('/') + 1), query(exchange.getRequestURI().getRawQuery()));
        }
        // An unknown endpoint gives null and goes out as 404 with no body; -1 tells HttpExchange
        // that there is no body.
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Pairs without "=" or with an empty name are dropped. Only the value is decoded, and a
     * repeated name keeps its last value.
     */
    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private String answer(String endpoint, Map<String, String> q) {
        // A missing user becomes "", which the checks in most endpoints reject.
        String u = q.getOrDefault("u", "");
        switch (endpoint) {
            case "version2.php":
                return version(q.getOrDefault("pid", "g_"));
            case "tables.php":
                return tables(u);
            case "settable.php":
                return setTable(u, q.get("r"), number(q.get("gt")), number(q.get("tps")));
            case "invite.php":
                // A missing or non-numeric table id turns into -1 in number, which names no table,
                // so the endpoint gets null.
                return invite(table(q.get("m")), u);
            case "inviteresult.php":
                return inviteResult(table(q.get("m")), u, q.getOrDefault("de", ""), q.get("c"));
            case "invitationsent.php":
                return invitationSent(u, q.getOrDefault("invid", ""));
            case "invitationaccepted.php":
                return invitationAccepted(u, q.getOrDefault("invid", ""));
            case "signup2.php":
                return signUp(q);
            case "game.php":
                return game(table(q.get("gid")));
            case "user.php":
                return userPair(q.getOrDefault("pid1", ""), q.getOrDefault("pid2", ""));
            case "set.php":
                return move(table(q.get("gid")), u, number(q.get("o")), number(q.get("n")), number(q.get("yt")));
            case "resign.php":
                return resign(table(q.get("m")), u, "1".equals(q.get("b")));
            case "handshake.php":
                return handshake(table(q.get("m")), u);
            case "finish.php":
                return finish(table(q.get("m")), u, q.getOrDefault("w", ""));
            default:
                return null;
        }
    }

    /**
     * A missing pid or a bare "g_" makes a new guest. A pid not seen before gets a user under that
     * id.
     */
    private String version(String pid) {
        User user = pid.equals("g_") ? null : users.get(pid);
        if (user == null) {
            user = user(pid.equals("g_") ? "g_" + (++lastId) : pid);
        }
        return json("v", versions, "sonuc", "success", "pid", user.id, "pn", user.name);
    }

    private String tables(String u) {
        // Creates a record for u if it has none, so even an unknown caller gets points and a
        // grade.
        User me = user(u);
        StringBuilder rows = new StringBuilder("[");
        int redirect = 0;
        for (Table t : tables.values()) {
            // rdr is the id of a running table where the caller sits (the last one in order if
            // there are several), or 0.
            if (colourOf(t, u) != null) {
                redirect = t.id;
            }
            User w = t.white.isEmpty() ? null : user(t.white);
            User b = t.black.isEmpty() ? null : user(t.black);
            // stt is the status of the caller's own invitation at this table: 1 waiting, 2
            // refused, 0 none.
            int status = 0;
            for (Invitation i : t.invitations) {
                if (i.from.equals(u)) {
                    status = i.status;
                }
            }
            rows.append(rows.length() > 1 ? "," : "").append(json("g", t.id, "wnn", t.winner,
                    "w", w == null ? "" : w.name, "b", b == null ? "" : b.name, "wid", t.white, "bid", t.black,
                    "wp", w == null ? "" : w.photo, "bp", b == null ? "" : b.photo,
                    "wpo", w == null ? "" : w.points, "bpo", b == null ? "" : b.points,
                    "wg", w == null ? "" : w.grade(), "bg", b == null ? "" : b.grade(),
                    "ww", w == null ? "" : w.wins, "bw", b == null ? "" : b.wins,
                    "wl", w == null ? "" : w.losses, "bl", b == null ? "" : b.losses,
                    "gt", t.gameTime, "tps", t.moveTime, "a", t.running() ? 1 : 0, "stt", status));
        }
        rows.append("]");
        Table table = null;
        Invitation invitation = null;
        for (Table t : tables.values()) {
            for (Invitation i : t.invitations) {
                // Takes the first waiting invitation addressed to the caller, in table order.
                if (invitation == null && i.to.equals(u) && i.status == 1) {
                    table = t;
                    invitation = i;
                }
            }
        }
        User from = invitation == null ? null : user(invitation.from);
        // der is the seat left free at the inviting table ("B" if white is empty), which is the
        // inviter's colour once seated.
        String reply = json("rdr", redirect, "sonuc", "success", "myp", me.points, "myg", me.grade(),
                "daveteden", from == null ? "" : from.id, "masaid", table == null ? "" : table.id,
                "der", table == null ? "" : table.white.isEmpty() ? "B" : "S",
                "dgt", table == null ? "" : table.gameTime, "dtps", table == null ? "" : table.moveTime,
                "dpn", from == null ? "" : from.name, "dg", from == null ? "" : from.grade(),
                "dp", from == null ? "" : from.points, "dw", from == null ? "" : from.wins,
                "dl", from == null ? "" : from.losses, "dpht", from == null ? "" : from.photo);
        // json writes every value as a string, so the table list is spliced in before the closing
        // brace to send it as a real JSON array.
        return reply.substring(0, reply.length() - 1) + ",\"tables\":" + rows + "}";
    }

    private String setTable(String u, String colour, int gameTime, int moveTime) {
        // A player already in a running game gets redir 1 and that game's id instead of a new
        // table.
        for (Table t : tables.values()) {
            if (colourOf(t, u) != null) {
                return json("sonuc", "success", "redir", 1, "gid", t.id);
            }
        }
        // A player keeps one open table: a new one replaces the one not yet started.
        Iterator<Table> open = tables.values().iterator();
        // The caller's unstarted tables are dropped before the request is checked, so even a
        // failed request closes the old open table.
        while (open.hasNext()) {
            Table t = open.next();
            if (!t.started && t.owner().equals(u)) {
                open.remove();
            }
        }
        // Missing times arrive as -1 from number, so they fail here.
        if (u.isEmpty() || gameTime <= 0 || moveTime <= 0) {
            return json("sonuc", "error", "redir", 0, "gid", 0);
        }
        Table t = new Table();
        t.id = ++lastId;
        t.gameTime = gameTime;
        t.moveTime = moveTime;
        // "S" seats the owner as black; any other colour, including none, seats them as white.
        if ("S".equals(colour)) {
            t.black = u;
        } else {
            t.white = u;
        }
        tables.put(t.id, t);
        return json("sonuc", "success", "redir", 0, "gid", t.id);
    }

    private String invite(Table t, String u) {
        // Owners cannot ask to join their own table, and nobody can join a started table.
        if (t == null || t.started || t.owner().equals(u) || u.isEmpty()) {
            return json("sonuc", "notfound", "redir", 0);
        }
        Invitation invitation = null;
        for (Invitation i : t.invitations) {
            if (i.from.equals(u)) {
                invitation = i;
            }
        }
        if (invitation == null) {
            invitation = new Invitation();
            invitation.from = u;
            invitation.to = t.owner();
            t.invitations.add(invitation);
        }
        // Asking again reuses the same record and sets it back to waiting, even after a refusal.
        invitation.status = 1;
        return json("sonuc", "success", "redir", 0);
    }

    private String inviteResult(Table t, String u, String from, String answer) {
        // Only the owner of an open table may answer. "de" names the asker, and a "c" of "3"
        // accepts.
        if (t == null || t.started || !t.owner().equals(u)) {
            return json("sonuc", "notavailable");
        }
        for (Invitation i : t.invitations) {
            // Only a waiting invitation counts: one already refused gives notavailable.
            if (i.from.equals(from) && i.status == 1) {
                if ("3".equals(answer)) {
                    seat(t, from);
                } else {
                    i.status = 2;
                }
                return json("sonuc", "success");
            }
        }
        return json("sonuc", "notavailable");
    }

    private String invitationSent(String u, String invitationId) {
        Table open = null;
        // Picks the caller's open table, the last one in order if there are several.
        for (Table t : tables.values()) {
            if (!t.started && t.owner().equals(u)) {
                open = t;
            }
        }
        if (open == null || invitationId.isEmpty()) {
            return json("sonuc", "error");
        }
        sentInvitations.put(invitationId, open.id);
        return json("sonuc", "success");
    }

    private String invitationAccepted(String u, String invitationId) {
        // An unknown invitation id gives a null table id, and tables.get(null) returns null, so
        // the request fails.
        Table t = tables.get(sentInvitations.get(invitationId));
        if (t == null || t.started || u.isEmpty() || t.owner().equals(u)) {
            return json("sonuc", "error");
        }
        seat(t, u);
        return json("sonuc", "success");
    }

    /** Puts the player in the empty seat and starts the game. */
    private void seat(Table t, String player) {
        if (t.white.isEmpty()) {
            t.white = player;
        } else {
            t.black = player;
        }
        // Clearing the other invitations means they no longer appear as waiting in tables.
        t.invitations.clear();
        t.started = true;
        // Both clocks start at the full game time, and the turn clock starts now, with white to
        // move.
        t.whiteTotal = t.gameTime;
        t.blackTotal = t.gameTime;
        t.turnStart = System.currentTimeMillis();
    }

    private String signUp(Map<String, String> q) {
        String id = q.getOrDefault("pid", "");
        if (id.isEmpty()) {
            return json("sonuc", "error");
        }
        // ou names the guest whose record a new account may take over.
        User guest = users.get(q.getOrDefault("ou", ""));
        User account = users.get(id);
        if (account == null) {
            account = user(id);
            // A new account takes over the guest's record and seats.
            if (guest != null && guest.id.startsWith("g_")) {
                account.points = guest.points;
                account.wins = guest.wins;
                account.losses = guest.losses;
                for (Table t : tables.values()) {
                    t.white = t.white.equals(guest.id) ? id : t.white;
                    t.black = t.black.equals(guest.id) ? id : t.black;
                    for (Invitation i : t.invitations) {
                        i.from = i.from.equals(guest.id) ? id : i.from;
                        i.to = i.to.equals(guest.id) ? id : i.to;
                    }
                }
                users.remove(guest.id);
            }
        }
        // A missing pn keeps the current name, but a missing pp clears the photo.
        account.name = q.getOrDefault("pn", account.name);
        account.photo = q.getOrDefault("pp", "");
        return json("sonuc", "success", "pid", account.id, "p", account.points, "pn", account.name, "pht", account.photo);
    }

    private String game(Table t) {
        if (t == null || !t.started) {
            return json("sonuc", "error");
        }
        // Only the side to move has used time this turn, and none once a winner is recorded. With
        // a move time of 60 and white to move for 25 seconds, wt is 35 and bt 60.
        int elapsed = t.winner.isEmpty() ? (int) ((System.currentTimeMillis() - t.turnStart) / 1000) : 0;
        boolean white = t.turn.equals("B");
        StringBuilder board = new StringBuilder("[");
        for (int i = 0; i < 64; i++) {
            board.append(i > 0 ? "," : "").append(t.board[i]);
        }
        // The board goes out as a string that holds a bracketed list of 64 codes, because json
        // quotes every value.
        return json("sonuc", "ok", "w", t.white, "b", t.black,
                "wkr", t.castling[0], "wur", t.castling[1], "bkr", t.castling[2], "bur", t.castling[3],
                "wt", Math.max(0, t.moveTime - (white ? elapsed : 0)), "bt", Math.max(0, t.moveTime - (white ? 0 : elapsed)),
                "wtt", Math.max(0, t.whiteTotal - (white ? elapsed : 0)), "btt", Math.max(0, t.blackTotal - (white ? 0 : elapsed)),
                "wy", t.whiteTook, "by", t.blackTook, "sk", t.turn, "rfrsh", 2000,
                "wber", t.whiteDraw, "bber", t.blackDraw, "gt", t.gameTime, "tps", t.moveTime,
                "wn", t.winner, "lp", t.lastNew, "op", t.lastOld, "g", board.append("]"));
    }

    private String userPair(String first, String second) {
        // Unknown ids get records here, named from their id.
        User a = user(first);
        User b = user(second);
        return json("sonuc", "success", "pn1", a.name, "pn2", b.name, "p1", a.points, "p2", b.points,
                "pp1", a.photo, "pp2", b.photo, "g1", a.grade(), "g2", b.grade());
    }

    /** A move in white's view, from the player to move: no rule is checked. */
    private String move(Table t, String u, int from, int to, int promoted) {
        // Checks only that the table is running, that u is the side to move, and that both squares
        // lie in 0..63 with a piece on the first.
        if (t == null || !t.running() || !u.equals(t.turn.equals("B") ? t.white : t.black)
                || from < 0 || from > 63 || to < 0 || to > 63 || t.board[from] == 0) {
            return json("sonuc", "error");
        }
        int[] g = t.board;
        int piece = g[from];
        int taken = g[to];
        // A type-6 piece that changes column onto an empty square. The square beside it keeps the
        // old row and takes the new column: from 35 to 42 clears 34.
        if (piece % 10 == 6 && taken == 0 && from % 8 != to % 8) {
            // En passant: the pawn taken stands beside the mover's old square.
            int beside = from / 8 * 8 + to % 8;
            taken = g[beside];
            g[beside] = 0;
        }
        // A type-5 piece moving two squares brings the rook from three squares right or four
        // squares left to the square it crossed. From 60 to 62, the rook on 63 goes to 61.
        if (piece % 10 == 5 && Math.abs(to - from) == 2) {
            int rook = to > from ? from + 3 : from - 4;
            g[(from + to) / 2] = g[rook];
            g[rook] = 0;
        }
        // A missing yt becomes -1 from number, so the piece keeps its own code.
        g[to] = promoted > 0 ? promoted : piece;
        g[from] = 0;
        boolean white = t.turn.equals("B");
        if (taken != 0) {
            if (white) {
                t.whiteTook += taken + ",";
            } else {
                t.blackTook += taken + ",";
            }
        }
        // Indexed like castling. A move from or onto one of these squares clears that right, and a
        // type-5 move clears both rights of its side (i/2 is 0 for white).
        int[] rookSquares = {63, 56, 7, 0};
        for (int i = 0; i < 4; i++) {
            if (from == rookSquares[i] || to == rookSquares[i] || (piece % 10 == 5 && i / 2 == (white ? 0 : 1))) {
                t.castling[i] = 0;
            }
        }
        // Charged before the turn flips, so the time goes to the side that just moved.
        stopClock(t);
        t.turn = white ? "S" : "B";
        t.turnStart = System.currentTimeMillis();
        t.lastOld = from;
        t.lastNew = to;
        return json("sonuc", "success");
    }

    /** Takes the time the side to move has used off its game time. */
    private static void stopClock(Table t) {
        // Whole seconds only: 2.9 seconds count as 2.
        int elapsed = (int) ((System.currentTimeMillis() - t.turnStart) / 1000);
        if (t.turn.equals("B")) {
            t.whiteTotal = Math.max(0, t.whiteTotal - elapsed);
        } else {
            t.blackTotal = Math.max(0, t.blackTotal - elapsed);
        }
    }

    private String resign(Table t, String u, boolean draw) {
        String colour = colourOf(t, u);
        if (colour == null) {
            return json("sonuc", "error");
        }
        // With b=1 the player offers a draw instead of resigning; resigning makes the other side
        // the winner.
        if (draw) {
            if (colour.equals("B")) {
                t.whiteDraw = "1";
            } else {
                t.blackDraw = "1";
            }
        } else {
            end(t, colour.equals("B") ? "S" : "B");
        }
        return json("sonuc", "success");
    }

    private String handshake(Table t, String u) {
        String colour = colourOf(t, u);
        // A player can accept only the draw that the other side offered: a white caller needs
        // blackDraw set.
        if (colour == null || (colour.equals("B") ? t.blackDraw : t.whiteDraw).equals("0")) {
            return json("sonuc", "error");
        }
        end(t, "BS");
        return json("sonuc", "success");
    }

    private String finish(Table t, String u, String winner) {
        // Any seated player of a running game may name the winner: "B", "S" or "BS" for a draw.
        if (colourOf(t, u) == null || !(winner.equals("B") || winner.equals("S") || winner.equals("BS"))) {
            return json("sonuc", "error");
        }
        end(t, winner);
        return json("sonuc", "success");
    }

    private static String colourOf(Table t, String u) {
        // Null unless the table exists and is running and u sits at it.
        if (t == null || !t.running() || u.isEmpty()) {
            return null;
        }
        return u.equals(t.white) ? "B" : u.equals(t.black) ? "S" : null;
    }

    /**
     * Records the winner. The winner gains and the loser loses the score the client's game-over
     * dialog shows: the pieces the winner took and kept, by the loser's grade over the winner's.
     */
    private void end(Table t, String winner) {
        // The side to move is charged its time before the result is recorded. A draw changes no
        // points or counts.
        stopClock(t);
        t.winner = winner;
        if (winner.equals("BS")) {
            return;
        }
        User w = user(winner.equals("B") ? t.white : t.black);
        User l = user(winner.equals("B") ? t.black : t.white);
        int colour = winner.equals("B") ? 2 : 1;
        int score = 0;
        // Captured codes score by their units digit. Board codes add their value when the tens
        // digit is 2 for a "B" win and 1 for an "S" win.
        for (String code : (winner.equals("B") ? t.whiteTook : t.blackTook).split(",")) {
            score += code.isEmpty() ? 0 : VALUES[Integer.parseInt(code) % 10];
        }
        for (int code : t.board) {
            score += code / 10 == colour ? VALUES[code % 10] : 0;
        }
        // Truncated. A score of 30, loser grade 1 and winner grade 2 give 15 points: the winner
        // gains them, and the loser loses them but not below 0.
        int points = (int) (score * ((double) l.grade() / w.grade()));
        w.points += points;
        l.points = Math.max(0, l.points - points);
        w.wins++;
        l.losses++;
    }

    private Table table(String id) {
        // Ids start at 1, so the -1 from a bad id finds no table.
        return tables.get(number(id));
    }

    private User user(String id) {
        User user = users.get(id);
        if (user == null) {
            user = new User();
            user.id = id;
            // A guest "g_7" is named "Guest7"; any other id is its own name.
            user.name = id.startsWith("g_") ? "Guest" + id.substring(2) : id;
            users.put(id, user);
        }
        return user;
    }

    private static int number(String text) {
        try {
            // Null or non-numeric text gives -1, which every caller treats as invalid.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A JSON object of the given names and values, every value written as a string. */
    private static String json(Object... pairs) {
        // Takes names and values in turn: json("a", 1) gives {"a":"1"}. Backslashes and quotes in
        // values are escaped.
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            s.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":\"")
                    .append(String.valueOf(pairs[i + 1]).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return s.append('}').toString();
    }
}
