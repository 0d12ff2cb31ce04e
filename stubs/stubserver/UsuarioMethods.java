/* Part of the stand-in for the community's SOAP server (see StubServer): login and registration
 * (LoginActivity). Passwords arrive hashed (ViewUtils.encryptPassword) and are kept and compared so. */
package stubserver;

final class UsuarioMethods {
    private UsuarioMethods() {
    }

    static void register(StubServer s) {
        Data data = s.data;
        // setUsuario(nick, pass, email, registro, fcm_token): login (registro false) or a new account
        // (registro true). _id -1 when the nick and password don't match, or the nick is already taken.
        s.soap("setUsuario", p -> {
            Data.User u = data.userByNick(p.get("nick"));
            if (Boolean.parseBoolean(p.get("registro"))) {
                if (u != null) {
                    return answer(-1, "", p.get("nick"));
                }
                u = newUser(data, p.get("nick"), p);
            } else if (u == null || !u.pass.equals(p.get("pass"))) {
                return answer(-1, "", p.get("nick"));
            }
            u.fcmToken = p.get("fcm_token");
            return answer(u.id, data.newToken(u), u.nick);
        });
        // setUsuarioGoogle(nick, pass, email, imagen, registro, fcm_token): the Google account is known by
        // its email; a new one (registro true) gets the account's name as nick, numbered if already taken.
        s.soap("setUsuarioGoogle", p -> {
            Data.User u = data.users.stream().filter(x -> x.google && x.email.equalsIgnoreCase(p.get("email")))
                    .findFirst().orElse(null);
            if (u == null) {
                if (!Boolean.parseBoolean(p.get("registro"))) {
                    return answer(-1, "", p.get("nick"));
                }
                String nick = p.get("nick");
                for (int n = 2; data.userByNick(nick) != null; n++) {
                    nick = p.get("nick") + n;
                }
                u = newUser(data, nick, p);
                u.google = true;
            }
            if (p.get("imagen") != null && !p.get("imagen").isEmpty()) {
                u.image = p.get("imagen");
            }
            u.fcmToken = p.get("fcm_token");
            return answer(u.id, data.newToken(u), u.nick);
        });
    }

    private static Data.User newUser(Data data, String nick, java.util.Map<String, String> p) {
        Data.User u = new Data.User();
        u.id = Data.nextId(data.users, x -> x.id);
        u.nick = nick;
        u.pass = p.get("pass");
        u.email = p.get("email");
        u.image = "";
        data.users.add(u);
        return u;
    }

    /** The RowUsuario the app reads: _id, token, nick. */
    private static String answer(int id, String token, String nick) {
        return Soap.row("return", "_id", id, "token", token, "nick", nick);
    }
}
