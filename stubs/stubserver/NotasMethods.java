/* Part of the stand-in for the community's SOAP server (see StubServer): notes on recipes
 * (ListNotasUsuarios) and comments on photos (ListNotasFotos): a page of them, adding one with the
 * writer's token, deleting only one's own. */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class NotasMethods {
    private NotasMethods() {
    }

    static void register(StubServer s) {
        Data data = s.data;
        // getNotasRecetas(idReceta, idlimite): 20 notes of the recipe from the offset idlimite, oldest first.
        s.soap("getNotasRecetas", p -> {
            List<String> rows = new ArrayList<>();
            for (Data.Note n : Data.page(of(data.notes, p.get("idReceta")), Data.num(p.get("idlimite")), 20)) {
                rows.add(noteRow(data, n));
            }
            return Soap.array("return", rows);
        });
        // getNotasFotos(idFoto, id_ultimo): the next 10 comments of the photo after the comment id_ultimo, and
        // when more follow, a row with idNota -1 that asks for them.
        s.soap("getNotasFotos", p -> {
            List<Data.Note> after = of(data.comments, p.get("idFoto")).stream()
                    .filter(n -> n.id > Data.num(p.get("id_ultimo"))).collect(Collectors.toList());
            List<String> rows = new ArrayList<>();
            for (Data.Note n : Data.page(after, 0, 10)) {
                rows.add(noteRow(data, n));
            }
            if (after.size() > 10) {
                rows.add(Soap.row("item", "idUsuario", 0, "idreceta", 0, "csNota", ">>> Pulsa para ver más notas <<<",
                        "idNota", -1, "csUsuario", "", "csFecha", ""));
            }
            return Soap.array("return", rows);
        });
        // setNotasReceta(idreceta, notas, usuario, token) / setNotasFoto(idfoto, notas, usuario, token): adds
        // his note; the recipe's author (1) and its other writers (11), or the photo's author (13), are notified.
        s.soap("setNotasReceta", p -> {
            Data.Recipe r = data.recipe(Data.num(p.get("idreceta")));
            Data.Note n = add(data, data.notes, r == null ? 0 : r.id, p);
            if (n != null) {
                PerfilMethods.notify(data, r.userId, 1, r.id, n.userId, "Nueva nota en tu receta");
                of(data.notes, p.get("idreceta")).stream().map(x -> x.userId).distinct().filter(u -> u != r.userId)
                        .forEach(u -> PerfilMethods.notify(data, u, 11, r.id, n.userId,
                                "Nueva nota en una receta que comentaste"));
            }
            return answer(n);
        });
        s.soap("setNotasFoto", p -> {
            Data.Photo f = data.photo(Data.num(p.get("idfoto")));
            Data.Note n = add(data, data.comments, f == null ? 0 : f.id, p);
            if (n != null) {
                PerfilMethods.notify(data, f.userId, 13, f.id, n.userId, "Nuevo comentario en tu foto");
            }
            return answer(n);
        });
        // delComentario / delComentarioFoto(idComentario, idUsuario, token): deletes his own note; tokenOK 0
        // for another's note or a wrong token.
        s.soap("delComentario", p -> Soap.row("return", "tokenOK", delete(data, data.notes, p) ? 1 : 0));
        s.soap("delComentarioFoto", p -> Soap.row("return", "tokenOK", delete(data, data.comments, p) ? 1 : 0));
    }

    private static List<Data.Note> of(List<Data.Note> notes, String targetId) {
        return notes.stream().filter(n -> n.targetId == Data.num(targetId)).collect(Collectors.toList());
    }

    private static String noteRow(Data data, Data.Note n) {
        return Soap.row("item", "idUsuario", n.userId, "idreceta", n.targetId, "csNota", n.text, "idNota", n.id,
                "csUsuario", data.user(n.userId).nick, "csFecha", n.date);
    }

    /** The note, if the token is the writer's and the target exists; else null. */
    private static Data.Note add(Data data, List<Data.Note> notes, int targetId, Map<String, String> p) {
        Data.User u = data.checkToken(p.get("usuario"), p.get("token"));
        if (u == null || targetId == 0) {
            return null;
        }
        Data.Note n = new Data.Note();
        n.id = Data.nextId(notes, x -> x.id);
        n.targetId = targetId;
        n.userId = u.id;
        n.text = p.get("notas");
        n.date = Data.today();
        notes.add(n);
        return n;
    }

    private static String answer(Data.Note n) {
        return Soap.row("return", "tokenOK", n != null ? 1 : 0, "idElemento", n != null ? n.id : 0);
    }

    private static boolean delete(Data data, List<Data.Note> notes, Map<String, String> p) {
        Data.User u = data.checkToken(p.get("idUsuario"), p.get("token"));
        return u != null && notes.removeIf(n -> n.id == Data.num(p.get("idComentario")) && n.userId == u.id);
    }
}
