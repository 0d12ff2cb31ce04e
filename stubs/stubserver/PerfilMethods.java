/* Part of the stand-in for the community server (see StubServer): profiles (PerfilActivity) and the photo
 * page (FotoRecetaUsuario): the user's card, recipes, photos, followers, notifications, following and
 * unfollowing, the profile picture and its upload (/upload), finding a recipe by name and rating a photo. */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class PerfilMethods {
    private PerfilMethods() {
    }

    static void register(StubServer s) {
        Data data = s.data;
        // dameUsuario(idusuario, idusuarioid): the card of idusuario as seen by idusuarioid (lesigo: he follows him).
        s.json("dameUsuario", p -> {
            Data.User u = data.user(Data.num(p.get("idusuario")));
            if (u == null) {
                return Json.obj("success", 0, "message", "No existe el usuario");
            }
            return Json.obj("success", 1, "usuario", List.of(Json.obj("nick", u.nick,
                    "contrecetas", data.recipeCount(u.id), "contfotos", data.photoCount(u.id),
                    "contnotificaciones", data.activeNotificationCount(u.id), "lesiguen", data.followerCount(u.id),
                    "siguiendo", data.followingCount(u.id), "imagenurl", u.image,
                    "lesigo", data.follows(Data.num(p.get("idusuarioid")), u.id) ? 1 : 0)));
        });
        // getRecetasUsuarioDesc(idusuario, idusuarioid, id_ultimo, elementos): his recipes, newest first, those
        // before the recipe id_ultimo (0: from the newest); then a last row with his total (the app reads all
        // but the last).
        s.soap("getRecetasUsuarioDesc", p -> {
            int userId = Data.num(p.get("idusuario"));
            int last = Data.num(p.get("id_ultimo"));
            List<String> rows = data.recipes.stream()
                    .filter(r -> r.userId == userId && (last == 0 || r.id < last))
                    .sorted(Comparator.comparingInt((Data.Recipe r) -> r.id).reversed())
                    .limit(Data.num(p.get("elementos")))
                    .map(r -> recipeRow(data, r, Data.num(p.get("idusuarioid")))).collect(Collectors.toList());
            rows.add(Soap.row("item", "total", data.recipeCount(userId)));
            return Soap.array("return", rows);
        });
        // getRecetasFotosUsuario(idusuario, idusuarioapp, idlimite, elementos): his photos, newest first, from
        // the offset idlimite, as recipe rows (vistas: the rounded mean score, con_notas: the comments); then
        // a last row with his total.
        s.soap("getRecetasFotosUsuario", p -> {
            int userId = Data.num(p.get("idusuario"));
            List<Data.Photo> photos = data.photos.stream().filter(f -> f.userId == userId)
                    .sorted(Comparator.comparingInt((Data.Photo f) -> f.id).reversed()).collect(Collectors.toList());
            List<String> rows = new ArrayList<>();
            for (Data.Photo f : Data.page(photos, Data.num(p.get("idlimite")), Data.num(p.get("elementos")))) {
                rows.add(photoRow(data, f));
            }
            rows.add(Soap.row("item", "total", photos.size()));
            return Soap.array("return", rows);
        });
        // dameSeguidores / dameSiguiendo(idusuario, idelemento, elementos): who follows him / whom he follows,
        // from the offset idelemento; both under "seguidores".
        s.json("dameSeguidores", p -> follows(data, p, true));
        s.json("dameSiguiendo", p -> follows(data, p, false));
        // dameNotificaciones(idusuario, idelemento, elementos, token): his notifications, newest first, only
        // with his token (else tokenOK 0 and none).
        s.json("dameNotificaciones", p -> {
            Data.User u = data.checkToken(p.get("idusuario"), p.get("token"));
            List<Map<String, Object>> rows = new ArrayList<>();
            if (u != null) {
                List<Data.Notification> own = data.notifications.stream().filter(n -> n.userId == u.id)
                        .sorted(Comparator.comparingInt((Data.Notification n) -> n.id).reversed())
                        .collect(Collectors.toList());
                for (Data.Notification n : Data.page(own, Data.num(p.get("idelemento")), Data.num(p.get("elementos")))) {
                    rows.add(notificationRow(data, n));
                }
            }
            return Json.obj("success", u != null ? 1 : 0, "tokenOK", u != null ? 1 : 0, "notificaciones", rows);
        });
        // eliminaNotificacion(idnotificacion, idusuario, token): deletes one of his notifications.
        s.json("eliminaNotificacion", p -> {
            Data.User u = data.checkToken(p.get("idusuario"), p.get("token"));
            boolean done = u != null && data.notifications.removeIf(
                    n -> n.id == Data.num(p.get("idnotificacion")) && n.userId == u.id);
            return Json.obj("success", done ? 1 : 0, "tokenOK", u != null ? 1 : 0);
        });
        // setSeguidor / delSeguidor(idusuario, idusuarioseguir, token): he starts (the other is notified) or
        // stops following idusuarioseguir.
        s.json("setSeguidor", p -> {
            Data.User u = data.checkToken(p.get("idusuario"), p.get("token"));
            int followed = Data.num(p.get("idusuarioseguir"));
            boolean done = u != null && followed != u.id && data.user(followed) != null && !data.follows(u.id, followed);
            if (done) {
                Data.Follow f = new Data.Follow();
                f.follower = u.id;
                f.followed = followed;
                f.date = Data.today();
                data.follows.add(f);
                notify(data, followed, 4, 0, u.id, "Nuevo seguidor");
            }
            return Json.obj("success", done ? 1 : 0, "tokenOK", u != null ? 1 : 0);
        });
        s.json("delSeguidor", p -> {
            Data.User u = data.checkToken(p.get("idusuario"), p.get("token"));
            boolean done = u != null && data.follows.removeIf(
                    f -> f.follower == u.id && f.followed == Data.num(p.get("idusuarioseguir")));
            return Json.obj("success", done ? 1 : 0, "tokenOK", u != null ? 1 : 0);
        });
        // actualizaImagenServidor(idusuario, urlimagen, token): his new profile picture.
        s.json("actualizaImagenServidor", p -> {
            Data.User u = data.checkToken(p.get("idusuario"), p.get("token"));
            if (u != null) {
                u.image = p.get("urlimagen");
            }
            return Json.obj("success", u != null ? 1 : 0, "tokenOK", u != null ? 1 : 0);
        });
        // /upload: a multipart form with the picture as "uploadedfile"; it is kept under a new name in
        // uploads/ (served under /kitchen-app/uploads/, with the same bytes as its "th" thumbnail) and the
        // name is the answer.
        s.route("/upload", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] picture = filePart(StubServer.readAll(exchange.getRequestBody()),
                    type.substring(type.indexOf("boundary=") + "boundary=".length()));
            String name = "subida" + (data.files.size() / 2 + 1);
            data.files.put("uploads/" + name + ".jpg", picture);
            data.files.put("uploads/" + name + "th.jpg", picture);
            StubServer.send(exchange, 200, "text/plain", name + ".jpg\n");
        });
        // getRecetaPorNombre(nomreceta, idtipo, idgrupo): the id of the recipe with that title, cooking mode
        // and group, 0 if none.
        s.soap("getRecetaPorNombre", p -> Soap.value("return", data.recipes.stream()
                .filter(r -> r.title.equalsIgnoreCase(p.get("nomreceta")) && r.modeId == Data.num(p.get("idtipo"))
                        && r.groupId == Data.num(p.get("idgrupo")))
                .mapToInt(r -> r.id).findFirst().orElse(0)));
        // puntuaFoto(idfoto, npuntuacion, idusuario, token): his score for the photo (its author is notified).
        s.soap("puntuaFoto", p -> {
            Data.User u = data.checkToken(p.get("idusuario"), p.get("token"));
            Data.Photo f = data.photo(Data.num(p.get("idfoto")));
            if (u != null && f != null) {
                f.scores.put(u.id, Data.num(p.get("npuntuacion")));
                notify(data, f.userId, 3, f.id, u.id, "Han puntuado tu foto");
            }
            return Soap.row("return", "tokenOK", u != null && f != null ? 1 : 0);
        });
    }

    /** A recipe row (the shape ListRecetas and PerfilActivity read) as seen by the user viewerId. A recipe
     *  with no picture has imagenurl nil: the screens then show their own drawable (for any other answer but
     *  an uploaded picture they make up an address on the real site). */
    static String recipeRow(Data data, Data.Recipe r, int viewerId) {
        Data.User author = data.user(r.userId);
        return Soap.row("item", "_id", r.id, "label", r.title, "usuario", author.nick, "fecha", r.date,
                "grupo", data.group(r.groupId).name, "idusuario", r.userId, "urlperfil", author.image,
                "contpuntuaciones", r.scores.size(), "sumapuntuaciones", Data.sum(r.scores),
                "con_notas", data.noteCount(r.id), "es_favorita", r.favourites.contains(viewerId) ? 1 : 0,
                "descargada", r.downloadedBy.contains(viewerId) ? 1 : 0,
                "imagenurl", r.image.isEmpty() ? null : r.image, "vistas", r.visits,
                "descargas", r.downloads, "idtipo", r.modeId, "idgrupo", r.groupId,
                "tipo_cocina", data.mode(r.modeId).name);
    }

    /** A shared photo as a recipe row (vistas: the rounded mean score, con_notas: the comments). */
    static String photoRow(Data data, Data.Photo f) {
        return Soap.row("item", "_id", f.id, "label", f.title, "usuario", data.user(f.userId).nick,
                "fecha", f.date, "grupo", data.group(f.groupId).name, "idusuario", f.userId,
                "urlperfil", data.user(f.userId).image, "contpuntuaciones", f.scores.size(),
                "sumapuntuaciones", Data.sum(f.scores), "con_notas", data.commentCount(f.id),
                "es_favorita", 0, "descargada", 0, "imagenurl", f.url, "vistas", mean(f.scores),
                "descargas", 0, "idtipo", f.modeId, "idgrupo", f.groupId,
                "tipo_cocina", data.mode(f.modeId).name);
    }

    /** A new active notification for userId, unless he caused it himself. */
    static void notify(Data data, int userId, int code, int elementId, int actorId, String event) {
        if (userId == actorId) {
            return;
        }
        Data.Notification n = new Data.Notification();
        n.id = Data.nextId(data.notifications, x -> x.id);
        n.userId = userId;
        n.code = code;
        n.elementId = elementId;
        n.actorId = actorId;
        n.event = event;
        n.date = Data.today();
        n.active = true;
        data.notifications.add(n);
    }

    private static int mean(Map<Integer, Integer> scores) {
        return scores.isEmpty() ? 0 : Math.round((float) Data.sum(scores) / scores.size());
    }

    private static Map<String, Object> follows(Data data, Map<String, String> p, boolean followers) {
        int userId = Data.num(p.get("idusuario"));
        List<Data.Follow> rows = data.follows.stream().filter(f -> (followers ? f.followed : f.follower) == userId)
                .collect(Collectors.toList());
        List<Map<String, Object>> users = new ArrayList<>();
        for (Data.Follow f : Data.page(rows, Data.num(p.get("idelemento")), Data.num(p.get("elementos")))) {
            Data.User u = data.user(followers ? f.follower : f.followed);
            users.add(Json.obj("nick", u.nick, "idusuario", u.id, "contRecetas", data.recipeCount(u.id),
                    "contFotos", data.photoCount(u.id), "fechanotificacion", f.date, "perfilurl", u.image));
        }
        return Json.obj("success", 1, "seguidores", users);
    }

    /** A notification as dameNotificaciones gives it: a new follower (code 4) with his counts, the others
     *  with the recipe (codes 1, 11, 5) or photo (3, 13) they are about. */
    private static Map<String, Object> notificationRow(Data data, Data.Notification n) {
        Data.User actor = data.user(n.actorId);
        Map<String, Object> row = Json.obj("idNotificacion", n.id, "idCodigo", n.code, "nick", actor.nick,
                "nombreEvento", n.event, "fechanotificacion", n.date, "loactivo", n.active ? 1 : 0);
        if (n.code == 4) {
            row.putAll(Json.obj("idUsuarioAccion", actor.id, "contRecetas", data.recipeCount(actor.id),
                    "contFotos", data.photoCount(actor.id), "perfilurl", actor.image));
        } else if (n.code == 3 || n.code == 13) {
            Data.Photo f = data.photo(n.elementId);
            row.putAll(Json.obj("_id", f.id, "label", f.title, "tipo_cocina", data.mode(f.modeId).name,
                    "vistas", mean(f.scores), "descargas", 0, "imagenurl", f.url, "idtipo", f.modeId,
                    "idgrupo", f.groupId, "idusuarioelemento", f.userId));
        } else {
            Data.Recipe r = data.recipe(n.elementId);
            row.putAll(Json.obj("_id", r.id, "label", r.title, "tipo_cocina", data.mode(r.modeId).name,
                    "vistas", r.visits, "descargas", r.downloads, "imagenurl", r.image, "idtipo", r.modeId,
                    "idgrupo", r.groupId, "idusuarioelemento", r.userId));
        }
        return row;
    }

    /** The content of the first part of a multipart body that carries a file. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("filename=");
        int start = text.indexOf("\r\n\r\n", header) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return Arrays.copyOfRange(body, start, end);
    }
}
