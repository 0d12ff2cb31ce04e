/* Part of the stand-in for the community's SOAP server (see StubServer): the groups of a cooking mode
 * (Listgrupo), the recipe lists (ListRecetas: top lists, shared photos, a user's recipes, users by name,
 * a group's recipes, searches, favourites), marking a favourite, deleting an own recipe or photo, and
 * proposing or editing a recipe (NuevaReceta, ListLibreria).
 * Each list answers a page of rows (PerfilMethods.recipeRow and photoRow) and then one last row with how
 * many there are in all: ListRecetas reads every element but the last, and shows a paging row when a page
 * comes full. */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class ComunidadMethods {
    private ComunidadMethods() {
    }

    static void register(StubServer s) {
        Data data = s.data;
        // getAllTipoCocinaGrupo2(id): the groups of the cooking mode id with their picture and how many of
        // the mode's recipes each holds (Listgrupo reads them all).
        s.soap("getAllTipoCocinaGrupo2", p -> {
            Data.Mode mode = data.mode(Data.num(p.get("id")));
            List<String> rows = new ArrayList<>();
            for (int id : mode.groups) {
                Data.Group g = data.group(id);
                rows.add(Soap.row("item", "_id", g.id, "label", g.name, "imagen", g.image, "contador",
                        data.recipes.stream().filter(r -> r.modeId == mode.id && r.groupId == id).count()));
            }
            return Soap.array("return", rows);
        });

        // The top lists (idusuario, the viewer; elementos). Most viewed and most downloaded page by the last
        // row's count (id_ultimo) and id (id_ultimo1; 0 from the top); the others by the offset idlimite.
        s.soap("getRecetasMasVistas", p -> byCount(data, p, r -> r.visits));
        s.soap("getRecetasMasDescargadas", p -> byCount(data, p, r -> r.downloads));
        s.soap("getMejorValoradas", p -> byOffset(data, p, r -> !r.scores.isEmpty(),
                Comparator.comparingDouble((Data.Recipe r) -> (double) Data.sum(r.scores) / r.scores.size()).reversed()));
        s.soap("getMasComentadas", p -> byOffset(data, p, r -> data.noteCount(r.id) > 0,
                Comparator.comparingLong((Data.Recipe r) -> data.noteCount(r.id)).reversed()));
        s.soap("getMasPreparadas", p -> byOffset(data, p, r -> data.photoCountOfRecipe(r.id) > 0,
                Comparator.comparingLong((Data.Recipe r) -> data.photoCountOfRecipe(r.id)).reversed()));
        // getRecetasUsuarioComp(idusuariocomp, idusuario, idlimite, elementos): the recipes shared by the
        // user whose nick is idusuariocomp, newest first.
        s.soap("getRecetasUsuarioComp", p -> byOffset(data, p,
                r -> data.user(r.userId).nick.equalsIgnoreCase(p.get("idusuariocomp")),
                Comparator.comparing((Data.Recipe r) -> r.date).reversed()));
        // getRecetasFotos(idusuario, idlimite, elementos): the shared photos, newest first, as recipe rows.
        s.soap("getRecetasFotos", p -> {
            List<Data.Photo> photos = data.photos.stream()
                    .sorted(Comparator.comparingInt((Data.Photo f) -> f.id).reversed()).collect(Collectors.toList());
            return page(Data.page(photos, Data.num(p.get("idlimite")), Data.num(p.get("elementos"))),
                    f -> PerfilMethods.photoRow(data, f), photos.size());
        });
        // getUsuariosNombre(idusuario, nombreusuario, idlimite, elementos): the users whose nick holds
        // nombreusuario, by nick; tipo_cocina gives their recipes and vistas their photos. ListRecetas requires
        // usuario, fecha and grupo of every row, and shows imagenurl as the user's picture.
        s.soap("getUsuariosNombre", p -> {
            String name = p.get("nombreusuario").toLowerCase();
            List<Data.User> users = data.users.stream().filter(u -> u.nick.toLowerCase().contains(name))
                    .sorted(Comparator.comparing((Data.User u) -> u.nick.toLowerCase())).collect(Collectors.toList());
            return page(Data.page(users, Data.num(p.get("idlimite")), Data.num(p.get("elementos"))),
                    u -> Soap.row("item", "_id", u.id, "label", u.nick, "usuario", u.nick, "fecha", "", "grupo", "",
                            "idusuario", u.id, "urlperfil", u.image, "imagenurl", u.image,
                            "vistas", data.photoCount(u.id), "tipo_cocina", data.recipeCount(u.id)), users.size());
        });

        // The lists by title, paged by the last title shown (id_ultimo, empty from the first):
        // getFiltroRecetas(filtroingrediente, filtroreceta, idtipococina (0 any), idusuario, id_ultimo,
        // elementos): the recipes whose title and ingredients hold the terms;
        s.soap("getFiltroRecetas", p -> byTitle(data, p, r -> holds(r.title, p.get("filtroreceta"))
                && holds(r.ingredients, p.get("filtroingrediente"))
                && (Data.num(p.get("idtipococina")) == 0 || r.modeId == Data.num(p.get("idtipococina")))));
        // getAllTipoCocinaGrupoRecetas(idtipococina, idgrupo, idusuario, id_ultimo, elementos): a group's;
        s.soap("getAllTipoCocinaGrupoRecetas", p -> byTitle(data, p,
                r -> r.modeId == Data.num(p.get("idtipococina")) && r.groupId == Data.num(p.get("idgrupo"))));
        // getRecetasFavoritas(idusuario, id_ultimo, elementos): the user's favourites.
        s.soap("getRecetasFavoritas", p -> byTitle(data, p, r -> r.favourites.contains(Data.num(p.get("idusuario")))));

        // The changes answer tokenOK 1 when done, 0 when refused: a token that is not the user's, or a
        // recipe or photo that is not his.
        // setFavorito(idreceta, idusuario, operacion (1 mark, 0 unmark), token).
        s.soap("setFavorito", p -> {
            Data.User u = data.checkToken(p.get("idusuario"), p.get("token"));
            Data.Recipe r = data.recipe(Data.num(p.get("idreceta")));
            if (u != null && r != null) {
                if (Data.num(p.get("operacion")) == 1) {
                    r.favourites.add(u.id);
                } else {
                    r.favourites.remove(u.id);
                }
            }
            return tokenOK(u != null && r != null);
        });
        // delReceta(idReceta, idUsuario, token): his recipe goes with its notes and the notifications about
        // it; its shared photos stay, with no recipe on the server.
        s.soap("delReceta", p -> {
            Data.User u = data.checkToken(p.get("idUsuario"), p.get("token"));
            Data.Recipe r = data.recipe(Data.num(p.get("idReceta")));
            boolean done = u != null && r != null && r.userId == u.id;
            if (done) {
                data.recipes.remove(r);
                data.notes.removeIf(n -> n.targetId == r.id);
                data.notifications.removeIf(n -> n.elementId == r.id && (n.code == 1 || n.code == 11 || n.code == 5));
                data.photos.stream().filter(f -> f.recipeId == r.id).forEach(f -> f.recipeId = 0);
            }
            return tokenOK(done);
        });
        // delReferenciaFoto(idFoto, idUsuario, token): his photo (or any, for user 11, to whom the app
        // offers them all) goes with its comments and the notifications about it.
        s.soap("delReferenciaFoto", p -> {
            Data.User u = data.checkToken(p.get("idUsuario"), p.get("token"));
            Data.Photo f = data.photo(Data.num(p.get("idFoto")));
            boolean done = u != null && f != null && (f.userId == u.id || u.id == 11);
            if (done) {
                data.photos.remove(f);
                data.comments.removeIf(n -> n.targetId == f.id);
                data.notifications.removeIf(n -> n.elementId == f.id && (n.code == 3 || n.code == 13));
            }
            return tokenOK(done);
        });
        // setReceta(titulo, ingredientes, preparacion, idGrupo, idTipo, imagenURL, idUsuario, idRecetaLocal,
        // notas, token): a recipe proposed by the user; idElemento is its new id (0 when refused).
        s.soap("setReceta", p -> {
            Data.User u = data.checkToken(p.get("idUsuario"), p.get("token"));
            if (u == null) {
                return Soap.row("return", "tokenOK", 0, "idElemento", 0);
            }
            Data.Recipe r = new Data.Recipe();
            r.id = Data.nextId(data.recipes, x -> x.id);
            r.userId = u.id;
            r.localId = Data.num(p.get("idRecetaLocal"));
            r.date = Data.today();
            r.image = text(p, "imagenURL");
            r.notas = text(p, "notas");
            fill(r, p);
            data.recipes.add(r);
            return Soap.row("return", "tokenOK", 1, "idElemento", r.id);
        });
        // editarReceta(idReceta, titulo, ingredientes, preparacion, idGrupo, idTipo, idUsuario, token).
        s.soap("editarReceta", p -> {
            Data.User u = data.checkToken(p.get("idUsuario"), p.get("token"));
            Data.Recipe r = data.recipe(Data.num(p.get("idReceta")));
            boolean done = u != null && r != null && r.userId == u.id;
            if (done) {
                fill(r, p);
            }
            return tokenOK(done);
        });
    }

    private static void fill(Data.Recipe r, Map<String, String> p) {
        r.title = text(p, "titulo");
        r.ingredients = text(p, "ingredientes");
        r.preparation = text(p, "preparacion");
        r.groupId = Data.num(p.get("idGrupo"));
        r.modeId = Data.num(p.get("idTipo"));
    }

    /** A text parameter; a missing (nil) one is empty. */
    private static String text(Map<String, String> p, String name) {
        return p.get(name) == null ? "" : p.get(name);
    }

    private static String tokenOK(boolean done) {
        return Soap.row("return", "tokenOK", done ? 1 : 0);
    }

    private static boolean holds(String text, String term) {
        return term == null || text.toLowerCase().contains(term.toLowerCase());
    }

    /** The recipes by a count, highest first (then by id), after the row id_ultimo / id_ultimo1. */
    private static String byCount(Data data, Map<String, String> p, Function<Data.Recipe, Integer> count) {
        int lastCount = Data.num(p.get("id_ultimo")), lastId = Data.num(p.get("id_ultimo1"));
        Comparator<Data.Recipe> order = Comparator.comparing(count).thenComparingInt(r -> r.id).reversed();
        List<Data.Recipe> rows = data.recipes.stream()
                .filter(r -> lastId == 0 || count.apply(r) < lastCount || count.apply(r) == lastCount && r.id < lastId)
                .sorted(order).limit(Data.num(p.get("elementos"))).collect(Collectors.toList());
        return page(rows, r -> PerfilMethods.recipeRow(data, r, Data.num(p.get("idusuario"))), data.recipes.size());
    }

    /** The recipes that pass, in that order, from the offset idlimite. */
    private static String byOffset(Data data, Map<String, String> p, Predicate<Data.Recipe> which,
                                   Comparator<Data.Recipe> order) {
        List<Data.Recipe> all = data.recipes.stream().filter(which).sorted(order.thenComparingInt(r -> r.id))
                .collect(Collectors.toList());
        return page(Data.page(all, Data.num(p.get("idlimite")), Data.num(p.get("elementos"))),
                r -> PerfilMethods.recipeRow(data, r, Data.num(p.get("idusuario"))), all.size());
    }

    /** The recipes that pass, by title, after the title id_ultimo. */
    private static String byTitle(Data data, Map<String, String> p, Predicate<Data.Recipe> which) {
        String last = text(p, "id_ultimo");
        List<Data.Recipe> all = data.recipes.stream().filter(which)
                .sorted(Comparator.comparing((Data.Recipe r) -> r.title, String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.toList());
        List<Data.Recipe> rows = all.stream().filter(r -> r.title.compareToIgnoreCase(last) > 0)
                .limit(Data.num(p.get("elementos"))).collect(Collectors.toList());
        return page(rows, r -> PerfilMethods.recipeRow(data, r, Data.num(p.get("idusuario"))), all.size());
    }

    /** The rows, then a last row with the total. */
    private static <T> String page(List<T> rows, Function<T, String> row, int total) {
        List<String> items = rows.stream().map(row).collect(Collectors.toList());
        items.add(Soap.row("item", "total", total));
        return Soap.array("return", items);
    }
}
