/* Part of the stand-in for the community server (see StubServer): its data, in memory, loaded from
 * seed.txt (whose comments give each line's fields). The server handles one request at a time.
 *
 * Wire names the screens read, by area (each area's methods build them from these classes):
 * - recipe rows (ListRecetas, PerfilActivity): _id label usuario fecha grupo idusuario urlperfil
 *   contpuntuaciones sumapuntuaciones con_notas es_favorita descargada imagenurl vistas descargas idtipo
 *   idgrupo tipo_cocina; the same row shape for shared photos and, for users, _id label urlperfil tipo_cocina.
 * - groups (Listgrupo): _id label imagen contador. Parameters (AppConfig): tipoparametro valorparametro.
 * - notes (ListNotasUsuarios, ListNotasFotos): idUsuario idreceta csNota idNota csUsuario csFecha.
 * - answers to changes: tokenOK idElemento; login: _id token nick.
 * - JSON user (dameUsuario): nick contrecetas contfotos contnotificaciones lesiguen siguiendo imagenurl lesigo;
 *   followers (dameSeguidores, dameSiguiendo): nick idusuario contRecetas contFotos fechanotificacion perfilurl;
 *   notifications (dameNotificaciones): idNotificacion idCodigo _id label tipo_cocina nick nombreEvento
 *   fechanotificacion vistas descargas imagenurl idtipo idgrupo loactivo idusuarioelemento idUsuarioAccion
 *   contRecetas contFotos perfilurl; success, tokenOK.
 *
 * SOAP methods the app calls: getParametros, getAllTipoCocinaGrupo2, getRecetasMasVistas,
 * getRecetasMasDescargadas, getMejorValoradas, getMasComentadas, getMasPreparadas, getRecetasFotos,
 * getRecetasUsuarioComp, getUsuariosNombre, getFiltroRecetas, getAllTipoCocinaGrupoRecetas,
 * getRecetasUsuarioDesc, getRecetasFavoritas, getRecetasFotosUsuario, setFavorito, delReceta,
 * delReferenciaFoto, setReceta, editarReceta, setUsuario, setUsuarioGoogle, getReceta, getRecetaPorNombre, puntuaFoto,
 * getNotasRecetas, setNotasReceta, delComentario, getNotasFotos, setNotasFoto, delComentarioFoto.
 * JSON services (ssvname): dameUsuario, dameNotificaciones, dameSeguidores, dameSiguiendo,
 * eliminaNotificacion, actualizaImagenServidor, setSeguidor, delSeguidor. Upload: /upload (uploadedfile).
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Data {

    public static class User {
        public int id;
        public String nick, pass /* SHA-1 hex, as ViewUtils.encryptPassword */, email, image, token, fcmToken;
        public boolean google;
    }

    /** A cooking mode (tipococina) and the ids of its groups. */
    public static class Mode {
        public int id;
        public String name;
        public List<Integer> groups = new ArrayList<>();
    }

    /** A group (grupo) of recipes, shared by the modes. */
    public static class Group {
        public int id;
        public String name, image;
    }

    public static class Recipe {
        public int id, modeId, groupId, userId, localId, visits, downloads;
        public String title, ingredients, preparation, notas, image, date;
        public Map<Integer, Integer> scores = new HashMap<>(); // user id -> score
        public Set<Integer> favourites = new HashSet<>(); // user ids
        public Set<Integer> downloadedBy = new HashSet<>(); // user ids
    }

    /** A shared photo of a recipe; title, mode and group name the recipe (recipeId 0 if not on the server). */
    public static class Photo {
        public int id, recipeId, userId, modeId, groupId;
        public String title, url, date;
        public Map<Integer, Integer> scores = new HashMap<>(); // user id -> score
    }

    /** A note on a recipe (Data.notes) or a comment on a photo (Data.comments); targetId is its id. */
    public static class Note {
        public int id, targetId, userId;
        public String text, date;
    }

    public static class Follow {
        public int follower, followed;
        public String date;
    }

    /** code (elementId): 1 note on your recipe (recipe), 11 note on a recipe you noted (recipe), 3 score on
     *  your photo (photo), 13 comment on your photo (photo), 4 new follower (0; actorId), 5 new recipe of
     *  someone you follow (recipe). */
    public static class Notification {
        public int id, userId, code, elementId, actorId;
        public String event, date;
        public boolean active;
    }

    public final Map<String, String> parameters = new LinkedHashMap<>();
    public final List<User> users = new ArrayList<>();
    public final List<Mode> modes = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public final List<Recipe> recipes = new ArrayList<>();
    public final List<Photo> photos = new ArrayList<>();
    public final List<Note> notes = new ArrayList<>();
    public final List<Note> comments = new ArrayList<>();
    public final List<Follow> follows = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    /** Uploaded files by name, served under /kitchen-app/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Reads the seed: one row a line, fields split by |, "\n" in a text is a line break, {base} the server's address. */
    void load(InputStream in, String baseUrl) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.replace("{base}", baseUrl).replace("\\n", "\n").split("\\|", -1);
            switch (f[0]) {
                case "parametro":
                    parameters.put(f[1], f[2]);
                    break;
                case "usuario": {
                    User u = new User();
                    u.id = num(f[1]);
                    u.nick = f[2];
                    u.pass = f[3];
                    u.email = f[4];
                    u.image = f[5];
                    u.token = f[6];
                    users.add(u);
                    break;
                }
                case "modo": {
                    Mode m = new Mode();
                    m.id = num(f[1]);
                    m.name = f[2];
                    for (String g : f[3].split(",")) {
                        m.groups.add(num(g));
                    }
                    modes.add(m);
                    break;
                }
                case "grupo": {
                    Group g = new Group();
                    g.id = num(f[1]);
                    g.name = f[2];
                    g.image = f[3];
                    groups.add(g);
                    break;
                }
                case "receta": {
                    Recipe r = new Recipe();
                    r.id = num(f[1]);
                    r.title = f[2];
                    r.modeId = num(f[3]);
                    r.groupId = num(f[4]);
                    r.userId = num(f[5]);
                    r.date = f[6];
                    r.visits = num(f[7]);
                    r.downloads = num(f[8]);
                    r.image = f[9];
                    r.ingredients = f[10];
                    r.preparation = f[11];
                    r.notas = "";
                    recipes.add(r);
                    break;
                }
                case "puntuacion":
                    recipe(num(f[1])).scores.put(num(f[2]), num(f[3]));
                    break;
                case "favorita":
                    recipe(num(f[1])).favourites.add(num(f[2]));
                    break;
                case "descargada":
                    recipe(num(f[1])).downloadedBy.add(num(f[2]));
                    break;
                case "nota":
                case "comentario": {
                    Note n = new Note();
                    n.id = num(f[1]);
                    n.targetId = num(f[2]);
                    n.userId = num(f[3]);
                    n.date = f[4];
                    n.text = f[5];
                    (f[0].equals("nota") ? notes : comments).add(n);
                    break;
                }
                case "foto": {
                    Photo p = new Photo();
                    p.id = num(f[1]);
                    p.recipeId = num(f[2]);
                    p.userId = num(f[3]);
                    p.date = f[4];
                    p.url = f[5];
                    Recipe r = recipe(p.recipeId);
                    p.title = r.title;
                    p.modeId = r.modeId;
                    p.groupId = r.groupId;
                    photos.add(p);
                    break;
                }
                case "puntuafoto":
                    photo(num(f[1])).scores.put(num(f[2]), num(f[3]));
                    break;
                case "sigue": {
                    Follow fo = new Follow();
                    fo.follower = num(f[1]);
                    fo.followed = num(f[2]);
                    fo.date = f[3];
                    follows.add(fo);
                    break;
                }
                case "notificacion": {
                    Notification n = new Notification();
                    n.id = num(f[1]);
                    n.userId = num(f[2]);
                    n.code = num(f[3]);
                    n.elementId = num(f[4]);
                    n.actorId = num(f[5]);
                    n.date = f[6];
                    n.active = "1".equals(f[7]);
                    n.event = f[8];
                    notifications.add(n);
                    break;
                }
                default:
                    throw new IOException("seed: unknown line " + line);
            }
        }
    }

    // ---- look-ups (null when absent) ----

    public User user(int id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    public User userByNick(String nick) {
        return users.stream().filter(u -> u.nick.equalsIgnoreCase(nick)).findFirst().orElse(null);
    }

    /** The user holding this token; null for none, an empty token or another's. */
    public User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return users.stream().filter(u -> token.equals(u.token)).findFirst().orElse(null);
    }

    /** The user with this id if the token is his, else null: the check behind every change (tokenOK). */
    public User checkToken(String userId, String token) {
        User u = userByToken(token);
        return u != null && u.id == num(userId) ? u : null;
    }

    /** Gives the user a new token (at login) and returns it. */
    public String newToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    public Mode mode(int id) {
        return modes.stream().filter(m -> m.id == id).findFirst().orElse(null);
    }

    public Group group(int id) {
        return groups.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    public Recipe recipe(int id) {
        return recipes.stream().filter(r -> r.id == id).findFirst().orElse(null);
    }

    public Photo photo(int id) {
        return photos.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    // ---- counts ----

    public long recipeCount(int userId) {
        return recipes.stream().filter(r -> r.userId == userId).count();
    }

    public long photoCount(int userId) {
        return photos.stream().filter(p -> p.userId == userId).count();
    }

    public long followerCount(int userId) {
        return follows.stream().filter(f -> f.followed == userId).count();
    }

    public long followingCount(int userId) {
        return follows.stream().filter(f -> f.follower == userId).count();
    }

    public boolean follows(int follower, int followed) {
        return follows.stream().anyMatch(f -> f.follower == follower && f.followed == followed);
    }

    public long activeNotificationCount(int userId) {
        return notifications.stream().filter(n -> n.userId == userId && n.active).count();
    }

    public long noteCount(int recipeId) {
        return notes.stream().filter(n -> n.targetId == recipeId).count();
    }

    public long commentCount(int photoId) {
        return comments.stream().filter(n -> n.targetId == photoId).count();
    }

    public long photoCountOfRecipe(int recipeId) {
        return photos.stream().filter(p -> p.recipeId == recipeId).count();
    }

    public static int sum(Map<Integer, Integer> scores) {
        return scores.values().stream().mapToInt(Integer::intValue).sum();
    }

    // ---- helpers ----

    /** Rows offset .. offset+count-1 of a list (fewer at its end, none past it). */
    public static <T> List<T> page(List<T> rows, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + count, rows.size())));
    }

    /** The next free id of a list of rows, given how to read a row's id. */
    public static <T> int nextId(List<T> rows, java.util.function.ToIntFunction<T> id) {
        return rows.stream().mapToInt(id).max().orElse(0) + 1;
    }

    /** A request parameter as a number; empty or missing is 0. */
    public static int num(String s) {
        return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    /** Today's date as the seed writes dates. */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
